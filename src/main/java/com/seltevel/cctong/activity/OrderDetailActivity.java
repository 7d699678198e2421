/*
 * Shows one ride order to the passenger, takes payment for it, then lets the passenger rate the
 * driver anonymously. Two serialized extras, a payment notice and a billing response, feed initUI,
 * which fills the driver card and opens either the pay panel or the evaluation panel from the
 * order state. initEvents then routes the controls to onClick. Alipay and WeChat payment first
 * fetch pay data from the server and hand it to TPayUtil, while cash payment calls the server
 * directly. Every PaySuccess event posted while the activity is registered reaches paySuccess,
 * which switches the screen to the evaluation view.
 */
package com.seltevel.cctong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.custom.RoundedImageView;
import com.seltevel.cctong.eventbus.PaySuccess;
import com.seltevel.cctong.netty.Constant;
import com.seltevel.cctong.netty.nettybean.NoticeUserToPay;
import com.seltevel.cctong.netty.nettybean.StartBillingRsp;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.ridemodule.activity.ComplaintsActivity;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.ImgTools;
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
 * Implements Handler.Callback so that mHandler delivers its messages to handleMessage, and
 * OnCheckedChangeListener so that the three payment checkboxes report to onCheckedChanged.
 */
public class OrderDetailActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, Handler.Callback {
    @ViewID(id = R.id.ll_pay)
    private LinearLayout ll_pay;
    @ViewID(id = R.id.back_btn)
    private ImageButton back_btn;
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;
    @ViewID(id = R.id.tv_order_state)
    private TextView tv_order_state;//订单状态
    @ViewID(id = R.id.tip_evaluation)
    private TextView tip_evaluation;//提示评价
    @ViewID(id = R.id.headportrait)
    private RoundedImageView headportrait;//头像
    @ViewID(id = R.id.ib_phone)
    private ImageButton ib_phone;
    @ViewID(id = R.id.tv_name)
    private TextView tv_name;//司机姓名
    @ViewID(id = R.id.tv_car_style)
    private TextView tv_car_style;//车型
    @ViewID(id = R.id.tv_score)
    private TextView tv_score;//分数
    @ViewID(id = R.id.ratingbar)
    private RatingBar ratingbar;//评分
    @ViewID(id = R.id.tv_order_num)
    private TextView tv_order_num;//近期订单数
    @ViewID(id = R.id.tv_amount)
    private TextView tv_amount;//费用总计
    @ViewID(id = R.id.detail)
    private TextView detail;//费用明细
    @ViewID(id = R.id.checkbox_alipay)
    private CheckBox checkbox_alipay;
    @ViewID(id = R.id.rl_alipay)
    private RelativeLayout rl_alipay;//支付宝支付
    @ViewID(id = R.id.checkbox_weixin)
    private CheckBox checkbox_weixin;
    @ViewID(id = R.id.rl_weixin)
    private RelativeLayout rl_weixin;//微信支付
    @ViewID(id = R.id.checkbox_cash)
    private CheckBox checkbox_cash;
    @ViewID(id = R.id.rl_cash)
    private RelativeLayout rl_cash;//现金支付
    @ViewID(id = R.id.submit_pay)
    private Button submit_pay;//提交支付
    @ViewID(id = R.id.ll_evaluation)
    private LinearLayout ll_evaluation;//评价
    @ViewID(id = R.id.et_content)
    private EditText et_content;//评价内容
    @ViewID(id = R.id.rb_evaluation)
    private RatingBar rb_evaluation;
    @ViewID(id = R.id.submit_evaluation)
    private Button submit_evaluation;//提交评价
    @ViewID(id = R.id.ll_cost_detail)
    private LinearLayout ll_cost_detail;//查看费用明细

