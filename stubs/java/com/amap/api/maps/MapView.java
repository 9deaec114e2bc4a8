// Stand-in for the AMap maps SDK: MapView, the map widget. It can sit in a layout XML, hands out
// one AMap, forwards the activity lifecycle to it and keeps the camera across saved state.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private static final String KEY_LAT = "com.amap.api.maps.MapView.lat";
    private static final String KEY_LON = "com.amap.api.maps.MapView.lon";
    private static final String KEY_ZOOM = "com.amap.api.maps.MapView.zoom";

    private AMap map;
    private boolean created;
    private boolean resumed;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            getMap().restoreCamera(savedInstanceState.getDouble(KEY_LAT),
                    savedInstanceState.getDouble(KEY_LON), savedInstanceState.getFloat(KEY_ZOOM));
        }
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null && map != null) {
            outState.putDouble(KEY_LAT, map.getCameraTarget().latitude);
            outState.putDouble(KEY_LON, map.getCameraTarget().longitude);
            outState.putFloat(KEY_ZOOM, map.getCameraZoom());
        }
    }

    /** Deactivates the map's LocationSource, as the map stops asking for fixes. */
    public void onDestroy() {
        resumed = false;
        destroyed = true;
        if (map != null) {
            map.destroy();
        }
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
