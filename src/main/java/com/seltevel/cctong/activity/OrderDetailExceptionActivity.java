/*
 * Shows a finished ride order to the passenger and lets them pay for it or rate the driver. init
 * reads the order from a serialized NoticeUserToPay intent extra, and initUI fills in the driver
 * card. initUI also picks the payment panel for an unpaid order or the rating panel for one
 * awaiting evaluation. Taps go through onClick; the pay rows and checkboxes keep current_pay in
 * step, and the submit button sends a cash, Alipay or WeChat request. A cash success, an Alipay
 * result read in handleMessage, or any PaySuccess posted on EventBus ends in paySuccess, which
 * swaps to the rating panel. Registering with EventBus in init is paired with unregistering in
 * onDestroy.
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
 * Implements Handler.Callback so that Alipay result messages reach handleMessage through mHandler.
 * It implements OnCheckedChangeListener so that current_pay follows the three payment checkboxes.
 */
public class OrderDetailExceptionActivity extends BaseActivity implements Handler.Callback, CompoundButton.OnCheckedChangeListener {

    @ViewID(id = R.id.back_btn)
    private ImageButton back_btn;
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;
    @ViewID(id = R.id.headportrait)
    private RoundedImageView headportrait;
    @ViewID(id = R.id.ib_phone)
    private ImageButton ib_phone;
    @ViewID(id = R.id.tv_name)
    private TextView tv_name;
    @ViewID(id = R.id.ratingbar)
    private RatingBar ratingbar;
    @ViewID(id = R.id.tv_score)
    private TextView tv_score;
    @ViewID(id = R.id.tv_order_num)
    private TextView tv_order_num;
    @ViewID(id = R.id.tv_amount)
    private TextView tv_amount;
    @ViewID(id = R.id.ll_cost_detail)
    private LinearLayout ll_cost_detail;
    @ViewID(id = R.id.tv_car_style)
    private TextView tv_car_style;

    @ViewID(id = R.id.tv_order_state)
    private TextView tv_order_state;
    @ViewID(id = R.id.ll_pay)
    private LinearLayout ll_pay;
    @ViewID(id = R.id.rb_evaluation)
    private RatingBar rb_evaluation;
    @ViewID(id = R.id.et_content)
    private EditText et_content;
    @ViewID(id = R.id.submit_evaluation)
    private Button submit_evaluation;
    @ViewID(id = R.id.submit_pay)
    private Button submit_pay;
    @ViewID(id = R.id.tip_evaluation)
    private TextView tip_evaluation;
    @ViewID(id = R.id.ll_evaluation)
    private LinearLayout ll_evaluation;

    @ViewID(id = R.id.detail)
    private TextView detail;
    @ViewID(id = R.id.rl_cash)
    private RelativeLayout rl_cash;
    @ViewID(id = R.id.rl_alipay)
    private RelativeLayout rl_alipay;
    @ViewID(id = R.id.rl_weixin)
    private RelativeLayout rl_weixin;
    @ViewID(id = R.id.checkbox_alipay)
    private CheckBox checkbox_alipay;
    @ViewID(id = R.id.checkbox_weixin)
    private CheckBox checkbox_weixin;
    @ViewID(id = R.id.checkbox_cash)
    private CheckBox checkbox_cash;

    /**
     * Order snapshot taken from the launching intent. If the extra is missing it stays null,
     * initUI is skipped and orderId keeps its -1 sentinel.
     */
    private NoticeUserToPay noticeUserToPay;
    private Handler mHandler;
    /**
     * Last value from rb_evaluation. It stays 0 until the user moves the bar, and it is truncated
     * when sent, so a rating of 3.5 goes out as 3.
     */
    private float score;
    /**
     * Order number used as the key for the cash, Alipay and WeChat payment requests.
     */
    private String ordernum;
    /**
     * Taken as a string from the intent and passed unchanged to addEvaluate, unlike the int
     * getOrderType() read from the order elsewhere.
     */
    private String orderType;

    /**
     * These three values are both the selectCheck positions and the possible values of
     * current_pay.
     */
    private final int PAY_ALIPAY=0;
    private final int PAY_WEIXIN=1;
    private final int PAY_CASH=2;
    /**
     * -1 means no payment method is chosen; submitting in that state only shows the
     * choose-a-method toast.
     */
    private int current_pay = -1;
    /**
     * Sentinel that blocks sending an evaluation until a non-negative id is parsed from the order.
     */
    private int orderId = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, and init and initEvents both use the view
        // fields, so this order matters. initEvents runs last, so its ib_phone listener replaces
        // the one that initUI sets.
        setContentView(R.layout.activity_order_detail);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("订单详情",null,"投诉");
        //注册
        EventBus.getDefault().register(this);

