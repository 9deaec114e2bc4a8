/*
 * Shows the fare breakdown and driver details of a finished order and lets the passenger pay it
 * through Alipay. onCreate reads orderId and driverInfo from the intent extras and requests the
 * order details. The response fills orderInfo and then the screen through initUI. Paying with the
 * first option asks the server for a pay string, which pay hands to PayTask on a background
 * thread, and the result returns through mHandler on the main thread. A 9000 status or an
 * "orderPaySuccess" bus event opens PaySuccessActivity with the same extras and closes this
 * screen.
 */
package com.welverex.haoniu.app_dj;

import ali.PayResult;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import app.AppContext;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;

import de.greenrobot.event.EventBus;

import entity.DriverInfo;
import entity.OrderInfo;

import http.ApiClient;
import http.AppConfig;
import http.CommonEventBusEnity;
import http.ResultListener;

import java.util.HashMap;
import java.util.Map;

import utils.L;
import utils.StringUtils;
import utils.ToastUtils;
import utils.Toasts;

import view.CircleImageView;

/**
 * 支付界面
 */
public class PayActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Left package-private so the generated binder can assign them during ButterKnife.bind in
     * onCreate.
     */
    @Bind(R.id.tvPrice)
    TextView tvPrice;
    @Bind(R.id.tvStartTimeP)
    TextView tvStartTimeP;
    @Bind(R.id.tvQiBu)
    TextView tvQiBu;
    @Bind(R.id.tvWaitFeeP)
    TextView tvWaitFeeP;
    @Bind(R.id.tvDriverFeeP)
    TextView tvDriverFeeP;
    @Bind(R.id.tvExtraP)
    TextView tvExtraP;
    @Bind(R.id.tvDrivingT)
    TextView tvDrivingT;
    @Bind(R.id.tvDriverNumT)
    TextView tvDriverNumT;
    /**
     * Looked up by hand in initView rather than bound by ButterKnife.
     */
    private TextView tvName, tvScore;
    private CircleImageView civHead;
    private RatingBar ratingBar;
    private RadioButton rb_1;
    private RadioButton rb_2;
    private Context mContext;
    private String orderId;
    private DriverInfo driverInfo;
    private OrderInfo orderInfo;
    /**
     * The incoming extras, kept whole so they can be forwarded to PaySuccessActivity on success.
     */
    private Bundle bundle;
    /**
     * The what code of the message that pay posts and mHandler handles.
     */
    private static final int PAYFLAG = 310;   // 阿里支付回调标志
    @SuppressWarnings("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PAYFLAG: {
                    // msg.obj holds the raw string returned by PayTask.pay; PayResult extracts the
                    // status code from it.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mContext, "支付成功!", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(mContext, PaySuccessActivity.class).putExtras(bundle));
                        finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(mContext, "支付结果确认中!", Toast.LENGTH_LONG).show();

                    } else {
                        // Any other status, including a null one, since TextUtils.equals accepts
                        // nulls.
                        Toast.makeText(mContext, "支付失败!", Toast.LENGTH_LONG).show();
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ButterKnife.bind(this);
        mContext = this;
        // finish() does not end onCreate, so even on bad extras the views are set up and the bus
        // is registered, and onDestroy unregisters it.
        if (getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
            orderId = bundle.getString("orderId");
            driverInfo = (DriverInfo) bundle.getSerializable("driverInfo");
            if (orderId == null || driverInfo == null) {
                ToastUtils.showTextToast(mContext, "数据接收有误,请重新进入");
                finish();
            } else {
                // 请求行程详情
                requestOrderInfo();
            }
        } else {
            ToastUtils.showTextToast(mContext, "数据接收有误,请重新进入");
            finish();
        }
        initView();
        initEvent();
        EventBus.getDefault().register(this);
    }

    /**
     * Called by EventBus on the main thread for each posted CommonEventBusEnity; types other than
     * the three below are ignored.
     */
    public void onEventMainThread(CommonEventBusEnity event) {
        if (event.getType().equals("goMain")) {
            finish();
        } else if (event.getType().equals("otherDevice")) {
            finish();
        } else if (event.getType().equals("orderPaySuccess")) {
            Toast.makeText(mContext, "支付成功!", Toast.LENGTH_LONG).show();
            startActivity(new Intent(mContext, PaySuccessActivity.class).putExtras(bundle));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate; without it the bus would keep delivering to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_title.setText("支付费用");
        tv_submit.setText("客服");
        tvName = (TextView) findViewById(R.id.tvDriverNameT);
        tvScore = (TextView) findViewById(R.id.tvScoreT);
        civHead = (CircleImageView) findViewById(R.id.civDriverHeadT);
        ratingBar = (RatingBar) findViewById(R.id.ratingBarT);
        rb_1 = (RadioButton) findViewById(R.id.rb_01T);
        rb_2 = (RadioButton) findViewById(R.id.rb_02T);

    }

    /**
     * Needs driverInfo and orderInfo to be set, so it runs only after the order request succeeds.
     * The name falls back to the phone when the user name is null or empty.
     */
    private void initUI() {
        if (driverInfo.getUserName() != null && !StringUtils.isEmpty(driverInfo.getUserName()))
            tvName.setText(driverInfo.getUserName());
        else
            tvName.setText(driverInfo.getUserPhone());
        // Double.parseDouble throws NumberFormatException if the grade is not numeric.
        ratingBar.setRating((float) Double.parseDouble(driverInfo.getGrade()));
        tvScore.setText(driverInfo.getGrade());
        tvDrivingT.setText("驾龄" + driverInfo.getDrivering() + "年");
        tvDriverNumT.setText("司机编号:" + driverInfo.getUserId());
        // The total is the double sum rendered with Double.toString, so drive 50, extra 10 and
        // wait 5 display as "65.0".
        tvPrice.setText((Double.parseDouble(orderInfo.getDriveMoney()) + Double.parseDouble(orderInfo.getExtraMoney())+ Double.parseDouble(orderInfo.getWaitMoney())) + "");
        tvWaitFeeP.setText(orderInfo.getWaitMoney() + "元");
        tvDriverFeeP.setText(orderInfo.getDriveMoney() + "元");
        tvExtraP.setText(orderInfo.getExtraMoney() + "元");
        tvStartTimeP.setText("费用按开始行驶时间计算，本单" + orderInfo.getWaitEndTime() + "开始行使");
    }

    /**
     * ll_back and ll_right get listeners but are then hidden, so while hidden only the call icon
     * and the pay button take taps here.
     */
    private void initEvent() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.ll_back).setVisibility(View.GONE);
        findViewById(R.id.ll_right).setOnClickListener(this);
        findViewById(R.id.ll_right).setVisibility(View.GONE);
        findViewById(R.id.ivCallT).setOnClickListener(this);
        findViewById(R.id.tvPay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_right:
                AppContext.getInstance().callUser(mContext, "4000000000");
                break;
            case R.id.ivCallT:
                AppContext.getInstance().callUser(mContext, driverInfo.getUserPhone());
                break;
            case R.id.tvPay:
                // rb_1 starts online payment, rb_2 only shows a not-available toast, and with
                // neither checked a tip asks the user to choose.
                if (rb_1.isChecked() || rb_2.isChecked()) {
                    if (rb_1.isChecked())// 在线支付
                        requestOnlinePay();
                    else
                        // 微信支付
                        ToastUtils.showTextToast(mContext, "暂未开通微信支付!");
                } else {
                    Toasts.showTips(mContext, R.mipmap.tips_error, "请选择支付方式!");
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key only shows a toast and never leaves the unpaid
        // order.
        ToastUtils.showTextToast(mContext, "请您支付订单!");
    }

    // 请求行程详情
    private void requestOrderInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        ApiClient.requestNetHandle(mContext, AppConfig.request_findOrder, "", map, new ResultListener() {
            @Override
            public void onSuccess(String msg) {
                // A null or empty response leaves orderInfo null and the fare fields unfilled.
                if (msg != null && !StringUtils.isEmpty(msg)) {
                    L.d("TAG", "订单详情：" + msg);
                    // fastjson maps the response JSON into an OrderInfo, which initUI then reads.
                    orderInfo = JSON.parseObject(msg, OrderInfo.class);
                    initUI();
                }

            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }

    // 在线支付
    private void requestOnlinePay() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", orderId);
        // The third argument is the progress text shown while the request runs.
        ApiClient.requestNetHandle(mContext, AppConfig.request_payOnLine, "获取支付信息中...", map, new ResultListener() {
            @Override
            public void onSuccess(String msg) {
                if (msg != null) {
                    L.d("TAG", "支付信息:" + msg);
                    // The response body is handed to PayTask unchanged as the order string.
                    pay(msg);
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }

    private void pay(final String msg) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread; true asks the
        // SDK to show its own loading indicator.
        new Thread() {
            public void run() {
                PayTask aliPay = new PayTask(PayActivity.this);
                String result = aliPay.pay(msg, true);
                // The result is posted to mHandler so it is processed back on the main thread.
                Message message = new Message();
                message.what = PAYFLAG;
                message.obj = result;
                mHandler.sendMessage(message);
            }
        }.start();
    }

}
