/*
 * Lets the user pay an order by Alipay or WeChat. The amount and order number come from the
 * launching Intent. A tap checks that the chosen app is available, then asks the server through
 * RequestManager.getPayInfo for payment data, and hands that data to TPayUtil. The Alipay result
 * comes back to handleMessage on mHandler, which posts PaySuccess on status 9000. The activity is
 * registered on the default EventBus from init until onDestroy, so any PaySuccess event, from
 * either payment path, closes it through paySuccess.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.eventbus.PaySuccess;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;
import com.seltevel.cctong.util.pay.PayResult;
import com.seltevel.cctong.util.pay.TPayUtil;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 在线支付
 */
public class OnlinePayActivity extends BaseActivity implements Handler.Callback {

    @ViewID(id = R.id.rl_alipay)
    private RelativeLayout rl_alipay;
    @ViewID(id = R.id.rl_weixin)
    private RelativeLayout rl_weixin;
    @ViewID(id = R.id.tv_balance)
    private TextView tv_balance;
    /**
     * paymoney is -1 when the Intent lacks the extra. Both payment methods treat -1 as having no
     * amount and send no request.
     */
    private double paymoney;
    private String orderNum;
    private int driverType;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_pay);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("在线支付", R.mipmap.back_btn, null);
        // Registration happens in init, before any payment can start, so the PaySuccess event is
        // never missed. It is undone in onDestroy.
        EventBus.getDefault().register(this);
        // Created during onCreate on the main thread, so handleMessage runs there and can show
        // toasts directly.
        mHandler = new Handler(this);
        paymoney = getIntent().getDoubleExtra("paymoney", -1);
        driverType = getIntent().getIntExtra("driverType", -1);
        orderNum = getIntent().getStringExtra("orderNum");
        // The raw double is shown without formatting. For example, 12.5 displays as "￥12.5", and a
        // missing extra displays "￥-1.0".
        tv_balance.setText("￥" + paymoney);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        rl_alipay.setOnClickListener(this);
        rl_weixin.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_alipay: {
                if (TPayUtil.checkAliPayState(this)) {
                    getAliPayData();
                } else {
                    Utils.showToast(mContext, "请先安装支付宝！或选择其他支付方式！");
                }
            }
            break;
            case R.id.rl_weixin: {
                //初始化微信支付
                TPayUtil.initWeChatPay(this, "YOUR_WECHAT_APP_ID");
                if (TPayUtil.checkSupportWeChat(this)) {
                    getWeChatPayData();
                } else {
                    Utils.showToast(mContext, "请先安装微信！或选择其他支付方式！");
                }
            }
            break;
        }
    }

    /**
     * 获取微信支付数据
     */
    private void getWeChatPayData() {
        if (paymoney != -1) {
            startProgressDialog("加载中...");
            // The first argument is "1" for WeChat, and getAliPayData sends "0". The server's
            // whole JSON reply is passed to TPayUtil.weChatPay unchanged.
            RequestManager.getPayInfo("1", orderNum,
                    "代驾订单支付", "星途代驾订单支付", paymoney,
                    new HttpUtils.ResultCallback<ResultData>() {
                        @Override
                        public void onResponse(ResultData resultData) {
                            JSONObject json = resultData.getJsonObject();
                            TPayUtil.weChatPay(mContext, json);
                        }

                        @Override
                        public void onError(Call call, String e) {
                            super.onError(call, e);
                            Utils.showToast(mContext, e);
                        }

                        @Override
                        public void onResult() {
                            super.onResult();
                            stopProgressDialog();
                        }

                    });
        }
    }

    /**
     * 获取支付宝支付 数据
     */
    private void getAliPayData() {
        if (paymoney != -1) {
            startProgressDialog("加载中...");
            // Only the "orderInfo" string is taken from the reply, or an empty string if it is
            // absent. mHandler is passed so the payment result can be delivered back to
            // handleMessage.
            RequestManager.getPayInfo("0", orderNum,
                    "代驾订单支付", "星途代驾订单支付", paymoney,
                    new HttpUtils.ResultCallback<ResultData>() {
                        @Override
                        public void onResponse(ResultData resultData) {
                            JSONObject json = resultData.getJsonObject();
                            TPayUtil.aliPay(mContext, json.optString("orderInfo", ""), mHandler);
                        }

                        @Override
                        public void onError(Call call, String e) {
                            super.onError(call, e);
                            Utils.showToast(mContext, e);
                        }

                        @Override
                        public void onResult() {
                            super.onResult();
                            stopProgressDialog();
                        }

                    });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what 1 is handled, and obj must be the raw result String that PayResult parses.
        // Returning true marks every message as consumed.
        switch (msg.what) {
            case 1: {
                PayResult payResult = new PayResult((String) msg.obj);

                String resultStatus = payResult.getResultStatus();

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Utils.showToast(mContext, "支付成功");
                    // Posting PaySuccess reaches paySuccess below, which finishes this screen on
                    // the main thread.
                    EventBus.getDefault().post(new PaySuccess());
                } else {
                    // 判断resultStatus 为非9000则代表可能支付失败
                    // "8000";"代表支付结果确认中"
                    if (TextUtils.equals(resultStatus, "8000")) {
                        // A status of 8000 closes nothing, so the user stays on this screen while
                        // the result is still being confirmed.
                        Utils.showToast(mContext, "支付结果确认中");

                    } else {
                        // 其他值就可以判断为支付失败
                        Utils.showToast(mContext, "支付失败");
                    }
                }
            }
            break;

            default:
                break;
        }
        return true;
    }

    /**
     * The MAIN thread mode makes finishWithAnim run on the UI thread even if an event is posted
     * from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(PaySuccess paySuccess) {
        finishWithAnim();
    }
}
