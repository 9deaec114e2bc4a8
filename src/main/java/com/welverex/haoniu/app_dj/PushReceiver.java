package com.welverex.haoniu.app_dj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import de.greenrobot.event.EventBus;

import http.CommonEventBusEnity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a custom push message into an event: the message text is the event type, and the extras
 * carry the order id, or the device id for "userDeviceId" (a sign-in on another device).
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null || !JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String type = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        if (type == null) {
            return;
        }
        String value = "";
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (extra != null) {
            try {
                JSONObject object = new JSONObject(extra);
                value = object.optString(type.equals("userDeviceId") ? "deviceId" : "orderId");
            } catch (JSONException e) {
                value = "";
            }
        }
        EventBus.getDefault().post(new CommonEventBusEnity(type, value));
    }
}
