/*
 * Shows order records in a RecyclerView, one row per element of the list given to the constructor.
 * Rows are inflated in onCreateViewHolder, with their views cached in a ViewHolder, and
 * onBindViewHolder fills in the time and places. The tag chosen at construction decides whether
 * the right-hand area or a checkbox is shown. In checkbox mode each box reads and writes the
 * order's own check flag, so the selection lives in the caller's list rather than in the views.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welverex.haoniu.app_dj.R;

import entity.OrderInfo;

import java.util.List;

import utils.StringUtils;

/**
 * 我的订单页Adapter
 */
public class OrderInfoAdapter extends RecyclerView.Adapter<OrderInfoAdapter.ViewHolder> {
    private Context mContext;
    private List<OrderInfo> infos;
    /**
     * Mode fixed at construction: 0 shows the right-hand area, 1 shows a checkbox on every row.
     */
    private int tag = 0;

    public OrderInfoAdapter(Context mContext, List<OrderInfo> infos, int tag) {
        this.mContext = mContext;
        this.infos = infos;
        this.tag = tag;
    }

    @Override
    public OrderInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_orderinfo, parent, false);
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return new OrderInfoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OrderInfoAdapter.ViewHolder holder, int position) {
        final OrderInfo info = infos.get(position);
        // Text is set only when non-empty, so an empty value leaves the reused holder's earlier
        // text.
        if (info.getAddOrderTime() != null && !StringUtils.isEmpty(info.getAddOrderTime())){
            holder.tvTime.setText(info.getAddOrderTime());
        }
        if (info.getStartPlaceName() != null && !StringUtils.isEmpty(info.getStartPlaceName())){
            holder.tvStartPlace.setText(info.getStartPlaceName());
        }
        if (info.getDriveEndName() != null && !StringUtils.isEmpty(info.getDriveEndName())){
            holder.tvEndPlace.setText(info.getDriveEndName());
        }
        // 复用的ViewHolder仍带着上一条数据的监听，先移除以免改动上一条的选中状态
        holder.checkBox.setOnCheckedChangeListener(null);
        // Tag 0 hides the checkbox area; tag 1 shows it for every row, whatever the order state,
        // and restores the saved flag; any other tag changes neither area.
        if(tag == 0){
            holder.rlRight.setVisibility(View.VISIBLE);
            holder.rlCheckBox.setVisibility(View.GONE);
        }else if (tag == 1){
            holder.rlRight.setVisibility(View.GONE);
            holder.rlCheckBox.setVisibility(View.VISIBLE);
            if(info.isCheck()){
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }
        }
        // Set after setChecked, so restoring the state does not write back; each later toggle
        // updates this row's order.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                info.setCheck(b);
            }
        });
    }

    @Override
    public int getItemCount() {
        return infos.size();
    }

    /**
     * Views of one order row, found once when the holder is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvStartPlace;
        TextView tvEndPlace;
        TextView tvClose;
        CheckBox checkBox;
        RelativeLayout rlRight;
        RelativeLayout rlCheckBox;
        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tvTimeO);
            tvStartPlace = (TextView) itemView.findViewById(R.id.tvStartO);
            tvEndPlace = (TextView) itemView.findViewById(R.id.tvEndO);
            tvClose = (TextView) itemView.findViewById(R.id.tvCloseO);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBoxO);
            rlRight = (RelativeLayout) itemView.findViewById(R.id.rlRight);
            rlCheckBox = (RelativeLayout) itemView.findViewById(R.id.rlCheckBox);
        }
    }
}
