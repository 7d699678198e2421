// Stand-in for the AMap SDK: a point of interest found near a reverse-geocoded point; prints as its title.
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final LatLonPoint point;

    public PoiItem(String title, LatLonPoint point) {
        this.title = title;
        this.point = point;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    @Override
    public String toString() {
        return title;
    }
}
