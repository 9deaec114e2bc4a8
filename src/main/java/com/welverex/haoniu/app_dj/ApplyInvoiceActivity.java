/*
 * Collects invoice details (amount, title, recipient, phone and address) in five text fields and
 * checks them in order. Once all five are filled, it posts them with the logged-in user's id to
 * the apply-invoice endpoint. onCreate hides the keyboard, caches the context, finds the views and
 * routes clicks to onClick, then registers with EventBus so onEventMainThread can close the screen
 * on "goMain" or "otherDevice"; onDestroy unregisters. A successful request opens
 * ApplyInvoiceSuccessActivity and closes this screen, while a failure only shows the server
 * message and leaves the form filled for another try.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.AppContext;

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
import utils.Toasts;

/**
 * 发票功能
 * */
public class ApplyInvoiceActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds this activity; it is set in onCreate before any click or request callback can use it.
     */
    private Context mContext;
    /**
     * The five form inputs, read by the checks in onClick and read again by requestApplyInvoice
     * when it builds the request map.
     */
    private EditText edEdu, edTaitou, edRecipient, edPhone, edAddress;
    /**
     * TopBar标题
     */
    private TextView tv_title;
    /**
     * The top-bar right-hand label, which here opens the invoice record list; the actual submit
     * button is tvSubmitI.
     */
    private TextView tv_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_invoice);
        // Runs right after the layout is set; if no view has focus yet, the helper does nothing.
        hintKbTwo();
        mContext = this;
        initView();
        initEvent();
        // 注册事件
        EventBus.getDefault().register(this);
    }

    // 收到返回主页或异地登录的事件时关闭页面
    public void onEventMainThread(CommonEventBusEnity event) {
        // Both event types lead to the same finish(), and any other type is ignored.
        if (event.getType().equals("goMain")) {
            finish();
        } else if (event.getType().equals("otherDevice")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering pairs with the register call in onCreate, so the bus stops delivering
        // events to, and holding, this finished activity.
        super.onDestroy();
        // 取消事件监听
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        // 初始化标题显示标题和按钮
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        tv_title.setText("申请发票");
        tv_submit.setText("开票记录");

        edEdu = (EditText) findViewById(R.id.edEdu);
        edTaitou = (EditText) findViewById(R.id.edTaitou);
        edRecipient = (EditText) findViewById(R.id.edRecipient);
        edPhone = (EditText) findViewById(R.id.edPhoneI);
        edAddress = (EditText) findViewById(R.id.edAddressI);

    }

    private void initEvent() {
        // 左上角的返回按钮
        findViewById(R.id.ll_back).setOnClickListener(this);
        // 右上角的发票记录按钮
        findViewById(R.id.ll_right).setOnClickListener(this);

        // tvSubmitI is the real submit button and goes through the same onClick dispatch as the
        // top-bar buttons.
        findViewById(R.id.tvSubmitI).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_right:
                // 开票记录
                startActivity(new Intent(mContext, InvoiceRecordActivity.class));
                break;
            // Fields are checked top to bottom (amount, title, recipient, phone, address), and
            // only the first blank one gets a tip; with title and phone both blank, only the title
            // tip appears.
            case R.id.tvSubmitI:
                // 申请开票
                if( edEdu.getText().toString() != null && !StringUtils.isEmpty(edEdu.getText().toString())){
                    if( edTaitou.getText().toString() != null && !StringUtils.isEmpty(edTaitou.getText().toString())){
                        if( edRecipient.getText().toString() != null && !StringUtils.isEmpty(edRecipient.getText().toString())){
                            if( edPhone.getText().toString() != null && !StringUtils.isEmpty(edPhone.getText().toString())){
                                if( edAddress.getText().toString() != null && !StringUtils.isEmpty(edAddress.getText().toString())){
                                    // 可以提交
                                    requestApplyInvoice();
                                }else{
                                    Toasts.showTips(mContext, R.mipmap.tips_error, "收件地址不能为空!");
                                }
                            }else{
                                Toasts.showTips(mContext, R.mipmap.tips_error, "手机号不能为空!");
                            }
                        }else{
                            Toasts.showTips(mContext, R.mipmap.tips_error, "收件人不能为空!");
                        }
                    }else{
                        Toasts.showTips(mContext, R.mipmap.tips_error, "发票抬头不能为空!");
                    }
                }else{
                    Toasts.showTips(mContext, R.mipmap.tips_error, "发票额度不能为空!");
                }
                break;

            default:
                break;
        }
    }

    /**
     * 请求 申请发票*/
    private void requestApplyInvoice() {
        // Values are the field strings exactly as typed, alongside the user id taken from the
        // stored user info.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        // 发票额度
        params.put("invoiceLimit", edEdu.getText().toString());
        //  发票抬头
        params.put("invoiceTitle", edTaitou.getText().toString());
        // 收件人
        params.put("addressee", edRecipient.getText().toString());
        // 手机号
        params.put("userPhone", edPhone.getText().toString());
        // 收件地址
        params.put("deliveryAddress", edAddress.getText().toString());

        // The outcome arrives through the ResultListener, and only these two callbacks decide what
        // the screen does next.
        ApiClient.requestNetHandle(mContext, AppConfig.request_applyInvoice, "", params,
                new ResultListener() {
                    @Override
                    public void onSuccess(String result) {
                        // The response body is only logged; any success moves on to the success
                        // screen whatever it contains.
                        if (result != null && !StringUtils.isEmpty(result)) {
                            L.d("TAG", "申请发票:" + result);
                        }
                        startActivity(new Intent(mContext, ApplyInvoiceSuccessActivity.class));
                        finish();

                    }

                    @Override
                    public void onFailure(String msg) {
                        // On failure the form keeps its contents, so the user can correct it and
                        // submit again.
                        ToastUtils.showTextToast(mContext, msg);
                    }
                });
    }

    // 隐藏软键盘
    private void hintKbTwo() {
        // Hides the keyboard only when the input method is active and a focused view with a window
        // token exists; HIDE_NOT_ALWAYS leaves it open if it was forced open.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
