/*
 * Checks MainActivity, the home map screen, from location fix to placed order. Each test may place
 * the device at 天安门 and log a seed user in, then builds the screen through home, which also runs
 * queued main-looper work. Destinations and contacts come back through receiveResult with the
 * request codes the screen uses: 12 for a place and 11 for a contact. The tests read the map's
 * markers, the price text and the started intents, and look up placed orders at the test server.
 */
package com.welverex.haoniu.app_dj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import entity.DriverInfo;
import iosdialog.dialog.widget.NormalDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nearby drivers and version, route and fee, order for another, placing an order, resuming one.
 */
public class OrderingTest extends BackendTest {

    /**
     * Set by home, so that resumeOpensPaymentForAFinishedOrderAndDispatchForARunningOne can pause
     * and resume the same screen.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity home() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work that setup posted to the main thread before the test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private int markers(MainActivity a) {
        return ((MapView) a.findViewById(R.id.map)).getMap().getMarkers().size();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void waitForText(final Activity a, final int id, final String expected) {
        waitFor(() -> expected.equals(text(a, id)));
    }

    private Intent waitForStart(final Activity a) {
        final Intent[] started = new Intent[1];
        // Polls the queue and takes the intent off it when one appears; the array carries it out
        // of the lambda.
        waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
        return started[0];
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Picks a place of places.txt as the destination through InputSearchActivity. */
    private Intent pick(MainActivity a, String lat, String lng, String name, String place) {
        click(a, R.id.llDestination);
        Intent search = shadowOf(a).getNextStartedActivity();
        // Request code 12 hands the place back as if it had been chosen on the search screen, so
        // no search UI runs.
        shadowOf(a).receiveResult(search, 12, new Intent().putExtra("searchLat", lat)
                .putExtra("searchLng", lng).putExtra("searchName", name).putExtra("searchPlace", place));
        return search;
    }

    private Intent pickAirport(MainActivity a) {
        return pick(a, "40.0799", "116.6031", "首都国际机场", "首都机场路1号");
    }

    @Test
    public void eachFixShowsTheNearbyDriversAndTheSameVersionShowsNothing() {
        locateAtTiananmen();
        MainActivity a = home();
        // Seven nearby drivers give seven markers; unlike DistributeActivity, there is no extra
        // marker for the user's position.
        waitFor(() -> markers(a) == 7);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AMap map = ((MapView) a.findViewById(R.id.map)).getMap();
        map.moveCamera(CameraUpdateFactory.zoomTo(18)); // the user zooms in

        server.setOrderStatus("1001", 1, "20001"); // one driver is busy now
        // Fifteen seconds of main-looper time allow a later fix, whose nearby query leaves out the
        // busy driver, so 7 markers become 6.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
        waitFor(() -> markers(a) == 6);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(18f, map.getCameraZoom(), 0.01f); // the next fix keeps the user's zoom
    }

