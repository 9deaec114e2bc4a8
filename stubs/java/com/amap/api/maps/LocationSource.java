// Stand-in for the AMap maps SDK: LocationSource, what a map asks for positions of its
// my-location dot. The map calls activate with its own listener and deactivate when it no longer
// wants fixes.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
