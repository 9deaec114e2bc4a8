/*
 * Settings screen showing the app version, with rows for the legal terms page, the about screen,
 * an update check and a toggle switch. The update row calls AppConfig.checkVersion with handler,
 * and the handler rewrites the version label when a message comes back. "goMain" and "otherDevice"
 * bus events close the screen, and the bus is unregistered in onDestroy.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import app.AppContext;

import de.greenrobot.event.EventBus;

import http.AppConfig;
import http.CommonEventBusEnity;

import view.SwitchButton;

/**
 * 我的 设置
 */
public class SetActivity extends AppCompatActivity {
    private Context mContext;
    private SwitchButton switchButton;
    private TextView tv_version;
    /**
     * Created with the activity on the main thread, so it may update tv_version directly. Messages
     * with what 1 or 2 change the label to the latest-version text; any other value is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 || msg.what == 2) {
                tv_version.setText("当前已是最新版本:" + AppContext.getInstance().getVersionName());

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        mContext = this;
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
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("设置");
        switchButton = (SwitchButton) findViewById(R.id.switchButton);
        tv_version = (TextView) findViewById(R.id.tv_version);
        // Initial label; the handler may later replace it after an update check.
        tv_version.setText("当前版本号:" + AppContext.getInstance().getVersionName());

    }

    private void initEvent() {
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rlRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WebViewActivity receives the page title and the address to load as the "title"
                // and "url" extras.
                startActivity(new Intent(mContext, WebViewActivity.class)
                        .putExtra("title", "法律条款")
                        .putExtra("url", AppConfig.request_UserRule));
            }
        });
        findViewById(R.id.rlAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AboutActivity.class));
            }
        });
        findViewById(R.id.rlUpdate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outcome of the check reaches this screen through handler.
                AppConfig.checkVersion(mContext, handler, 1, 1);

            }
        });
        // Each tap flips the switch's open or closed state; nothing else is stored or sent here.
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switchButton.isSwitchOpen()) {
                    switchButton.closeSwitch();
                } else {
                    switchButton.openSwitch();
                }
            }
        });
    }


}
