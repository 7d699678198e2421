package com.seltevel.cctong.util.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.seltevel.cctong.eventbus.PaySuccess;
import com.seltevel.cctong.util.Utils;
import com.tencent.mm.opensdk.openapi.WXApi;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 支付宝、微信支付
 */
public class TPayUtil {
    private static WXApi wxApi;

    public static boolean checkAliPayState(Context context) {
        return new PayTask().checkAccountIfExist();
    }

    /**
     * 支付宝支付，在子线程中调起，结果以 what=1、obj=结果字符串 发给 handler
     */
    public static void aliPay(Context context, final String orderInfo, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = new PayTask().pay(orderInfo);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 将该app注册到微信
     */
    public static void initWeChatPay(Context context, String appId) {
        wxApi = new WXApi();
        wxApi.registerApp(appId);
    }

    public static boolean checkSupportWeChat(Context context) {
        return wxApi.isWXAppInstalled();
    }

    /**
     * 微信支付，payInfo 为服务端返回的 appid、prepayid；成功时发送 PaySuccess
     */
    public static void weChatPay(final Context context, JSONObject payInfo) {
        WXApi.PayReq req = new WXApi.PayReq();
        req.appId = payInfo.optString("appid");
        req.prepayId = payInfo.optString("prepayid");
        wxApi.sendReq(req, new WXApi.ResultHandler() {
            @Override
            public void onResp(int errCode) {
                if (errCode == 0) {
                    Utils.showToast(context, "支付成功");
                    EventBus.getDefault().post(new PaySuccess());
                } else {
                    Utils.showToast(context, "支付失败");
                }
            }
        });
    }
}
