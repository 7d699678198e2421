// Stand-in for the AMap SDK: a marker on an AMap; keeps position and title, and asks the map's adapter for its info window.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final AMap map;
    private LatLng position;
    private String title;

    public Marker(MarkerOptions options, List<Marker> owner, AMap map) {
        this.owner = owner;
        this.map = map;
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // 窗口由地图绘成图片，这里只向适配器取视图
    public void showInfoWindow() {
        AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null && adapter.getInfoWindow(this) == null) {
            adapter.getInfoContents(this);
        }
    }

    public void hideInfoWindow() {
    }

    public void remove() {
        owner.remove(this);
    }

    public void destroy() {
        owner.remove(this);
    }
}
