/*
 * Changes the logged-in user's phone number. It shows the current number from the stored user
 * info, requests a verification code for that current number, then sends the old number, new
 * number and code to the modify-phone endpoint. onClick routes the back, code and change buttons;
 * the code button stays disabled from the tap until the request fails or a 60-second countdown
 * ends. EventBus registration lets onEventMainThread close the screen on "goMain" or
 * "otherDevice", and onDestroy unregisters and cancels the timer. On success the new number is
 * written into the stored user info and saved, and the screen stays open.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import utils.L;
import utils.StringUtils;
import utils.ToastUtils;
import utils.Toasts;

/**
 * 我的	------>	更改手机号
 */
public class ChangePhoneActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this activity; it is set in onCreate before initView, initEvent or any request uses
     * it.
     */
    private Context mContext;
    /**
     * TopBar标题
     */
    private TextView tv_title;
    /**
     * tvCode is the get-code button, which is disabled and relabelled during the countdown;
     * tvPhone displays the current number.
     */
    private TextView tvCode, tvPhone;
    /**
     * Null until the first successful code request; onDestroy cancels it only if it was created.
     */
    CountDownTimer timer;
    private EditText edPhone, edCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        mContext = this;
        // initView has to run before initEvent, because initEvent attaches the listener to tvCode,
        // which initView looks up.
        initView();
        initEvent();
        // 注册事件
        EventBus.getDefault().register(this);
    }

    // 收到返回主页或异地登录的事件时关闭页面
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
        // 取消事件监听
        EventBus.getDefault().unregister(this);
        if (timer != null) {
            timer.cancel();
        }
    }

    private void initView() {
        // 初始化标题显示标题和按钮
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("更改手机号码");

        tvCode = (TextView) findViewById(R.id.tvCodeC);
        tvPhone = (TextView) findViewById(R.id.tvPhoneC);
        // The current number is read once from the stored user info when the screen is set up.
        tvPhone.setText(AppContext.getInstance().getUserInfo().getUserPhone());
        edPhone = (EditText) findViewById(R.id.edPhoneC);
        edCode = (EditText) findViewById(R.id.edCodeC);
    }

    private void initEvent() {
        // 左上角的返回按钮
        findViewById(R.id.ll_back).setOnClickListener(this);
        // 换绑手机按钮
        findViewById(R.id.tvChangeC).setOnClickListener(this);
        // 获取验证码
        tvCode.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            // Disables the button before sending, so repeated taps cannot queue several code
            // requests.
            case R.id.tvCodeC:
                // 获取验证码
                tvCode.setClickable(false);
                getCode();
                break;
            // The new phone number is checked before the code, and only the first blank field gets
            // a tip.
            case R.id.tvChangeC:
                if(edPhone.getText().toString() != null && !StringUtils.isEmpty(edPhone.getText().toString())){
                    if(edCode.getText().toString() != null && !StringUtils.isEmpty(edCode.getText().toString())){
                        modifyPhone();
                    }else{
                        Toasts.showTips(mContext, R.mipmap.tips_error, "请输入验证码!");
                    }

                }else{
                    Toasts.showTips(mContext, R.mipmap.tips_error, "请输入手机号!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 倒计时代码
     */
    private void countDown() {
        // Same 60-second timer with one-second ticks; with 42300 ms left, integer division shows
        // 42 seconds and the button is greyed out.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 获取验证码按钮置灰
                tvCode.setText(millisUntilFinished / 1000 + "秒重新获取验证码");
                tvCode.setBackgroundResource(R.drawable.shap_gray_5);
                tvCode.setTextColor(Color.rgb(175, 175, 175));
            }

            @Override
            public void onFinish() {
                // Restores the label, border, white text and clickability; besides onFailure in
                // getCode, this is the only place the button is re-enabled.
                tvCode.setText("验   证");
                tvCode.setBackgroundResource(R.drawable.border_nav5);
                tvCode.setTextColor(Color.rgb(255, 255, 255));
                tvCode.setClickable(true);
            }
        };
        timer.start();
    }


    /**
     * 请求 获取验证码
     */
    private void getCode() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The code is requested for the old, stored number rather than the new one typed; codeType
        // and userRole are sent as the fixed strings shown.
        params.put("phone", AppContext.getInstance().getUserInfo().getUserPhone());
        // 验证码类型
        params.put("codeType", "1");
        // 用户角色
        params.put("userRole", "1");

        ApiClient.requestNetHandle(mContext, AppConfig.request_logCode, "获取验证码...", params,
                new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        countDown();
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtils.showTextToast(mContext, msg);
                        tvCode.setClickable(true);
                    }
                });

    }

    /**
     * 更改手机号码*/
    private void modifyPhone() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The old number comes from the stored user info, and the new number and code are sent as
        // typed.
        params.put("oldUserPhone", AppContext.getInstance().getUserInfo().getUserPhone());
        params.put("newUserPhone", edPhone.getText().toString());
        // 验证码
        params.put("code", edCode.getText().toString());

        ApiClient.requestNetHandle(mContext, AppConfig.modify_userphone, "修改手机号...", params,
                new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        if (result != null && !StringUtils.isEmpty(result)) {
                            L.d("TAG", "修改手机:" + result);
                        }
                        // 更改用户信息中的手机号
                        UserInfo user = AppContext.getInstance().getUserInfo();
                        user.setUserPhone(edPhone.getText().toString());
                        AppContext.getInstance().saveUserInfo(user);

                    }

                    @Override
                    public void onFailure(String msg) {
                        // On failure the stored user info is left unchanged and only the server
                        // message is shown.
                        ToastUtils.showTextToast(mContext, msg);
                    }
                });
    }
}
