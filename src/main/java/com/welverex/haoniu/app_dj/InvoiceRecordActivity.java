/*
 * Lists the current user's invoice applications in a pull-to-refresh RecyclerView. onCreate wires
 * the views and the refresh delegate, creates the shared infos list and adapter, and starts a
 * refresh. Each refresh requests the list for the logged-in user's id and refills infos in place,
 * which the adapter shows because it was built on that same list. Loading more is turned off. The
 * screen closes on the "goMain" or "otherDevice" bus events and listens for them until onDestroy.
 */
package com.welverex.haoniu.app_dj;

import adapter.InvoiceAdapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.AppContext;

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder;
import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import com.alibaba.fastjson.JSON;

import de.greenrobot.event.EventBus;

import entity.InvoiceInfo;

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
 * 发票记录
 */
public class InvoiceRecordActivity extends AppCompatActivity implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private Context mContext;
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    private InvoiceAdapter adapter;
    /**
     * This is the one list the adapter holds; it is cleared and refilled but never reassigned, so
     * the adapter keeps seeing the current rows.
     */
    private List<InvoiceInfo> infos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_record);
        mContext = this;
        initView();
        initEvent();
        // initData must follow initView because it uses the recyclerView and mRefreshLayout that
        // initView looks up.
        initData();
        EventBus.getDefault().register(this);
    }

    /**
     * 来自EventBus的回调
     *
     * @param mCommonEnity
     */
    public void onEventMainThread(CommonEventBusEnity mCommonEnity) {
        if (mCommonEnity.getType().equals("goMain")) {
            finish();
        } else if (mCommonEnity.getType().equals("otherDevice")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The reply replaces the old rows instead of appending; until it arrives, and after a failure,
     * the rows stay as the adapter last saw them.
     */
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        requestInvoiceList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false means no load-more request is ever started when the list is pulled up.
        return false;
    }

    /**
     * infos and the adapter must exist before beginRefreshing, because the refresh's reply fills
     * infos. initView has already set the delegate that receives that callback.
     */
    private void initData() {
        infos = new ArrayList<>();
        adapter = new InvoiceAdapter(mContext, infos);
        recyclerView.setAdapter(adapter);
        mRefreshLayout.setRefreshViewHolder(new BGANormalRefreshViewHolder(mContext, true));
        mRefreshLayout.beginRefreshing();
    }

    private void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("发票记录");
        mRefreshLayout = (BGARefreshLayout) findViewById(R.id.mRefreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRefreshLayout.setDelegate(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
    }

    private void initEvent() {
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * 申请发票记录列表
     */
    private void requestInvoiceList() {
        Map<String, Object> map = new HashMap<>();
        // This assumes a saved user; getUserInfo must return non-null, or this line throws.
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        ApiClient.requestNetHandle(mContext, AppConfig.request_applyInvoiceList, "", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                if (json != null && !StringUtils.isEmpty(json)) {
                 // Clearing happens only for a non-empty body. For example, three rows with a
                 // reply of "[]" are cleared, nothing is added, and the list shows empty; an empty
                 // body keeps all three.
                 infos.clear();
                 List<InvoiceInfo> infoList = JSON.parseArray(json,InvoiceInfo.class);
                 // A null or empty parse result leaves the list cleared rather than failing.
                 if(infoList!=null && infoList.size()>0){
                  infos.addAll(infoList);
                 }
                }
                // Both end calls run on success and on failure, so the spinner always stops. After
                // a failure the list keeps its rows.
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showTextToast(mContext, msg);
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
                adapter.notifyDataSetChanged();
            }
        });
    }
}
