/*
 * Logs a user in with a phone number and an SMS code. Tapping the code button checks the phone
 * field, disables the button and requests a code. On success a 60-second countdown relabels the
 * button each second and re-enables it at the end; on failure the button is re-enabled at once.
 * Login sends the phone, the code, a role and the device id; a parsed UserInfo becomes the JPush
 * alias, push is resumed, the user is saved to AppContext, and the screen closes. onDestroy
 * cancels any running countdown so its callbacks stop touching the views.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.AppContext;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.utils.L;

import http.ApiClient;
import http.AppConfig;
import http.ResultListener;
import http.UserInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import utils.StringUtils;
import utils.ToastUtils;
import utils.Toasts;

/**
 * 登录页面
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private Context mContext;
    private EditText edPhone, edCode;
    private TextView tvCode;
    /**
     * timer stays null until the first successful code request, and each later success replaces
     * it.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("登录");
        edPhone = (EditText) findViewById(R.id.edPhoneL);
        edCode = (EditText) findViewById(R.id.edCodeL);
        tvCode = (TextView) findViewById(R.id.tvCodeL);
    }

    private void initEvent() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.tvLogin).setOnClickListener(this);
        findViewById(R.id.tvAgreement).setOnClickListener(this);
        tvCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCodeL://获取验证码
                // Only emptiness is checked here; the number's format is left to the server.
                if (edPhone.getText().toString() == null || StringUtils.isEmpty(edPhone.getText().toString())) {
                    Toasts.showTips(mContext, 0, "手机号不能为空!");
                } else {
                    // Disabling before the request stops a second tap from sending another
                    // request; the button comes back through onFailure or the countdown's
                    // onFinish.
                    tvCode.setClickable(false);
                    getCode();
                }

                break;
            case R.id.tvLogin://登录
                if (edPhone.getText().toString() == null || StringUtils.isEmpty(edPhone.getText().toString())) {
                    Toasts.showTips(mContext, 0, "手机号不能为空!");
                } else if (edCode.getText().toString() == null || StringUtils.isEmpty(edCode.getText().toString())) {
                    Toasts.showTips(mContext, 0, "验证码不能为空!");
                } else {
                    login();
                }
                break;
            case R.id.tvAgreement://用户协议
                // Opens the agreement page in WebViewActivity, passing its title and URL as
                // extras.
                startActivity(new Intent(mContext, WebViewActivity.class).putExtra("title", "代驾协议").putExtra("url", AppConfig.request_UserRule));
                break;
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void countDown() {
        // The timer runs for 60000 ms and ticks every 1000 ms; with 45500 ms left, integer
        // division shows 45.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCode.setText(millisUntilFinished / 1000 + "后重新获取验证码");
                // The label turns grey while counting, and onFinish restores the blue colour.
                tvCode.setTextColor(Color.rgb(175, 175, 175));
            }

            @Override
            public void onFinish() {
                // On the success path, this is the only place the button becomes clickable again.
                tvCode.setClickable(true);
                tvCode.setTextColor(Color.rgb(9, 166, 237));
                tvCode.setText("获取验证码");
            }
        };
        timer.start();
    }

    private void getCode() {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", edPhone.getText().toString());
        map.put("codeType", "0");
        map.put("userRole", "1");
        ApiClient.requestNetHandle(mContext, AppConfig.request_logCode, "获取验证码...", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                // The countdown starts only after the server accepts the request, so a failed
                // request never locks the button for a minute.
                countDown();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showTextToast(mContext, msg);
                tvCode.setClickable(true);
            }
        });
    }

    private void login() {
        //获取手机唯一标示
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // getDeviceId needs the phone-state permission; without it, the call throws
        // SecurityException.
        String DEVICE_ID = TelephonyMgr.getDeviceId();
        Map<String, Object> map = new HashMap<>();
        map.put("userPhone", edPhone.getText().toString());
        map.put("code", edCode.getText().toString());
        map.put("userRole", "1");
        map.put("deviceId", DEVICE_ID);
        ApiClient.requestNetHandle(mContext, AppConfig.request_login, "登陆中...", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                // An empty body or an unparseable reply leaves the screen open without any
                // message.
                if (json != null && !StringUtils.isEmpty(json)) {
                    L.d("TAG", "登录返回数据:" + json);
                    UserInfo userInfo = JSON.parseObject(json, UserInfo.class);
                    if (userInfo != null) {
                        //极光推送 别名绑定
                        JPushInterface.setAlias(getApplicationContext(), userInfo.getUserId(), new TagAliasCallback() {
                            @Override
                            public void gotResult(int code, String alias, Set<String> tags) {
                            }
                        });
                        JPushInterface.resumePush(getApplicationContext());
                        // The user is saved before finish, so the login is stored by the time the
                        // screen closes.
                        AppContext.getInstance().saveUserInfo(userInfo);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }
}
