/*
 * A short-lived activity that WeChat starts with a payment result. onCreate hands its launch
 * intent to the WeChat SDK, which reports the result through onResp on this object, and the
 * activity finishes at once. On success it shows a toast and posts PaySuccess on the default
 * EventBus for any subscribed screen. Any other code only shows a failure toast.
 */
package com.seltevel.cctong.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.seltevel.cctong.eventbus.PaySuccess;
import com.seltevel.cctong.util.Utils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果: 微信支付完成后由微信启动，成功时发送 PaySuccess
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // this is passed as the IWXAPIEventHandler, so the SDK's response reaches onResp below.
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any code other than ERR_OK, a user cancel included, is reported as failure and posts
        // nothing.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Utils.showToast(this, "支付成功");
            EventBus.getDefault().post(new PaySuccess());
        } else {
            Utils.showToast(this, "支付失败");
        }
    }
}
