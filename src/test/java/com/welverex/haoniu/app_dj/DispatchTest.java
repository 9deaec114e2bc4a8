/*
 * Drives DistributeActivity, the screen that follows an order from search to driver to payment,
 * through the push broadcasts the app receives. Each order is created at the test server with the
 * request MainActivity sends, and the screen is opened with its id. A test then changes the
 * order's state at the server before sending the matching push, so the screen sees the push and
 * the server's data agree. One test checks only that a push reaches EventBus with its type and the
 * single value of its extra JSON. After each test the screens are destroyed so they stop receiving
 * events.
 */
package com.welverex.haoniu.app_dj;

import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;
import dialog.PromptDialog;
import entity.DriverInfo;
import http.ApiClient;
import http.AppConfig;
import http.CommonEventBusEnity;
import http.ResultListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push reaches EventBus; dispatch and tracking on DistributeActivity.
 */
public class DispatchTest extends BackendTest {

    /**
     * Every screen opened in a test. The list is cleared after teardown because
     * eventsThatCloseTheScreen also calls closeScreens between its cases, and each controller
     * should be handled only once.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Unregisters the screens from the process-wide EventBus. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Collects the events posted on EventBus. */
    public static class Events {
        /**
         * Events are kept in posting order; EventBus finds onEvent by its name.
         */
        final List<CommonEventBusEnity> got = new ArrayList<>();

        public void onEvent(CommonEventBusEnity event) {
            got.add(event);
        }
    }

