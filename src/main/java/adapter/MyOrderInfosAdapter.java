/*
 * Feeds order records to a grid with sticky section headers, grouping rows by order state.
 * getHeaderId turns the state string into a number so that rows with the same state share a header
 * id, and getHeaderView labels that header. getView fills each row and, depending on the tag set
 * at construction, either lets a tap open the driver's details or shows a checkbox bound to the
 * order's check flag. A tap in tag 0 runs findUserDetail, which asks the server for the driver's
 * details and, on success, opens the payment or evaluation screen according to the order state.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.welverex.haoniu.app_dj.EvaluateActivity;
import com.welverex.haoniu.app_dj.PayActivity;
import com.welverex.haoniu.app_dj.R;

import entity.DriverInfo;
import entity.OrderInfo;

import http.ApiClient;
import http.AppConfig;
import http.ResultListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.L;
import utils.StringUtils;
import utils.ToastUtils;

/**
 * 我的订单页Adapter
 */
public class MyOrderInfosAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private Context mContext;
    private List<OrderInfo> infos;
    /**
     * Display mode fixed at construction: 0 lets rows be tapped through to the driver, 1 shows
     * checkboxes for finished orders.
     */
    private int tag = 0;
    private LayoutInflater mInflater;

    public MyOrderInfosAdapter(Context mContext, List<OrderInfo> infos, int tag) {
        this.mContext = mContext;
        this.infos = infos;
        this.tag = tag;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * stickyGridHeader的方法-从position位置获取headerId
     */
    @Override
    public long getHeaderId(int position) {
        // Parses the state string, e.g. "3" gives header id 3; a null or non-numeric state throws
        // a NumberFormatException here.
        return Integer.valueOf(infos.get(position).getOrderState());
    }

    /**
     * stickyGridHeader的方法，create HeaderView
     */
    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        HeaderViewHolder mHeaderHolder;
        // Inflates the header layout only when no recycled view is passed in; otherwise it reuses
        // the holder stored in the view's tag.
        if (convertView == null) {
            mHeaderHolder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.layout_head2, null);
            mHeaderHolder.tvType = (TextView) convertView.findViewById(R.id.tvTypeH2);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (HeaderViewHolder) convertView.getTag();
        }
        OrderInfo orderInfo = infos.get(position);
        // Only states "1" and "3" have labels; a recycled header for any other state keeps its
        // previous text.
        if (orderInfo.getOrderState().equals("1")) { //未完成订单
            mHeaderHolder.tvType.setText("未完成订单");
        } else if (orderInfo.getOrderState().equals("3")) {
            mHeaderHolder.tvType.setText("已完成订单");
        }
        return convertView;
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
    public View getView(final int position, View view, ViewGroup parent) {
        final OrderInfo info = infos.get(position);
        ViewHolder mViewHolder;
        // Looks the row views up only for a newly inflated view and keeps them in its tag for
        // later reuse.
        if (view == null) {
            mViewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.adapter_orderinfo, parent, false);
            mViewHolder.tvTime = (TextView) view.findViewById(R.id.tvTimeO);
            mViewHolder.tvStartPlace = (TextView) view.findViewById(R.id.tvStartO);
            mViewHolder.tvEndPlace = (TextView) view.findViewById(R.id.tvEndO);
            mViewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkBoxO);
            mViewHolder.rlRight = (RelativeLayout) view.findViewById(R.id.rlRight);
            mViewHolder.rlCheckBox = (RelativeLayout) view.findViewById(R.id.rlCheckBox);
            mViewHolder.llOrderInfo = (LinearLayout) view.findViewById(R.id.llOrderInfoAO);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }
        // Time and places are set only when non-empty; an empty value leaves the recycled row's
        // earlier text in place.
        if (info.getAddOrderTime() != null && !StringUtils.isEmpty(info.getAddOrderTime())) {
            mViewHolder.tvTime.setText(info.getAddOrderTime());
        }
        if (info.getStartPlaceName() != null && !StringUtils.isEmpty(info.getStartPlaceName())) {
            mViewHolder.tvStartPlace.setText(info.getStartPlaceName());
        }
        if (info.getDriveEndName() != null && !StringUtils.isEmpty(info.getDriveEndName())) {
            mViewHolder.tvEndPlace.setText(info.getDriveEndName());
        }
        // 复用的视图仍带着上一条数据的监听，先移除以免改动上一条的选中状态
        mViewHolder.checkBox.setOnCheckedChangeListener(null);
        // Normal mode: the checkbox area is hidden and tapping the order block looks up the driver
        // of this order.
        if (tag == 0) {
            mViewHolder.rlRight.setVisibility(View.VISIBLE);
            mViewHolder.rlCheckBox.setVisibility(View.GONE);
            mViewHolder.llOrderInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {//跳转司机详情
                    // Reads the list again when tapped, so it uses whatever order sits at this
                    // position at that moment.
                    findUserDetail(infos.get(position));

                }
            });

        } else if (tag == 1) {
            // In selection mode only finished orders switch to the checkbox; other states keep
            // the right-hand area, also in a view recycled from a finished order.
            if(info.getOrderState().equals("3")){
                mViewHolder.rlRight.setVisibility(View.GONE);
                mViewHolder.rlCheckBox.setVisibility(View.VISIBLE);
                if (info.isCheck()) {
                    mViewHolder.checkBox.setChecked(true);
                } else {
                    mViewHolder.checkBox.setChecked(false);
                }
            } else {
                mViewHolder.rlRight.setVisibility(View.VISIBLE);
                mViewHolder.rlCheckBox.setVisibility(View.GONE);
            }
        }
        // Attached only after setChecked above, so restoring the saved state does not fire it;
        // each later toggle writes straight back to this row's order.
        mViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                info.setCheck(b);
            }
        });
        return view;
    }

    /**
     * Sends the order's driver id with type "driver" to the user-detail endpoint through
     * ApiClient, using the adapter's context; any navigation happens only in the success callback.
     */
    private void findUserDetail(final OrderInfo orderInfo) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", orderInfo.getDriverId());
        map.put("type", "driver");
        ApiClient.requestNetHandle(mContext, AppConfig.request_findUserDetail, "", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                // An empty reply does nothing; otherwise the JSON is parsed into DriverInfo and
                // handed on together with the order id and a fixed tag of 2.
                if (json != null && !StringUtils.isEmpty(json)) {
                    L.d("TAG", "查询用户详情:" + json);
                    DriverInfo driverInfo = JSON.parseObject(json, DriverInfo.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("driverInfo", driverInfo);
                    bundle.putString("orderId", orderInfo.getOrderId());
                    bundle.putInt("tag", 2);
                    // State "1" opens PayActivity and "3" opens EvaluateActivity; any other state
                    // opens nothing.
                    if (orderInfo.getOrderState().equals("1")) {
                        mContext.startActivity(new Intent(mContext, PayActivity.class).putExtras(bundle));
                    } else if (orderInfo.getOrderState().equals("3")) {
                        mContext.startActivity(new Intent(mContext, EvaluateActivity.class).putExtras(bundle));
                    }


                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure the message is shown as a toast.
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }


    /**
     * Views of one order row, found once per inflated view and kept in its tag.
     */
    public static class ViewHolder {
        TextView tvTime;
        TextView tvStartPlace;
        TextView tvEndPlace;
        CheckBox checkBox;
        RelativeLayout rlRight;
        RelativeLayout rlCheckBox;
        LinearLayout llOrderInfo;
    }

    /**
     * Holds the label of a reused section header.
     */
    public static class HeaderViewHolder {
        TextView tvType;
    }

}
