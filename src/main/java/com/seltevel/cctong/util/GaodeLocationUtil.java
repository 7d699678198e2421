/*
 * Lazily created singleton that runs one-shot AMap location fixes. Each startLocation builds a new
 * client on the application context in once-location mode. Only successful fixes reach the
 * listener; a failed fix triggers no callback at all.
 */
package com.seltevel.cctong.util;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.seltevel.cctong.base.BaseApplication;

/**
 * 高德定位: 每次 startLocation 定位一次
 */
public class GaodeLocationUtil {
    private static GaodeLocationUtil instance;

    public interface AMapLocationSuccessListener {
        void locationResult(AMapLocation aMapLocation);
    }

    public static GaodeLocationUtil getInstance() {
        if (instance == null) {
            instance = new GaodeLocationUtil();
        }
        return instance;
    }

    public void startLocation(final AMapLocationSuccessListener listener) {
        AMapLocationClient client = new AMapLocationClient(BaseApplication.getInstance());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // An error code of 0 means success in AMap. Any other code, or a null location, is
                // dropped, so the caller hears nothing.
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    listener.locationResult(aMapLocation);
                }
            }
        });
        client.startLocation();
    }
}
