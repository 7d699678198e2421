// Stand-in for the AMap SDK: the street number of a reverse-geocoded address, with its point.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class StreetNumber {
    private final LatLonPoint point;

    StreetNumber(LatLonPoint point) {
        this.point = point;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }
}
