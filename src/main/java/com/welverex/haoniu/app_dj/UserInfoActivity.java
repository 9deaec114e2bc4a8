/*
 * Runs the user's main profile menu, which shows the stored name, phone and avatar and opens the
 * related screens. onResume refreshes the header from AppContext each time the screen is visible,
 * so changes made in UserDetialActivity appear on return. Most rows just start another activity.
 * The withdrawal row first asks the server for wallet data and, depending on whether a bank card
 * is bound, opens the bank binding or the withdrawal screen. The screen closes itself on "goMain"
 * or "otherDevice" EventBus events.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.AppContext;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import entity.MyWalletInfo;

import http.ApiClient;
import http.AppConfig;
import http.CommonEventBusEnity;
import http.ResultListener;
import http.UserInfo;

import java.util.HashMap;
import java.util.Map;

import utils.StringUtils;
import utils.ToastUtils;

import view.CircleImageView;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private CircleImageView civHead;
    private TextView tvName, tvPhone, tvPhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        mContext = this;
        // Window flags are added right after the layout is set and before the views are looked up.
        steepStatusBar();
        initView();
        initEvent();
        // Paired with the unregister in onDestroy; registration lets a logout or another device's
        // login close this screen.
        EventBus.getDefault().register(this);
    }

    /**
     * Both event types only finish this screen; other types are ignored.
     */
    public void onEventMainThread(CommonEventBusEnity event) {
        if (event.getType().equals("goMain")) {
            finish();
        } else if (event.getType().equals("otherDevice")) {
            finish();
        }
    }

    private void initView() {
        civHead = (CircleImageView) findViewById(R.id.civHeadU);
        tvName = (TextView) findViewById(R.id.tvNameU);
        tvPhone = (TextView) findViewById(R.id.tvNumU);
        tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNumU);
    }

    //透明状态栏 4.4以上系统才可以使用
    public void steepStatusBar() {
        // The flags exist only from API 19, so older systems keep their normal bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    private void initEvent() {
        findViewById(R.id.llFinish).setOnClickListener(this);
        findViewById(R.id.rlUserInfo).setOnClickListener(this);
        findViewById(R.id.rlOrder).setOnClickListener(this);

        findViewById(R.id.rlMessage).setOnClickListener(this);
        findViewById(R.id.rlInvoice).setOnClickListener(this);
        findViewById(R.id.rlSet).setOnClickListener(this);

        findViewById(R.id.rlWithDrawals).setOnClickListener(this);
        // The phone-number text is clickable itself and passes its displayed text to
        // AppContext.callUser.
        tvPhoneNum.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llFinish:
                finish();
                break;
            case R.id.rlUserInfo:
                startActivity(new Intent(mContext, UserDetialActivity.class));
                break;
            case R.id.rlOrder:
                startActivity(new Intent(mContext, OrderInfoActivity.class));
                break;

            case R.id.rlMessage:
                startActivity(new Intent(mContext, MessageActivity.class));
                break;
            case R.id.rlInvoice:
                startActivity(new Intent(mContext, ApplyInvoiceActivity.class));
                break;
            case R.id.rlWithDrawals:
                // Navigation here waits for the wallet request, so a failed request shows its
                // message and opens nothing.
                requestWallet();
                break;
            case R.id.rlSet:
                startActivity(new Intent(mContext, SetActivity.class));
                break;

            case R.id.tvPhoneNumU:
                AppContext.getInstance().callUser(mContext, tvPhoneNum.getText().toString());
                break;
        }
    }

    /**
     * 钱包
     */
    private void requestWallet() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        // The user's id goes with the fixed role value "1".
        map.put("userRole", "1");
        ApiClient.requestNetHandle(mContext, AppConfig.request_findUserMoney, "获取信息中...", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                if (json != null && !StringUtils.isEmpty(json)) {
                    MyWalletInfo myWalletInfo = JSON.parseObject(json, MyWalletInfo.class);
                    if (myWalletInfo != null) {
                        // An IsBuildingCard of 0 sends the user to bind a card first; any other
                        // value passes the balance and card number on to the withdrawal screen as
                        // extras.
                        if (myWalletInfo.getIsBuildingCard() == 0) {
                            //未绑定银行卡
                            ToastUtils.showTextToast(mContext,"请先绑定银行卡!");
                            startActivity(new Intent(mContext, BingBankActivity.class));
                        } else {
                            startActivity(new Intent(mContext, WithdrawalsActivity.class)
                                    .putExtra("userMoney", myWalletInfo.getUserMoney())
                                    .putExtra("bankCard", myWalletInfo.getBankCard()));
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fields that are null or empty leave the previous text and image in place, so the
        // layout's defaults stay until data is stored.
        UserInfo userInfo = AppContext.getInstance().getUserInfo();
        if (userInfo.getUserName() != null && !StringUtils.isEmpty(userInfo.getUserName())) {
            tvName.setText(userInfo.getUserName());
        }
        if (userInfo.getUserPhone() != null && !StringUtils.isEmpty(userInfo.getUserPhone())) {
            tvPhone.setText(userInfo.getUserPhone());
        }
        if (userInfo.getHeadImg() != null && !StringUtils.isEmpty(userInfo.getHeadImg())) {
            ImageLoader.getInstance().displayImage(AppConfig.picUrl + userInfo.getHeadImg(), civHead);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the register in onCreate, so the bus no longer calls a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
