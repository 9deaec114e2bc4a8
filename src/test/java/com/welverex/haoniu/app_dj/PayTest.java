/*
 * Drives the pay, pay-success, evaluate and fee-detail screens against the back-end replacement,
 * logged in as the seed owner of order "1001" or "1002". payIntent builds the extras each screen
 * reads; a test opens the screen with Robolectric, waits until the request has filled tvPrice,
 * then clicks and checks toasts, started intents and the stored order. Alipay's answer to the next
 * pay click is set beforehand with PayTask.setNextResultStatus. A push is sent as the JPush
 * broadcast that PushReceiver turns into an EventBus event.
 */
package com.welverex.haoniu.app_dj;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import entity.DriverInfo;
import http.AppConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pay, paid -> evaluate, fee details.
 */
public class PayTest extends BackendTest {

    /**
     * Toast text the screens show when they close because their extras are missing; checked for
     * the pay and detail screens.
     */
    private static final String BAD_EXTRAS = "数据接收有误,请重新进入";

    /** The extras MainActivity and DistributeActivity hand on: orderId and the driver's detail, if any. */
    private Intent payIntent(Class<? extends Activity> screen, String orderId, boolean withDriver) {
        // orderId is always put; driverInfo only when withDriver, so missingExtrasCloseTheScreens
        // can leave it out.
        Intent intent = new Intent(app, screen).putExtra("orderId", orderId);
        if (withDriver) {
            boolean o1002 = orderId.equals("1002"); // its driver given without a name, to show the phone
            // Any order id but "1002" gets driver 20003, 王师傅; the tests use that for order 1001.
            intent.putExtra("driverInfo", JSON.parseObject(o1002
                    ? "{userId:'20001',userName:'',userPhone:'13900000001',drivering:'8',grade:'4.8'}"
                    : "{userId:'20003',userName:'王师傅',userPhone:'13900000003',drivering:'12',grade:'5.0'}", DriverInfo.class));
        }
        return intent;
    }

