/*
 * Starts payments through the Alipay and WeChat SDKs. Alipay's pay call runs on a new thread, and
 * its raw result comes back through the caller's Handler, ready to be parsed with PayResult.
 * WeChat uses one static IWXAPI, which initWeChatPay must create and register before
 * checkSupportWeChat or weChatPay is called. The WeChat outcome arrives later in
 * WXPayEntryActivity, not here.
 */
package com.seltevel.cctong.util.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 支付宝、微信支付
 */
public class TPayUtil {
    /**
     * Shared by every WeChat call, and null until initWeChatPay runs.
     */
    private static IWXAPI wxApi;

    public static boolean checkAliPayState(Context context) {
        return new PayTask().checkAccountIfExist();
    }

    /**
     * 支付宝支付，在子线程中调起，结果以 what=1、obj=结果字符串 发给 handler
     */
    public static void aliPay(Context context, final String orderInfo, final Handler handler) {
        // PayTask.pay is a blocking call that waits for the user, so it runs on its own thread
        // instead of the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = new PayTask().pay(orderInfo);
                // sendMessage hands the result to the Handler's own looper thread, where the
                // caller can update the UI.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 将该app注册到微信
     */
    public static void initWeChatPay(Context context, String appId) {
        wxApi = WXAPIFactory.createWXAPI(context, appId);
        wxApi.registerApp(appId);
    }

    public static boolean checkSupportWeChat(Context context) {
        return wxApi.isWXAppInstalled();
    }

    /**
     * 微信支付，payInfo 为服务端返回的签名参数；结果由微信交给 wxapi.WXPayEntryActivity
     */
    public static void weChatPay(Context context, JSONObject payInfo) {
        PayReq req = new PayReq();
        // optString returns "" for a missing key, so an absent field is sent empty instead of
        // throwing. The lowercase keys must match the server's JSON.
        req.appId = payInfo.optString("appid");
        req.partnerId = payInfo.optString("partnerid");
        req.prepayId = payInfo.optString("prepayid");
        req.nonceStr = payInfo.optString("noncestr");
        req.timeStamp = payInfo.optString("timestamp");
        req.packageValue = payInfo.optString("package");
        req.sign = payInfo.optString("sign");
        wxApi.sendReq(req);
    }
}
