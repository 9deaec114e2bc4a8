/*
 * Shows a finished order's driver and fare, and lets the rider rate and comment on the driver.
 * onCreate reads orderId, tag and a serialized DriverInfo from the launching intent and closes the
 * screen if orderId or driverInfo is missing. Otherwise it fetches the order, and initUI fills the
 * views from driverInfo plus the fetched OrderInfo. Submitting posts the star count and text, then
 * switches the page to a read-only result; tag 2 opens straight into that read-only state. Between
 * onCreate and onDestroy the activity listens on EventBus and closes on the "goMain" or
 * "otherDevice" events.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import app.AppContext;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;

import de.greenrobot.event.EventBus;

import entity.DriverInfo;
import entity.OrderInfo;

import http.ApiClient;
import http.AppConfig;
import http.CommonEventBusEnity;
import http.ResultListener;

import iosdialog.animation.SlideExit.dialogsamples.utils.L;

import java.util.HashMap;
import java.util.Map;

import utils.StringUtils;
import utils.ToastUtils;

import view.CircleImageView;

/**
 * 评价页面
 */
public class EvaluateActivity extends AppCompatActivity implements View.OnClickListener {
    @Bind(R.id.tvMingXi)
    TextView tvMingXi;
    @Bind(R.id.tvFaPiao)
    TextView tvFaPiao;
    @Bind(R.id.llComSuccess)
    LinearLayout llComSuccess;
    @Bind(R.id.tvPrice)
    TextView tvPrice;
    @Bind(R.id.tvDrivingT)
    TextView tvDrivingT;
    @Bind(R.id.tvDriverNumT)
    TextView tvDriverNumT;
    @Bind(R.id.edEvaluateE)
    EditText edEvaluateE;
    @Bind(R.id.tvEvaE)
    TextView tvEvaE;
    private Context mContext;
    private String orderId;
    /**
     * Only the value 2 is tested, in initUI, where it makes the page display-only.
     */
    private int tag;
    private CircleImageView civHead;
    /**
     * tvJiaLing is looked up by the same id as the bound tvDrivingT, so both fields refer to one
     * view; initUI writes through tvDrivingT.
     */
    private TextView tvName, tvJiaLing, tvScore;
    private DriverInfo driverInfo;
    private RatingBar ratingBar, ratingBarT;
    private OrderInfo orderInfo;
    /**
     * Holds the whole set of launching extras, so it can be forwarded unchanged to
     * DetailedInfoActivity; it stays null if the intent had no extras.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        // Binding must follow setContentView so that the views it looks up already exist.
        ButterKnife.bind(this);
        mContext = this;
        initView();
        // finish only schedules closing, so initEvent and the EventBus registration below still
        // run on bad input; onDestroy then unregisters.
        if (getIntent().getExtras() != null ) {
            bundle = getIntent().getExtras();
            orderId = bundle.getString("orderId");
            tag = bundle.getInt("tag");
            driverInfo = (DriverInfo) bundle.getSerializable("driverInfo");
            // The request starts only when both values are present, because initUI dereferences
            // driverInfo and the order fetched with orderId.
            if (orderId != null && driverInfo != null) {
                requestOrderInfo();
            }else{
                ToastUtils.showTextToast(mContext, "数据接收有误,请重新进入");
                finish();
            }
        } else {
            ToastUtils.showTextToast(mContext, "数据接收有误,请重新进入");
            finish();
        }

        initEvent();
        EventBus.getDefault().register(this);
    }

    /**
     * 来自EventBus的回调
     *
     * @param mCommonEnity
     */
    public void onEventMainThread(CommonEventBusEnity mCommonEnity) {
        // getType must be non-null here; both recognised types end the screen.
        if (mCommonEnity.getType().equals("goMain")) {
            finish();
        } else if (mCommonEnity.getType().equals("otherDevice")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This balances the register call in onCreate, so the bus keeps no reference to a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        TextView tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_title.setText("评价司机");
        tv_submit.setText("客服");

        civHead = (CircleImageView) findViewById(R.id.civDriverHeadT);
        tvName = (TextView) findViewById(R.id.tvDriverNameT);
        tvJiaLing = (TextView) findViewById(R.id.tvDrivingT);
        tvScore = (TextView) findViewById(R.id.tvScoreT);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        ratingBarT = (RatingBar) findViewById(R.id.ratingBarT);
    }

    private void initEvent() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.ll_right).setOnClickListener(this);
        findViewById(R.id.ivCallT).setOnClickListener(this);
        findViewById(R.id.tvEvaluate).setOnClickListener(this);

    }

    /**
     * Clicks arrive from two sources: the ButterKnife binding for tvMingXi and tvFaPiao, and
     * initEvent's listeners for the other four ids.
     */
    @OnClick({R.id.tvMingXi, R.id.tvFaPiao})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvMingXi:
                // Forwards the original extras, including orderId, tag and driverInfo, to the
                // detail screen.
                startActivity(new Intent(mContext, DetailedInfoActivity.class).putExtras(bundle));
                break;
            case R.id.tvFaPiao:
                startActivity(new Intent(mContext, ApplyInvoiceActivity.class));
                break;
            case R.id.tvEvaluate:
                orderComment();
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_right://客服电话
                AppContext.getInstance().callUser(mContext, "4000000000");
                break;
            case R.id.ivCallT://呼叫司机
                AppContext.getInstance().callUser(mContext, driverInfo.getUserPhone());
                break;
            default:
                break;
        }
    }

    /**
     * 订单评论
     */
    private void orderComment() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        // getRating returns a float and the cast truncates it, so 4.5 stars is sent as 4.
        map.put("grade", (int) ratingBar.getRating());
        // The text is sent as it stands, so an empty comment is submitted too.
        map.put("evaluate", edEvaluateE.getText().toString());

        ApiClient.requestNetHandle(mContext, AppConfig.request_orderComment, "订单评论...", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                // The reply body is only logged; the success UI below runs even when the body is
                // empty.
                if (json != null && !StringUtils.isEmpty(json)) {
                    L.d("TAG", "订单评论:" + json);
                }

                ToastUtils.showTextToast(mContext, "评论成功!");
                findViewById(R.id.tvEvaluate).setVisibility(View.GONE);
                edEvaluateE.setVisibility(View.GONE);
                // The field is read when the reply arrives, not when the map was built, so edits
                // made while the request was pending appear here.
                tvEvaE.setText("您的评价:"+edEvaluateE.getText().toString());
                // Locking the stars keeps the shown rating equal to the submitted one.
                ratingBar.setIsIndicator(true);
                llComSuccess.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }

    /**
     * 获取订单详情
     */
    private void requestOrderInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("orderId", orderId);
        ApiClient.requestNetHandle(mContext, AppConfig.request_findOrder, "", map, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                // With an empty body, orderInfo stays null and initUI never runs, so the views
                // keep their layout defaults.
                if (json != null && !StringUtils.isEmpty(json)) {
                    L.d("TAG", "订单详情：" + json);
                    orderInfo = JSON.parseObject(json, OrderInfo.class);
                    initUI();
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtils.showTextToast(mContext, msg);
            }
        });
    }

    private void initUI() {
        // An empty or null name falls back to the driver's phone number.
        if (driverInfo.getUserName() != null && !StringUtils.isEmpty(driverInfo.getUserName())) {
            tvName.setText(driverInfo.getUserName());
        } else {
            tvName.setText(driverInfo.getUserPhone());
        }

        // The grade arrives as text and is parsed, so "4.5" gives 4.5 stars; a non-numeric grade
        // throws NumberFormatException.
        ratingBarT.setRating((float) Double.parseDouble(driverInfo.getGrade()));

        // Concatenating with an empty string turns each value into text for setText.
        tvScore.setText("" + driverInfo.getGrade());
        tvPrice.setText("" + orderInfo.getDriveTotalMoney());
        tvDrivingT.setText("驾龄" + driverInfo.getDrivering() + "年");
        tvDriverNumT.setText("司机编号:" + driverInfo.getUserId());
        // With tag 2 the page only displays. A recorded comment shows its grade and text;
        // otherwise five stars are preset. In both cases submit and input are hidden and the stars
        // are locked.
        if(tag==2){
            // A comment state of "1" means a comment exists; any other value takes the five-star
            // branch.
            if (orderInfo.getCommentState().equals("1")){//已评论
                ratingBar.setRating(orderInfo.getGrade());
                if(orderInfo.getEvaluate()!=null && !StringUtils.isEmpty(orderInfo.getEvaluate())){
                 tvEvaE.setText("您的评价:"+orderInfo.getEvaluate());
                }
            }else{
                ratingBar.setRating(5);
            }
            findViewById(R.id.tvEvaluate).setVisibility(View.GONE);
            edEvaluateE.setVisibility(View.GONE);
            ratingBar.setIsIndicator(true);
            llComSuccess.setVisibility(View.VISIBLE);
        }
    }
}
