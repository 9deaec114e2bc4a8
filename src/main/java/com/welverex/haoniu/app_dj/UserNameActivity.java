/*
 * Edits the user's nickname. The box starts with the stored name. On save, a blank name only shows
 * a tip; otherwise the name goes to the server. After success, the name is written into the stored
 * user info and returned to the caller with result code 13, and then the screen closes. A "goMain"
 * or "otherDevice" event also closes it.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.AppContext;

import de.greenrobot.event.EventBus;

import http.ApiClient;
import http.AppConfig;
import http.CommonEventBusEnity;
import http.ResultListener;
import http.UserInfo;

import java.util.HashMap;
import java.util.Map;

import utils.StringUtils;
import utils.ToastUtils;
import utils.Toasts;

/**
 * 修改昵称
 */
public class UserNameActivity extends AppCompatActivity {
    private Context mContext;
    private EditText edName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_name);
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
        ((TextView) findViewById(R.id.tv_title)).setText("昵称");
        ((TextView) findViewById(R.id.tv_submit)).setText("保存");
        edName = (EditText) findViewById(R.id.edNameUN);
        String userName = AppContext.getInstance().getUserInfo().getUserName();
        if (userName != null && !StringUtils.isEmpty(userName)) {
            edName.setText(userName);
            // Puts the cursor after the last character, so typing continues the name instead of
            // starting before it.
            edName.setSelection(userName.length());
        }
    }

    private void initEvent() {
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ll_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed before the empty check, so a name of only spaces is refused
                // and "  Tom " is sent as "Tom".
                String name = edName.getText().toString().trim();
                if (StringUtils.isEmpty(name)) {
                    Toasts.showTips(mContext, 0, "昵称不能为空!");
                } else {
                    modifyName(name);
                }
            }
        });
    }

    /**
     * Sends the new name; once accepted it is kept in the stored user info, which the detail
     * screen shows again on resume.
     */
    private void modifyName(final String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        map.put("userName", name);
        ApiClient.requestNetHandle(mContext, AppConfig.modify_userName, "保存中...", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                // The stored object is changed and then saved, so both AppContext's cached copy
                // and the preferences hold the new name.
                UserInfo userInfo = AppContext.getInstance().getUserInfo();
                userInfo.setUserName(name);
                AppContext.getInstance().saveUserInfo(userInfo);
                // The result is set before finish, so the caller receives code 13 with the
                // userName extra.
                setResult(13, new Intent().putExtra("userName", name));
                finish();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the screen stays open with the typed name, so the user can press save
                // again.
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }
}
