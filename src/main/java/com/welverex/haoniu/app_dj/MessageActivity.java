/*
 * Lists the logged-in user's messages in a RecyclerView. On create it asks the server for the
 * stored user's messages, replaces the contents of infos with the parsed array and refreshes
 * MsgAdapter, which holds that same list object. Like the other screens, it closes on "goMain" or
 * "otherDevice" events from the default EventBus.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import adapter.MsgAdapter;

import app.AppContext;

import com.alibaba.fastjson.JSON;

import de.greenrobot.event.EventBus;

import entity.MsgInfo;

import http.ApiClient;
import http.AppConfig;
import http.CommonEventBusEnity;
import http.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.StringUtils;
import utils.ToastUtils;

/**
 * 我的消息
 */
public class MessageActivity extends AppCompatActivity {
    private Context mContext;
    private RecyclerView rvMsg;
    /**
     * The adapter is given this very list, so it must be changed in place with clear and addAll;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<MsgInfo> infos = new ArrayList<>();
    private MsgAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mContext = this;
        initView();
        initEvent();
        EventBus.getDefault().register(this);
        // The request is sent after initView, so adapter already exists when the reply calls
        // notifyDataSetChanged.
        requestMsg();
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
        ((TextView) findViewById(R.id.tv_title)).setText("我的消息");
        rvMsg = (RecyclerView) findViewById(R.id.rvMsgM);
        rvMsg.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new MsgAdapter(mContext, infos);
        rvMsg.setAdapter(adapter);
    }

    private void initEvent() {
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void requestMsg() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        ApiClient.requestNetHandle(mContext, AppConfig.request_findMsg, "加载中...", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                // The list is cleared first, so a null or empty reply shows no messages instead of
                // old ones.
                infos.clear();
                if (json != null && !StringUtils.isEmpty(json)) {
                    // The reply is read as a JSON array of MsgInfo objects.
                    List<MsgInfo> list = JSON.parseArray(json, MsgInfo.class);
                    if (list != null) {
                        infos.addAll(list);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the message passed in is shown as a toast, and the list keeps what it
                // had.
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }
}