    /**
     * These codes are shared by current_pay, selectCheck and the submit_pay switch, so each must
     * stay distinct and must not be -1.
     */
    private final int PAY_ALIPAY = 0;
    private final int PAY_WEIXIN = 1;
    private final int PAY_CASH = 2;
    /**
     * -1 means no payment method is chosen; pressing submit_pay in that state only shows a toast
     * asking for a choice.
     */
    private int current_pay = -1;
    private NoticeUserToPay noticeUserToPay;
    private StartBillingRsp startBillingRsp;
    private String orderType;//订单类型
    /**
     * Stays -1 when no payment notice came with the intent, and addEvaluateNetWork then sends
     * nothing and shows no message.
     */
    private int orderId = -1;//订单号
    /**
     * Set only in initUI, so it stays null when either extra is missing.
     */
    private String ordernum;
    private Handler mHandler;
    /**
     * Last value from rb_evaluation; it is cast to int when sent, so 4.5 stars goes out as 4, and
     * it is 0 if the bar was never touched.
     */
    private float score;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Views must be bound before init, because init calls initUI and writes to them;
        // initEvents comes last, so its listeners replace any that initUI set.
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("订单详情", null, "投诉");
        // Registered here and unregistered in onDestroy, so PaySuccess events reach paySuccess
        // only while this screen exists.
        EventBus.getDefault().register(this);
        // Built with the activity as callback, so Alipay results passed back through mHandler run
        // in handleMessage on the thread that created it.
        mHandler = new Handler(this);
        noticeUserToPay = (NoticeUserToPay) getIntent().getSerializableExtra("noticeUserToPay");
        startBillingRsp = (StartBillingRsp) getIntent().getSerializableExtra("startBillingRsp");
        orderType = getIntent().getStringExtra("orderType");
        // The order id arrives inside the notice and is turned into an int.
        if (noticeUserToPay != null)
            orderId = Utils.toInt(noticeUserToPay.getCon().getOrderId());
        // Both extras are needed to fill the screen; without them every view keeps its layout
        // default.
        if (startBillingRsp != null && noticeUserToPay != null) {
            initUI(startBillingRsp, noticeUserToPay);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initUI(final StartBillingRsp startBillingRsp, NoticeUserToPay noticeUserToPay) {
        ImgTools.getInstance().getImgFromNetByUrl(startBillingRsp.getCon().getHeadUrl(), headportrait, R.mipmap.icon_default);
        // Concatenating with an empty string turns the number into text for setText.
        tv_score.setText(startBillingRsp.getCon().getScore() + "");
        ratingbar.setRating(startBillingRsp.getCon().getScore());
        ordernum = noticeUserToPay.getCon().getOrdernum();
        tv_order_num.setText(startBillingRsp.getCon().getOrderCount() + "单");
        tv_amount.setText("" + StringUtils.getValueWithLengthSuffix(noticeUserToPay.getCon().getPaymoney(), 2));
        //打电话
        ib_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initEvents later replaces this listener with the activity itself, and its
                // onClick dials the same driver phone number.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + startBillingRsp.getCon().getDphone()));
                mContext.startActivity(intent);
                startSlideRightInAnim();
            }
        });
        String carnum = startBillingRsp.getCon().getCarnum();//车牌号
        String cartypename = startBillingRsp.getCon().getCartypename();//车型名
        // The car type row becomes visible only for a non-empty name; otherwise it keeps its
        // layout visibility.
        if (!"".equals(cartypename) && cartypename != null) {
            tv_car_style.setVisibility(View.VISIBLE);
            tv_car_style.setText(cartypename);
        }
        // Order type 4 shows only the merchant name; every other type shows the driver name
        // followed by the plate number.
        if (noticeUserToPay.getCon().getOrderType() == 4) {
            tv_name.setText(startBillingRsp.getCon().getMername());
        } else {
            tv_name.setText(startBillingRsp.getCon().getDname() + " " + carnum);
        }
        // Only the UNHPAY and WAITING_EVALUATION states change the panels; any other state leaves
        // both at their layout visibility. The cost detail row below is hidden when otype is 1 or
        // the order type is 4.
        int state = noticeUserToPay.getCon().getState();//订单状态
        noticeUserToPay.getCon().getIsblance();
        if (Constant.UNHPAY == state) {
            tv_order_state.setText(Html.fromHtml("订单状态：" + "<font color='" + "#DF2F25" + "'>" + "未支付" + "</font>"));
            tip_evaluation.setText("选择支付方式");
            ll_evaluation.setVisibility(View.GONE);
            ll_pay.setVisibility(View.VISIBLE);
            submit_pay.setVisibility(View.VISIBLE);
        } else if (Constant.WAITING_EVALUATION == state) {
            tv_order_state.setText(Html.fromHtml("订单状态：" + "<font color='" + "#DF2F25" + "'>" + "已支付" + "</font>"));
            tip_evaluation.setText("匿名评价司机");
            ll_evaluation.setVisibility(View.VISIBLE);
            ll_pay.setVisibility(View.GONE);
            submit_evaluation.setVisibility(View.VISIBLE);
        }
        //费用明细
        if (noticeUserToPay.getCon().getOtype() == 1 || noticeUserToPay.getCon().getOrderType() == 4)
            ll_cost_detail.setVisibility(View.GONE);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        back_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        rl_alipay.setOnClickListener(this);
        rl_weixin.setOnClickListener(this);
        rl_cash.setOnClickListener(this);
        checkbox_alipay.setOnCheckedChangeListener(this);
        checkbox_weixin.setOnCheckedChangeListener(this);
        checkbox_cash.setOnCheckedChangeListener(this);
        submit_evaluation.setOnClickListener(this);
        submit_pay.setOnClickListener(this);
        ll_cost_detail.setOnClickListener(this);
        headportrait.setOnClickListener(this);
        ib_phone.setOnClickListener(this);
        // Any change to the bar reveals the comment box and submit button and stores the rating,
        // whether or not the user made it.
        rb_evaluation.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                score = rating;
                et_content.setVisibility(View.VISIBLE);
                submit_evaluation.setVisibility(View.VISIBLE);

            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_phone://打电话
                // Opens the dialer with the number filled in; the call itself is left to the user.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + startBillingRsp.getCon().getDphone()));
                mContext.startActivity(intent);
                startSlideRightInAnim();
                break;
            case R.id.submit_evaluation://提交评价
                addEvaluateNetWork();
                break;
            case R.id.back_btn:
                // Result code 110 tells the calling screen that the user left through the title
                // back button, the only exit, because onKeyDown consumes the hardware back key.
                setResult(110);
                finishWithAnim();
                break;
            case R.id.right_btn://投诉
                // The complaint screen gets the driver id as coverId, plus the order type and
                // order id from the payment notice.
                int coverId = startBillingRsp.getCon().getDriverId();
                startActivity(new Intent(mContext, ComplaintsActivity.class).putExtra("coverId", coverId).putExtra("orderType", noticeUserToPay.getCon().getOrderType()).putExtra("orderId", noticeUserToPay.getCon().getOrderId()));
                startSlideRightInAnim();
                break;
            case R.id.headportrait:
                startActivity(new Intent(mContext, DriverHomeActivity.class).putExtra("driverId", startBillingRsp.getCon().getDriverId()).putExtra("role", 2));
                startSlideRightInAnim();
                break;
            case R.id.rl_alipay:
                // selectCheck clears all boxes and checks one, firing onCheckedChanged each time.
                // For example, moving from Alipay to WeChat sets current_pay to -1 and then to 1,
                // and the next line sets 1 again.
                selectCheck(PAY_ALIPAY);
                current_pay = PAY_ALIPAY;
                break;
            case R.id.rl_weixin:
                selectCheck(PAY_WEIXIN);
                current_pay = PAY_WEIXIN;
                break;
            case R.id.ll_cost_detail://查看费用明细
                Bundle bundle = new Bundle();
                bundle.putSerializable("noticeUserToPay", noticeUserToPay);
                startActivity(new Intent(this, CostDetailActivity.class).putExtras(bundle));
                startSlideRightInAnim();
                break;
            case R.id.rl_cash:
                selectCheck(PAY_CASH);
                current_pay = PAY_CASH;
                break;
            case R.id.submit_pay:
                // Dispatches on the method chosen last, whether it was chosen by a row tap or
                // directly on a checkbox.
                switch (current_pay) {
                    case PAY_ALIPAY:
                        if (TPayUtil.checkAliPayState(mContext)) {
                            getAliPayData(ordernum, noticeUserToPay.getCon().getPaymoney());
                        } else
                            Utils.showToast(mContext, "请先安装支付宝！或选择其他支付方式！");
                        break;
                    case PAY_WEIXIN:
                        // The app is registered with WeChat on every tap, before the support check
                        // needs it.
                        TPayUtil.initWeChatPay(mContext, "YOUR_WECHAT_APP_ID");
                        if (TPayUtil.checkSupportWeChat(mContext)) {
                            getWeChatPayData(ordernum, noticeUserToPay.getCon().getPaymoney());
                        } else
                            Utils.showToast(mContext, "请先安装微信！或选择其他支付方式！");
                        break;
                    case PAY_CASH:
                        // Cash goes straight to the server and needs no installed wallet app.
                        cashPay(ordernum);
                        break;
                    default:
                        Utils.showToast(mContext, "请选择支付方式");
                        break;
                }
                break;
            default:
                break;
        }
    }

    private void cashPay(String ordernum) {
        // The dialog opened here is closed only in onResult.
        startProgressDialog("加载中...");
        RequestManager.cashPay(ordernum, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                // The server message is shown, and the screen then switches to the paid state
                // without checking any other field of resultData.
                Utils.showToast(mContext, resultData.getMessage());
                tv_order_state.setText(Html.fromHtml("订单状态：" + "<font color='" + "#FEAD16" + "'>" + "已支付" + "</font>"));
                tip_evaluation.setText("匿名评价司机");
                ll_pay.setVisibility(View.GONE);
                submit_pay.setVisibility(View.GONE);
                ll_evaluation.setVisibility(View.VISIBLE);
                // This event also reaches this activity's own paySuccess, which repeats the view
                // changes above and puts the back icon into the title.
                EventBus.getDefault().post(new PaySuccess());
            }

            @Override
            public void onResult() {
                super.onResult();
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        });
    }

    /**
     * The first argument sent to the server is "0" for Alipay and "1" for WeChat. An amount of
     * exactly 0.0 sends no request and gives no feedback.
     */
    private void getAliPayData(String orderNum, double orderMoney) {
        if (orderMoney != 0.0)
            RequestManager.getPayInfo("0", orderNum, "程程通订单支付", "程程通订单支付", orderMoney, new HttpUtils.ResultCallback<ResultData>() {

                @Override
                public void onResponse(ResultData resultData) {
                    JSONObject json = resultData.getJsonObject();
                    // Only the orderInfo field goes to the Alipay SDK wrapper, together with
                    // mHandler, and handleMessage reads a message with what 1 as the Alipay
                    // result.
                    TPayUtil.aliPay(mContext, json.optString("orderInfo", ""), mHandler);
                }

                @Override
                public void onError(Call call, String e) {
                    super.onError(call, e);
                    Utils.showToast(mContext, e);
                }
            });
    }

    /**
     * Works like getAliPayData but uses channel "1" and skips a zero amount in the same way.
     */
    private void getWeChatPayData(String orderNum, double orderMoney) {
        if (orderMoney != 0.0)
            RequestManager.getPayInfo("1", orderNum, "程程通订单支付", "程程通订单支付", orderMoney, new HttpUtils.ResultCallback<ResultData>() {

                @Override
                public void onResponse(ResultData resultData) {
                    JSONObject json = resultData.getJsonObject();
                    // The whole JSON object goes to the WeChat wrapper, and no result comes back
                    // through mHandler on this path.
                    TPayUtil.weChatPay(mContext, json);
                }

                @Override
                public void onError(Call call, String e) {
                    super.onError(call, e);
                    Utils.showToast(mContext, e);
                }
            });
    }

    /**
     * A comment is required, and a rating alone is refused with a toast. The request uses orderId,
     * the stored user id, the driver id from the billing response, orderType from the intent and
     * the truncated score.
     */
    private void addEvaluateNetWork() {
        if (TextUtils.isEmpty(et_content.getText()))
            Utils.showToast(mContext, "请输入评价内容");
        else {
            if (orderId >= 0) {
                startProgressDialog("加载中...");
                String userId = GlobalData.getInstance().getUserId();
                RequestManager.addEvaluate(orderId, Utils.toInt(userId), startBillingRsp.getCon().getDriverId(), orderType, (int) score, et_content.getText().toString(), new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData resultData) {
                        Utils.showToast(mContext, "评价成功");
                        // After a success the rating bar and comment box are locked and the submit
                        // button is hidden, so the same order cannot be rated twice from this
                        // screen.
                        submit_evaluation.setVisibility(View.GONE);
                        rb_evaluation.setEnabled(false);
                        et_content.setEnabled(false);
                        et_content.setFocusable(false);
                    }

                    @Override
                    public void onResult() {
                        super.onResult();
                        stopProgressDialog();
                    }

                    @Override
                    public void onError(Call call, String e) {
                        super.onError(call, e);
                        Utils.showToast(mContext, e);
                    }
                });
            }
        }
    }

    /**
     * Each setChecked(false) fires onCheckedChanged, so current_pay drops to -1 whenever a box
     * that was checked is cleared.
     */
    private void UnCheckAll() {
        checkbox_alipay.setChecked(false);
        checkbox_weixin.setChecked(false);
        checkbox_cash.setChecked(false);
    }

    /**
     * Clearing all boxes first means that after a row tap exactly one box is checked; an unknown
     * position leaves none checked.
     */
    private void selectCheck(int position) {
        UnCheckAll();
        switch (position) {
            case PAY_ALIPAY:
                checkbox_alipay.setChecked(true);
                break;
            case PAY_WEIXIN:
                checkbox_weixin.setChecked(true);
                break;
            case PAY_CASH:
                checkbox_cash.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Returning true for the back key consumes it, so the hardware back key does nothing on this
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on the main thread whatever thread posted the event, so it may touch the views
     * directly. It also runs after cashPay's own update, so both paths end in the same state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(PaySuccess paySuccess) {
        tv_order_state.setText(Html.fromHtml("订单状态：" + "<font color='" + "#FEAD16" + "'>" + "已支付" + "</font>"));
        tip_evaluation.setText("匿名评价司机");
        ll_pay.setVisibility(View.GONE);
        submit_pay.setVisibility(View.GONE);
        ll_evaluation.setVisibility(View.VISIBLE);
        setDefaultTitleTxt("订单详情", R.mipmap.back_btn, "投诉");
    }

    /**
     * Checking a box selects its method and unchecking any box clears the choice to -1, so the
     * most recent checkbox change decides current_pay.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox_alipay:
                current_pay = isChecked ? PAY_ALIPAY : -1;
                break;
            case R.id.checkbox_weixin:
                current_pay = isChecked ? PAY_WEIXIN : -1;
                break;
            case R.id.checkbox_cash:
                current_pay = isChecked ? PAY_CASH : -1;
                break;
            default:
                break;
        }
    }

    /**
     * Only what 1, the Alipay result built from the string in msg.obj, is handled. True is
     * returned for every message, so none falls through to other handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Utils.showToast(mContext, "支付成功");
                    // Posting the event, rather than updating views here, sends Alipay success
                    // through the same paySuccess path that cash payment uses.
                    EventBus.getDefault().post(new PaySuccess());
                } else {
                    // "8000"代表支付结果还在等待确认
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Utils.showToast(mContext, "支付结果确认中");
                    } else {
                        // 其他值判断为支付失败
                        Utils.showToast(mContext, "支付失败");
                    }
                }
                break;
            }
        }
        return true;
    }
}
