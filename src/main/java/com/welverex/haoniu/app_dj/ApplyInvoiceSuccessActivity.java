/*
 * Confirmation screen after an invoice application. The title-bar back view and the tvBackAIS view
 * both just close it, and so do "goMain" and "otherDevice" events from the default EventBus.
 */
package com.welverex.haoniu.app_dj;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import http.CommonEventBusEnity;

/**
 * 申请发票成功
 */
public class ApplyInvoiceSuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_invoice_success);
        initView();
        initEvent();
        // Paired with the unregister in onDestroy, so events reach the screen only while it
        // exists.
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
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("申请成功");
    }

    private void initEvent() {
        // Both views get this one listener, so they behave the same way.
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.ll_back).setOnClickListener(back);
        findViewById(R.id.tvBackAIS).setOnClickListener(back);
    }
}
