/*
 * Shows the signed-in user's orders in a pull-to-refresh list, with the first order repeated in a
 * tappable header that leads to payment, and an edit mode for checking and deleting orders. All
 * views read one shared list, infos: orderInfoAdapter renders it, and mBookends wraps that adapter
 * and adds two header views built by initHead. A refresh or load-more calls request_userFindOrder,
 * whose callback refills infos and, on a refresh, rebuilds the headers. The edit button swaps in
 * an adapter built with mode 1 and shows the bottom bar, and cancel swaps back to mode 0. A delete
 * sends the checked order ids to the server and drops them locally only once it succeeds, while
 * certain EventBus events close the screen.
 */
package com.welverex.haoniu.app_dj;

import adapter.OrderInfoAdapter;
import adapter.OrderInfoListAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.AppContext;

import com.alibaba.fastjson.JSON;
import com.andview.refreshview.XRefreshView;
import com.nostra13.universalimageloader.utils.L;
import com.tumblr.bookends.Bookends;

import de.greenrobot.event.EventBus;

import entity.DriverInfo;
import entity.OrderInfo;

import http.ApiClient;
import http.AppConfig;
import http.CommonEventBusEnity;
import http.ResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import self.androidbase.utils.DensityUtils;

import utils.StringUtils;
import utils.ToastUtils;

public class OrderInfoActivity extends AppCompatActivity implements View.OnClickListener{

    private Context mContext;
    private TextView tv_title;
    private TextView tv_submit;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private OrderInfoListAdapter notPayAdapter;
    private OrderInfoAdapter payAdapter;
    private XRefreshView xRefreshView;
    /**
     * The one order list behind the adapter, the header and the edit actions. It is created once
     * in initAdapter, and later code clears and refills it but never replaces it, so every adapter
     * built from it sees the same rows.
     */
    private List<OrderInfo> infos;
    private List<OrderInfo> notPayInfos;
    private List<OrderInfo> payInfos;
    /**
     * Replaced on entering and leaving edit mode; the third constructor argument is 1 while
     * editing and 0 otherwise.
     */
    private OrderInfoAdapter orderInfoAdapter;
    /**
     * Headers can only be added to a Bookends, so each header rebuild starts from a new instance,
     * and this field always holds the one that initHead last filled.
     */
    private Bookends<OrderInfoAdapter> mBookends;
    private LinearLayout llBottom;
    /**
     * While true, pull-down and load-more are stopped at once, so a reload cannot replace the rows
     * while they are being checked.
     */
    private boolean isEdit;
    private boolean isSelcetAll;
    /**
     * True until the first order response arrives, so that first refresh fills the header-less
     * Bookends from initAdapter instead of making a new one.
     */
    private boolean isFrist = true;
    /**
     * Tells the shared response handler whether the request came from a pull-down (true) or a
     * load-more (false).
     */
    private boolean isRefresh = true;
    private List<OrderInfo> delInfos;
    /**
     * A single LayoutParams reused for xRefreshView; its margins are overwritten before each
     * setLayoutParams call.
     */
    private RelativeLayout.LayoutParams lp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        mContext = this;
        initView();
        initEvent();
        initAdapter();
        // Registered here and unregistered in onDestroy, so events only reach a live screen.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread. The types "goMain" and "otherDevice" close this screen, and any
     * other type is ignored.
     */
    public void onEventMainThread(CommonEventBusEnity event) {
        if (event.getType().equals("goMain")){
            finish();
        }else if (event.getType().equals("otherDevice")){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        /*修改xRefreshView大小的时候用到*/
        lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        llBottom = (LinearLayout) findViewById(R.id.llBottom);
        tv_title.setText("我的订单");
        tv_submit.setText("编辑");
        xRefreshView = (XRefreshView) findViewById(R.id.xRefreshView);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        /*创建LayoutManager*/
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    private void initEvent() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.ll_right).setOnClickListener(this);
        findViewById(R.id.llSelectAll).setOnClickListener(this);
        findViewById(R.id.llDelect).setOnClickListener(this);
        findViewById(R.id.llCancle).setOnClickListener(this);
        /*下拉刷新的监听器*/
        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                if (isEdit){
                    xRefreshView.stopRefresh();
                }else {
                    isRefresh = true;
                    request_userFindOrder();
                }
            }

            @Override
            public void onLoadMore() {
                if (isEdit){
                    xRefreshView.stopLoadMore();
                }else {
                    isRefresh = false;
                    // The footer made visible here is hidden again by delOrder's callbacks.
                    xRefreshView.mFooterView.setVisibility(View.VISIBLE);
                    request_userFindOrder();
                }
            }

