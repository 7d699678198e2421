/*
 * Holds a driver's position as latitude and longitude strings, with integer fields for the
 * distance to the destination and the estimated time. Each field has a getter and a setter; the
 * class does not fix the units.
 */
package com.seltevel.cctong.netty.nettybean;

public class DriverLocation {
    private String dlat;//司机纬度
    private String dlon;//司机经度
    private int distance;//距终点距离
    private int duration;//预计时间

    public String getDlat() {
        return dlat;
    }

    public void setDlat(String dlat) {
        this.dlat = dlat;
    }

    public String getDlon() {
        return dlon;
    }

    public void setDlon(String dlon) {
        this.dlon = dlon;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
