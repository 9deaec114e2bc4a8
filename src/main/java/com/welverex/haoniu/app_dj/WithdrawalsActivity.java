/*
 * Runs the withdrawal screen. onCreate shows the balance and bank card passed in the launching
 * intent. Tapping tvCodeW asks for a verification code for the user's phone, then runs a 60-second
 * countdown. Tapping tvWithDrawals checks the amount against that balance and the code for
 * emptiness before posting the request. EventBus registration in onCreate is paired with
 * unregistration in onDestroy, which also cancels any running countdown; three event types close
 * the screen.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.content.Intent;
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

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import utils.L;
import utils.StringUtils;
import utils.ToastUtils;

public class WithdrawalsActivity extends BaseActivity {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tvMoneyWD)
    TextView tvMoneyWD;
    @Bind(R.id.tvBankWD)
    TextView tvBankWD;
    @Bind(R.id.edMoneyWD)
    EditText edMoneyWD;
    @Bind(R.id.edCodeWD)
    EditText edCodeWD;
    @Bind(R.id.tvCodeW)
    TextView tvCodeW;
    @Bind(R.id.tv_submit)
    TextView tvSubmit;
    /**
     * Balance read from the intent and used as the upper bound for the amount. It stays 0.0 when
     * no extras arrive, so any positive entry is then refused.
     */
    private double userMoney;
    private String bankCard;
    /**
     * Two fixed decimals for display: 12.5 shows as "12.50" and 3 as "3.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Created only after a code request succeeds, so it is null until then; onDestroy checks for
     * that.
     */
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawals);
        ButterKnife.bind(this);
        tvTitle.setText("提现");
        tvSubmit.setText("更换银行卡");
        // With no extras, both fields keep their defaults and the two text views keep their layout
        // text.
        if (getIntent().getExtras() != null) {
            userMoney = getIntent().getDoubleExtra("userMoney", 0);
            bankCard = getIntent().getStringExtra("bankCard");
            tvMoneyWD.setText(df.format(userMoney));
            tvBankWD.setText(bankCard);
        }

        // Must be matched by the unregister in onDestroy, or the bus keeps a reference to the
        // finished activity.
        EventBus.getDefault().register(this);

    }

    //订阅方法,当接收到事件的时候,会调用该方法
    public void onEventMainThread(CommonEventBusEnity event) {
        // Each of the three types closes the screen; any other type is ignored.
        if (event.getType().equals("goMain")) {
            finish();
        } else if (event.getType().equals("otherDevice")) {
            finish();
        }else if (event.getType().equals("bingBankCode")){
            finish();
        }
    }

    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        return 0;
    }

    @Override
    public void initView() {

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    /**
     * Dispatches on view id for the four views the binder wires to this method.
     */
    @OnClick({R.id.ll_back, R.id.tvCodeW, R.id.tvWithDrawals, R.id.ll_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_right:
                startActivity(new Intent(mContext, BingBankActivity.class));
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.tvCodeW:
                // Disabled before the request so a second tap cannot send another one. getCode
                // re-enables it on failure, and on success the countdown keeps it off until it
                // ends.
                tvCodeW.setClickable(false);
                getCode();
                break;
            case R.id.tvWithDrawals:
                if (edMoneyWD.getText().toString() == null || StringUtils.isEmpty(edMoneyWD.getText().toString())) {
                    ToastUtils.showTextToast(mContext, "提现金额不能为空!");
                } else {
                    // Checked against the balance from the intent. With userMoney 100.00, an entry
                    // of 100.01 is refused, the field resets to "0", and the code check is
                    // skipped. An entry that is not a number, such as ".", is refused with a tip.
                    double money;
                    try {
                        money = Double.parseDouble(edMoneyWD.getText().toString());
                    } catch (NumberFormatException e) {
                        ToastUtils.showTextToast(mContext, "提现金额格式不正确!");
                        break;
                    }
                    if (money > userMoney) {
                        ToastUtils.showTextToast(mContext, "提现金额不能大于可提现金额!");
                        edMoneyWD.setText("0");
                        break;
                    }
                    // Only emptiness is checked here; the code text goes into the request
                    // unchanged.
                    if (edCodeWD.getText().toString() == null || StringUtils.isEmpty(edCodeWD.getText().toString())) {
                        ToastUtils.showTextToast(mContext, "验证码不能为空!");
                    } else {
                        requestWhithdrawMoney();
                    }
                }
                break;
        }
    }

    /**
     * Sends the amount as the text typed, not the parsed double, so an entry of "50" goes as "50".
     * On success it shows a toast and closes the screen. On failure it shows the returned message
     * and stays open so the user can try again.
     */
    private void requestWhithdrawMoney() {
        Map<String, Object> map = new HashMap<>();
        map.put("code", edCodeWD.getText().toString());
        map.put("withdrawMoney", edMoneyWD.getText().toString());
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        ApiClient.requestNetHandle(mContext, AppConfig.request_driverWithdrawMoney, "申请提现中...", map, new ResultListener() {
            @Override
            public void onSuccess(String msg) {
                if (msg != null && !StringUtils.isEmpty(msg)) {
                    L.d("TAG", "提现:" + msg);
                }
                ToastUtils.showTextToast(mContext, "申请提现成功!");
                finish();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }

    private void getCode() {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", AppContext.getInstance().getUserInfo().getUserPhone());
        map.put("codeType", "2");
        map.put("userRole", "1");
        // codeType and userRole are sent as fixed strings on every request.
        ApiClient.requestNetHandle(mContext, AppConfig.request_logCode, "获取验证码...", map, new ResultListener() {
            @Override
            public void onSuccess(String msg) {
                // The countdown starts only here, after the request succeeds.
                countDown();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showTextToast(mContext, msg);
                tvCodeW.setClickable(true);
            }
        });
    }

    private void countDown() {
        // 60 seconds in 1-second ticks. The label uses integer division, so 42,700 ms left shows
        // "42".
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Set again on every tick, so the view stays unclickable for the whole countdown.
                tvCodeW.setClickable(false);
                tvCodeW.setText(millisUntilFinished / 1000 + "后重新获取验证码");
                tvCodeW.setTextColor(Color.rgb(9, 166, 237));
                tvCodeW.setBackgroundResource(R.drawable.shap_gray_5);
            }

            @Override
            public void onFinish() {
                // Restores the clickable state, label, white text and original background.
                tvCodeW.setClickable(true);
                tvCodeW.setText("获取验证码");
                tvCodeW.setTextColor(Color.rgb(255, 255, 255));
                tvCodeW.setBackgroundResource(R.drawable.shap_nav_5);
            }
        };
        timer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling stops later ticks from updating views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
        }
    }
}
