/*
 * Confirms a completed payment and leads to rating the driver. onCreate checks that the forwarded
 * extras hold orderId and driverInfo and closes otherwise. The confirm button adds a tag of 1 to
 * those same extras and opens EvaluateActivity, closing this screen. "goMain" and "otherDevice"
 * bus events also close it.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import entity.DriverInfo;

import http.CommonEventBusEnity;

import utils.ToastUtils;

/**
 * 支付成功(评价)
 */
public class PaySuccessActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private Bundle bundle;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        mContext = this;
        if (getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
            orderId = bundle.getString("orderId");
            // Only checked for presence here; the object itself travels on inside bundle.
            DriverInfo driverInfo = (DriverInfo) bundle.getSerializable("driverInfo");

            // finish() does not return from onCreate, so the views are still initialised and the
            // bus registered.
            if (orderId == null || driverInfo == null) {
                ToastUtils.showTextToast(mContext, "数据接收有误,请重新进入");
                finish();
            }

        } else {
            ToastUtils.showTextToast(mContext, "数据接收有误,请重新进入");
            finish();
        }
        initView();
        initEvent();
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(CommonEventBusEnity event) {
        if (event.getType().equals("goMain")) {
            finish();
        } else if (event.getType().equals("otherDevice")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register at the end of onCreate.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("支付费用");
    }

    private void initEvent() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.tvPaySuccess).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tvPaySuccess:
                // Modifies the received extras in place, so EvaluateActivity gets orderId and
                // driverInfo plus tag 1.
                bundle.putInt("tag", 1);
                startActivity(new Intent(mContext, EvaluateActivity.class).putExtras(bundle));
                finish();
                break;
        }
    }
}
