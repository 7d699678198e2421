/*
 * Lets the user top up the platform balance with a preset amount from 50 to 1000 or a typed amount
 * of at least 10, paid through Alipay or WeChat Pay. Payment runs in three steps: rechargeHandle
 * asks the server for an order, getAliPayData or getWeChatPayData then fetches the payment
 * parameters for that order, and TPayUtil starts the chosen payment. The Alipay result comes back
 * through mHandler to handleMessage, and a success posts a PaySuccess event that this activity's
 * own subscriber receives to reload the balance. current_amount holds the checked preset, or -1
 * when the typed amount is to be used; the checkboxes act as a single choice that typing clears.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.eventbus.PaySuccess;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.StringUtils;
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
 * 平台充值
 */

public class RechargeActivity extends BaseActivity implements Handler.Callback {

    @ViewID(id = R.id.tv_current_balance)
    private TextView tv_current_balance;//当前余额

    @ViewID(id = R.id.checkbox_50)
    private CheckBox checkbox_50;//50
    @ViewID(id = R.id.checkbox_100)
    private CheckBox checkbox_100;//100
    @ViewID(id = R.id.checkbox_200)
    private CheckBox checkbox_200;//200
    @ViewID(id = R.id.checkbox_500)
    private CheckBox checkbox_500;//500
    @ViewID(id = R.id.checkbox_1000)
    private CheckBox checkbox_1000;//1000

    @ViewID(id = R.id.et_input)
    private EditText et_input;//其他金额

    @ViewID(id = R.id.rl_alipay)
    private RelativeLayout rl_alipay;//支付宝支付
    private final int AMOUNT_50 = 50;
    private final int AMOUNT_100 = 100;
    private final int AMOUNT_200 = 200;
    private final int AMOUNT_500 = 500;
    private final int AMOUNT_1000 = 1000;
    /**
     * -1 means no preset is checked and the typed text supplies the amount; unchecking a preset or
     * typing any text sets it back to -1.
     */
    private int current_amount = -1;
    /**
     * Set just before each payment, from either the checked preset or the typed text.
     */
    private int amount;//充值金额

    @ViewID(id = R.id.rl_weixin)
    private RelativeLayout rl_weixin;//微信支付

    /**
     * Created in init with this activity as callback and handed to TPayUtil.aliPay, so the Alipay
     * result lands in handleMessage.
     */
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();

        setDefaultTitle("平台充值", R.mipmap.back_btn, null);

        getUserIncome();

        mHandler = new Handler(this);

        // Registration lets paySuccess receive the event this activity posts after a paid Alipay
        // order; it is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initEvents() {
        super.initEvents();

        checkbox_50.setOnClickListener(this);
        checkbox_100.setOnClickListener(this);
        checkbox_200.setOnClickListener(this);
        checkbox_500.setOnClickListener(this);
        checkbox_1000.setOnClickListener(this);

