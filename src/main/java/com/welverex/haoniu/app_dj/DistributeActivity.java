/*
 * Shows a driver-hire order on an AMap map while it waits for a driver and then follows the
 * assigned one, and lets the user cancel until service starts. onCreate needs an orderId extra and
 * starts continuous location fixes; a tag extra of 2 restores an order already in progress from a
 * serialized OrderInfo. Each fix drives the rest: while isFind is true it fetches nearby drivers
 * and marks them, otherwise it re-fetches the assigned driver's position, and above status 3 it
 * draws a line to the destination. EventBus pushes switch this state, retitle the screen, or hand
 * off to payment screens and finish.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import app.AppContext;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import de.greenrobot.event.EventBus;

import dialog.PromptDialog;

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

import utils.L;
import utils.StringUtils;
import utils.ToastUtils;

import view.CircleImageView;

/**
 * Acts as the map's LocationSource, so fixes from its own AMapLocationClient reach the blue-dot
 * listener only after the map has called activate().
 */
public class DistributeActivity extends AppCompatActivity implements View.OnClickListener, AMapLocationListener, LocationSource {
    // 定位蓝点需要的库
    private AMap aMap;
    private MapView mMapView;
    private UiSettings mUiSettings;

    /**
     * Set by activate() and cleared by deactivate(); while null, onLocationChanged ignores every
     * fix, including the driver requests it would start.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);  //定位蓝点外圆边框色
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);       //定位蓝点外圆背景色
    private TextView tv_title, tv_submit, tvName, tvDriverNum, tvDriving, tvScore;
    private Context mContext;
    private RatingBar ratingBar;
    private LinearLayout llDriver;
    private CircleImageView civHead;
    /**
     * True when the order was placed for the current user; on a driver-accepted push only then
     * does the screen stay open to track the driver, otherwise it closes.
     */
    private boolean forMyself;
    private DriverInfo driverInfo;
    private OrderInfo orderInfo;

    private String orderId;
    private Polyline polyline;
    private List<Integer> colorList;
    private Marker locMarker;
    /**
     * While true, each fix searches for nearby drivers; it turns false once a driver is known, and
     * then fixes track only the assigned driver.
     */
    private boolean isFind = true;
    private PromptDialog promptDialog;
    /**
     * Lets addMarker fit the camera around the user and the assigned driver just once, so later
     * position updates don't keep re-zooming the map.
     */
    private boolean isFirstAddMark = true;
    /**
     * Read from the tag extra; only 2 means a running order was passed in as runOrderInfo.
     */
    private int tag = 0;

