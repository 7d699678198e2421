// Stand-in for the AMap SDK: an area of interest that contains a reverse-geocoded point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class AoiItem {
    private final String name;
    private final LatLonPoint center;

    AoiItem(String name, LatLonPoint center) {
        this.name = name;
        this.center = center;
    }

    public String getAoiName() {
        return name;
    }

    public LatLonPoint getAoiCenterPoint() {
        return center;
    }
}