    /**
     * Reads a TextView's text by id; the cast fails if the id is not a TextView.
     */
    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private PayActivity openPay() {
        logIn("10002", "13800000002");
        // Logs in as 10002 first, so the screen's request is made for the owner of order 1002.
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent(PayActivity.class, "1002", true)).setup().get();
        // The price arrives from another thread; until tvPrice reads "58.0" (48.0 driver fee + 0
        // wait fee + 10.0 extra, as the next test checks) the other views may still be empty.
        waitFor(() -> text(pay, R.id.tvPrice).equals("58.0"));
        return pay;
    }

    private void assertOpensPaySuccess(PayActivity pay) {
        // Success is handled asynchronously, so the test waits for the screen to finish before
        // reading the intent it started.
        waitFor(pay::isFinishing);
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("orderId"));
        // The driver handed on is the same one payIntent gave order 1002.
        assertEquals("20001", ((DriverInfo) next.getSerializableExtra("driverInfo")).getUserId());
    }

    @Test
    public void payScreenShowsTheOrderAndAlipayAnswersUnpaid() {
        PayActivity pay = openPay();
        assertEquals("13900000001", text(pay, R.id.tvDriverNameT)); // no name: the phone
        assertEquals("4.8", text(pay, R.id.tvScoreT));
        // Compared with a 0.3 margin rather than exactly.
        assertEquals(4.8f, ((RatingBar) pay.findViewById(R.id.ratingBarT)).getRating(), 0.3f);
        assertEquals("48.0元", text(pay, R.id.tvDriverFeeP));
        assertEquals("0元", text(pay, R.id.tvWaitFeeP));
        assertEquals("10.0元", text(pay, R.id.tvExtraP));

        pay.findViewById(R.id.ivCallT).performClick();
        // The call icon opens the dialer with the driver's phone, as AppContext.callUser builds a
        // tel: URI.
        assertEquals("tel:13900000001", shadowOf(pay).getNextStartedActivity().getDataString());

        ((RadioButton) pay.findViewById(R.id.rb_01T)).setChecked(true);
        // With Alipay chosen and no status set, Alipay answers unpaid: the failure toast, an order
        // string carrying the full 58.0, and the screen stays open.
        pay.findViewById(R.id.tvPay).performClick();
        waitForToast("支付失败!");
        assertTrue(PayTask.getLastOrderInfo().contains("total_amount=\"58.0\""));
        assertFalse(pay.isFinishing());

        // Back is refused while the order is unpaid.
        pay.onBackPressed();
        assertEquals("请您支付订单!", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void payChoicesAndAlipayAnswers() {
        PayActivity pay = openPay();
        pay.findViewById(R.id.tvPay).performClick();
        // Without a chosen method the click only shows a tip, read through latestTip.
        assertEquals("请选择支付方式!", latestTip());
        ((RadioButton) pay.findViewById(R.id.rb_02T)).setChecked(true);
        pay.findViewById(R.id.tvPay).performClick();
        // WeChat is refused with a plain toast.
        assertEquals("暂未开通微信支付!", ShadowToast.getTextOfLatestToast());

        ((RadioButton) pay.findViewById(R.id.rb_01T)).setChecked(true);
        // Alipay's 8000 ("being confirmed") keeps the screen open with its own toast.
        PayTask.setNextResultStatus("8000");
        pay.findViewById(R.id.tvPay).performClick();
        waitForToast("支付结果确认中!");
        assertFalse(pay.isFinishing());

        // Alipay's 9000 is success and moves on to PaySuccessActivity.
        PayTask.setNextResultStatus("9000");
        pay.findViewById(R.id.tvPay).performClick();
        assertOpensPaySuccess(pay);
    }

    @Test
    public void orderPaySuccessPushOpensPaySuccess() {
        PayActivity pay = openPay();
        // PushReceiver takes the message text as the event type and orderId from the extras,
        // posting ("orderPaySuccess", "1002"); the pay screen reacts as to a successful payment.
        Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "orderPaySuccess")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"orderId\":\"1002\"}");
        app.sendBroadcast(push);
        assertOpensPaySuccess(pay);
    }

    @Test
    public void paidOrderIsEvaluatedThenShownReadOnly() {
        logIn("10001", "13800000001");
        // Tag 2 opens the evaluation for display only, so its submit button is hidden.
        final EvaluateActivity unrated = Robolectric.buildActivity(EvaluateActivity.class,
                payIntent(EvaluateActivity.class, "1001", true).putExtra("tag", 2)).setup().get();
        waitFor(() -> text(unrated, R.id.tvPrice).equals("44.0"));
        assertEquals(View.GONE, unrated.findViewById(R.id.tvEvaluate).getVisibility()); // display only
        PaySuccessActivity paid = Robolectric.buildActivity(PaySuccessActivity.class,
                payIntent(PaySuccessActivity.class, "1001", true)).setup().get();
        paid.findViewById(R.id.tvPaySuccess).performClick();
        Intent next = shadowOf(paid).getNextStartedActivity();
        assertEquals(EvaluateActivity.class.getName(), next.getComponent().getClassName());
        // From the pay-success screen, tag 1 opens the evaluation for writing.
        assertEquals(1, next.getIntExtra("tag", 0));

        final EvaluateActivity eva = Robolectric.buildActivity(EvaluateActivity.class, next).setup().get();
        waitFor(() -> text(eva, R.id.tvPrice).equals("44.0"));
        assertEquals("王师傅", text(eva, R.id.tvDriverNameT));
        // The driver number is the driver's userId with its label.
        assertEquals("司机编号:20003", text(eva, R.id.tvDriverNumT));
        ((RatingBar) eva.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) eva.findViewById(R.id.edEvaluateE)).setText("开得很稳");
        eva.findViewById(R.id.tvEvaluate).performClick();
        waitForToast("评论成功!");
        // After a successful submit the comment is shown, the input and button are hidden and the
        // bar stops taking touches.
        assertEquals("您的评价:开得很稳", text(eva, R.id.tvEvaE));
        assertEquals(View.GONE, eva.findViewById(R.id.edEvaluateE).getVisibility());
        assertEquals(View.GONE, eva.findViewById(R.id.tvEvaluate).getVisibility());
        assertTrue(((RatingBar) eva.findViewById(R.id.ratingBar)).isIndicator());
        // The back end stored both the rating and the comment for order 1001.
        assertEquals(4, server.order("1001").getIntValue("grade"));
        assertEquals("开得很稳", server.order("1001").getString("evaluate"));

        eva.findViewById(R.id.tvMingXi).performClick();
        Intent details = shadowOf(eva).getNextStartedActivity();
        assertEquals(DetailedInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1001", details.getStringExtra("orderId"));
        assertEquals("20003", ((DriverInfo) details.getSerializableExtra("driverInfo")).getUserId());
        shadowOf(eva.getMainLooper()).idle(); // the debounced taps take one each frame
        eva.findViewById(R.id.tvFaPiao).performClick();
        assertEquals(ApplyInvoiceActivity.class.getName(),
                shadowOf(eva).getNextStartedActivity().getComponent().getClassName());

        // A new display-only screen loads the saved evaluation from the back end, not from the
        // previous screen.
        final EvaluateActivity again = Robolectric.buildActivity(EvaluateActivity.class,
                payIntent(EvaluateActivity.class, "1001", true).putExtra("tag", 2)).setup().get();
        waitFor(() -> text(again, R.id.tvEvaE).equals("您的评价:开得很稳"));
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        assertEquals(View.GONE, again.findViewById(R.id.tvEvaluate).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.edEvaluateE).getVisibility());
    }

    @Test
    public void detailsShowTheBreakdownAndTheChargeRules() {
        logIn("10002", "13800000002");
        server.finishOrder("1002", "0.1", "10.2"); // 48.0 + 10.2 + 0.1 is inexact in binary
        final DetailedInfoActivity details = Robolectric.buildActivity(DetailedInfoActivity.class,
                payIntent(DetailedInfoActivity.class, "1002", true)).setup().get();
        waitFor(() -> !text(details, R.id.tvPriceDI).equals(""));
        // The total is shown with two decimals, so the binary sum of 48.0, 10.2 and 0.1 reads
        // 58.30.
        assertEquals("58.30", text(details, R.id.tvPriceDI));
        assertEquals("-58.30元", text(details, R.id.tvPayPriceDI));
        assertEquals("48.0元", text(details, R.id.tvDriverFeeDI));
        assertEquals("0.1元", text(details, R.id.tvWaitFeeDI));
        assertEquals("10.2元", text(details, R.id.tvExtraDI));
        assertEquals("12.300公里", text(details, R.id.tvDriverDesDI));

        // The charge-rules link opens the web screen with its title and AppConfig's rule URL.
        details.findViewById(R.id.tvPayServiceDI).performClick();
        Intent rules = shadowOf(details).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("计费规则", rules.getStringExtra("title"));
        assertEquals(AppConfig.request_chargRule, rules.getStringExtra("url"));
        shadowOf(details.getMainLooper()).idle(); // lets ButterKnife's debounce take taps again
    }

    @Test
    public void missingExtrasCloseTheScreens() {
        logIn("10002", "13800000002");
        // No driverInfo: the pay screen closes at once with BAD_EXTRAS.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent(PayActivity.class, "1002", false)).setup().get();
        assertTrue(pay.isFinishing());
        assertEquals(BAD_EXTRAS, ShadowToast.getTextOfLatestToast());

        EvaluateActivity eva = Robolectric.buildActivity(EvaluateActivity.class,
                payIntent(EvaluateActivity.class, "1002", false).putExtra("tag", 1)).setup().get();
        assertTrue(eva.isFinishing());
        // The evaluate screen also closes, adding exactly one toast.
        assertEquals(2, ShadowToast.shownToastCount());

        DetailedInfoActivity details = Robolectric.buildActivity(DetailedInfoActivity.class,
                new Intent(app, DetailedInfoActivity.class).putExtra("tag", 1)).setup().get();
        assertTrue(details.isFinishing());
        assertEquals(BAD_EXTRAS, ShadowToast.getTextOfLatestToast());
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