    /**
     * Checks the extras before any map or location work; a missing bundle or an empty orderId
     * shows a toast and finishes. Registration with EventBus is the last step, so an early return
     * never registers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribute);
        mMapView = (MapView) this.findViewById(R.id.mapDis);
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        mContext = this;
        if (null != getIntent().getExtras()) {
            orderId = getIntent().getStringExtra("orderId");
            forMyself = getIntent().getBooleanExtra("forMyself", false);
            tag = getIntent().getIntExtra("tag",0);
            if (orderId == null || StringUtils.isEmpty(orderId)) {
                ToastUtils.showTextToast(mContext, "数据接收有误!");
                finish();
                return;
            }
        } else {
            ToastUtils.showTextToast(mContext, "数据接收有误!");
            finish();
            return;
        }
        // Created before initLocation, because the first fix can reach requestDriver and
        // addMarker, which use both lists.
        driverInfos = new ArrayList<>();
        markers = new ArrayList<>();

        initMap();
        initView();
        initEvent();
        colorList = new ArrayList<>();
        colorList.add(Color.argb(255, 118, 201, 75));
        initLocation();

        // initLocation has already run, so the location client exists before the restored order
        // changes the search mode.
        if(tag == 2){
            orderInfo = (OrderInfo) getIntent().getSerializableExtra("runOrderInfo");
            initRunningOrder();
        }

        EventBus.getDefault().register(this);
    }

    /**
     * Puts a restored order into the state it would have reached through the push events. Example:
     * status 5 sets isFind false, clears the map, retitles to started and loads the driver panel;
     * the next fix then calls findDriverInfo and addToMap. Status 1 does anything only when
     * forMyself is true, and status 0 or 2 leaves the dispatch screen as it is.
     */
    private void initRunningOrder() {
        if(orderInfo != null && orderInfo.getOrderStatus() != 0) {
            if (orderInfo.getOrderStatus() == 1){
                if(forMyself) {
                    findViewById(R.id.ll_back).setVisibility(View.GONE);
                    // Stops the nearby-driver search and clears its markers, so the next fixes
                    // follow only this order's driver.
                    isFind = false;
                    aMap.clear(true);
                    if (mLocationClient == null) {//初始化定位
                        mLocationClient = new AMapLocationClient(this);
                        mLocationOption = new AMapLocationClientOption();
                        //设置定位回调监听
                        mLocationClient.setLocationListener(this);
                        //设置为高精度定位模式
                        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

                        //设置定位参数
                        mLocationClient.setLocationOption(mLocationOption);
                    }
                    // Resetting this makes the next fix recentre the camera on the user once more.
                    isFirstLoc = true;
                    //启动定位
                    mLocationClient.startLocation();
                    findUserDetail(orderInfo.getDriverId());
                }
            }else if (orderInfo.getOrderStatus() == 3) {
                isFind = false;
                tv_title.setText("司机已到达");
                findUserDetail(orderInfo.getDriverId());
                findViewById(R.id.ll_back).setVisibility(View.GONE);
            } else if (orderInfo.getOrderStatus() == 4 || orderInfo.getOrderStatus() == 5
                    || orderInfo.getOrderStatus() == 6 || orderInfo.getOrderStatus() == 7) {
                isFind = false;
                aMap.clear(true);
                tv_title.setText("开始服务");
                findUserDetail(orderInfo.getDriverId());
                findViewById(R.id.ll_back).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on every fix once the status is above 3. It adds a destination marker, swaps the
     * previous straight line for one from mylatlng to the destination, and fits the camera to both
     * points with 50 px padding. The end coordinates are strings, so Double.parseDouble throws if
     * one is null or not numeric.
     */
    private void addToMap(final LatLng mylatlng) {

        MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.img_endgreen))
                .anchor(0.5f, 0.5f).position(new LatLng(Double.parseDouble(orderInfo.getDriveEndlat()), Double.parseDouble(orderInfo.getDriveEndLon())));
        aMap.addMarker(options);
        PolylineOptions polylineOption = new PolylineOptions();
        polylineOption.color(Color.argb(255, 9, 166, 237));
        polylineOption.width(6f);
        polylineOption.add(mylatlng);
        polylineOption.add(new LatLng(Double.parseDouble(orderInfo.getDriveEndlat()), Double.parseDouble(orderInfo.getDriveEndLon())));
        // Only the last line is kept; without this removal each 6-second fix would leave another
        // line on the map.
        if(polyline != null)
            polyline.remove();
        polyline = aMap.addPolyline(polylineOption);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(mylatlng);
        builder.include(new LatLng(Double.parseDouble(orderInfo.getDriveEndlat()), Double.parseDouble(orderInfo.getDriveEndLon())));
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));

    }

    /**
     * Runs on the main thread for every CommonEventBusEnity posted. Each branch other than
     * otherDevice acts only when the message equals this screen's orderId, so pushes for other
     * orders fall through untouched.
     */
    public void onEventMainThread(CommonEventBusEnity enity) {
        if (enity.getType().equals("driverOrdered") && enity.getMessage().equals(orderId)) {
            // 司机已接单
            if(forMyself) {
                findViewById(R.id.ll_back).setVisibility(View.GONE);
                isFind = false;
                aMap.clear(true);
                // onCreate's initLocation has normally set the client already; starting it again
                // with isFirstLoc true recentres on the next fix.
                if (mLocationClient == null) {//初始化定位
                    mLocationClient = new AMapLocationClient(this);
                    mLocationOption = new AMapLocationClientOption();
                    //设置定位回调监听
                    mLocationClient.setLocationListener(this);
                    //设置为高精度定位模式
                    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

                    //设置定位参数
                    mLocationClient.setLocationOption(mLocationOption);
                }
                isFirstLoc = true;
                //启动定位
                mLocationClient.startLocation();
                // Loads the order so orderInfo becomes non-null; from then on each fix calls
                // findDriverInfo, and the reply also fills the driver panel.
                requestOrderInfo();
            }else{
                ToastUtils.showTextToast(mContext,"司机已接单!");
                finish();
            }

        } else if (enity.getType().equals("driverArrived") && enity.getMessage().equals(orderId)) {
            // 司机已到达
            tv_title.setText("司机已到达");
            findViewById(R.id.ll_back).setVisibility(View.GONE);
        } else if (enity.getType().equals("startOrder") && enity.getMessage().equals(orderId)) {
            // 开始服务
            tv_title.setText("开始服务");
            // Setting status 4 makes later fixes draw the route, and back press then refuses to
            // cancel. An order still loading is asked for again, so it arrives as started.
            if (orderInfo != null) {
                orderInfo.setOrderStatus(4);
            } else {
                requestOrderInfo();
            }
            findViewById(R.id.ll_back).setVisibility(View.GONE);
        } else if (enity.getType().equals("onLinePay") && enity.getMessage().equals(orderId)) {
            // 在线支付
            Bundle bundle = new Bundle();
            bundle.putSerializable("driverInfo", driverInfo);
            bundle.putString("orderId", orderId);
            startActivity(new Intent(mContext, PayActivity.class).putExtras(bundle));
            finish();
        } else if (enity.getType().equals("offLinePay") && enity.getMessage().equals(orderId)) {
            // 线下支付
            Bundle bundle = new Bundle();
            bundle.putSerializable("driverInfo", driverInfo);
            bundle.putString("orderId", orderId);
            startActivity(new Intent(mContext, PaySuccessActivity.class).putExtras(bundle));
            finish();
        } else if (enity.getType().equals("driverCancleOrder") && enity.getMessage().equals(orderId)) {
            // 司机取消订单
            ToastUtils.showTextToast(mContext, "司机已取消订单!");
            finish();
        } else if (enity.getType().equals("orderTimeOut") && enity.getMessage().equals(orderId)) {
            // 超时 未接单
            ToastUtils.showTextToast(mContext, "您的订单已超时!");
            finish();
        } else if (enity.getType().equals("otherDevice")) {
            // 其他设备登录，强制下线
            finish();
        }

    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // The guard keeps the map setup to one pass, but initLocationStyle is applied on every
        // call.
        if (aMap == null) {
            aMap = mMapView.getMap();
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setMyLocationButtonEnabled(true);
            // Registering this class as the location source makes the map call activate() and so
            // supplies mListener.
            aMap.setLocationSource(this);
            aMap.setMyLocationEnabled(true);

        }
        initLocationStyle();

    }

    private void initLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.gps_point));
        myLocationStyle.strokeColor(STROKE_COLOR);//设置圆形的边框颜色
        myLocationStyle.strokeWidth(3);//设置圆形的边框粗细
        myLocationStyle.radiusFillColor(FILL_COLOR);//设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * Uses the application context and requests a high-accuracy fix with address every 6000 ms,
     * rejecting mock locations; this one client keeps running until onDestroy.
     */
    private void initLocation() {
        mLocationClient = new AMapLocationClient(getApplicationContext());

        mLocationClient.setLocationListener(this);

        mLocationOption = new AMapLocationClientOption();

        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        mLocationOption.setNeedAddress(true);

        // Repeating fixes are what keep the driver markers and the route updated while the screen
        // is open.
        mLocationOption.setOnceLocation(false);

        mLocationOption.setWifiActiveScan(true);

        mLocationOption.setMockEnable(false);

        mLocationOption.setInterval(6000);

        mLocationClient.setLocationOption(mLocationOption);
// 此方法为每隔固定时间会发起一次定位请求
        mLocationClient.startLocation();
    }

    /**
     * Drives the screen: each good fix updates the blue dot, stores locLatlng, then either
     * searches for drivers or refreshes the assigned one. A non-zero error code only logs the code
     * and message.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                // The zoom is reset to 15 on every fix, so a user's manual zoom lasts at most one
                // interval.
                aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                if (isFirstLoc) {
                    //将地图移动到定位点
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
                    //设置缩放级别
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

                    isFirstLoc = false;
                }
                // Stored before the branches below because addMarker and addToMap both read it.
                locLatlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                if(isFind)
                    requestDriver(aMapLocation.getLongitude() + "", aMapLocation.getLatitude() + "");
                else {
                    // orderInfo stays null until requestOrderInfo answers or a running order was
                    // passed in, so the first fixes after acceptance may skip the driver refresh.
                    if(orderInfo != null)
                        findDriverInfo();
                }
                // Status 4 and above means service has started; an onEventMainThread start push
                // also sets 4 here.
                if(orderInfo != null && orderInfo.getOrderStatus() > 3)
                    addToMap(locLatlng);
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());

            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // Called by the map once setMyLocationEnabled(true) is on; onLocationChanged forwards
        // fixes only while this listener is held.
        mListener = listener;
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // After this, fixes are ignored until the map activates the source again.
        mListener = null;
    }

    /**
     * 初始化组件
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        // These starting texts hold while dispatching; initDriver later retitles the screen and
        // hides the cancel text.
        tv_title.setText("正在派单");
        tv_submit.setText("取消代驾");
        civHead = (CircleImageView) findViewById(R.id.civDriverHead);
        tvName = (TextView) findViewById(R.id.tvDriverName);
        tvDriverNum = (TextView) findViewById(R.id.tvDriverNum);
        tvDriving = (TextView) findViewById(R.id.tvDriving);
        tvScore = (TextView) findViewById(R.id.tvScore);

        llDriver = (LinearLayout) findViewById(R.id.llDriverD);
        ratingBar = (RatingBar) findViewById(R.id.ratingBarD);
    }

    private void initEvent() {
        // Back is hidden from the start and each later state keeps it hidden, so cancelling goes
        // through ll_right or the system back key.
        findViewById(R.id.ll_back).setVisibility(View.GONE);
        findViewById(R.id.ll_right).setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.ivCall).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_right:
                // The dialog is created lazily and shared with onBackPressed; both buttons lead to
                // the same cancel confirmation.
                if (promptDialog == null) {
                    promptDialog = new PromptDialog(mContext);
                }
                showPromptDialog();

                break;
            case R.id.ll_back:
                if (promptDialog == null) {
                    promptDialog = new PromptDialog(mContext);
                }
                showPromptDialog();
                break;
            case R.id.ivCall:
                // driverInfo is set only by findUserDetail's reply, so this needs the driver
                // details to have loaded.
                AppContext.getInstance().callUser(mContext, driverInfo.getUserPhone());
                break;
        }

    }

    /**
     * Rebinds both buttons on each call: the left one dismisses and sends the cancel request, the
     * right one only dismisses. Being not cancelable, the dialog closes only through these
     * buttons.
     */
    private void showPromptDialog() {
        promptDialog.tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
                cancleOrder();
            }
        });
        promptDialog.tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDialog.dismiss();
            }
        });
        promptDialog.setCancelable(false);
        promptDialog.show();
    }

    /**
     * Sends orderId and the logged-in user's id to the cancel endpoint behind a progress message.
     * Any success reply closes the screen, whatever the body holds; a failure shows the message
     * and keeps the screen.
     */
    private void cancleOrder() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        map.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        ApiClient.requestNetHandle(mContext, AppConfig.request_userCancleOrder, "取消订单中...", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                if (json != null) {
                    L.d("TAG", "取消订单:" + json);
                }
                finish();
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }

    /**
     * 必须重写以下方法来管理MapView的生命周期
     **/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (mLocationClient != null)
            mLocationClient.onDestroy();// 销毁定位客户端，同时销毁本地定位服务。
        EventBus.getDefault().unregister(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (orderInfo == null) {
            if (promptDialog == null) {
                promptDialog = new PromptDialog(mContext);
                showPromptDialog();
            } else {
                // A dialog first made by onClick already has its buttons bound, so it is only
                // shown or hidden here.
                if (promptDialog.isShowing())
                    promptDialog.dismiss();
                else
                    promptDialog.show();
            }
        } else {
            if (orderInfo.getOrderStatus() >= 4) {
                ToastUtils.showTextToast(mContext, "订单已开始，无法取消!");
            } else {
                if (promptDialog == null) {
                    promptDialog = new PromptDialog(mContext);
                    showPromptDialog();
                } else {
                    if (promptDialog.isShowing())
                        promptDialog.dismiss();
                    else
                        promptDialog.show();
                }
            }
        }

    }

    /**
     * Drivers now drawn on the map: the nearby list while searching, or just the assigned driver
     * afterwards.
     */
    private List<DriverInfo> driverInfos;
    /**
     * Map markers for driverInfos, in the same order, kept so the next update can remove them.
     */
    private List<Marker> markers;
    /**
     * Makes only the first fix after it is set move the camera to the user's position.
     */
    private boolean isFirstLoc = true;
    /**
     * The last good fix; stays null until one arrives, and addMarker then skips its own-location
     * marker.
     */
    private LatLng locLatlng;

    /**
     * Sends the fix's coordinates as strings to the nearby-driver endpoint. Only a non-empty list
     * replaces driverInfos and redraws, so an empty reply leaves the previous markers in place. A
     * failure toasts, and with a 6-second interval that can repeat.
     */
    private void requestDriver(String lng, String lat) {
        Map<String, Object> map = new HashMap<>();
        map.put("lon", lng);
        map.put("lat", lat);
        ApiClient.requestNetHandle(mContext, AppConfig.request_nearDriver, "", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                if (json != null && !StringUtils.isEmpty(json)) {
                    List<DriverInfo> driverInfos = JSON.parseArray(json, DriverInfo.class);
                    // Keeps the field list as the same object, since addMarker always reads the
                    // field.
                    if (driverInfos != null && driverInfos.size() > 0) {
                        DistributeActivity.this.driverInfos.clear();
                        DistributeActivity.this.driverInfos.addAll(driverInfos);
                        addMarker();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }

    /**
     * Redraws all driver markers: removes the old ones and the own-location marker, then adds one
     * per entry in driverInfos. Each entry's lat and lon are parsed with Double.parseDouble, so a
     * bad value throws partway through the loop.
     */
    private void addMarker() {
        for (int i = 0; i < markers.size(); i++) {
            markers.get(i).remove();
        }
        // Removed on every redraw and added back only in search mode, so it disappears once a
        // driver is assigned.
        if (locMarker != null)
            locMarker.remove();
        markers.clear();
        for (int i = 0; i < driverInfos.size(); i++) {
            double lat = Double.parseDouble(driverInfos.get(i).getLat());
            double lon = Double.parseDouble(driverInfos.get(i).getLon());
            MarkerOptions options = new MarkerOptions().anchor(0.5f, 0.5f)
                    .position(new LatLng(lat, lon))
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.mipmap.img_driver));
            Marker marker = aMap.addMarker(options);
            markers.add(marker);
            // The flag clears on the first match, so with two entries only the first driver is
            // used to fit the camera, with 100 px padding.
            if (!isFind && locLatlng != null && isFirstAddMark) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                builder.include(locLatlng);
                builder.include(marker.getPosition());
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                isFirstAddMark = false;
            }
        }
        // In search mode the user's own position gets a marker drawn from an inflated layout view.
        if (isFind) {
            if (locLatlng != null) {
                View windowView = View.inflate(mContext, R.layout.layout_locinfowindow, null);
                MarkerOptions locInfoOpt = new MarkerOptions();
                locInfoOpt.icon(BitmapDescriptorFactory.fromView(windowView));
                locInfoOpt.position(locLatlng);
                locInfoOpt.draggable(false);
                locMarker = aMap.addMarker(locInfoOpt);
            }

        }
    }

    /**
     * Fetches the full order; the result replaces orderInfo, and the driver id is turned into a
     * string for findUserDetail.
     */
    private void requestOrderInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        ApiClient.requestNetHandle(mContext, AppConfig.request_findOrder, "", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                if (json != null && !StringUtils.isEmpty(json)) {
                    L.d("TAG", "订单详情：" + json);
                    orderInfo = JSON.parseObject(json, OrderInfo.class);
                    // Chained here because initDriver reads orderInfo's status, which is only set
                    // now.
                    findUserDetail(orderInfo.getDriverId() + "");
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }

    /**
     * Called on each fix after a driver is assigned; fetches that driver's record and makes it the
     * only entry in driverInfos, so the redraw moves the single driver marker.
     */
    private void findDriverInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", orderInfo.getDriverId());
        map.put("type", "driver");
        ApiClient.requestNetHandle(mContext, AppConfig.request_findUserDetail, "", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                if (json != null && !StringUtils.isEmpty(json)) {
                    L.d("TAG", "查询用户详情:" + json);
                    DriverInfo assignedDriver = JSON.parseObject(json, DriverInfo.class);
                    // Clearing first ensures only the assigned driver stays on the map, not
                    // leftovers from the nearby search.
                    driverInfos.clear();
                    driverInfos.add(assignedDriver);
                    addMarker();
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }

    /**
     * Queries the same endpoint as findDriverInfo, but stores the reply as driverInfo and fills
     * the driver panel instead of moving markers.
     */
    private void findUserDetail(String userId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("type", "driver");
        ApiClient.requestNetHandle(mContext, AppConfig.request_findUserDetail, "", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                if (json != null && !StringUtils.isEmpty(json)) {
                    L.d("TAG", "查询用户详情:" + json);
                    driverInfo = JSON.parseObject(json, DriverInfo.class);
                    initDriver();
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }

    /**
     * Fills and shows the driver panel. Every path that calls it sets orderInfo first, and
     * getGrade must parse as a float for the rating bar.
     */
    private void initDriver() {
        tvName.setText("司机编号:" + driverInfo.getUserId());
        tvDriving.setText("驾龄" + driverInfo.getDrivering() + "年");
        tvScore.setText(driverInfo.getGrade());
        ratingBar.setRating(Float.parseFloat(driverInfo.getGrade()));
        llDriver.setVisibility(View.VISIBLE);

        // Example: status 1 gives the waiting title, 3 the arrived title, and 4 to 7 the started
        // title; 0 and 2 leave the title as it was.
        if (orderInfo.getOrderStatus() == 1) {
            tv_title.setText("等待司机");
        } else if (orderInfo.getOrderStatus() == 3) {
            tv_title.setText("司机已到达");
        } else if (orderInfo.getOrderStatus() > 3) {
            tv_title.setText("开始服务");
        }
        // Once a driver is assigned, cancelling is left to the back key, where onBackPressed
        // checks the status.
        tv_submit.setVisibility(View.GONE);

    }

}