            @Override
            public void onRelease(float direction) {

            }
        });
        /*进来就自动刷新*/
        xRefreshView.setAutoRefresh(true);
        /*设置是否可以上拉*/
        xRefreshView.setPullLoadEnable(true);
    }

    /**
     * The request sends the user id with type "user"; the third argument is the text shown while
     * it loads. infos and orderInfoAdapter must exist before any callback runs, and initAdapter
     * creates them.
     */
    private void request_userFindOrder() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        map.put("type", "user");
        ApiClient.requestNetHandle(mContext, AppConfig.request_userFindOrder, "订单加载中...", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                // An empty or null body changes nothing, but the refresh and load-more indicators
                // are still stopped below. The query is not paged: each answer, to a refresh or a
                // load-more, is the whole list and replaces the rows.
                if (json!=null && !StringUtils.isEmpty(json)){
                    infos.clear();
                    List<OrderInfo> orderInfos = JSON.parseArray(json, OrderInfo.class);
                    if (orderInfos!=null && orderInfos.size()>0){
                        infos.addAll(orderInfos);
                    }
                }
                // initHead adds two more headers to mBookends on every call, so a later refresh
                // gives them to a fresh Bookends; the header then shows the current first order.
                // Load-more only notifies the adapters.
                if (isRefresh){
                    if (!isFrist){
                        mBookends = new Bookends<>(orderInfoAdapter);
                    }
                    initHead();
                }
                // From here on, every refresh builds a fresh Bookends. The indicators are stopped
                // on both paths so neither spinner stays up.
                isFrist = false;
                xRefreshView.stopLoadMore();
                xRefreshView.stopRefresh();
                orderInfoAdapter.notifyDataSetChanged();
                mBookends.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                // On failure the rows stay as they were, and only the indicators are reset.
                ToastUtils.showTextToast(mContext, msg);
                xRefreshView.stopLoadMore();
                xRefreshView.stopRefresh();
                orderInfoAdapter.notifyDataSetChanged();
                mBookends.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_right:
                // Edit mode opens only when there are orders. An empty list shows a toast and
                // leaves the layout unchanged.
                if (infos!=null && infos.size()>0){
                    isEdit = true;
                    if (isEdit){
                        // Top and bottom margins of 50 dp keep the list clear of the title bar and
                        // of llBottom, which becomes visible below.
                        lp.setMargins(0, DensityUtils.dip2px(mContext,50),0,DensityUtils.dip2px(mContext,50));
                        xRefreshView.setLayoutParams(lp);
                        // A new adapter in mode 1 plus a new Bookends, because calling initHead on
                        // the old one would stack a second pair of headers.
                        orderInfoAdapter = new OrderInfoAdapter(mContext, infos, 1);
                        mBookends = new Bookends<>(orderInfoAdapter);
                        initHead();
                        mRecyclerView.setAdapter(mBookends);
                        orderInfoAdapter.notifyDataSetChanged();
                        mBookends.notifyDataSetChanged();
                        llBottom.setVisibility(View.VISIBLE);
                    }
                }else {
                    ToastUtils.showTextToast(mContext, "暂无数据!");
                }
                break;
            case R.id.llSelectAll:
                // Each tap flips one flag and writes it to every order, ignoring single checks.
                // For example, with three orders and one checked by hand, the first tap checks all
                // three and the second clears all three.
                if (infos.size()>0){
                    isSelcetAll = !isSelcetAll;
                    for (int i = 0; i < infos.size(); i++) {
                        if (isSelcetAll){
                            infos.get(i).setCheck(true);
                        }else {
                            infos.get(i).setCheck(false);
                        }
                    }
                    orderInfoAdapter.notifyDataSetChanged();
                    mBookends.notifyDataSetChanged();
                }
                break;
            case R.id.llDelect:
                // A new list on each press; delOrder and its callback read it later.
                delInfos = new ArrayList<>();
                // Only the orders still checked are deleted; select-all has checked every one, so
                // an order unchecked after it stays. The select-all flag is reset for the next round.
                isSelcetAll =false;
                for (int i = 0; i < infos.size(); i++) {
                    if (infos.get(i).isCheck()){
                        delInfos.add(infos.get(i));
                    }
                }
                if (delInfos.size()>0){
                    delOrder();
                }else {
                    ToastUtils.showTextToast(mContext,"请选择您要删除的订单!");
                }
                break;
            case R.id.llCancle:
                /*先把底部的UI还原回去*/
                lp.setMargins(0, DensityUtils.dip2px(mContext,50),0,0);
                xRefreshView.setLayoutParams(lp);
                isEdit = false;
                llBottom.setVisibility(View.GONE);
                if (infos!=null && infos.size()!=0){
                    orderInfoAdapter = new OrderInfoAdapter(mContext, infos, 0);
                    mBookends = new Bookends<>(orderInfoAdapter);
                    initHead();
                    mRecyclerView.setAdapter(mBookends);
                    orderInfoAdapter.notifyDataSetChanged();
                    mBookends.notifyDataSetChanged();
                }
                // Clearing the checks means the next edit round starts with nothing selected.
                for (int i = 0; i < infos.size(); i++) {
                    infos.get(i).setCheck(false);
                }
                break;

        }
    }

    /**
     * The starting adapter is in normal mode (0), and its Bookends has no headers until the first
     * refresh calls initHead.
     */
    private void initAdapter() {
        infos = new ArrayList<>();
        orderInfoAdapter = new OrderInfoAdapter(mContext, infos, 0);
        mBookends = new Bookends<>(orderInfoAdapter);
    }

    /**
     * Inflates the order row layout as the first header and layout_head2 as the second, then
     * appends both to the current mBookends. Callers must create a new Bookends beforehand, or the
     * headers pile up. With no orders, the first header keeps the layout's own text and gets no
     * click handler.
     */
    private void initHead() {
        View head1 = LayoutInflater.from(mContext).inflate(R.layout.adapter_orderinfo, mRecyclerView, false);
        TextView tvTime = (TextView) head1.findViewById(R.id.tvTimeO);
        TextView start = (TextView) head1.findViewById(R.id.tvStartO);
        TextView tvEnd = (TextView) head1.findViewById(R.id.tvEndO);
        TextView tvPay = (TextView) head1.findViewById(R.id.tvPayO);
        // Shown only in this header copy of the row, as the entry point to payment.
        tvPay.setVisibility(View.VISIBLE);
        if (infos.size()>0){
            tvTime.setText(infos.get(0).getAddOrderTime());
            start.setText(infos.get(0).getStartPlaceName());
            tvEnd.setText(infos.get(0).getDriveEndName());
            head1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // infos.get(0) is read at tap time, not when the header was built; with no
                    // orders left the tap does nothing.
                    if (infos.size()>0){
                        findUserDetail(infos.get(0).getDriverId()+"", infos.get(0));
                    }
                }
            });
        }
        View head2 = LayoutInflater.from(mContext).inflate(R.layout.layout_head2, mRecyclerView, false);
        mBookends.addHeader(head1);
        mBookends.addHeader(head2);
        // Attaching here makes the list show whichever Bookends was just filled.
        mRecyclerView.setAdapter(mBookends);
        mBookends.notifyDataSetChanged();
    }

    /**
     * Requires delInfos to be non-empty, because it reads element 0; the llDelect branch only
     * calls it in that case. The ids travel as one comma-joined string together with type "user".
     */
    private void delOrder() {
        // Order ids 3, 7 and 9 become "3,7,9".
        String orderIds = delInfos.get(0).getOrderId()+"";
        for (int i = 1; i < delInfos.size(); i++) {
            orderIds+=","+delInfos.get(i).getOrderId();
        }
        Map<String, Object>map =new HashMap<>();
        map.put("orderId", orderIds);
        map.put("type", "user");
        ApiClient.requestNetHandle(mContext, AppConfig.request_userDelOrder, "删除订单中...", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                if (json!=null && !StringUtils.isEmpty(json)){
                    L.d("TAG", "用户删除订单:"+json);
                }
                // Orders leave the local list only after the server reports success. On failure
                // the list stays as it was. The header is built again for the new first order.
                for (int i = 0; i < delInfos.size(); i++) {
                    // delInfos holds the same objects taken from infos, so each remove finds its
                    // element.
                    infos.remove(delInfos.get(i));
                }
                // The current adapter, and with it the edit mode, is kept; only the headers are
                // rebuilt, so the header shows whatever order is now first.
                mBookends = new Bookends<>(orderInfoAdapter);
                initHead();
                xRefreshView.mFooterView.setVisibility(View.INVISIBLE);
                orderInfoAdapter.notifyDataSetChanged();
                mBookends.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showTextToast(mContext, msg);
                xRefreshView.mFooterView.setVisibility(View.INVISIBLE);
                orderInfoAdapter.notifyDataSetChanged();
                mBookends.notifyDataSetChanged();
            }
        });
    }

    /**
     * The driver id of the tapped order is sent as userId with type "driver", and info supplies
     * the order id for the payment screen.
     */
    private void findUserDetail(String userId, final OrderInfo info) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("type", "driver");
        ApiClient.requestNetHandle(mContext, AppConfig.request_findUserDetail, "加载数据中...", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                if (json!=null && !StringUtils.isEmpty(json)){
                    L.d("TAG", "查询用户详情:"+json);
                    // PayActivity is started only when the body parses to a DriverInfo. Both
                    // values travel as the intent's extras.
                    DriverInfo driverInfo = JSON.parseObject(json, DriverInfo.class);
                    if (driverInfo!=null && info!=null){
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("driverInfo", driverInfo);
                        bundle.putSerializable("orderId", info.getOrderId());
                        startActivity(new Intent(mContext, PayActivity.class).putExtras(bundle));
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // On failure the user only sees the message, and no screen is opened.
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }
}
