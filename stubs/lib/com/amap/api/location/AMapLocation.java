// Stand-in for the AMap SDK: a location fix with the address of the nearest stub place.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    String poiName;
    String city;
    String district;
    String street;
    String streetNum;
    String address;

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return 0;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNum() {
        return streetNum;
    }

    public String getAddress() {
        return address;
    }
}
