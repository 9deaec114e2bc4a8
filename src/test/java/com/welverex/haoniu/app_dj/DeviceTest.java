/*
 * Checks that logging in on a second device ends the session here, both when MainActivity resumes
 * and when a userDeviceId push arrives. Each test first logs the seed user in at the server with a
 * chosen device id, using the two requests the login screen sends. It then marks the user logged
 * in locally, so the id the server stores and the id this device reports can differ. Before every
 * test the local id is set to imei-1, and every screen opened is recorded so it can be torn down
 * afterwards.
 */
package com.welverex.haoniu.app_dj;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import app.AppContext;
import cn.jpush.android.api.JPushInterface;
import http.ApiClient;
import http.AppConfig;
import http.ResultListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * One device per account, checked on MainActivity resume and by the userDeviceId push.
 */
public class DeviceTest extends BackendTest {

    private static final String PHONE = "13800000001";
    /**
     * Controllers of every screen opened through open; closeScreens destroys them after each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void thisDevice() {
        locateAtTiananmen();
        // This is the id this device reports, so logging in from imei-2 makes the server's record
        // differ from it.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-1");
    }

    /** Unregisters the screens from the process-wide EventBus. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private <T extends android.app.Activity> T open(Class<T> type) {
        // setup runs the lifecycle up to a resumed, visible screen, so MainActivity's resume-time
        // check starts here.
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        opened.add(c);
        return c.get();
    }

    /** Logs the seed user in at the server from the device deviceId, as LoginActivity does. */
    private void logInFrom(String deviceId) {
        Map<String, Object> p = new HashMap<>();
        p.put("phone", PHONE);
        p.put("codeType", "0");
        p.put("userRole", "1");
        // A code has to be requested first; the server's last code for this phone with code type 0
        // is then sent back with the login.
        call(AppConfig.request_logCode, p);
        p.clear();
        p.put("userPhone", PHONE);
        p.put("code", server.lastCode(PHONE, 0));
        p.put("userRole", "1");
        // This is the id the server stores for the account, and the app later compares it with its
        // own.
        p.put("deviceId", deviceId);
        call(AppConfig.request_login, p);
        // Besides the local login, the push alias is set so that assertLoggedOut can see it
        // emptied.
        logIn("10001", PHONE);
        JPushInterface.setAlias(app, "10001", null);
    }

    private void call(String url, Map<String, Object> params) {
        // A one-element array lets the anonymous listener set a flag that the lambda below reads.
        // A failure answer throws instead of setting it.
        final boolean[] done = new boolean[1];
        ApiClient.requestNetHandle(app, url, "", params, new ResultListener() {
            @Override
            public void onSuccess(String json) {
                done[0] = true;
            }

            @Override
            public void onFailure(String msg) {
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> done[0]);
    }

    /** Waits until every request sent has been answered on the main thread. */
    private void settle() throws Exception {
        // Reads ApiClient's private static pool by reflection, which throws if the field is
        // renamed or is not a ThreadPoolExecutor. The wait ends only when every submitted task has
        // completed and the main looper is idle, for example 3 tasks submitted, 3 completed and
        // nothing queued.
        Field field = ApiClient.class.getDeclaredField("EXECUTOR");
        field.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) field.get(null);
        waitFor(() -> requests.getCompletedTaskCount() == requests.getTaskCount()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    private void push(String deviceId) {
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "userDeviceId")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"deviceId\":\"" + deviceId + "\"}"));
        // Delivers the broadcast, and whatever the receiver posts to the main thread, before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertLoggedOut() {
        assertFalse(AppContext.getInstance().checkUser());
        assertEquals("", JPushInterface.getAlias(app));
        // An alert must have been shown here; getLatestAlertDialog returns null otherwise.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("下线通知", shadowOf(notice).getTitle().toString());
    }

    @Test
    public void anotherDeviceOnResumeLogsOut() {
        logInFrom("imei-2");
        // Opened before MainActivity, so the test can check that a forced logout also finishes
        // other open screens.
        SetActivity settings = open(SetActivity.class);
        open(MainActivity.class);
        // The resume check answers asynchronously, so the test polls until the local user is
        // cleared.
        waitFor(() -> !AppContext.getInstance().checkUser());
        assertTrue(settings.isFinishing());
        assertLoggedOut();
    }

    @Test
    public void theSameDeviceStaysAndAPushFromAnotherLogsOut() throws Exception {
        logInFrom("imei-1");
        SetActivity settings = open(SetActivity.class);
        open(MainActivity.class);
        // Lets MainActivity's resume-time request finish first, so the checks below concern only
        // the pushes.
        settle();
        // A push carrying this device's own id must leave the session, the settings screen and the
        // dialogs untouched.
        push("imei-1");
        assertTrue(AppContext.getInstance().checkUser());
        assertFalse(settings.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        push("imei-2");
        assertTrue(settings.isFinishing());
        assertLoggedOut();
    }
}
