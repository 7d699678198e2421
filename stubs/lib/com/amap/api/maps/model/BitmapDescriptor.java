// Stand-in for the AMap SDK: a marker image, kept as its resource id.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    private final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
