/*
 * Shows the fee breakdown of a single order. onCreate reads an orderId extra; when it is present,
 * it asks the server for that order, and the success callback parses the JSON reply into orderInfo
 * before initUI fills the views. When the extras or orderId are missing, the screen shows a toast
 * and finishes without sending a request. From onCreate until onDestroy the activity listens on
 * the default EventBus, and it closes on the "goMain" or "otherDevice" events.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;

import de.greenrobot.event.EventBus;

import entity.OrderInfo;

import http.ApiClient;
import http.AppConfig;
import http.CommonEventBusEnity;
import http.ResultListener;

import iosdialog.animation.SlideExit.dialogsamples.utils.L;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import self.androidbase.views.SelfLinearLayout;

import utils.StringUtils;
import utils.ToastUtils;

public class DetailedInfoActivity extends AppCompatActivity {

    @Bind(R.id.ll_back)
    SelfLinearLayout llBack;
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.ll_top)
    RelativeLayout llTop;
    /**
     * Set in onCreate and used for toasts, intents and the network request.
     */
    private Context mContext;
    @Bind(R.id.tvPriceDI)
    TextView tvPriceDI;
    @Bind(R.id.tvDetialDI)
    TextView tvDetialDI;
    @Bind(R.id.tvPayType)
    TextView tvPayType;
    @Bind(R.id.tvPayPriceDI)
    TextView tvPayPriceDI;
    @Bind(R.id.tvPayServiceDI)
    TextView tvPayServiceDI;
    @Bind(R.id.activity_detailed_info)
    LinearLayout activityDetailedInfo;
    /**
     * Stays null until the order request succeeds. initUI reads it, so initUI only runs from that
     * callback.
     */
    private OrderInfo orderInfo;
    @Bind(R.id.tvQiBuDI)
    TextView tvQiBuDI;
    @Bind(R.id.tvWaitFeeDI)
    TextView tvWaitFeeDI;
    @Bind(R.id.tvDriverFeeDI)
    TextView tvDriverFeeDI;
    @Bind(R.id.tvExtraDI)
    TextView tvExtraDI;
    @Bind(R.id.tvDriverDesDI)
    TextView tvDriverDesDI;

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_info);
        // Must run before anything touches the bound views.
        ButterKnife.bind(this);
        mContext = this;
        // getExtras is null when the intent carries no extras at all.
        if(getIntent().getExtras() != null){
            orderId = getIntent().getExtras().getString("orderId");
            // getString returns null when the "orderId" key is absent.
            if(orderId == null){
                ToastUtils.showTextToast(mContext,"数据接收有误,请重新进入");
                finish();
            }
            else {
                requestOrderInfo();
            }
        }
        else {
            ToastUtils.showTextToast(mContext,"数据接收有误,请重新进入");
            finish();
        }
        // Registration happens even on the finish paths above, so the unregister call in onDestroy
        // always has a matching registration.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers posted CommonEventBusEnity events here on the main thread. Types other
     * than the two listed are ignored.
     */
    public void onEventMainThread(CommonEventBusEnity event) {
        switch (event.getType()) {
            case "goMain":
                finish();
                break;
            case "otherDevice":
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Precondition: orderInfo is set, and its money and distance strings parse as doubles.
     */
    private void initUI() {
        tvTitle.setText("查看明细");

        tvDetialDI.setText("费用按开始行驶时间计算，本单" + orderInfo.getWaitEndTime() + "开始行使");
        // The total is drive + extra + wait, shown as money with two decimals. For example, "30",
        // "5.5" and "2" show as "37.50".
        String total = new DecimalFormat("0.00").format(Double.parseDouble(orderInfo.getDriveMoney())
                + Double.parseDouble(orderInfo.getExtraMoney()) + Double.parseDouble(orderInfo.getWaitMoney()));
        tvPriceDI.setText(total);
        // The paid amount repeats the total with a leading minus and a unit, for example
        // "-37.50元".
        tvPayPriceDI.setText("-" + total + "元");

        // These parts are shown as the raw strings, so their decimals can differ from the
        // formatted total.
        tvWaitFeeDI.setText(orderInfo.getWaitMoney()+"元");
        tvDriverFeeDI.setText(orderInfo.getDriveMoney()+"元");
        tvExtraDI.setText(orderInfo.getExtraMoney()+"元");

        // Formats the distance with three decimals, so "12.3456" shows as "12.346".
        DecimalFormat df = new DecimalFormat("0.000");
        tvDriverDesDI.setText(df.format(Double.parseDouble(orderInfo.getOrderDistance()))+ "公里");

    }

    /**
     * Handles both the back area and the fee-rule text, which the binder wires with debouncing.
     */
    @OnClick({R.id.tvPayServiceDI, R.id.ll_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvPayServiceDI:
                // Opens WebViewActivity and passes the page title and the rule URL as extras.
                startActivity(new Intent(mContext, WebViewActivity.class).putExtra("title", "计费规则").putExtra("url", AppConfig.request_chargRule));
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * Sends the orderId as the only parameter. The reply arrives through the listener.
     */
    private void requestOrderInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        ApiClient.requestNetHandle(mContext, AppConfig.request_findOrder, "", map, new ResultListener() {
            @Override
            public void onSuccess(String resultObj) {
                // An empty reply is ignored, so the views keep their layout defaults.
                if (resultObj != null && !StringUtils.isEmpty(resultObj)) {
                    L.d("TAG", "订单详情：" + resultObj);
                    orderInfo = JSON.parseObject(resultObj, OrderInfo.class);
                    initUI();
                }
            }

            @Override
            public void onFailure(String error) {
                // The error text is shown as a toast, and the screen stays open with unfilled
                // views.
                ToastUtils.showTextToast(mContext, error);
            }
        });
    }
}
