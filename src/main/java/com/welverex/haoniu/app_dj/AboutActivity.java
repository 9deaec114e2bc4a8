/*
 * Shows the app's name and version under the title "关于我们". The screen closes on the title-bar back
 * button, or when a "goMain" or "otherDevice" event arrives on the default EventBus.
 */
package com.welverex.haoniu.app_dj;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import app.AppContext;

import de.greenrobot.event.EventBus;

import http.CommonEventBusEnity;

/**
 * 关于我们
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        initEvent();
        // Without this registration onEventMainThread is never called. It is paired with the
        // unregister in onDestroy, so the bus no longer holds this screen after it is destroyed.
        EventBus.getDefault().register(this);
    }

    /**
     * Called on the main thread for each posted CommonEventBusEnity, and any other type is
     * ignored. The type must not be null, since equals is called on it.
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
        ((TextView) findViewById(R.id.tv_title)).setText("关于我们");
        // The app name is the label the manifest gives the application.
        ((TextView) findViewById(R.id.tvNameA)).setText(getApplicationInfo().loadLabel(getPackageManager()));
        ((TextView) findViewById(R.id.tvVersionA)).setText("版本号:" + AppContext.getInstance().getVersionName());
    }

    private void initEvent() {
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
