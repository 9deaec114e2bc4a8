/*
 * Runs the map screen where a user books a driver for a trip, either for themselves or on behalf
 * of another person. Location fixes from the AMap client arrive in onLocationChanged. The first
 * successful fix fills the start fields, and every successful fix refreshes the nearby-driver
 * markers. Places picked in InputSearchActivity come back through onActivityResult, which starts a
 * drive-route search; the resulting distance feeds one of two fee requests chosen by isFroMe.
 * Submit validates the shared trip fields, then sends one of two order requests and opens
 * DistributeActivity. For a signed-in user, onResume compares the server's stored device id with
 * this phone's id, signing the user out on a mismatch, and reopens any unfinished order's dispatch
 * or payment screen.
 */
package com.welverex.haoniu.app_dj;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AppContext;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import de.greenrobot.event.EventBus;

import entity.DriverInfo;
import entity.OrderInfo;

import http.ApiClient;
import http.AppConfig;
import http.CommonEventBusEnity;
import http.ResultListener;

import iosdialog.animation.SlideExit.SlideBottomExit;
import iosdialog.animation.SlideExit.animation.BounceEnter.BounceTopEnter;
import iosdialog.dialog.listener.OnBtnClickL;
import iosdialog.dialog.widget.NormalDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import utils.AppUtils;
import utils.L;
import utils.StringUtils;
import utils.ToastUtils;
import utils.Toasts;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, LocationSource, AMapLocationListener {

    private Context mContext;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
     * the first press always shows the hint.
     */
    private long mExitTime;
    /**
     * Request code for ContactActivity; its result is only read when the result code is 11.
     */
    private static final int REQUEST_CONTACT = 1;
    /**
     * Request code shared by the start and destination pickers; isStart tells which field the
     * result fills, and only result code 12 is read.
     */
    private static final int REQUEST_PLACE = 2;
    /**
     * Kept across calls to showNormalDialog; each call sets the same title, message and button
     * again and then creates and shows a fresh dialog.
     */
    private AlertDialog.Builder conflictBuilder;

    private LinearLayout llUserinfo, llPriceR, llDaijia, llForMe, llForOther, llContacts, llLoc, llDestination, llPhoneNum, llPrice;
    private RelativeLayout rlPay, rlKuang;
    private View viewForMeM, viewForOtherM, viewXian1, viewXian2, viewXian3;
    private TextView tvForMeM, tvForOtherM, tvContact, tvLoc, tvDestination, tvPrice, tvSubmit;
    private EditText edPhone;
    private CheckBox checkBox;
    /**
     * True while the for-me tab is selected. It picks the fee endpoint after a route search and
     * the order endpoint on submit. Only the two tab clicks change it.
     */
    private boolean isFroMe = true;
    /**
     * Trip state shared by location, place picking and submission. Coordinates are kept as decimal
     * text and parsed back with Double.parseDouble for route searches. city stays null until the
     * first successful fix, and while it is null both place rows refuse to open the search screen.
     */
    private String city, startPlace, endPlace, startLat, startLng, endLat, endLng, startPlaceAddress, driveEndAddress;
    private MapView mMapView;
    /**
     * Lets only the first successful fix set the start place and move the camera, so later fixes
     * never overwrite a start the user picked.
     */
    private boolean isFirstLoc = true;
    /**
     * orderDistance is the route length in kilometres as text, set only by a successful drive
     * search; driveMoney is the last fee text returned by either fee request and is sent with the
     * order.
     */
    private String orderDistance, driveMoney;
    /**
     * Holds the drivers from the last non-empty nearby-driver reply; an empty reply leaves both
     * the list and the markers unchanged.
     */
    private List<DriverInfo> driverInfos;

    // 地图初始化
    private NormalDialog locationDialog = null;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Set by the map in activate and cleared in deactivate; while it is null, fixes are not drawn
     * and count as failures for the location dialog.
     */
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Created on the first route search and reused after that; each search installs a new listener
     * on it.
     */
    private RouteSearch routeSearch;
    /**
     * Turns true on the first successful fix and never resets, so failures after that are only
     * logged instead of reopening the dialog.
     */
    private boolean isAllow = false;

    /**
     * Colours of the accuracy circle around the location icon; an alpha of 10 out of 255 keeps the
     * fill almost transparent.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    private AMap aMap;

    /**
     * This phone's id from TelephonyManager, compared with the id the server holds for the account
     * to detect a sign-in elsewhere.
     */
    private String DEVICE_ID;

    /**
     * Enter and exit animations shared by the location dialog.
     */
    public static BounceTopEnter bas_in = new BounceTopEnter();
    public static SlideBottomExit bas_out = new SlideBottomExit();

    /**
     * Fee-consent dialog, created on the first submit that needs it and reused afterwards.
     */
    private NormalDialog normalDialog;
    /**
     * Phone number of the person being driven when ordering on their behalf; filled from the typed
     * number or a picked contact.
     */
    private String contact;
    /**
     * Unfinished order last returned by the server; initRunningOrder routes to dispatch or payment
     * from its status.
     */
    private OrderInfo runOrderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mMapView = (MapView) findViewById(R.id.map);
        // The map view must receive the saved state before initMap calls getMap on it.
        mMapView.onCreate(savedInstanceState);// 此方法必须重写
        mContext = this;
        driverInfos = new ArrayList<>();

        // For a signed-in user, the push alias is bound to the user id so that pushes for this
        // account reach this phone; the callback ignores the result.
        if (AppContext.getInstance().checkUser()) {
            JPushInterface.setAlias(getApplicationContext(), AppContext.getInstance().getUserInfo().getUserId(), new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                }
            });
            JPushInterface.resumePush(getApplicationContext());
        }

        // Views are bound before listeners are attached and before any location callback writes to
        // tvLoc; the map is set up before the client starts so that fixes have a map to move.
        initFindViewById();
        initEvent();

        initMap();
        initLocation();

        AppConfig.checkVersion(mContext, new Handler(), 0, 0);

        // 获取设备id
        DEVICE_ID = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        // Lets onEventMainThread receive device-id events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread. A userDeviceId event whose message differs from this
     * phone's id signs the user out; events of any other type are ignored.
     */
    public void onEventMainThread(CommonEventBusEnity event) {
        if (event.getType().equals("userDeviceId")) {
            if (!event.getMessage().equals(DEVICE_ID)) {
                exit();
            }
        }
    }

    /**
     * First posts an otherDevice event so that other subscribers can react. Then it clears the
     * stored user and binds an empty push alias, so this phone stops getting the account's pushes.
     * Last, it shows a sign-out notice that cannot be cancelled.
     */
    private void exit() {
        CommonEventBusEnity enity = new CommonEventBusEnity("otherDevice", null);
        EventBus.getDefault().post(enity);

        AppContext.getInstance().cleanUserInfo();

        JPushInterface.setAlias(getApplicationContext(), "", new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
            }
        });
        JPushInterface.resumePush(getApplicationContext());

        showNormalDialog();
    }

    private void showNormalDialog() {
        if (conflictBuilder == null)
            conflictBuilder = new AlertDialog.Builder(this);
        conflictBuilder.setTitle("下线通知");
        conflictBuilder.setMessage("同一帐号已在其他设备登录");
        conflictBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // With cancel turned off, the notice closes only through its single button.
        conflictBuilder.setCancelable(false);
        conflictBuilder.create().show();
    }

    /**
     * 进入定位界面时创建aMap对象，并实例化位置样式
     */
    private void initMap() {
        // The null check runs the map setup only once; the location style is applied again on
        // every call.
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.setLocationSource(this);// 设置定位监听
            aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式，有定位、跟随或地图根据面向方向旋转几种
        }
        initLocationStyle();
    }

    private void initLocationStyle() {
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.gps_point));// 设置小蓝点的图标
        myLocationStyle.strokeColor(STROKE_COLOR);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(5);// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(FILL_COLOR);// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * Starts continuous low-power fixes every 15 seconds, with address lookup so that each fix
     * carries city, POI name and street. Every fix is delivered to onLocationChanged.
     */
    private void initLocation() {
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(this);
        mLocationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false);// 是否单次定位
        mLocationOption.setWifiActiveScan(true);
        // Mock locations are refused.
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(15000);// 设置定位间隔为15s
        mLocationClient.setLocationOption(mLocationOption);
         mLocationClient.startLocation();
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                isAllow = true;
                if (locationDialog != null) {
                    if (locationDialog.isShowing()) {
                        locationDialog.dismiss();
                        locationDialog = null;
                    }
                }
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                //定位成功回调信息，设置相关消息
                if (isFirstLoc) {
                    city = aMapLocation.getCity();
                    startPlace = aMapLocation.getPoiName();
                    startLat = aMapLocation.getLatitude() + "";
                    startLng = aMapLocation.getLongitude() + "";
                    // Street plus street number becomes the start address; the submit methods fall
                    // back to the POI name when this is empty.
                    startPlaceAddress = aMapLocation.getStreet() + aMapLocation.getStreetNum();

                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude())));
                    tvLoc.setText(aMapLocation.getPoiName());
                    // The zoom is applied after centering, so the view ends at level 15 over the
                    // first fix.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(15));

                    isFirstLoc = false;
                }

                // This runs on every successful fix, so with the 15 s interval the driver list and
                // markers refresh roughly every 15 seconds.
                requestDriver(aMapLocation.getLongitude() + "", aMapLocation.getLatitude() + "");
            } else {
                // After any success, later failures only write the error code and info to the log.
                if (!isAllow) {
                    showLocationDialog();
                }
                String errText = "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo();
                Log.e("AmapError", errText);
            }
        } else {
            // A null fix or a missing listener goes through the same dialog rule as an error code.
            if (!isAllow) {
                showLocationDialog();
            }
        }
    }

    /**
     * Binds every view field. It must run before initEvent and before any callback that writes to
     * these views.
     */
    protected void initFindViewById() {

        llUserinfo = (LinearLayout) findViewById(R.id.llUserinfo);
        llPriceR = (LinearLayout) findViewById(R.id.llPriceR);
        llDaijia = (LinearLayout) findViewById(R.id.llDaijia);
        llForMe = (LinearLayout) findViewById(R.id.llForMe);
        llForOther = (LinearLayout) findViewById(R.id.llForOther);
        llContacts = (LinearLayout) findViewById(R.id.llContacts);
        llLoc = (LinearLayout) findViewById(R.id.llLoc);
        llDestination = (LinearLayout) findViewById(R.id.llDestination);
        llPrice = (LinearLayout) findViewById(R.id.llPrice);

        rlPay = (RelativeLayout) findViewById(R.id.rlPay);
        rlKuang = (RelativeLayout) findViewById(R.id.rlKuang);

        viewXian1 = findViewById(R.id.viewXian1);
        viewXian2 = findViewById(R.id.viewXian2);
        viewXian3 = findViewById(R.id.viewXian3);
        viewForMeM = findViewById(R.id.viewForMeM);
        viewForOtherM = findViewById(R.id.viewForOtherM);
        tvForMeM = (TextView) findViewById(R.id.tvForMeM);
        tvForOtherM = (TextView) findViewById(R.id.tvForOtherM);
        tvContact = (TextView) findViewById(R.id.tvContact);
        tvLoc = (TextView) findViewById(R.id.tvLoc);
        tvDestination = (TextView) findViewById(R.id.tvDestination);
        tvPrice = (TextView) findViewById(R.id.tvPrice);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);

        llPhoneNum = (LinearLayout) findViewById(R.id.llPhoneNum);
        edPhone = (EditText) findViewById(R.id.edPhoneM);
        checkBox = (CheckBox) findViewById(R.id.checkBox);

    }

    /**
     * Asks the server for the user's unfinished order. A non-empty reply is parsed with fastjson
     * into OrderInfo and passed to initRunningOrder. Failures are ignored, and the user stays on
     * this screen.
     */
    private void requestRunningOrder() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        ApiClient.requestNetHandle(mContext, AppConfig.request_RunningOrder, "", params, new ResultListener() {
            @Override
            public void onSuccess(String message) {
                if (message != null && !StringUtils.isEmpty(message)) {
                    runOrderInfo = JSON.parseObject(message, OrderInfo.class);
                    initRunningOrder();
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    private void initRunningOrder() {
        // Statuses 0, 1 and 3 through 7 reopen dispatch with tag 2 and the whole order. Status 2,
        // and any status not listed, opens nothing.
        if (runOrderInfo != null) {
            // 订单进行中时进入派单页面，状态8时进入支付页面
            if (runOrderInfo.getOrderStatus() == 0 || runOrderInfo.getOrderStatus() == 1 || runOrderInfo.getOrderStatus() == 3 || runOrderInfo.getOrderStatus() == 4 || runOrderInfo.getOrderStatus() == 5 || runOrderInfo.getOrderStatus() == 6 || runOrderInfo.getOrderStatus() == 7) {
                Intent intent = new Intent(mContext, DistributeActivity.class);
                // An order with no helper phone counts as placed for the user. This matches
                // submit_otherAddOrder, which is the only path that sends helpPersonPhone.
                if (runOrderInfo.getHelpPersonPhone() == null || StringUtils.isEmpty(runOrderInfo.getHelpPersonPhone())) {
                    intent.putExtra("forMyself", true);
                } else {
                    intent.putExtra("forMyself", false);
                }
                intent.putExtra("orderId", runOrderInfo.getOrderId());
                intent.putExtra("tag", 2);
                intent.putExtra("runOrderInfo", runOrderInfo);
                startActivity(intent);
            } else if (runOrderInfo.getOrderStatus() == 8) {
                findUserDetail(runOrderInfo);
            }
        }
    }

    /**
     * Looks up the order's driver by driver id with type driver, then opens PayActivity with the
     * parsed DriverInfo and the order id in one bundle. An empty reply opens nothing, and a
     * failure shows the server message.
     */
    private void findUserDetail(final OrderInfo orderInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", orderInfo.getDriverId());
        params.put("type", "driver");
        ApiClient.requestNetHandle(mContext, AppConfig.request_findUserDetail, "", params, new ResultListener() {
            @Override
            public void onSuccess(String message) {
                if (message != null && !StringUtils.isEmpty(message)) {
                    L.d("TAG", "查询用户详情:" + message);
                    DriverInfo driverInfo = JSON.parseObject(message, DriverInfo.class);
                    Bundle bd = new Bundle();
                    bd.putSerializable("driverInfo", driverInfo);
                    bd.putString("orderId", orderInfo.getOrderId());
                    startActivity(new Intent(mContext, PayActivity.class).putExtras(bd));
                }
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.showTextToast(mContext, message);
            }
        });
    }


    protected void initEvent() {
        // Sends the tabs, place rows, submit, profile, price list and phone-entry buttons to
        // onClick. The checkbox listener does nothing; submit_otherAddOrder reads the checkbox
        // state directly.
        llForMe.setOnClickListener(this);
        llForOther.setOnClickListener(this);
        llContacts.setOnClickListener(this);
        llLoc.setOnClickListener(this);
        llDestination.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        llUserinfo.setOnClickListener(this);
        llPriceR.setOnClickListener(this);

        findViewById(R.id.tvCancleM).setOnClickListener(this);
        findViewById(R.id.tvComfirmM).setOnClickListener(this);
        findViewById(R.id.ivPhoneList).setOnClickListener(this);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llForMe:
                isFroMe = true;
                forMe();
                break;

            case R.id.llForOther:
                isFroMe = false;
                forOther();
                break;

            case R.id.llContacts:
                // Swaps the order panel for the phone-entry panel; tvCancleM and tvComfirmM swap
                // them back.
                llDaijia.setVisibility(View.INVISIBLE);
                llPhoneNum.setVisibility(View.VISIBLE);
                break;

            case R.id.llLoc:
                // city is set only by the first successful fix, so place search stays blocked
                // until location has worked once.
                if (city == null) {
                    Toasts.showTips(mContext, R.mipmap.tips_error, "未定位到您所在的城市,请您开启定位权限!");
                    return;
                }

                // isStart records which field the REQUEST_PLACE result fills; the search screen
                // gets tag 1 for the start and tag 2 for the destination.
                isStart = true;
                startActivityForResult(new Intent(mContext, InputSearchActivity.class).putExtra("tag", 1).putExtra("city", city), REQUEST_PLACE);
                break;

            case R.id.llDestination:

                if (city == null) {
                    Toasts.showTips(mContext, R.mipmap.tips_error, "未定位到您所在的城市,请您开启定位权限!");
                    return;
                }

                isStart = false;
                startActivityForResult(new Intent(mContext, InputSearchActivity.class).putExtra("tag", 2).putExtra("city", city), REQUEST_PLACE);
                break;
            case R.id.tvSubmit:
                // The checks run in order and stop at the first failure: sign-in, contact when
                // ordering for someone else, start, end, then distance. A signed-out user is sent
                // to LoginActivity.
                if (!AppContext.getInstance().checkUser()) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    ToastUtils.showTextToast(mContext, "请您先登录!");
                    return;
                }

                if (!isFroMe) {
                    if (contact == null || StringUtils.isEmpty(contact)) {
                        Toasts.showTips(mContext, 0, "联系人号码为空,请填写联系人号码!");
                        return;
                    }
                }

                if (startPlace == null || startLat == null || startLng == null) {
                    Toasts.showTips(mContext, 0, "起点位置为空,请选择起点!");
                    return;
                }

                if (endPlace == null || endLat == null || endLng == null) {
                    Toasts.showTips(mContext, 0, "终点位置为空,请选择终点!");
                    return;
                }

                // orderDistance comes only from a successful route search, so a destination whose
                // search failed still blocks the order.
                if (orderDistance == null || StringUtils.isEmpty(orderDistance)) {
                    Toasts.showTips(mContext, 0, "距离为空,请重新选择终点!");
                    return;
                }

                // More than five nearby drivers places the order at once. Five or fewer first asks
                // the user to accept a possible long-distance service fee. The count is the last
                // non-empty nearby-driver response; the list starts empty, so before any response
                // the dialog always shows. Submit stays unclickable until the order request
                // answers, as on the dialog's path.
                if (driverInfos.size() > 5) {
                    tvSubmit.setClickable(false);
                    if (isFroMe) {
                        submit_addOrder();
                    } else {
                        submit_otherAddOrder(contact);
                    }
                } else {
                    showProDialog();
                }

                break;
            case R.id.tvCancleM:
                llDaijia.setVisibility(View.VISIBLE);
                llPhoneNum.setVisibility(View.INVISIBLE);
                break;
            case R.id.tvComfirmM:
                // Any non-empty typed number becomes the contact and is shown in tvContact, and
                // the order panel comes back.
                if (edPhone.getText().toString() == null || StringUtils.isEmpty(edPhone.getText().toString())) {
                    Toasts.showTips(mContext, 0, "手机号不能为空!");
                    return;
                }
                contact = edPhone.getText().toString();
                tvContact.setText(contact);

                llDaijia.setVisibility(View.VISIBLE);
                llPhoneNum.setVisibility(View.INVISIBLE);
                break;
            case R.id.ivPhoneList:
                // The picked contact comes back through onActivityResult with REQUEST_CONTACT and
                // result code 11.
                startActivityForResult(new Intent(mContext, ContactActivity.class), REQUEST_CONTACT);
                break;
            case R.id.llUserinfo:
                if (AppContext.getInstance().checkUser()) {
                    startActivity(new Intent(mContext, UserInfoActivity.class));
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    ToastUtils.showTextToast(mContext, "请您先登录!");
                }
                break;
            case R.id.llPriceR:
                // Opens the price-list page in WebViewActivity, titled 价目表, with the URL from
                // AppConfig.
                startActivity(new Intent(mContext, WebViewActivity.class).putExtra("title", "价目表").putExtra("url", AppConfig.request_chargRule));
                break;
            default:
                break;
        }

    }

    /**
     * Highlights the for-me tab in blue and greys the other, and hides the contact and payment
     * rows. The price row shows only when a destination is set. It then re-prices at the
     * self-order rate, but a distance that is null or "0" skips the request and leaves the old fee
     * text.
     */
    private void forMe() {
        tvForMeM.setTextColor(Color.rgb(9, 166, 237));
        viewForMeM.setBackgroundColor(Color.rgb(9, 166, 237));
        tvForOtherM.setTextColor(Color.rgb(236, 236, 236));
        viewForOtherM.setBackgroundColor(Color.rgb(236, 236, 236));

        llContacts.setVisibility(View.GONE);
        rlPay.setVisibility(View.GONE);
        viewXian1.setVisibility(View.GONE);
        viewXian2.setVisibility(View.GONE);

        if (endPlace == null || StringUtils.isEmpty(endPlace)) {
            viewXian3.setVisibility(View.GONE);
            llPrice.setVisibility(View.GONE);
        } else {
            viewXian3.setVisibility(View.VISIBLE);
            llPrice.setVisibility(View.VISIBLE);
        }

        tvSubmit.setVisibility(View.VISIBLE);

        if (orderDistance == null || orderDistance.equals("0")) {
            return;
        }
        request_DriverFee(orderDistance);

    }

    /**
     * Mirrors forMe for ordering on someone's behalf. It shows the contact and payment rows and
     * re-prices with the on-behalf rate, so that once its reply arrives, the fee matches the
     * selected tab.
     */
    private void forOther() {
        tvForOtherM.setTextColor(Color.rgb(9, 166, 237));
        viewForOtherM.setBackgroundColor(Color.rgb(9, 166, 237));
        tvForMeM.setTextColor(Color.rgb(236, 236, 236));
        viewForMeM.setBackgroundColor(Color.rgb(236, 236, 236));

        llContacts.setVisibility(View.VISIBLE);
        rlPay.setVisibility(View.VISIBLE);
        viewXian1.setVisibility(View.VISIBLE);
        viewXian2.setVisibility(View.VISIBLE);

        if (endPlace == null || StringUtils.isEmpty(endPlace)) {
            viewXian3.setVisibility(View.GONE);
            llPrice.setVisibility(View.GONE);
        } else {
            viewXian3.setVisibility(View.VISIBLE);
            llPrice.setVisibility(View.VISIBLE);
        }

        tvSubmit.setVisibility(View.VISIBLE);

        if (orderDistance == null || orderDistance.equals("0")) {
            return;
        }

        request_HelpDriverFee(orderDistance);
    }

    /**
     * True when the pending REQUEST_PLACE result is for the start; false when it is for the
     * destination.
     */
    private boolean isStart;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are keyed by custom result codes: 11 carries a contact and 12 a place. Any other
        // code, including a cancel, changes nothing.
        if (resultCode == 11) {
            if (requestCode == REQUEST_CONTACT) {
                // A picked number must be present and pass isPhone before it becomes the contact.
                // The displayed text adds the contact name after two spaces.
                if (data.getStringExtra("contactNum") == null) {
                    ToastUtils.showTextToast(mContext, "手机号码不能为空!");
                } else {
                    if (!AppContext.getInstance().isPhone(data.getStringExtra("contactNum"))) {
                        ToastUtils.showTextToast(mContext, "手机号码格式不正确!");
                    } else {
                        llPhoneNum.setVisibility(View.INVISIBLE);
                        llDaijia.setVisibility(View.VISIBLE);
                        contact = data.getStringExtra("contactNum");

                        tvContact.setText(contact + "  " + data.getStringExtra("contactName"));
                    }
                }

            }
        } else if (resultCode == 12) {

            if (requestCode == REQUEST_PLACE) {
                if (isStart) {
                    startLat = data.getStringExtra("searchLat");
                    startLng = data.getStringExtra("searchLng");
                    startPlace = data.getStringExtra("searchName");
                    startPlaceAddress = data.getStringExtra("searchPlace");

                    tvLoc.setText(startPlace);

                    // A new start triggers a route search only when a destination already exists.
                    // A new destination always searches from the current start.
                    if (endLng != null && endLat != null) {
                        searchRouteResult(new LatLonPoint(Double.parseDouble(startLat), Double.parseDouble(startLng)),
                                new LatLonPoint(Double.parseDouble(endLat), Double.parseDouble(endLng)));
                    }
                } else {
                    endLat = data.getStringExtra("searchLat");
                    endLng = data.getStringExtra("searchLng");
                    endPlace = data.getStringExtra("searchName");
                    driveEndAddress = data.getStringExtra("searchPlace");

                    tvDestination.setText(endPlace);
                    // The divider above the price row shows now; llPrice itself becomes visible
                    // once a fee reply arrives.
                    viewXian3.setVisibility(View.VISIBLE);

                    // The start coordinates come from the first fix or an earlier pick and are
                    // parsed from text here.
                    searchRouteResult(new LatLonPoint(Double.parseDouble(startLat), Double.parseDouble(startLng)),
                            new LatLonPoint(Double.parseDouble(endLat), Double.parseDouble(endLng)));
                }
            }
        }
    }

    /**
     * 驾车路线规划，计算两点之间距离并请求费用
     *
     * @param start
     * @param end
     */
    public void searchRouteResult(LatLonPoint start, LatLonPoint end) {
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
        // The drive query takes mode 0, with no waypoints, no avoid areas and an empty avoid road.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null,
                null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        //异步路径规划驾车模式查询
        if (routeSearch == null) {
            routeSearch = new RouteSearch(mContext);
        }
        // The search runs asynchronously; of the four callbacks, only the drive one acts.
        routeSearch.calculateDriveRouteAsyn(query);
        // 设置路线计算的监听
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult result, int rCode) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
                // Code 1000 means success. The first path's length in metres is divided by 1000,
                // so 12345 m becomes "12.345". That text is then priced through the endpoint for
                // the current tab. A success with no paths shows a no-result toast, code 27 a
                // network-error toast, and any other code is logged and shown as other error.
                if (rCode == 1000) {
                    if (result != null && result.getPaths() != null
                            && result.getPaths().size() > 0) {

                        //获得全程距离，单位米
                        DrivePath mDrivePath = result.getPaths().get(0);
                        orderDistance = mDrivePath.getDistance() / 1000.0f + "";

                        if (isFroMe) {
                            request_DriverFee(orderDistance);
                        } else {
                            request_HelpDriverFee(orderDistance);
                        }
                        L.d("TAG", "距离:" + orderDistance);
                    } else {
                        Toast.makeText(mContext, "对不起，没查询到结果", Toast.LENGTH_SHORT).show();
                    }
                } else if (rCode == 27) {
                    Toast.makeText(mContext, "net error", Toast.LENGTH_SHORT).show();
                } else {
                    L.d("TAG", "rCode:" + rCode);
                    Toast.makeText(mContext, "other error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

            }

            @Override
            public void onRideRouteSearched(RideRouteResult result, int rCode) {

            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

        // Every return to this screen rechecks the signed-in account's device and its unfinished
        // order. While an order is unfinished, coming back here reopens its dispatch or payment
        // screen.
        if (AppContext.getInstance().checkUser()) {
            requestDeviceId();
            requestRunningOrder();
        }
    }

    /**
     * Reads deviceId from the server's JSON for this user with userRole 1. A non-empty value that
     * differs from this phone's id signs the user out through exit. An empty id, a reply without
     * deviceId or a failed request leaves the session as it is.
     */
    private void requestDeviceId() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        params.put("userRole", "1");
        ApiClient.requestNetHandle(mContext, AppConfig.request_device, "", params, new ResultListener() {
            @Override
            public void onSuccess(String message) {
                if (message != null && !StringUtils.isEmpty(message)) {
                    try {
                        JSONObject object = new JSONObject(message);
                        // getString throws JSONException when the key is missing; the catch below
                        // only prints it.
                        String deviceId = object.getString("deviceId");
                        if (deviceId != null && !StringUtils.isEmpty(deviceId)) {
                            if (!deviceId.equals(DEVICE_ID)) {
                                exit();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                L.d("TAG", message);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showLocationDialog() {
        // A new dialog is built only when none is showing, so repeated failed fixes never stack
        // dialogs.
        if (locationDialog == null || !locationDialog.isShowing()) {
            locationDialog = new NormalDialog(mContext);
            locationDialog.setLeftText("取消");
            locationDialog.setRightText("去设置");
            locationDialog.isTitleShow(false).bgColor(Color.parseColor("#FFFFFF"))
                    .cornerRadius(5).contentGravity(Gravity.CENTER).contentTextColor(Color.parseColor("#111111")).dividerColor(Color.parseColor("#333333"))
                    .btnTextSize(15.5f, 15.5f).btnTextColor(Color.parseColor("#007AFF"), Color.parseColor("#007AFF"))
                    .btnPressColor(Color.parseColor("#eeeeeeee")).widthScale(0.85f)
                    .showAnim(bas_in)
                    .dismissAnim(bas_out)
                    .content("定位功能未开启,地图功能无法使用,去设置?").contentTextSize(13).show();
            // The left button dismisses the dialog, drops the reference and stops location
            // updates. The right button dismisses it and calls AppUtils.getAppDetailSettingIntent.
            locationDialog.setOnBtnClickL(new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    locationDialog.dismiss();
                    locationDialog = null;
                    mLocationClient.stopLocation();
                }
            }, new OnBtnClickL() {
                @Override
                public void onBtnClick() {
                    locationDialog.dismiss();
                    AppUtils.getAppDetailSettingIntent(mContext);
                }
            });
            // Cancel is turned off, so only its buttons or a later successful fix close the
            // dialog.
            locationDialog.setCancelable(false);
        }
    }

    /**
     * 获取附近司机
     *
     * @param lon
     * @param lat
     */
    private void requestDriver(String lon, String lat) {
        Map<String, Object> params = new HashMap<>();
        params.put("lon", lon);
        params.put("lat", lat);
        ApiClient.requestNetHandle(mContext, AppConfig.request_nearDriver, "", params, new ResultListener() {
            @Override
            public void onSuccess(String message) {
                if (message != null && !StringUtils.isEmpty(message)) {
                    L.d("TAG", "附近司机:" + message);
                    // fastjson parses the reply as a DriverInfo array. Only a non-empty list
                    // replaces driverInfos and redraws the markers, and that list size is what the
                    // submit check compares against 5.
                    List<DriverInfo> d = JSON.parseArray(message, DriverInfo.class);
                    if (d != null && d.size() > 0) {
                        driverInfos.clear();
                        driverInfos.addAll(d);
                        addMarker();
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.showTextToast(mContext, message);
            }
        });
    }

    /**
     * 计算订单费用
     *
     * @param orderDistance 代驾距离
     */
    private void request_DriverFee(String orderDistance) {
        // The reply is used as-is, both as the price text and as driveMoney sent with the order.
        // An empty reply leaves the previous fee.
        Map<String, Object> params = new HashMap<>();
        params.put("orderDistance", orderDistance);
        ApiClient.requestNetHandle(mContext, AppConfig.request_countDriveMoney, "获取费用", params, new ResultListener() {
            @Override
            public void onSuccess(String message) {
                if (message != null && !StringUtils.isEmpty(message)) {
                    L.d("TAG", "获取费用:" + message);
                    driveMoney = message;
                    tvPrice.setText(message);
                    llPrice.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.showTextToast(mContext, message);
            }
        });
    }

    /**
     * 计算订单费用
     *
     * @param orderDistance 代驾距离
     */
    private void request_HelpDriverFee(String orderDistance) {
        // Same flow as request_DriverFee, but against the on-behalf rate endpoint; both methods
        // write the same driveMoney and tvPrice.
        Map<String, Object> params = new HashMap<>();
        params.put("orderDistance", orderDistance);
        ApiClient.requestNetHandle(mContext, AppConfig.request_countHelpDriveMoney, "获取费用", params, new ResultListener() {
            @Override
            public void onSuccess(String message) {
                if (message != null && !StringUtils.isEmpty(message)) {
                    L.d("TAG", "获取费用:" + message);
                    driveMoney = message;
                    tvPrice.setText(message);
                    llPrice.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.showTextToast(mContext, message);
            }
        });
    }

    /**
     * 提交订单
     */
    private void submit_addOrder() {
        // Sends the trip for the user, with coordinates as text. An empty street address falls
        // back to the place name at each end.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        params.put("startPlaceLon", startLng);
        params.put("startPlaceLat", startLat);
        params.put("startPlaceName", startPlace);
        params.put("driveEndLon", endLng);
        params.put("driveEndlat", endLat);
        params.put("driveEndName", endPlace);
        params.put("driveMoney", driveMoney);
        params.put("driveMoney", driveMoney);
        params.put("orderDistance", orderDistance);
        if (startPlaceAddress == null || StringUtils.isEmpty(startPlaceAddress)) {
            params.put("startPlaceAddress", startPlace);
        } else {
            params.put("startPlaceAddress", startPlaceAddress);
        }
        if (driveEndAddress == null || StringUtils.isEmpty(driveEndAddress)) {
            params.put("driveEndAddress", endPlace);
        } else {
            params.put("driveEndAddress", driveEndAddress);
        }
        // Both callbacks make submit clickable again after the caller disabled it. A non-null
        // reply is taken as the new order id and opens dispatch with tag 1 and forMyself true.
        ApiClient.requestNetHandle(mContext, AppConfig.request_addOrder, "下单中...", params, new ResultListener() {
            @Override
            public void onSuccess(String message) {
                tvSubmit.setClickable(true);
                if (message != null) {
                    L.d("TAG", "下单:" + message);
                    ToastUtils.showTextToast(mContext, "下单成功");
                    startActivity(new Intent(mContext, DistributeActivity.class).putExtra("orderId", message).putExtra("forMyself", true).putExtra("tag", 1));
                }
            }

            @Override
            public void onFailure(String message) {
                tvSubmit.setClickable(true);
                ToastUtils.showTextToast(mContext, message);
            }
        });
    }

    /**
     * 提交订单
     */
    private void submit_otherAddOrder(String helpPersonPhone) {
        // Sends the same trip fields as submit_addOrder, plus the helper's phone. isPayMoney is 1
        // when the checkbox is ticked and 0 otherwise.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppContext.getInstance().getUserInfo().getUserId());
        params.put("startPlaceLon", startLng);
        params.put("startPlaceLat", startLat);
        params.put("startPlaceName", startPlace);
        params.put("driveEndLon", endLng);
        params.put("driveEndlat", endLat);
        params.put("driveEndName", endPlace);
        params.put("driveMoney", driveMoney);
        params.put("orderDistance", orderDistance);
        params.put("helpPersonPhone", helpPersonPhone);
        if (startPlaceAddress == null || StringUtils.isEmpty(startPlaceAddress)) {
            params.put("startPlaceAddress", startPlace);
        } else {
            params.put("startPlaceAddress", startPlaceAddress);
        }
        if (driveEndAddress == null || StringUtils.isEmpty(driveEndAddress)) {
            params.put("driveEndAddress", endPlace);
        } else {
            params.put("driveEndAddress", driveEndAddress);
        }

        if (checkBox.isChecked()) {
            params.put("isPayMoney", 1);
        } else {
            params.put("isPayMoney", 0);
        }

        // Success opens dispatch with forMyself false. On success or failure, submit is made
        // clickable again.
        ApiClient.requestNetHandle(mContext, AppConfig.request_otherAddOrder, "下单中", params, new ResultListener() {
            @Override
            public void onSuccess(String message) {
                tvSubmit.setClickable(true);
                if (message != null) {
                    L.d("TAG", "下单:" + message);
                    ToastUtils.showTextToast(mContext, "下单成功");
                    startActivity(new Intent(mContext, DistributeActivity.class).putExtra("orderId", message).putExtra("forMyself", false).putExtra("tag", 1));
                }
            }

            @Override
            public void onFailure(String message) {
                tvSubmit.setClickable(true);
                ToastUtils.showTextToast(mContext, message);
            }
        });
    }


    /**
     * Asks the user to accept a possible long-distance service fee. The left button only
     * dismisses, which leaves submit clickable. The right button disables submit and sends the
     * order for the current tab, the same as the direct path in onClick. The listeners are set
     * again on every call.
     */
    private void showProDialog() {
        if (normalDialog == null) {
            normalDialog = new NormalDialog(mContext);
        }
        normalDialog.content("由于司机据您较远，有可能产生远程服务费，确定继续下单么?\n");
        normalDialog.isTitleShow(false).btnNum(2).btnText("取消").btnText("确定").show();
        normalDialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                normalDialog.dismiss();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                normalDialog.dismiss();
                tvSubmit.setClickable(false);
                if (isFroMe) {
                    submit_addOrder();
                } else {
                    submit_otherAddOrder(contact);
                }
            }
        });
    }


    private void addMarker() {
        // clear(true) removes earlier markers but keeps the location layer; then one centered
        // driver icon is added per entry, with its lat and lon parsed from text.
        aMap.clear(true);
        for (int i = 0; i < driverInfos.size(); i++) {
            double markerLat = Double.parseDouble(driverInfos.get(i).getLat());
            double markerLon = Double.parseDouble(driverInfos.get(i).getLon());
            MarkerOptions markerOp = new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(markerLat, markerLon)).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.mipmap.img_driver));
            aMap.addMarker(markerOp);
        }
    }

    /**
     * Adds one centered bitmap marker at point and returns it. With no map or a null point,
     * nothing is drawn and it returns null.
     */
    private Marker drawMarkerOnMap(LatLng point, Bitmap bitmap, String title) {
        Marker marker = null;
        if (aMap != null && point != null) {
            MarkerOptions markerOp = new MarkerOptions().anchor(0.5f, 0.5f)
                    .position(point).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            marker = aMap.addMarker(markerOp);
        }
        return marker;
    }

}
