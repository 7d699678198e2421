// Stand-in for the WeChat OpenSDK's WXAPIFactory: the WeChat app counts as installed; a pay request is answered as WeChat
// answers it, by starting the app's wxapi.WXPayEntryActivity, whose handleIntent then gives -1 (bad request), -2 (cancelled),
// or 0 once a test sets paid.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    public static boolean paid;
    private static final String ERR_CODE = "errCode";

    public static IWXAPI createWXAPI(Context context, String appId) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            private String mAppId;

            @Override
            public boolean registerApp(String appId) {
                mAppId = appId;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Any request that is not a PayReq fails this cast.
                PayReq pay = (PayReq) req;
                // Fields need only be non-empty: the sign is never verified, as WeChat would do.
                boolean complete = !TextUtils.isEmpty(pay.partnerId) && !TextUtils.isEmpty(pay.prepayId) && !TextUtils.isEmpty(pay.nonceStr)
                        && !TextUtils.isEmpty(pay.timeStamp) && !TextUtils.isEmpty(pay.packageValue) && !TextUtils.isEmpty(pay.sign);
                // appId must equal the one passed to registerApp; sendReq returns true even when
                // the answer will be -1.
                int errCode = !TextUtils.equals(mAppId, pay.appId) || !complete ? BaseResp.ErrCode.ERR_COMM
                        : paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
                final Intent answer = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(ERR_CODE, errCode);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        app.startActivity(answer);
                    }
                });
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra(ERR_CODE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
