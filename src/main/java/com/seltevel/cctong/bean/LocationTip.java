/*
 * Plain holder for one place suggestion: name, address, latitude and longitude as doubles, and the
 * city and county it lies in, each with a getter and setter.
 */
package com.seltevel.cctong.bean;

public class LocationTip {
    private String name;
    private String address;
    /**
     * Both coordinates start at 0.0 until their setters are called.
     */
    private double latitude;
    private double longitude;
    private String city;
    private String county;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }
}
