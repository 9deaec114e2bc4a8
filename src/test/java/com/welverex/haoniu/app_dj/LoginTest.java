/*
 * Checks SMS-code login on LoginActivity against the test server. A successful login stores the
 * user locally, sets the push alias to the user id and records the device id at the server. Empty
 * fields and a wrong code are refused without logging in.
 */
package com.welverex.haoniu.app_dj;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.AppContext;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Log in by SMS code.
 */
public class LoginTest extends BackendTest {

    private LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(LoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Once the request succeeds, the code button's label turns into a countdown ending in this
     * suffix, so the wait ends only after the code has been sent.
     */
    private void getCode(final LoginActivity a) {
        a.findViewById(R.id.tvCodeL).performClick();
        waitFor(() -> ((TextView) a.findViewById(R.id.tvCodeL)).getText().toString().endsWith("后重新获取验证码"));
    }

    @Test
    public void logInWithTheSmsCode() {
        // The device id the server must record at login.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        LoginActivity a = open();
        type(a, R.id.edPhoneL, "13800000001");
        getCode(a);
        // The button stays unclickable while the countdown runs.
        assertFalse(a.findViewById(R.id.tvCodeL).isClickable());
        // The code the server issued for this phone with code type 0 is typed in.
        type(a, R.id.edCodeL, server.lastCode("13800000001", 0));
        a.findViewById(R.id.tvLogin).performClick();
        waitFor(a::isFinishing);

        assertEquals("10001", AppContext.getInstance().getUserInfo().getUserId());
        assertEquals("小明", AppContext.getInstance().getUserInfo().getUserName());
        assertEquals("10001", JPushInterface.getAlias(app));
        assertEquals("860000000000001", server.userByPhone("13800000001").getString("deviceId"));
    }

    @Test
    public void emptyFieldsAndAWrongCodeAreRefused() {
        LoginActivity a = open();
        a.findViewById(R.id.tvCodeL).performClick();
        assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
        // Clears the toast so the next assertion cannot pass on the earlier, identical text.
        ShadowToast.reset();
        a.findViewById(R.id.tvLogin).performClick();
        assertEquals("手机号不能为空!", ShadowToast.getTextOfLatestToast());
        type(a, R.id.edPhoneL, "13800000001");
        a.findViewById(R.id.tvLogin).performClick();
        assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast());

        getCode(a);
        // The server refuses code 0, so no session and no alias result.
        type(a, R.id.edCodeL, "0");
        a.findViewById(R.id.tvLogin).performClick();
        waitForToast("验证码错误");
        assertFalse(a.isFinishing());
        assertFalse(AppContext.getInstance().checkUser());
        assertTrue(JPushInterface.getAlias(app).isEmpty());
    }
}
