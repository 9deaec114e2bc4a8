/*
 * Shows order records in a ListView through BaseAdapter, one row per element of the list given to
 * the constructor. getView builds a fresh row on every call, fills in the time and places, and
 * picks between the right-hand area and a checkbox according to the tag set at construction. The
 * checkbox reads and writes the order's own check flag, so the selection is kept in the caller's
 * list and survives rows being rebuilt.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welverex.haoniu.app_dj.R;

import entity.OrderInfo;

import java.util.List;

import utils.StringUtils;

/**
 * 我的订单页Adapter
 */
public class OrderInfoListAdapter extends BaseAdapter {
    private Context mContext;
    private List<OrderInfo> infos;
    /**
     * Mode fixed at construction: 0 shows the right-hand area, 1 shows a checkbox on every row.
     */
    private int tag = 0;

    public OrderInfoListAdapter(Context mContext, List<OrderInfo> infos, int tag) {
        this.mContext = mContext;
        this.infos = infos;
        this.tag = tag;
    }


    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int i) {
        return infos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final OrderInfo info = infos.get(i);
        // Inflates and looks up a new row on every call, leaving the passed-in view unused; with a
        // null parent the layout's own root layout params are not applied.
        View row = LayoutInflater.from(mContext).inflate(R.layout.adapter_orderinfo, null);
        TextView tvTime = (TextView) row.findViewById(R.id.tvTimeO);
        TextView tvStartPlace = (TextView) row.findViewById(R.id.tvStartO);
        TextView tvEndPlace = (TextView) row.findViewById(R.id.tvEndO);
        final CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkBoxO);
        RelativeLayout rlRight = (RelativeLayout) row.findViewById(R.id.rlRight);
        RelativeLayout rlCheckBox = (RelativeLayout) row.findViewById(R.id.rlCheckBox);
        // Fields are set only when non-empty; since the row is new, an empty value leaves the
        // layout's default text.
        if(info.getAddOrderTime() != null && !StringUtils.isEmpty(info.getAddOrderTime())){
            tvTime.setText(info.getAddOrderTime());
        }
        if(info.getStartPlaceName() != null && !StringUtils.isEmpty(info.getStartPlaceName())){
            tvStartPlace.setText(info.getStartPlaceName());
        }
        if(info.getDriveEndName() != null && !StringUtils.isEmpty(info.getDriveEndName())){
            tvEndPlace.setText(info.getDriveEndName());
        }
        // Tag 1 shows the checkbox for every order and restores its saved flag; any tag other than
        // 0 or 1 leaves both areas as the layout defines them.
        if(tag == 0){
            rlRight.setVisibility(View.VISIBLE);
            rlCheckBox.setVisibility(View.GONE);
        }else if(tag == 1){
            rlRight.setVisibility(View.GONE);
            rlCheckBox.setVisibility(View.VISIBLE);
            if(info.isCheck()){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
        }
        // Added after the state is restored, so restoring does not write back; the new row has no
        // earlier listener that would need clearing.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                info.setCheck(b);
            }
        });
        return row;
    }

    public class ViewHolder{
        TextView tvTime;
        TextView tvStartPlace;
        TextView tvEndPlace;
        TextView tvClose;
        CheckBox checkBox;
        RelativeLayout rlRight;
        RelativeLayout rlCheckBox;
    }
}
