// Stand-in for the WeChat OpenSDK pay API: the app counts as installed; a pay request answers on the main looper -1 (bad request), -2 (cancelled), or 0 once a test sets paid.
package com.tencent.mm.opensdk.openapi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class WXApi {
    public static boolean paid;
    private String mAppId;

    public static class PayReq {
        public String appId;
        public String prepayId;
    }

    public interface ResultHandler {
        void onResp(int errCode);
    }

    public boolean registerApp(String appId) {
        mAppId = appId;
        return true;
    }

    public boolean isWXAppInstalled() {
        return true;
    }

    public boolean sendReq(PayReq req, final ResultHandler handler) {
        final int errCode = !TextUtils.equals(mAppId, req.appId) || TextUtils.isEmpty(req.prepayId) ? -1 : paid ? 0 : -2;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onResp(errCode);
            }
        });
        return true;
    }
}
