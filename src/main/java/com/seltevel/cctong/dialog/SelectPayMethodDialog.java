/*
 * Shows the order amount and lets the user choose WeChat or Alipay. It then asks the server,
 * through RequestManager, for payment data for orderNum and hands that data to TPayUtil.
 * current_pay holds the choice (0 for WeChat, 1 for Alipay, -1 for none) and is written both by
 * the row clicks and by the checkbox listener. Alipay results come back as messages on mHandler,
 * and a success is posted as a PaySuccess event on the default EventBus. Price and order number
 * are set only by the three-argument constructor; with the empty one, price stays -1 and confirm
 * sends no request.
 */
package com.seltevel.cctong.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.eventbus.PaySuccess;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.DensityUtil;
import com.seltevel.cctong.util.StringUtils;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.pay.PayResult;
import com.seltevel.cctong.util.pay.TPayUtil;

import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * select pay method
 */

@SuppressLint("ValidFragment")
public class SelectPayMethodDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, Handler.Callback {
    private TextView msg_title;
    private ImageView iv_close;
    private RelativeLayout rl_alipay;
    private RelativeLayout rl_weixin;
    private CheckBox checkbox_alipay;
    private CheckBox checkbox_weixin;
    TextView tv_confirm;


    private String orderNum;

    /**
     * 当前选择的支付方式 0：微信  1：支付宝
     */
    private int current_pay = -1;

    /**
     * 支付的金额
     */
    private double price = -1;
    /**
     * Used for toasts and payment calls, including inside network callbacks that can run after
     * confirm has already dismissed the dialog.
     */
    private Context mContext;
    private Handler mHandler;

    /**
     * @param price 支付的金额
     */
    public SelectPayMethodDialog(double price, String orderNum, Context mContext) {
        this.mContext = mContext;
        this.price = price;
        this.orderNum = orderNum;
    }

    public SelectPayMethodDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Bottom);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_pay_method_dialog, null);
        msg_title = (TextView) view.findViewById(R.id.msg_title);
        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        rl_weixin = (RelativeLayout) view.findViewById(R.id.rl_weixin);
        rl_alipay = (RelativeLayout) view.findViewById(R.id.rl_alipay);
        checkbox_weixin = (CheckBox) view.findViewById(R.id.checkbox_weixin);
        checkbox_alipay = (CheckBox) view.findViewById(R.id.checkbox_alipay);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);

        // For example, a price of 12.5 gives "支付：￥12.50"; the range from the ￥ sign to the end is
        // passed on with an orange color and an 18dp size.
        String price_title = String.format(Locale.CHINA, "支付：￥%.2f", price);
        msg_title.setText(StringUtils.getSpannableString(getActivity(), price_title,
                price_title.indexOf("￥"), price_title.length(), R.color.color_txt_orange,
                DensityUtil.dip2px(getActivity(), 18)));


        rl_weixin.setOnClickListener(this);
        rl_alipay.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        iv_close.setOnClickListener(this);

        checkbox_weixin.setOnCheckedChangeListener(this);
        checkbox_alipay.setOnCheckedChangeListener(this);

        // The handler takes this dialog as its callback, so messages sent to it reach
        // handleMessage on the thread that runs onCreateView.
        mHandler = new Handler(this);

        return view;
    }


    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
        return 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_alipay:
                // selectCheck unchecks both boxes, which fires onCheckedChanged, then checks the
                // chosen box; current_pay is then set once more here.
                selectCheck(1);
                current_pay = 1;
                break;
            case R.id.rl_weixin:
                selectCheck(0);
                current_pay = 0;
                break;
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_confirm:
                if (current_pay == 0) {
                    // WeChat is set up with the app id before the support check runs.
                    TPayUtil.initWeChatPay(getActivity(), "YOUR_WECHAT_APP_ID");
                    if (TPayUtil.checkSupportWeChat(getActivity())) {
                        getWeChatPayData();
                    } else {
                        Utils.showToast(mContext, "请先安装微信！或选择其他支付方式！");
                    }
                } else if (current_pay == 1) {
                    if (TPayUtil.checkAliPayState(getActivity())) {
                        getAliPayData();
                    } else {
                        Utils.showToast(mContext, "请先安装支付宝！或选择其他支付方式！");
                    }
                } else {
                    Utils.showToast(mContext, "请选择支付方式");
                    break;
                }
                // Reached whether a request was sent or the payment app was missing; only the
                // no-choice branch breaks out above and leaves the dialog open.
                dismiss();
                break;
        }
    }

    /**
     * 获取支付宝支付需要的信息
     */
    private void getAliPayData() {
        if (price != -1) {
            // Alipay data is requested with "0" and WeChat data with "1", the opposite of the
            // current_pay codes; the reply's orderInfo string goes to TPayUtil.aliPay along with
            // mHandler.
            RequestManager.getPayInfo("0", orderNum, "程程通订单支付", "程程通订单支付", price, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData resultData) {
                    JSONObject json = resultData.getJsonObject();
                    TPayUtil.aliPay(mContext, json.optString("orderInfo", ""), mHandler);
                }

                @Override
                public void onError(Call call, String e) {
                    super.onError(call, e);
                    // A server error is shown as a toast with its message text, and nothing is
                    // retried.
                    Utils.showToast(mContext, e);
                }


            });
        }
    }

    /**
     * 获取微信支付需要的信息
     */
    private void getWeChatPayData() {
        if (price != -1) {
            RequestManager.getPayInfo("1", orderNum, "程程通订单支付", "程程通订单支付", price, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData resultData) {
                    JSONObject json = resultData.getJsonObject();
                    // The whole reply object is passed on; unlike the Alipay path, no result comes
                    // back through mHandler here.
                    TPayUtil.weChatPay(mContext, json);
                }

                @Override
                public void onError(Call call, String e) {
                    super.onError(call, e);
                    Utils.showToast(mContext, e);
                }
            });
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking a box sets that box's code and unchecking one sets -1, so whichever change
        // comes last decides current_pay.
        switch (buttonView.getId()) {
            case R.id.checkbox_alipay:
                current_pay = isChecked ? 1 : -1;
                break;
            case R.id.checkbox_weixin:
                current_pay = isChecked ? 0 : -1;
                break;
        }
    }

    /**
     * 选择
     *
     * @param position
     */
    private void selectCheck(int position) {
        // Clearing both boxes first leaves only the chosen box checked after a row click; position
        // uses the same codes as current_pay, 0 for WeChat and 1 for Alipay.
        unCheckAll();
        switch (position) {
            case 0:
                checkbox_weixin.setChecked(true);
                break;
            case 1:
                checkbox_alipay.setChecked(true);
                break;
        }
    }

    /**
     * 不选择
     */
    private void unCheckAll() {
        checkbox_weixin.setChecked(false);
        checkbox_alipay.setChecked(false);
    }


    @Override
    public boolean handleMessage(Message msg) {
        // Only what == 1 is handled, with obj read as the Alipay result string. A status of "9000"
        // shows a success toast and posts PaySuccess; "8000" shows a pending-confirmation toast;
        // any other status shows a failure toast.
        switch (msg.what) {
            case 1: {
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    Utils.showToast(mContext, "支付成功");
                    EventBus.getDefault().post(new PaySuccess());
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    Utils.showToast(mContext, "支付结果确认中");
                } else {
                    Utils.showToast(mContext, "支付失败");
                }
                break;
            }
        }
        // Returning true marks every message as handled, including other what values that do
        // nothing.
        return true;
    }
}
