// Stand-in for the AMap maps SDK: AMap, the map controller behind a MapView. It draws nothing; it
// keeps the state a renderer would draw (camera, markers, lines, my-location layer) and runs the
// my-location protocol: when the layer is on it activates the LocationSource with a listener of
// its own, which stores the last fix as the my-location dot.
package com.amap.api.maps;

import android.content.res.Resources;
import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    /** Centre on the first fix only. */
    public static final int LOCATION_TYPE_LOCATE = 1;
    /** Centre on every fix. */
    public static final int LOCATION_TYPE_MAP_FOLLOW = 2;
    /** Centre on every fix; the stand-in keeps no bearing, so this acts as follow. */
    public static final int LOCATION_TYPE_MAP_ROTATE = 3;

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    private static final int TILE_SIZE = 256;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();

    private LatLng cameraTarget = new LatLng(39.9087, 116.3975);
    private float cameraZoom = 10f;

    private LocationSource locationSource;
    private MyLocationListener activeListener;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private MyLocationStyle myLocationStyle;
    private Location myLocation;
    private boolean centredOnFix;
    private boolean destroyed;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    // ---- my-location layer ----

    public void setLocationSource(LocationSource source) {
        if (source == locationSource) {
            return;
        }
        deactivateSource();
        locationSource = source;
        if (myLocationEnabled) {
            activateSource();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled) {
            activateSource();
        } else {
            deactivateSource();
            myLocation = null;
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public LocationSource getLocationSource() {
        return locationSource;
    }

    /** True between the map's activate and deactivate calls on its LocationSource. */
    public boolean isLocationSourceActive() {
        return activeListener != null;
    }

    /** The last fix handed to the map's listener (the my-location dot), or null. */
    public Location getMyLocation() {
        return myLocation == null ? null : new Location(myLocation);
    }

    private void activateSource() {
        if (destroyed || locationSource == null || activeListener != null) {
            return;
        }
        activeListener = new MyLocationListener();
        locationSource.activate(activeListener);
    }

    private void deactivateSource() {
        if (activeListener != null) {
            activeListener = null;
            locationSource.deactivate();
        }
    }

    private final class MyLocationListener implements LocationSource.OnLocationChangedListener {
        @Override
        public void onLocationChanged(Location location) {
            // A listener from an earlier activation, or a fix after the layer was turned off,
            // is ignored.
            if (this != activeListener || location == null) {
                return;
            }
            myLocation = new Location(location);
            LatLng here = new LatLng(location.getLatitude(), location.getLongitude());
            if (myLocationType != LOCATION_TYPE_LOCATE || !centredOnFix) {
                cameraTarget = here;
                centredOnFix = true;
            }
        }
    }

    // ---- overlays ----

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and line, and the my-location dot until the next fix. */
    public void clear() {
        clear(false);
    }

    /** Removes every marker and line; the my-location dot stays when keepMyLocation is true. */
    public void clear(boolean keepMyLocation) {
        for (Marker marker : new ArrayList<>(markers)) {
            marker.remove();
        }
        for (Polyline polyline : new ArrayList<>(polylines)) {
            polyline.remove();
        }
        if (!keepMyLocation) {
            myLocation = null;
        }
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    // ---- camera ----

    public void moveCamera(CameraUpdate update) {
        if (update == null) {
            return;
        }
        switch (update.kind) {
            case CameraUpdate.ZOOM_TO:
                cameraZoom = clampZoom(update.zoom);
                break;
            case CameraUpdate.CHANGE_LATLNG:
                if (update.target != null) {
                    cameraTarget = update.target;
                }
                break;
            case CameraUpdate.NEW_LATLNG_BOUNDS:
                fitBounds(update.bounds, update.padding);
                break;
            default:
                break;
        }
    }

    public LatLng getCameraTarget() {
        return cameraTarget;
    }

    public float getCameraZoom() {
        return cameraZoom;
    }

    /**
     * Centres on the box and picks the largest zoom at which the box, in Web Mercator with
     * 256-pixel tiles, fits inside the view less the padding on each side.
     */
    private void fitBounds(LatLngBounds bounds, int padding) {
        if (bounds == null) {
            return;
        }
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        if (width <= 0 || height <= 0) {
            // Not laid out yet: use the screen size.
            width = Resources.getSystem().getDisplayMetrics().widthPixels;
            height = Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        double availableWidth = Math.max(1, width - 2 * padding);
        double availableHeight = Math.max(1, height - 2 * padding);

        double lonFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double latFraction = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude))
                / (2 * Math.PI);
        double zoomX = lonFraction > 0 ? log2(availableWidth / (TILE_SIZE * lonFraction)) : MAX_ZOOM;
        double zoomY = latFraction > 0 ? log2(availableHeight / (TILE_SIZE * latFraction)) : MAX_ZOOM;

        cameraTarget = bounds.getCenter();
        cameraZoom = clampZoom((float) Math.min(zoomX, zoomY));
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    // ---- lifecycle, driven by MapView ----

    void destroy() {
        deactivateSource();
        destroyed = true;
    }

    void restoreCamera(double latitude, double longitude, float zoom) {
        cameraTarget = new LatLng(latitude, longitude);
        cameraZoom = clampZoom(zoom);
    }
}
