// Stand-in for the AMap SDK: input tips from the stub place list (places whose name contains the keyword), answered on the main looper.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StubPlaces;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final List<Tip> tips = new ArrayList<>();
        for (StubPlaces place : StubPlaces.ALL) {
            // Only place names are searched, as plain substrings, and the city is ignored, so an
            // empty keyword yields all 15 places.
            if (place.name.contains(query.keyword)) {
                tips.add(new Tip(place.name, place.address(), StubPlaces.PROVINCE + StubPlaces.CITY + place.district,
                        new LatLonPoint(place.lat, place.lon)));
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips, 1000);
                }
            }
        });
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
