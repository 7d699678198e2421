// Stand-in for the AMap SDK: the location client; reports the position of system property stub.location ("lat,lon") on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.StubPlaces;

/**
 * Posts fixes on the main looper, once or every 2 s until stopped; unlike the real SDK, which
 * positions the device, each fix comes from property stub.location and the nearest stub place.
 */
public class AMapLocationClient {
    private static final long INTERVAL = 2000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
            if (!option.onceLocation) {
                handler.postDelayed(this, INTERVAL);
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(fix);
        handler.post(fix);
    }

    public void stopLocation() {
        handler.removeCallbacks(fix);
    }

    private static AMapLocation locate() {
        String[] latLon = System.getProperty("stub.location", "22.5431,114.0579").split(",");
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(Double.parseDouble(latLon[0].trim()));
        location.setLongitude(Double.parseDouble(latLon[1].trim()));
        StubPlaces place = StubPlaces.byDistance(location.getLatitude(), location.getLongitude()).get(0);
        location.poiName = place.name;
        location.city = StubPlaces.CITY;
        location.district = place.district;
        location.street = place.street;
        location.streetNum = place.number;
        location.address = place.formatAddress();
        return location;
    }
}
