// Stand-in for the AMap SDK: reverse geocoding from the stub place list, answered on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StubPlaces;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    private static final float POI_RANGE = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    // 区域：查询半径内的地点；兴趣点：1 公里内的地点；地址：最近地点的地址，门牌在查询点上
    public void getFromLocationAsyn(RegeocodeQuery query) {
        double lat = query.point.getLatitude();
        double lon = query.point.getLongitude();
        List<StubPlaces> places = StubPlaces.byDistance(lat, lon);
        List<AoiItem> aois = new ArrayList<>();
        List<PoiItem> pois = new ArrayList<>();
        for (StubPlaces place : places) {
            float distance = place.distanceTo(lat, lon);
            LatLonPoint at = new LatLonPoint(place.lat, place.lon);
            if (distance <= query.radius) {
                aois.add(new AoiItem(place.name, at));
            }
            if (distance <= POI_RANGE) {
                pois.add(new PoiItem(place.name, at));
            }
        }
        // However far away the point lies, even outside this city, the answer is built from the
        // nearest listed place, and the code below is always 1000, AMap's success code, even when
        // no place lies within the radius.
        StubPlaces nearest = places.get(0);
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(nearest.formatAddress(), StubPlaces.CITY,
                nearest.district, aois, pois, new StreetNumber(query.point)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRegeocodeSearched(result, 1000);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