    /** The push as JPush delivers it: the broadcast the app's receiver listens for. */
    private void push(String type, String key, String value) {
        // The extra is a one-key JSON object such as {"orderId":"1001"}. The value is inserted
        // without escaping, so it must not contain quotes.
        Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, type)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"" + key + "\":\"" + value + "\"}");
        app.sendBroadcast(intent);
        // The broadcast, and anything it posts, runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The seed user 10001 orders 天安门 -> 北京西站 with the parameters MainActivity sends. */
    private String placeOrder() {
        logIn("10001", "13800000001");
        Map<String, Object> p = new HashMap<>();
        p.put("userId", "10001");
        p.put("startPlaceLon", "116.3975");
        p.put("startPlaceLat", "39.9087");
        p.put("startPlaceName", "天安门");
        p.put("startPlaceAddress", "天安门");
        p.put("driveEndLon", "116.3220");
        p.put("driveEndlat", "39.8946");
        p.put("driveEndName", "北京西站");
        p.put("driveEndAddress", "北京西站");
        p.put("orderDistance", "6.6");
        p.put("driveMoney", "39.0");
        // The body of a success answer is used as it stands as the new order id.
        final String[] id = new String[1];
        ApiClient.requestNetHandle(app, AppConfig.request_addOrder, "", p, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                id[0] = json;
            }

            @Override
            public void onFailure(String msg) {
                throw new AssertionError(msg);
            }
        });
        // Blocks until the answer arrives; a failure throws instead of setting the id.
        waitFor(() -> id[0] != null);
        return id[0];
    }

    /** DistributeActivity with the intent MainActivity builds for a new order. */
    private DistributeActivity open(Intent intent) {
        ActivityController<DistributeActivity> c = Robolectric.buildActivity(DistributeActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    private DistributeActivity open(String orderId, boolean forMyself) {
        // tag 1 is what OrderingTest sees MainActivity pass for a newly placed order; a resumed
        // order gets 2.
        return open(new Intent(app, DistributeActivity.class).putExtra("orderId", orderId)
                .putExtra("forMyself", forMyself).putExtra("tag", 1));
    }

    private static AMap map(DistributeActivity a) {
        return ((MapView) a.findViewById(R.id.mapDis)).getMap();
    }

    private static String text(DistributeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The order taken by driver 20001 (张师傅, 13900000001, grade 4.8) and its push. */
    private void driverTakes(String orderId, DistributeActivity a) {
        // Status 1 with driver 20001 is set at the server before the push, so the order the screen
        // reloads already has the driver. The wait ends once the driver line shows that id.
        server.setOrderStatus(orderId, 1, "20001");
        push("driverOrdered", "orderId", orderId);
        waitFor(() -> text(a, R.id.tvDriverName).equals("司机编号:20001"));
    }

    @Test
    public void pushReachesEventBus() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            push("driverArrived", "orderId", "1001");
            push("userDeviceId", "deviceId", "imei-2");
        } finally {
            EventBus.getDefault().unregister(events);
        }
        // The events arrive in the order they were sent. Each event's message is the value of the
        // single extra key, whatever that key is named.
        assertEquals(2, events.got.size());
        assertEquals("driverArrived", events.got.get(0).getType());
        assertEquals("1001", events.got.get(0).getMessage());
        assertEquals("userDeviceId", events.got.get(1).getType());
        assertEquals("imei-2", events.got.get(1).getMessage());
    }

    @Test
    public void searchingShowsNearbyDriversAsMarkers() {
        locateAtTiananmen();
        DistributeActivity a = open(placeOrder(), true);
        assertEquals("正在派单", text(a, R.id.tv_title));
        // 20001..20007 lie within 5 km of 天安门, plus the label at the user's position.
        waitFor(() -> map(a).getMarkers().size() == 8);
    }

    @Test
    public void trackingTheDriverForMyself() {
        locateAtTiananmen();
        String orderId = placeOrder();
        DistributeActivity a = open(orderId, true);
        driverTakes(orderId, a);
        assertEquals("等待司机", text(a, R.id.tv_title));
        assertEquals("4.8", text(a, R.id.tvScore));
        // The bar shows half stars (stepSize 0.5).
        assertEquals(4.8f, ((RatingBar) a.findViewById(R.id.ratingBarD)).getRating(), 0.25f);

        // Events for another order change nothing.
        push("driverCancleOrder", "orderId", "1001");
        // Two pushes name order 1001, not this one. A cancel for this order would finish the
        // screen, which the isFinishing check below would catch.
        push("driverArrived", "orderId", "1001");
        assertFalse(a.isFinishing());
        assertEquals("等待司机", text(a, R.id.tv_title));

        push("driverArrived", "orderId", orderId);
        assertEquals("司机已到达", text(a, R.id.tv_title));
        push("startOrder", "orderId", orderId);
        assertEquals("开始服务", text(a, R.id.tv_title));
        // The route line is not drawn right after the start. Six seconds of main-looper time let a
        // delayed draw run, after which exactly one polyline exists.
        assertTrue(map(a).getPolylines().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, map(a).getPolylines().size());
        List<LatLng> line = map(a).getPolylines().get(0).getPoints();
        // Its second point is the order's destination, 39.8946 and 116.3220, as sent in
        // placeOrder.
        assertEquals(39.8946, line.get(1).latitude, 1e-6);
        assertEquals(116.3220, line.get(1).longitude, 1e-6);

        a.findViewById(R.id.ivCall).performClick();
        // The call button starts the dialer, not a call, with the driver's phone taken from the
        // order data.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());

        // Once started, Back refuses to cancel.
        a.onBackPressed();
        assertEquals("订单已开始，无法取消!", ShadowToast.getTextOfLatestToast());
        // Once the order has started, Back shows no cancel dialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());

        // Online payment moves on to PayActivity with the order id and the loaded driver, and this
        // screen finishes.
        push("onLinePay", "orderId", orderId);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(orderId, pay.getStringExtra("orderId"));
        assertEquals("20001", ((DriverInfo) pay.getSerializableExtra("driverInfo")).getUserId());
        assertTrue(a.isFinishing());
    }

    @Test
    public void startBeforeTheOrderIsLoadedIsKept() {
        String orderId = placeOrder();
        DistributeActivity a = open(orderId, true);
        // The server jumps straight from driver assigned to status 4, and startOrder is the only
        // push the screen gets.
        server.setOrderStatus(orderId, 1, "20001");
        server.setOrderStatus(orderId, 4, null);
        push("startOrder", "orderId", orderId); // the driverOrdered push was missed
        // The screen still loads the driver from the server, and the started state set by the push
        // survives that load: the title shows the started text and Back refuses to cancel.
        waitFor(() -> text(a, R.id.tvDriverName).equals("司机编号:20001"));
        assertEquals("开始服务", text(a, R.id.tv_title));
        a.onBackPressed();
        assertEquals("订单已开始，无法取消!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventsThatCloseTheScreen() {
        String orderId = placeOrder();
        DistributeActivity a = open(orderId, true);
        driverTakes(orderId, a);
        // Offline payment goes to PaySuccessActivity instead of PayActivity, with the same extras.
        push("offLinePay", "orderId", orderId);
        Intent paid = shadowOf(a).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), paid.getComponent().getClassName());
        assertEquals(orderId, paid.getStringExtra("orderId"));
        assertEquals("20001", ((DriverInfo) paid.getSerializableExtra("driverInfo")).getUserId());
        assertTrue(a.isFinishing());

        // Each pair is a push type and the toast expected when that push closes the screen.
        String[][] cases = {{"driverCancleOrder", "司机已取消订单!"}, {"orderTimeOut", "您的订单已超时!"},
                {"driverOrdered", "司机已接单!"}};
        for (String[] c : cases) {
            // The last one is an order placed for another person (forMyself false).
            DistributeActivity b = open(orderId, !c[0].equals("driverOrdered"));
            // driverOrdered closes only a screen opened for another person. With forMyself true
            // the screen shows the driver instead, which driverTakes relies on.
            push(c[0], "orderId", orderId);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(b.isFinishing());
            // Destroys this case's screen before the next one opens, so only one screen reacts to
            // the next push; opened is also cleared.
            closeScreens();
        }
    }

    @Test
    public void cancellingThroughTheDialog() {
        String orderId = placeOrder();
        DistributeActivity a = open(orderId, true);
        // The top-right button asks before cancelling; tvRight dismisses the dialog and keeps the
        // order.
        a.findViewById(R.id.ll_right).performClick();
        PromptDialog dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.tvRight.performClick();
        assertFalse(dialog.isShowing());

        // Before the order starts Back offers the same dialog.
        a.onBackPressed();
        dialog = (PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // tvLeft confirms the cancel: the request runs, the screen finishes, and the server
        // records status 2 for the order.
        dialog.tvLeft.performClick();
        waitFor(a::isFinishing);
        assertEquals(2, server.order(orderId).getIntValue("orderStatus"));
    }

    @Test
    public void anIntentWithoutAnOrderIdCloses() {
        // Without an order id the screen toasts and finishes at once. Without forMyself as well,
        // it still finishes.
        DistributeActivity a = open(new Intent(app, DistributeActivity.class).putExtra("forMyself", true));
        assertEquals("数据接收有误!", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        DistributeActivity b = open(new Intent(app, DistributeActivity.class));
        assertTrue(b.isFinishing());
    }
}
