// Stand-in for the AMap services SDK: RouteSearch, route planning. A drive route is answered
// with one path whose length is the straight-line (great-circle) distance from start through any
// waypoints to the end. The answer is posted to the main looper and goes to whichever listener
// is set when it runs, so a listener set right after calculateDriveRouteAsyn still gets it.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
    /** Result code of a successful search. */
    public static final int CODE_SUCCESS = 1000;
    /** Result code when the query lacks a start or an end point. */
    public static final int CODE_INVALID_PARAMS = 1901;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        // The sum is worked out inside the posted task, on the main thread, whereas the AMap SDK
        // runs the search off the main thread and only hands the answer back there.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DriveRouteResult result = null;
                int code = CODE_INVALID_PARAMS;
                // Only the start, end and waypoints are read here. DriveRouteQuery keeps mode,
                // avoidPolygons and avoidRoad, but this stub ignores them, while the AMap service
                // plans its route around them.
                FromAndTo fromAndTo = query == null ? null : query.getFromAndTo();
                if (fromAndTo != null && fromAndTo.getFrom() != null && fromAndTo.getTo() != null) {
                    List<LatLonPoint> stops = new ArrayList<>();
                    stops.add(fromAndTo.getFrom());
                    if (query.getPassedByPoints() != null) {
                        stops.addAll(query.getPassedByPoints());
                    }
                    stops.add(fromAndTo.getTo());
                    double metres = 0;
                    for (int i = 1; i < stops.size(); i++) {
                        LatLonPoint a = stops.get(i - 1);
                        LatLonPoint b = stops.get(i);
                        metres += Places.distance(a.getLatitude(), a.getLongitude(),
                                b.getLatitude(), b.getLongitude());
                    }
                    List<DrivePath> paths = new ArrayList<>();
                    paths.add(new DrivePath((float) metres));
                    result = new DriveRouteResult(fromAndTo.getFrom(), fromAndTo.getTo(), paths);
                    code = CODE_SUCCESS;
                }
                OnRouteSearchListener current = listener;
                if (current != null) {
                    current.onDriveRouteSearched(result, code);
                }
            }
        });
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);

        void onRideRouteSearched(RideRouteResult result, int rCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }

        public LatLonPoint getFrom() {
            return from;
        }

        public LatLonPoint getTo() {
            return to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;
        private final List<LatLonPoint> passedByPoints;
        private final List<List<LatLonPoint>> avoidPolygons;
        private final String avoidRoad;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.passedByPoints = passedByPoints;
            this.avoidPolygons = avoidPolygons;
            this.avoidRoad = avoidRoad;
        }

        public FromAndTo getFromAndTo() {
            return fromAndTo;
        }

        public int getMode() {
            return mode;
        }

        public List<LatLonPoint> getPassedByPoints() {
            return passedByPoints;
        }

        public List<List<LatLonPoint>> getAvoidPolygons() {
            return avoidPolygons;
        }

        public String getAvoidRoad() {
            return avoidRoad;
        }
    }
}
