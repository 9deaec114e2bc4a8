/*
 * Shows the signed-in user's phone number and opens ChangePhoneActivity to change it. The number
 * is read from the shared AppContext user info on every resume, so a change made on the next
 * screen appears on return. "goMain" and "otherDevice" bus events close the screen.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import app.AppContext;

import de.greenrobot.event.EventBus;

import http.CommonEventBusEnity;

import utils.StringUtils;

/**
 * 手机号
 */
public class PhoneActivity extends AppCompatActivity {
    private TextView tvPhone;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        mContext = this;
        initView();
        initEvent();
        EventBus.getDefault().register(this);
    }

    /**
     * Called by EventBus on the main thread; event types other than these two are ignored.
     */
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
        ((TextView) findViewById(R.id.tv_title)).setText("手机号");
        tvPhone = (TextView) findViewById(R.id.tvPhoneP);
    }

    private void initEvent() {
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tvChangeP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, ChangePhoneActivity.class));
            }
        });
    }

    /**
     * Runs after onCreate and on each return from ChangePhoneActivity. A null or empty phone
     * leaves the label as it was.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppContext.getInstance().getUserInfo().getUserPhone() != null && !StringUtils.isEmpty(AppContext.getInstance().getUserInfo().getUserPhone())) {
            tvPhone.setText(AppContext.getInstance().getUserInfo().getUserPhone());
        }
    }
}