        rl_alipay.setOnClickListener(this);
        rl_weixin.setOnClickListener(this);

        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typed text overrides any preset; the setText("") done after a preset is checked
                // has length 0, so it doesn't undo that choice.
                if (s.toString().length() > 0) {
                    UnCheckAll();
                    current_amount = -1;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_alipay://支付宝支付
                // Example: with no preset checked, empty text asks for an amount, "5" is refused
                // as below the minimum of 10, and "20" gives amount 20; with the 100 box checked,
                // amount is 100.
                if (current_amount == -1) {
                    if (TextUtils.isEmpty(et_input.getText().toString())) {
                        Utils.showToast(mContext, "请选择充值金额");
                        return;
                    }
                    if (Utils.toInt(et_input.getText().toString()) < 10) {
                        Utils.showToast(mContext, "最低充值10元");
                        return;
                    }
                    amount = Utils.toInt(et_input.getText().toString());
                } else {
                    amount = current_amount;
                }
                // The order is only created once Alipay is found usable, so no order is made that
                // can't be paid.
                if (TPayUtil.checkAliPayState(this)) {
                    // Role "0" and type "0"; the type routes the created order to the Alipay step
                    // in rechargeHandle's callback.
                    rechargeHandle(Utils.toInt(GlobalData.getInstance().getUserId()), amount, "0", "0");
                } else {
                    Utils.showToast(mContext, "请先安装支付宝！或选择其他支付方式！");
                }
                break;
            case R.id.rl_weixin:
                if (current_amount == -1) {
                    if (TextUtils.isEmpty(et_input.getText().toString())) {
                        Utils.showToast(mContext, "请选择充值金额");
                        return;
                    }
                    if (Utils.toInt(et_input.getText().toString()) < 10) {
                        Utils.showToast(mContext, "最低充值10元");
                        return;
                    }
                    amount = Utils.toInt(et_input.getText().toString());
                } else {
                    amount = current_amount;
                }
                // WeChat Pay is initialised on every tap, before the support check that follows.
                TPayUtil.initWeChatPay(this, "YOUR_WECHAT_APP_ID");
                if (TPayUtil.checkSupportWeChat(this)) {
                    // Type "1" routes the created order to the WeChat step.
                    rechargeHandle(Utils.toInt(GlobalData.getInstance().getUserId()), amount, "0", "1");
                } else {
                    Utils.showToast(mContext, "请先安装微信！或选择其他支付方式！");
                }
                break;
            case R.id.checkbox_50:
                // The box has already toggled when the click arrives, so isChecked is the new
                // state; tapping the checked box clears every preset.
                if (!checkbox_50.isChecked()) {
                    UnCheckAll();
                    current_amount = -1;
                    return;
                }
                // Positions 0 to 4 map to the 50, 100, 200, 500 and 1000 boxes in selectCheck.
                selectCheck(0);
                current_amount = AMOUNT_50;
                // Clearing the typed text makes the preset the only amount source.
                et_input.setText("");
                break;
            case R.id.checkbox_100:
                if (!checkbox_100.isChecked()) {
                    UnCheckAll();
                    current_amount = -1;
                    return;
                }
                selectCheck(1);
                current_amount = AMOUNT_100;
                et_input.setText("");
                break;
            case R.id.checkbox_200:
                if (!checkbox_200.isChecked()) {
                    UnCheckAll();
                    current_amount = -1;
                    return;
                }
                selectCheck(2);
                current_amount = AMOUNT_200;
                et_input.setText("");
                break;
            case R.id.checkbox_500:
                if (!checkbox_500.isChecked()) {
                    UnCheckAll();
                    current_amount = -1;
                    return;
                }
                selectCheck(3);
                current_amount = AMOUNT_500;
                et_input.setText("");
                break;
            case R.id.checkbox_1000:
                if (!checkbox_1000.isChecked()) {
                    UnCheckAll();
                    current_amount = -1;
                    return;
                }
                selectCheck(4);
                current_amount = AMOUNT_1000;
                et_input.setText("");
                break;
        }
    }

    /**
     * 全部setChecked（false）
     */
    private void UnCheckAll() {
        checkbox_50.setChecked(false);
        checkbox_100.setChecked(false);
        checkbox_200.setChecked(false);
        checkbox_500.setChecked(false);
        checkbox_1000.setChecked(false);
    }

    /**
     * Unchecks all boxes first so at most one stays checked; a position outside 0 to 4 leaves none
     * checked.
     */
    private void selectCheck(int position) {
        UnCheckAll();
        switch (position) {
            case 0:
                checkbox_50.setChecked(true);
                break;
            case 1:
                checkbox_100.setChecked(true);
                break;
            case 2:
                checkbox_200.setChecked(true);
                break;
            case 3:
                checkbox_500.setChecked(true);
                break;
            case 4:
                checkbox_1000.setChecked(true);
                break;
        }
    }

    /**
     * 获取支付宝支付数据
     */
    private void getAliPayData(String orderNum, String subject, double totalFee) {
        startProgressDialog("加载中...");
        // "0" asks for Alipay parameters; the subject fills two request arguments, and a missing
        // orderInfo is sent to Alipay as an empty string.
        RequestManager.getPayInfo("0", orderNum, subject, subject, totalFee, new HttpUtils.ResultCallback<ResultData>() {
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

    /**
     * 获取微信支付数据
     *
     * @param orderNum
     * @param subject
     * @param totalFee
     */
    private void getWeChatPayData(String orderNum, String subject, double totalFee) {
        startProgressDialog("加载中...");
        // "1" asks for WeChat parameters, and the whole response object goes to
        // TPayUtil.weChatPay; no WeChat result is handled in this activity.
        RequestManager.getPayInfo("1", orderNum, subject, subject, totalFee, new HttpUtils.ResultCallback<ResultData>() {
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

    @Override
    public boolean handleMessage(Message msg) {
        // Only what 1 is handled, with obj parsed as a PayResult string; returning true marks
        // every message as consumed.
        switch (msg.what) {
            case 1:
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // Status "9000" is treated as paid and posts PaySuccess, "8000" as still being
                // confirmed, and any other status as failed.
                if (TextUtils.equals(resultStatus, "9000")) {
                    Utils.showToast(mContext, "支付成功");
                    EventBus.getDefault().post(new PaySuccess());
                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Utils.showToast(mContext, "支付结果确认中");
                    } else {
                        Utils.showToast(mContext, "支付失败");
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 获取当前余额
     */
    private void getUserIncome() {
        startProgressDialog("加载中...");
        RequestManager.getUserIncome(Utils.toInt(GlobalData.getInstance().getUserId()), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {

                double balance = resultData.getJsonObject().optDouble("balance");
                // The balance is passed with length 2 to StringUtils and shown after a ￥ sign; a
                // missing balance arrives here as NaN.
                tv_current_balance.setText("￥" + StringUtils.getStringValueWithLengthSuffix(balance, 2));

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

    /**
     * 预支付充值
     *
     * @param userId
     * @param money
     * @param role
     */
    private void rechargeHandle(int userId, double money, String role, final String type) {
        // Each of the three steps shows its own progress dialog and stops it in its own onResult.
        startProgressDialog("加载中...");
        RequestManager.rechargeHandle(userId, money, role, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONObject jsonObject = resultData.getJsonObject();
                // totalFee is read as an int and widened to double for the payment-parameter
                // request.
                int totalFee = jsonObject.optInt("totalFee");
                String subject = jsonObject.optString("subject");
                String outTradeNo = jsonObject.optString("outTradeNo");
                // Type "0" continues to Alipay and "1" to WeChat Pay; any other type creates the
                // order but starts no payment.
                if ("0".equals(type)) {
                    getAliPayData(outTradeNo, subject, totalFee);
                } else if ("1".equals(type)) {
                    getWeChatPayData(outTradeNo, subject, totalFee);
                }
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

    //支付成功获取钱包信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(PaySuccess paySuccess) {
        // Runs on the main thread after a PaySuccess event, including the one posted by
        // handleMessage, and reloads the balance shown at the top.
        Log.e("paySuccess", "paySuccess");
        getUserIncome();
    }
}
