// Stand-in for the AMap location SDK: AMapLocationClient, the device's position source. A fix is
// Android's last known location (GPS provider first, then network), given the address fields of
// the nearest entry in the bundled places file. Fixes are delivered on the main thread: one at
// startLocation, then one every getInterval() ms unless the option says once-only, until
// stopLocation or onDestroy. Without a fix or without the location permission the listener gets
// an AMapLocation with error code 12 and an errorInfo naming the cause.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class AMapLocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation fix = locate();
            if (option.isOnceLocation()) {
                started = false;
            } else {
                mainHandler.postDelayed(this, option.getInterval());
            }
            AMapLocationListener current = listener;
            if (current != null) {
                current.onLocationChanged(fix);
            }
        }
    };

    public AMapLocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** Starts (or restarts) fixes: the first is posted at once. */
    public void startLocation() {
        mainHandler.removeCallbacks(tick);
        started = true;
        mainHandler.post(tick);
    }

    public void stopLocation() {
        started = false;
        mainHandler.removeCallbacks(tick);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return failure("定位服务不可用");
        }
        Location last;
        try {
            last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            return failure("缺少定位权限");
        } catch (IllegalArgumentException e) {
            // A provider the device does not have.
            last = null;
        }
        if (last == null) {
            return failure("获取不到定位结果，请检查定位开关和网络");
        }
        AMapLocation fix = new AMapLocation(last);
        fix.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        fix.setErrorInfo("success");
        if (option.isNeedAddress()) {
            Places.Place place = Places.nearest(last.getLatitude(), last.getLongitude());
            if (place != null) {
                fix.setCity(place.city);
                fix.setPoiName(place.name);
                fix.setStreet(place.street);
                fix.setStreetNum(place.streetNum);
            }
        }
        return fix;
    }

    private static AMapLocation failure(String cause) {
        AMapLocation fix = new AMapLocation("lbs");
        fix.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        fix.setErrorInfo(cause);
        return fix;
    }
}