    @Test
    public void destinationGivesTheDistanceAndTheFeeForMeOrForAnother() {
        locateAtTiananmen();
        MainActivity a = home();
        Intent search = pickAirport(a);
        assertEquals(InputSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search screen gets tag 2 and the current city.
        assertEquals(2, search.getIntExtra("tag", 0));
        assertEquals("北京市", search.getStringExtra("city"));
        assertEquals("首都国际机场", text(a, R.id.tvDestination));
        // 天安门 to the airport is priced 87.0 for the user; choosing for another raises it to 113.0.
        waitForText(a, R.id.tvPrice, "87.0");
        assertEquals(View.VISIBLE, a.findViewById(R.id.llPrice).getVisibility());

        click(a, R.id.llForOther);
        waitForText(a, R.id.tvPrice, "113.0");
    }

    @Test
    public void orderForAnotherWithATypedNumberAndPayForThem() {
        logIn("10001", "13800000001");
        locateAtTiananmen();
        MainActivity a = home();
        waitFor(() -> markers(a) == 7);
        click(a, R.id.llForOther);
        click(a, R.id.llContacts);
        ((EditText) a.findViewById(R.id.edPhoneM)).setText("13912345678");
        // Confirm takes the typed number as the contact. The checkbox ticked next ends up as
        // whoPay 1 at the server.
        click(a, R.id.tvComfirmM);
        assertEquals("13912345678", text(a, R.id.tvContact));
        ((CheckBox) a.findViewById(R.id.checkBox)).setChecked(true);
        pickAirport(a);
        waitForText(a, R.id.tvPrice, "113.0");

        click(a, R.id.tvSubmit);
        Intent next = waitForStart(a);
        assertEquals(DistributeActivity.class.getName(), next.getComponent().getClassName());
        // forMyself false tells DistributeActivity that the order is for another person.
        assertFalse(next.getBooleanExtra("forMyself", true));
        JSONObject order = server.order(next.getStringExtra("orderId"));
        assertEquals("13912345678", order.getString("helpPersonPhone"));
        assertEquals(1, order.getIntValue("whoPay"));
        assertEquals("113.0", order.getString("driveMoney"));
    }

    @Test
    public void withMoreThanFiveDriversTheOrderIsPlacedAtOnce() {
        logIn("10001", "13800000001");
        locateAtTiananmen();
        MainActivity a = home();
        waitFor(() -> markers(a) == 7);
        pickAirport(a);
        waitForText(a, R.id.tvPrice, "87.0");

        click(a, R.id.tvSubmit);
        assertFalse(a.findViewById(R.id.tvSubmit).isClickable()); // no second order while this one is sent
        Intent next = waitForStart(a);
        assertEquals(DistributeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("tag", 0));
        // The toast and the start of DistributeActivity follow the server's answer.
        assertTrue(ShadowToast.showedToast("下单成功"));
        JSONObject order = server.order(next.getStringExtra("orderId"));
        assertEquals("10001", order.getString("userId"));
        assertEquals("首都国际机场", order.getString("driveEndName"));
        assertEquals("天安门", order.getString("startPlaceName"));
        assertEquals("87.0", order.getString("driveMoney"));
    }

    @Test
    public void withoutKnownDriversTheFeeDialogAsksFirst() {
        logIn("10001", "13800000001");
        locateAtTiananmen();
        Location airport = new Location(LocationManager.GPS_PROVIDER); // no driver within 5 km
        airport.setLatitude(40.0799);
        airport.setLongitude(116.6031);
        // The last known GPS fix is set to the airport, and the order below is placed with the
        // airport as its start.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, airport);
        MainActivity a = home();
        // Here the destination is 天安门, the reverse of the other tests' route, and the fee is the
        // same 87.0.
        pick(a, "39.9087", "116.3975", "天安门", "东长安街1号");
        waitForText(a, R.id.tvPrice, "87.0");
        assertEquals(0, markers(a));

        // With no markers, submit first asks in a NormalDialog. The left button dismisses it and
        // places nothing; the right button places the order.
        click(a, R.id.tvSubmit);
        NormalDialog dialog = (NormalDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.tv_btn_left.performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        click(a, R.id.tvSubmit);
        dialog.tv_btn_right.performClick();
        Intent next = waitForStart(a);
        assertEquals(DistributeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("首都国际机场", server.order(next.getStringExtra("orderId")).getString("startPlaceName"));
    }

    @Test
    public void resumeOpensPaymentForAFinishedOrderAndDispatchForARunningOne() {
        logIn("10002", "13800000002");
        // On resume the screen looks up the user's open order. Order 1002, in its finished state,
        // opens PayActivity with its driver.
        MainActivity a = home();
        Intent pay = waitForStart(a);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("1002", pay.getStringExtra("orderId"));
        assertEquals("张师傅", ((DriverInfo) pay.getSerializableExtra("driverInfo")).getUserName());

        // Status 4 makes the same order a running one, and the next resume opens
        // DistributeActivity with tag 2 instead.
        server.setOrderStatus("1002", 4, null);
        controller.pause().resume();
        Intent dispatch = waitForStart(a);
        assertEquals(DistributeActivity.class.getName(), dispatch.getComponent().getClassName());
        assertEquals("1002", dispatch.getStringExtra("orderId"));
        assertEquals(2, dispatch.getIntExtra("tag", 0));
    }

    @Test
    public void withoutACityNothingOpensAndWithoutAStartNothingIsOrdered() {
        MainActivity a = home();
        // Without a fix no city is known, so the destination and location buttons both show the
        // custom tip and start nothing.
        click(a, R.id.llDestination);
        click(a, R.id.llLoc);
        assertTrue(ShadowToast.showedCustomToast("未定位到您所在的城市,请您开启定位权限!", R.id.tvTips));
        assertNull(shadowOf(a).getNextStartedActivity());

        logIn("10001", "13800000001");
        // Logged in but still without a fix, submit stops at the missing start.
        click(a, R.id.tvSubmit);
        assertEquals("起点位置为空,请选择起点!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitChecksLoginThenContactThenDestination() {
        locateAtTiananmen();
        MainActivity a = home();
        // Submit checks these in order: login, then the contact number when ordering for another,
        // then the destination.
        click(a, R.id.tvSubmit);
        assertEquals("请您先登录!", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        logIn("10001", "13800000001");
        click(a, R.id.llForOther);
        click(a, R.id.tvSubmit);
        assertEquals("联系人号码为空,请填写联系人号码!", ShadowToast.getTextOfLatestToast());

        click(a, R.id.llForMe);
        click(a, R.id.tvSubmit);
        assertEquals("终点位置为空,请选择终点!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void contactNumbersAreChecked() {
        MainActivity a = home();
        click(a, R.id.llForOther);
        click(a, R.id.llContacts);
        click(a, R.id.tvComfirmM);
        assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());

        click(a, R.id.ivPhoneList);
        Intent contacts = shadowOf(a).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), contacts.getComponent().getClassName());
        // Request code 11 returns a contact. A five-digit number is rejected and the contact stays
        // empty. A valid number shows as the number, two spaces and the name, and the typed-number
        // entry is hidden.
        shadowOf(a).receiveResult(contacts, 11, new Intent().putExtra("contactNum", "12345")
                .putExtra("contactName", "老王"));
        assertEquals("手机号码格式不正确!", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.tvContact));

        click(a, R.id.ivPhoneList);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 11,
                new Intent().putExtra("contactNum", "13987654321").putExtra("contactName", "老王"));
        assertEquals("13987654321  老王", text(a, R.id.tvContact));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.llPhoneNum).getVisibility());
    }
}