        // Built with this activity as its callback, so messages sent to the handler given to
        // TPayUtil.aliPay are handled in handleMessage.
        mHandler=new Handler(this);
        noticeUserToPay =(NoticeUserToPay) getIntent().getSerializableExtra("noticeUserToPay");
        orderType=getIntent().getStringExtra("orderType");
       if(noticeUserToPay!=null){
           // Evaluation is only submitted when this parsed id is 0 or more.
           orderId =Utils.toInt(noticeUserToPay.getCon().getOrderId());
           initUI(noticeUserToPay);
       }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解除注册
        EventBus.getDefault().unregister(this);
    }

    private void initUI(NoticeUserToPay noticeUserToPay) {
        ImgTools.getInstance().getImgFromNetByUrl(noticeUserToPay.getCon().getHeadUrl(), headportrait, R.mipmap.icon_default);
        tv_score.setText(noticeUserToPay.getCon().getScore()+"");
        ratingbar.setRating(noticeUserToPay.getCon().getScore());
        ordernum=noticeUserToPay.getCon().getOrdernum();
        tv_order_num.setText(noticeUserToPay.getCon().getOrderCount()+"单");
        tv_amount.setText(StringUtils.getValueWithLengthSuffix(noticeUserToPay.getCon().getPaymoney(),2)+"");
        // This listener lasts only until initEvents sets the activity itself as ib_phone's
        // listener; both open the dialer with getDphone.
        ib_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + noticeUserToPay.getCon().getDphone()));
                mContext.startActivity(intent);
                startSlideRightInAnim();
            }
        });
        String carnum=noticeUserToPay.getCon().getCarnum();
        String cartypename=noticeUserToPay.getCon().getCartypename();
        // The car type view is only made visible when the name is non-empty; otherwise it keeps
        // the visibility set in the layout.
        if(!"".equals(cartypename)&&cartypename!=null){
            tv_car_style.setVisibility(View.VISIBLE);
            tv_car_style.setText(cartypename);
        }
       //实体司机
        if (noticeUserToPay.getCon().getOrderType() == 4){
            tv_name.setText(noticeUserToPay.getCon().getMername());
        }else {
            tv_name.setText(noticeUserToPay.getCon().getDname() + " " + carnum);
        }
        // Only the unpaid and awaiting-evaluation states change the panels; any other state leaves
        // the panels and submit buttons as the layout defines them.
        int state=noticeUserToPay.getCon().getState();
        noticeUserToPay.getCon().getIsblance();
        //未支付
        if(Constant.UNHPAY==state){
            tv_order_state.setText(Html.fromHtml("订单状态："+ "<font color='#DF2F25'>未支付</font>"));
            tip_evaluation.setText("选择支付方式");
            ll_evaluation.setVisibility(View.GONE);
            ll_pay.setVisibility(View.VISIBLE);
            submit_pay.setVisibility(View.VISIBLE);

        }//已支付
        else if(Constant.WAITING_EVALUATION==state){
            tv_order_state.setText(Html.fromHtml("订单状态："+ "<font color='#DF2F25'>已支付</font>"));
            tip_evaluation.setText("匿名评价司机");
            ll_evaluation.setVisibility(View.VISIBLE);
            ll_pay.setVisibility(View.GONE);
            submit_evaluation.setVisibility(View.VISIBLE);
        }
        //隐藏顺路司机和实体司机费用详情
        if (noticeUserToPay.getCon().getOtype() == 1 || noticeUserToPay.getCon().getOrderType() == 4) {
            ll_cost_detail.setVisibility(View.GONE);
        }
    }

    /**
     * 事件监听
     */
    @Override
    protected void initEvents() {
        super.initEvents();
        // Every view registered here is handled by the switch in onClick.
        back_btn.setOnClickListener(this);
        right_btn.setOnClickListener(this);
        rl_alipay.setOnClickListener(this);
        rl_weixin.setOnClickListener(this);
        rl_cash.setOnClickListener(this);
        // Checkbox toggles, including those caused by selectCheck, go to onCheckedChanged.
        checkbox_alipay.setOnCheckedChangeListener(this);
        checkbox_weixin.setOnCheckedChangeListener(this);
        checkbox_cash.setOnCheckedChangeListener(this);

        submit_evaluation.setOnClickListener(this);
        submit_pay.setOnClickListener(this);
        ll_cost_detail.setOnClickListener(this);
        headportrait.setOnClickListener(this);
        ib_phone.setOnClickListener(this);
        rb_evaluation.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Any change, including one back to zero, stores the score and reveals the text
                // box and the submit button; fromUser is not checked.
                score=rating;
                et_content.setVisibility(View.VISIBLE);
                submit_evaluation.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_phone:
                Intent intent = new Intent(
                        Intent.ACTION_DIAL,
                        Uri.parse("tel:" + noticeUserToPay.getCon().getDphone()));
                mContext.startActivity(intent);
                startSlideRightInAnim();
                break;
            case R.id.submit_evaluation:
                addEvaluateNetWork();
                break;
            case R.id.back_btn:
                // Result code 110 is returned to the caller before closing. Since onKeyDown
                // consumes the back key, this button is the way out of the screen.
                setResult(110);
                finishWithAnim();
                break;
            case R.id.right_btn:
                // The complaint screen receives the driver id, the numeric order type and the
                // order id from the order snapshot.
                int coverId = noticeUserToPay.getCon().getDriverId();
                startActivity(new Intent(mContext, ComplaintsActivity.class)
                        .putExtra("coverId",coverId)
                        .putExtra("orderType",noticeUserToPay.getCon().getOrderType())
                        .putExtra("orderId",noticeUserToPay.getCon().getOrderId()));
                startSlideRightInAnim();
                break;
            case R.id.headportrait:
                startActivity(new Intent(mContext, DriverHomeActivity.class)
                        .putExtra("driverId",noticeUserToPay.getCon().getDriverId())
                        .putExtra("role",2));
                startSlideRightInAnim();
                break;
            case R.id.rl_alipay:
                // The setChecked calls in selectCheck already set current_pay through
                // onCheckedChanged, so this assignment stores the same value again.
                selectCheck(PAY_ALIPAY);
                current_pay=PAY_ALIPAY;
                break;
            case R.id.rl_weixin:
                selectCheck(PAY_WEIXIN);
                current_pay=PAY_WEIXIN;
                break;
            case R.id.ll_cost_detail:
                Bundle bundle = new Bundle();
                bundle.putSerializable("noticeUserToPay",noticeUserToPay);
                startActivity(new Intent(this, CostDetailActivity.class).putExtras(bundle));
                startSlideRightInAnim();
                break;
            case R.id.rl_cash:
                selectCheck(PAY_CASH);
                current_pay=PAY_CASH;
                break;
            case R.id.submit_pay:
                // Payment is sent according to current_pay; -1 falls through to the default toast.
                switch (current_pay){
                    case PAY_ALIPAY:
                        // Alipay is only used when TPayUtil reports it available; otherwise a
                        // toast suggests installing it or choosing another method.
                        if (TPayUtil.checkAliPayState(mContext)) {
                            getAliPayData(ordernum,noticeUserToPay.getCon().getPaymoney());
                        }else{
                            Utils.showToast(mContext, "请先安装支付宝！或选择其他支付方式！");
                        }
                        break;
                    case PAY_WEIXIN:
                          // The WeChat SDK is initialized on every submit, before the support
                          // check.
                          TPayUtil.initWeChatPay(mContext, "YOUR_WECHAT_APP_ID");//初始化微信支付
                        if (TPayUtil.checkSupportWeChat(mContext)) {
                            getWeChatPayData(ordernum, noticeUserToPay.getCon().getPaymoney());
                        }else {
                            Utils.showToast(mContext, "请先安装微信！或选择其他支付方式！");
                        }
                        break;
                    case PAY_CASH:
                        // Cash needs no app check and goes straight to the request.
                        cashPay(ordernum);
                        break;
                    default:
                        Utils.showToast(mContext, "请选择支付方式");
                        break;
                }
                break;

        }
    }
    private void cashPay(String ordernum) {
        // The dialog opened here is closed in onResult.
        startProgressDialog("加载中...");
        RequestManager.cashPay(ordernum, new HttpUtils.ResultCallback<ResultData>() {

            @Override
            public void onResponse(ResultData resultData) {
                Utils.showToast(mContext,resultData.getMessage());
                tv_order_state.setText(Html.fromHtml("订单状态："+ "<font color='#FEAD16'>已支付</font>"));
                tip_evaluation.setText("匿名评价司机");
                ll_pay.setVisibility(View.GONE);
                submit_pay.setVisibility(View.GONE);
                ll_evaluation.setVisibility(View.VISIBLE);
                // This activity is registered, so the post also reaches its own paySuccess, which
                // redraws the same panels and puts the back icon in the title.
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
     * A zero amount sends no request and shows nothing. The "0" argument selects the Alipay branch
     * of getPayInfo.
     */
    private void getAliPayData(String orderNum, double orderMoney) {
        if (orderMoney != 0) {
            RequestManager.getPayInfo("0", orderNum, "程程通订单支付", "程程通订单支付",
                    orderMoney, new HttpUtils.ResultCallback<ResultData>() {

                        @Override
                        public void onResponse(ResultData resultData) {
                            JSONObject json = resultData.getJsonObject();
                            // If the response lacks orderInfo, an empty string is passed to
                            // aliPay.
                            TPayUtil.aliPay(mContext, json.optString("orderInfo", ""),
                                    mHandler);//跳转支付宝支付
                        }

                        @Override
                        public void onError(Call call, String e) {
                            super.onError(call, e);
                            Utils.showToast(mContext, e);
                        }
                    });
        }
    }

    private void getWeChatPayData(String orderNum, double orderMoney) {
        if (orderMoney != 0) {
            // Same request as the Alipay path but with "1", and the whole response JSON is passed
            // to weChatPay.
            RequestManager.getPayInfo("1", orderNum, "程程通订单支付", "程程通订单支付",
                    orderMoney, new HttpUtils.ResultCallback<ResultData>() {

                        @Override
                        public void onResponse(ResultData resultData) {
                            JSONObject json = resultData.getJsonObject();
                            TPayUtil.weChatPay(mContext, json);//跳转微信支付
                        }

                        @Override
                        public void onError(Call call, String e) {
                            super.onError(call, e);
                            Utils.showToast(mContext, e);
                        }
                    });
        }
    }

    //添加评价
    private void addEvaluateNetWork() {
        // Only empty text blocks submission; an untouched rating bar sends a score of 0.
        if(TextUtils.isEmpty(et_content.getText())){
            Utils.showToast(mContext,"请输入评价内容");
        }else if(orderId >= 0){
            startProgressDialog("加载中...");
            String userId = GlobalData.getInstance().getUserId();
            RequestManager.addEvaluate(
                    orderId,
                    Utils.toInt(userId),
                    noticeUserToPay.getCon().getDriverId(),
                    orderType,
                    (int)score,
                    et_content.getText().toString(),
                    new HttpUtils.ResultCallback<ResultData>() {

                        @Override
                        public void onResponse(ResultData resultData) {
                            Utils.showToast(mContext, "评价成功");
                            // On success the form is locked: the button is hidden and the bar and
                            // text box are disabled, so the same evaluation cannot be sent again
                            // from this screen.
                            submit_evaluation.setVisibility(View.GONE);
                            rb_evaluation.setEnabled(false);
                            et_content.setEnabled(false);
                            et_content.setFocusable(false);
                            setDefaultTitleTxt("订单详情",R.mipmap.back_btn,"投诉");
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

    /**
     * Each box that actually changes from checked to unchecked fires onCheckedChanged, which
     * resets current_pay to -1.
     */
    private void UnCheckAll() {
        checkbox_alipay.setChecked(false);
        checkbox_weixin.setChecked(false);
        checkbox_cash.setChecked(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the hardware back key, so it does not close the screen; other
        // keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * ThreadMode.MAIN makes these view updates run on the main thread even when PaySuccess is
     * posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(PaySuccess paySuccess) {
        tv_order_state.setText(Html.fromHtml("订单状态："+ "<font color='#DF2F25'>已支付</font>"));
        tip_evaluation.setText("匿名评价司机");
        ll_pay.setVisibility(View.GONE);
        submit_pay.setVisibility(View.GONE);
        ll_evaluation.setVisibility(View.VISIBLE);
        setDefaultTitleTxt("订单详情",R.mipmap.back_btn,"投诉");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what == 1 is handled, with obj read as an Alipay result string by PayResult. True
        // is returned for every message, marking it handled.
        switch (msg.what) {
            case 1:
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Utils.showToast(mContext, "支付成功");
                    //发送通知
                    EventBus.getDefault().post(new PaySuccess());
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    // A pending result only shows a toast; no PaySuccess is posted, so the payment
                    // panel stays visible.
                    Utils.showToast(mContext, "支付结果确认中");
                } else {
                    // 其他值就可以判断为支付失败
                    Utils.showToast(mContext, "支付失败");
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * 选择支付方式
     *
     * @param position
     * 0表示支付宝 1表示微信  2现金
     */
    private void selectCheck(int position) {
        // Unchecking everything first leaves exactly one box checked after a row tap. A position
        // outside the three constants leaves all boxes unchecked and current_pay at -1.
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
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // current_pay follows the last box that changed: checking a box stores its constant, and
        // unchecking any box stores -1 even if another box is still checked.
        switch (buttonView.getId()){
            case R.id.checkbox_alipay:
                current_pay=isChecked?PAY_ALIPAY:-1;
                break;
            case R.id.checkbox_weixin:
                current_pay=isChecked?PAY_WEIXIN:-1;
                break;
            case R.id.checkbox_cash:
                current_pay=isChecked?PAY_CASH:-1;
                break;
        }
    }
}
