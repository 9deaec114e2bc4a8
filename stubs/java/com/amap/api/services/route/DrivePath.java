// Stand-in for the AMap services SDK: DrivePath, one driving route with its length in metres.
package com.amap.api.services.route;

public class DrivePath {
    private final float distance;

    public DrivePath(float distance) {
        this.distance = distance;
    }

    /** Length in metres. */
    public float getDistance() {
        return distance;
    }
}
