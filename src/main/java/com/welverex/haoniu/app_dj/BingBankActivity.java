/*
 * Lets the logged-in user bind a bank card by requesting a verification code for the phone number
 * in the stored user info, then submitting the card number and that code. ButterKnife.bind in
 * onCreate fills the view fields and wires onClick, and EventBus registration lets
 * onEventMainThread close the screen on "goMain" or "otherDevice". A successful code request
 * starts a 60-second countdown that keeps the code button disabled. A successful bind posts a
 * "bingBankCode" event carrying the card number, shows a toast and finishes. onDestroy unregisters
 * and cancels any running timer.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.AppContext;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import http.ApiClient;
import http.AppConfig;
import http.CommonEventBusEnity;
import http.ResultListener;

import java.util.HashMap;
import java.util.Map;

import utils.L;
import utils.StringUtils;
import utils.ToastUtils;

/**
 * 绑定银行卡
 */
public class BingBankActivity extends BaseActivity {

    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.edBankCarBB)
    EditText edBankCarBB;
    @Bind(R.id.edCodeBB)
    EditText edCodeBB;
    @Bind(R.id.tvCodeBB)
    TextView tvCodeBB;
    /**
     * Null until the first successful code request; countDown replaces it on each later success,
     * and onDestroy cancels it so no tick touches the views of a destroyed activity.
     */
    private CountDownTimer timer;

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bing_bank);
        // Must come after setContentView, because the views are looked up in the inflated layout;
        // before it, the fields would be null and initView would fail.
        ButterKnife.bind(this);
        initView();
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
        // The timer is null if no code was ever requested successfully.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void initView() {
        tvTitle.setText("绑定银行卡");
    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @OnClick({R.id.ll_back, R.id.tvCodeBB, R.id.tvBingBankBB})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tvCodeBB:
                // The button is disabled before the request so a second tap cannot start a
                // parallel one; getCode re-enables it on failure, and on success it stays disabled
                // until the countdown finishes.
                tvCodeBB.setClickable(false);
                getCode();
                break;
            case R.id.tvBingBankBB:
                // The card number is checked before the code, and only the first blank field gets
                // a toast.
                if (edBankCarBB.getText().toString() != null && !StringUtils.isEmpty(edBankCarBB.getText().toString())) {
                    if(edCodeBB.getText().toString() != null && !StringUtils.isEmpty(edCodeBB.getText().toString())){
                        // 验证码不为空
                        requestBingBankCard();
                    }else{
                        ToastUtils.showTextToast(mContext, "验证码不能为空!");
                    }
                }else{
                    ToastUtils.showTextToast(mContext, "银行卡号不能为空!");
                }
                break;
        }
    }

    private void requestBingBankCard() {
        // Card number and code are sent as typed, together with the user id from the stored user
        // info.
        Map<String, Object> params = new HashMap<String, Object>();
        // 银行卡号码
        params.put("bankCardNumber", edBankCarBB.getText().toString());
        // 验证码
        params.put("code", edCodeBB.getText().toString());
        params.put("userId", AppContext.getInstance().getUserInfo().getUserId());

        ApiClient.requestNetHandle(mContext, AppConfig.request_bindBankCard, "提交信息中...", params,
                new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        if (result != null && !StringUtils.isEmpty(result)) {
                            L.d("TAG", "绑定银行卡:" + result);
                        }
                        // 绑定成功
                        EventBus.getDefault().post(new CommonEventBusEnity("bingBankCode", edBankCarBB.getText().toString()));
                        ToastUtils.showTextToast(mContext, "绑定成功!");
                        finish();
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtils.showTextToast(mContext, msg);
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        Map<String, Object> params = new HashMap<String, Object>();
        // The code is requested for the stored phone number, not a typed one; codeType and
        // userRole are sent as the fixed strings shown.
        params.put("phone", AppContext.getInstance().getUserInfo().getUserPhone());
        // 验证码类型
        params.put("codeType", "3");
        // 用户角色
        params.put("userRole", "1");

        ApiClient.requestNetHandle(mContext, AppConfig.request_logCode, "获取验证码...", params,
                new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        // The countdown starts only after the server accepts the request.
                        countDown();
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtils.showTextToast(mContext, msg);
                        // Re-enabling here is what lets the user retry after a failed request.
                        tvCodeBB.setClickable(true);
                    }
                });

    }

    /**
     * 倒计时代码
     */
    private void countDown() {
        // Runs 60000 ms in 1000 ms ticks; the label shows whole seconds by integer division, so
        // 59400 ms left shows 59.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvCodeBB.setClickable(false);
                tvCodeBB.setText(millisUntilFinished / 1000+ "后重新获取验证码");
                tvCodeBB.setTextColor(Color.rgb(9, 166, 237));
                tvCodeBB.setBackgroundResource(R.drawable.shap_gray_5);

            }

            @Override
            public void onFinish() {
                // Restores the label, white text and the original background, and makes the button
                // clickable again.
                tvCodeBB.setClickable(true);
                tvCodeBB.setText("获取验证码");
                tvCodeBB.setTextColor(Color.rgb(255, 255, 255));
                tvCodeBB.setBackgroundResource(R.drawable.shap_nav_5);
            }
        };
        timer.start();
    }
}
