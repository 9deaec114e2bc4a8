// Stand-in for the AMap maps SDK: BitmapDescriptor, the image of a marker or of the my-location
// dot. It keeps either a drawable resource id or a rendered Bitmap.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable id for fromResource images, 0 otherwise. */
    public int getResourceId() {
        return resourceId;
    }

    /** The pixels for fromBitmap and fromView images, null for fromResource. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }
}
