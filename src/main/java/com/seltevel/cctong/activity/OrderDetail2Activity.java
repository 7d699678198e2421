/*
 * Shows one order's details fetched from the server by the id and type passed in the intent, then
 * lets the user pay and rate the driver. The flow is init, then getOrderDetails, which parses the
 * reply into orderDetail, then initUI, which picks the visible panels from the order state. Paying
 * reads current_pay, which the payment rows and the checkbox listener both keep in step. A cash
 * payment or an Alipay result handled in handleMessage posts a PaySuccess event. The EventBus
 * subscriber paySuccess then swaps the pay panel for the evaluation panel.
 */
package com.seltevel.cctong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.bean.OrderDetail;
import com.seltevel.cctong.custom.RoundedImageView;
import com.seltevel.cctong.eventbus.PaySuccess;
import com.seltevel.cctong.netty.nettybean.NoticeUserToPay;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.ridemodule.activity.ComplaintsActivity;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.ImgTools;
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
 * 订单详情
 */
public class OrderDetail2Activity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, Handler.Callback {

    /**
     * Shows the order's total fee as a plain number; initUI writes it from getTotalFee.
     */
    @ViewID(id = R.id.tv_amount)
    private TextView tv_amount;
    /**
     * Comes from the "orderId" extra and is -1 when the extra is missing, which stops init from
     * starting the fetch.
     */
    private int orderId;
    /**
     * The string order type from the intent, sent with the detail request and with the evaluation.
     * The integer getOrderType of the loaded order is used separately for branching and for the
     * complaint screen.
     */
    private String orderType;
    /**
     * handleMessage parses a message as a payment result only when its what field equals this
     * value. Any other message is ignored.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Stays null until the detail request succeeds; onClick does nothing while it is null.
     */
    private OrderDetail orderDetail;
    @ViewID(id = R.id.back_btn)
    private ImageButton back_btn;
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;

    @ViewID(id = R.id.ib_phone)
    private ImageButton ib_phone;
    @ViewID(id = R.id.tv_name)
    private TextView tv_name;
    @ViewID(id = R.id.tv_car_style)
    private TextView tv_car_style;
    @ViewID(id = R.id.headportrait)
    private RoundedImageView headportrait;
    @ViewID(id = R.id.ratingbar)
    private RatingBar ratingbar;
    @ViewID(id = R.id.detail)
    private TextView detail;//详情

    @ViewID(id = R.id.tv_score)
    private TextView tv_score;
    @ViewID(id = R.id.tv_order_num)
    private TextView tv_order_num;

    /**
     * Built in init with this activity as its callback, so anything posted to it, including what
     * TPayUtil.aliPay is given it for, arrives in handleMessage.
     */
    private Handler mHandler;
    @ViewID(id = R.id.rl_alipay)
    private RelativeLayout rl_alipay;
    @ViewID(id = R.id.rl_weixin)
    private RelativeLayout rl_weixin;
    @ViewID(id = R.id.rl_cash)
    private RelativeLayout rl_cash;
    @ViewID(id = R.id.checkbox_alipay)
    private CheckBox checkbox_alipay;
    @ViewID(id = R.id.checkbox_weixin)
    private CheckBox checkbox_weixin;
    @ViewID(id = R.id.checkbox_cash)
    private CheckBox checkbox_cash;

    @ViewID(id = R.id.submit_pay)
    private Button submit_pay;
    @ViewID(id = R.id.submit_evaluation)
    private Button submit_evaluation;
    @ViewID(id = R.id.ll_evaluation)
    private LinearLayout ll_evaluation;
    @ViewID(id = R.id.rl_evaluation)//评价
    private RelativeLayout rl_evaluation;
    @ViewID(id = R.id.rb_evaluation)
    private RatingBar rb_evaluation;
    @ViewID(id = R.id.et_content)//评价内容
    private EditText et_content;
    @ViewID(id = R.id.ll_cost_detail)//费用明细
    private LinearLayout ll_cost_detail;
    @ViewID(id = R.id.ll_pay)//支付方式
    private LinearLayout ll_pay;
    @ViewID(id = R.id.tip_evaluation)
    private TextView tip_evaluation;
    @ViewID(id = R.id.tv_order_state)
    private TextView tv_order_state;
    // 支付宝
    private final int PAY_ALIPAY = 0;
    // 微信
    private final int PAY_WEIXIN = 1;
    // 现金
    private final int PAY_CASH = 2;
    /**
     * Holds -1 when no payment method is chosen, otherwise one of the PAY_ constants. The
     * submit_pay branch of onClick switches on it.
     */
    private int current_pay = -1;

    /**
     * Written only by the rating bar listeners that initUI installs, and sent truncated to int, so
     * a rating of 3.5 is submitted as 3.
     */
    private float score; // 评分

    /**
     * The content view is set first, then init registers for events and starts the fetch, and
     * initEvents attaches the listeners last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail2);

        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("订单详情", R.mipmap.back_btn, "投诉");
        // Registration is needed before any PaySuccess is posted, or paySuccess would not run;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);

        // The Handler(Callback) constructor binds to the looper of the calling thread, here the
        // main thread, so handleMessage runs where views can be touched.
        mHandler = new Handler(this);

        orderId = getIntent().getIntExtra("orderId", -1);
        orderType = getIntent().getStringExtra("orderType");

        // The fetch needs both extras. If either is missing, no request is made, orderDetail stays
        // null and every click is ignored.
        if (orderId != -1 && orderType != null) {
            getOrderDetails(orderId + "", orderType);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here means a PaySuccess posted after destruction no longer reaches this
        // instance's views.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        // Every clickable view routes to this activity's onClick, and the three checkboxes route
        // to onCheckedChanged.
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
    }

    /**
     * Clearing a checked box fires onCheckedChanged, which resets current_pay to -1, so this also
     * drops the chosen method.
     */
    private void UnCheckAll() {
        checkbox_alipay.setChecked(false);
        checkbox_weixin.setChecked(false);
        checkbox_cash.setChecked(false);
    }

    /**
     * Unchecks all boxes before checking one. With Alipay checked and position PAY_WEIXIN,
     * Alipay's uncheck sets current_pay to -1, then WeChat's check sets it to 1. A position
     * outside the three constants leaves every box clear.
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
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Before the details have loaded, or when the load failed, there is no order to act on.
        if (orderDetail == null) {
            // This return also covers the back button, so nothing in onClick runs before the
            // details arrive.
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.ib_phone:
                // 打电话 先跳转到系统电话界面，未拨号
                intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderDetail.getDphone()));
                // The dialer opens with the driver's number filled in from the loaded order.
                mContext.startActivity(intent);
                startSlideRightInAnim();
                break;
            case R.id.submit_evaluation://评价
                addEvaluateNetWork();
                break;
            case R.id.back_btn:
                finishWithAnim();
                break;
            case R.id.right_btn:
                // The driver id is sent to the complaint screen under the key coverId, along with
                // the order's integer type and id.
                int coverId = orderDetail.getDriverId();
                startActivity(new Intent(mContext, ComplaintsActivity.class)
                        .putExtra("coverId", coverId)
                        .putExtra("orderType", orderDetail.getOrderType())
                        .putExtra("orderId", orderDetail.getOrderId()));
                startSlideRightInAnim();
                break;
            case R.id.headportrait:
                // 进入司机的主页
                startActivity(new Intent(mContext, DriverHomeActivity.class)
                        .putExtra("driverId", orderDetail.getDriverId()).putExtra("role", 2));
                // Opens the driver's home page for the driver id in the order, with role set to 2.
                startSlideRightInAnim();
                break;
            case R.id.rl_alipay:
                // selectCheck already sets current_pay through the checkbox listener; the next
                // line sets the same value again.
                selectCheck(PAY_ALIPAY);
                current_pay = PAY_ALIPAY;
                break;
            case R.id.rl_weixin:
                selectCheck(PAY_WEIXIN);
                current_pay = PAY_WEIXIN;
                break;
            case R.id.ll_cost_detail:
                // 跳转到费用明细界面
                NoticeUserToPay noticeUserToPay = new NoticeUserToPay();
                // Copies only the fee fields of the order into a NoticeUserToPay, which goes to
                // CostDetailActivity serialized in a Bundle under the key noticeUserToPay.
                NoticeUserToPay.ConBean conBean = new NoticeUserToPay.ConBean();
                conBean.setPaymoney(orderDetail.getTotalFee());
                conBean.setStartmoney(orderDetail.getStartmoney());
                conBean.setWaitmoney(orderDetail.getWaitmoney());
                conBean.setMileagemoney(orderDetail.getMileagemoney());
                conBean.setRemark(orderDetail.getRemark());
                conBean.setOrdermoney(orderDetail.getOrdermoney());
                conBean.setStartmileage(orderDetail.getStartmileage());
                conBean.setMileage(orderDetail.getMileage());

                noticeUserToPay.setCon(conBean);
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
                // A value of -1 means nothing was chosen yet and only a toast is shown.
                switch (current_pay) {
                    case PAY_ALIPAY:
                        // 支付宝支付
                        if (TPayUtil.checkAliPayState(mContext)) {
                            // Runs only after checkAliPayState passes; otherwise the user is told
                            // to install Alipay or choose another method.
                            getAliPayData(orderDetail.getOrdernum(), orderDetail.getOrdermoney());
                        } else {
                            Utils.showToast(mContext, "请先安装支付宝！或选择其他支付方式！");
                        }
                        break;
                    case PAY_WEIXIN:
                        // 微信支付
                        TPayUtil.initWeChatPay(mContext, "YOUR_WECHAT_APP_ID");
                        // initWeChatPay is called before this support check on every WeChat
                        // attempt.
                        if (TPayUtil.checkSupportWeChat(mContext)) {
                            getWeChatPayData(orderDetail.getOrdernum(), orderDetail.getOrdermoney());
                        } else {
                            Utils.showToast(mContext, "请先安装微信！或选择其他支付方式！");
                        }
                        break;
                    case PAY_CASH:
                        // 现金支付
                        cashPay(orderDetail.getOrdernum());
                        // Cash needs only the order number; no amount is sent.
                        break;
                    default:
                        Utils.showToast(mContext, "请选择支付方式");
                        break;
                }
                break;
        }
    }

    /**
     * 现金支付
     */
    private void cashPay(String ordernum) {
        // Shows a progress dialog that only onResult dismisses.
        startProgressDialog("加载中...");
        RequestManager.cashPay(ordernum, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData result) {
                Utils.showToast(mContext, result.getMessage());
                // 现金支付成功后 刷新界面
                tv_order_state.setText(Html.fromHtml("订单状态：" + "<font color='#FEAD16'>"
                        + "已支付" + "</font>"));
                // After updating the views, onResponse posts PaySuccess, so paySuccess later
                // rewrites the status text with its own colour and also resets the title.
                tip_evaluation.setText("匿名评价司机");
                ll_pay.setVisibility(View.GONE);
                submit_pay.setVisibility(View.GONE);
                ll_evaluation.setVisibility(View.VISIBLE);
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
     * 提交评价
     */
    private void addEvaluateNetWork() {
        // Content must be non-empty, but the score is not checked, so a bar never moved sends 0.
        if (TextUtils.isEmpty(et_content.getText())) {
            Utils.showToast(mContext, "请输入评价内容");
        } else {
            startProgressDialog("加载中...");
            // The user id comes from the app-wide GlobalData and is converted with Utils.toInt,
            // like the order id, before the request.
            String userId = GlobalData.getInstance().getUserId();
            RequestManager.addEvaluate(Utils.toInt(orderId), Utils.toInt(userId), orderDetail.getDriverId(),
                    orderType, (int) score, et_content.getText().toString(), new HttpUtils.ResultCallback<ResultData>() {
                        @Override
                        public void onResponse(ResultData result) {
                            // On success the submit button is hidden and both inputs are disabled,
                            // so the same evaluation can't be sent twice from this screen.
                            Utils.showToast(mContext, result.getMessage());
                            submit_evaluation.setVisibility(View.GONE);
                            rb_evaluation.setEnabled(false);// 评价颜色淡了
                            et_content.setEnabled(false);
                            et_content.setFocusable(false);

                            // Resets the title bar with the same text, back icon and complaint
                            // label that init sets.
                            setDefaultTitleTxt("订单详情", R.mipmap.back_btn, "投诉");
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
     * 支付宝支付
     *
     * @param orderNum
     * @param orderMoney
     */
    private void getAliPayData(String orderNum, double orderMoney) {
        // A zero amount makes no request and shows no message. This method opens no progress
        // dialog.
        if (orderMoney != 0) {
            // The first argument is "0" here and "1" in the WeChat path. The reply's orderInfo
            // string, or an empty string if the field is missing, is handed to TPayUtil.aliPay
            // with mHandler, so the result reaches handleMessage.
            RequestManager.getPayInfo("0", orderNum, "速达出行订单支付", "速达出行订单支付", orderMoney, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData result) {
                    JSONObject json = result.getJsonObject();
                    TPayUtil.aliPay(mContext, json.optString("orderInfo", ""), mHandler);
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
     * 微信支付
     *
     * @param orderNum
     * @param orderMoney
     */
    private void getWeChatPayData(String orderNum, double orderMoney) {
        // Same zero-amount rule as the Alipay path, but the whole reply object is passed on to
        // TPayUtil.weChatPay rather than one field.
        if (orderMoney != 0) {
            RequestManager.getPayInfo("1", orderNum, "速达出行订单支付", "速达出行订单支付", orderMoney, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(ResultData result) {
                    JSONObject json = result.getJsonObject();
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

    /**
     * 获取订单详情
     *
     * @param orderId
     * @param orderType
     */
    private void getOrderDetails(String orderId, String orderType) {
        // The progress dialog is closed in onResult; on an error only a toast is shown and
        // orderDetail stays null.
        startProgressDialog("加载中...");
        RequestManager.getOrderDetails(orderId, orderType, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData result) {
                JSONObject jsonObject = result.getJsonObject();
                // Assigning the field here is what turns on onClick. initUI then gets the same
                // object as its parameter, which shadows the field.
                orderDetail = new Gson().fromJson(jsonObject.toString(), new TypeToken<OrderDetail>() {
                }.getType());
                initUI(orderDetail);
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

    /*
     * 界面初始化
     * */
    private void initUI(OrderDetail orderDetail) {

        // Loads the driver's avatar from its URL, with a default icon used in its place.
        ImgTools.getInstance().getImgFromNetByUrl(orderDetail.getHeadUrl(), headportrait, R.mipmap.icon_default);

        // tv_name is set again below, with the driver name plus plate number, or the merchant name
        // for order type 4.
        tv_name.setText(orderDetail.getDname());
        ratingbar.setRating(orderDetail.getScore());
        tv_score.setText(orderDetail.getScore() + "");
        // Shows the driver's order count with a count suffix added after it.
        tv_order_num.setText(orderDetail.getGordernum() + "单");
        tv_amount.setText(orderDetail.getTotalFee() + "");

        // 订单状态
        int orderState = orderDetail.getOrderState();

        // The plate number is added to the displayed name only when the order type is not 4.
        String carnum = orderDetail.getCarnum();

        String cartypename = orderDetail.getCartypename();  // 车辆型号
        if (!"".equals(cartypename) && cartypename != null) {
            tv_car_style.setVisibility(View.VISIBLE);
            tv_car_style.setText(cartypename);
        }
        if (orderDetail.getOrderType() == 4) {
            tv_name.setText(orderDetail.getMername());
        } else {
            tv_name.setText(orderDetail.getDname() + " " + carnum);
        }

        // Each branch sets only the views it names. States 0 to 3 keep the layout defaults, and
        // any state above 8 does the same. States 4 and 5 both show the pay panel. Only 4, 5, 6 and
        // 7 touch the rating bar, and 7 shows the stored score and text read-only.
        if (orderState == 0 || orderState == 1 || orderState == 2 || orderState == 3) {
            // 这些状态不更新界面
        } else if (orderState == 4) {
            // The status line is built as HTML so that only the state word takes the font colour.
            tv_order_state.setText(Html.fromHtml("订单状态：" + "<font color='#DF2F25'>" + "未支付" + "</font>"));
            tip_evaluation.setText("选择支付方式");
            ll_evaluation.setVisibility(View.GONE);
            ll_pay.setVisibility(View.VISIBLE);
            submit_pay.setVisibility(View.VISIBLE);
            // Once paid, paySuccess shows the evaluation, so the rating is kept here as in 5 and 6.
            rb_evaluation.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                // Besides storing the score, this listener reveals the text box and submit button.
                // They stay out of sight only while the evaluation panel itself is hidden.
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    score = rating;
                    et_content.setVisibility(View.VISIBLE);
                    submit_evaluation.setVisibility(View.VISIBLE);
                }
            });
        } else if (orderState == 5) {
            // 已完成未支付
            tv_order_state.setText(Html.fromHtml("订单状态：" + "<font color='#DF2F25'>" + "未支付" + "</font>"));
            // Unlike state 4, state 5 shows the text box at once without waiting for a rating.
            tip_evaluation.setText("选择支付方式");
            ll_evaluation.setVisibility(View.GONE);
            ll_pay.setVisibility(View.VISIBLE);
            submit_pay.setVisibility(View.VISIBLE);
            et_content.setVisibility(View.VISIBLE);
            // score is written only by this listener and those for states 4 and 6. If the user
            // never moves the bar, the evaluation is sent with score 0. Moving it reveals the text
            // box and the submit button.
            rb_evaluation.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    score = rating;
                    et_content.setVisibility(View.VISIBLE);
                    submit_evaluation.setVisibility(View.VISIBLE);
                }
            });
        } else if (orderState == 6) {
            // Paid but not yet rated: the evaluation panel is shown, and the text box and submit
            // button appear only after the bar is moved.
            tv_order_state.setText(Html.fromHtml("订单状态：" + "<font color='#DF2F25'>" + "已支付" + "</font>"));
            tip_evaluation.setText("匿名评价司机");
            ll_evaluation.setVisibility(View.VISIBLE);
            ll_pay.setVisibility(View.GONE);
            submit_pay.setVisibility(View.GONE);
            submit_evaluation.setVisibility(View.GONE);
            et_content.setVisibility(View.GONE);
            rb_evaluation.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    score = rating;
                    et_content.setVisibility(View.VISIBLE);
                    submit_evaluation.setVisibility(View.VISIBLE);
                }
            });
        } else if (orderState == 7) {
            // 已完成已评价
            tv_order_state.setText(Html.fromHtml("订单状态：" + "<font color='#DF2F25'>" + "已支付" + "</font>"));
            // Shows the earlier rating and text from getEscore and getContent, then disables both
            // so they can't be edited or sent again.
            tip_evaluation.setText("已支付");
            ll_pay.setVisibility(View.GONE);
            ll_evaluation.setVisibility(View.VISIBLE);
            submit_pay.setVisibility(View.GONE);
            et_content.setVisibility(View.VISIBLE);
            submit_evaluation.setVisibility(View.GONE);
            rb_evaluation.setRating(orderDetail.getEscore());
            et_content.setText(orderDetail.getContent());
            rb_evaluation.setEnabled(false);// 评价颜色淡了
            et_content.setEnabled(false);
            et_content.setFocusable(false);
        } else if (orderState == 8) {
            // 已取消
            tv_order_state.setText(Html.fromHtml("订单状态：" + "<font color='#DF2F25'>" + "已取消" + "</font>"));
            // A cancelled order hides both the cost detail row and the whole evaluation area, and
            // no rating listener is installed.
            ll_cost_detail.setVisibility(View.GONE);
            rl_evaluation.setVisibility(View.GONE);
        }

        // Runs after the state branches, so an otype of 1 or an order type of 4 hides the cost
        // detail row in every state.
        int otype = orderDetail.getOtype();

        // 隐藏费用明细
        if (otype == 1 || orderDetail.getOrderType() == 4) {
            ll_cost_detail.setVisibility(View.GONE);
        }
    }

    /**
     * 事件通知，刷新界面
     *
     * @param paySuccess
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(PaySuccess paySuccess) {
        // Runs on the main thread for every PaySuccess posted while this activity is registered,
        // whether from cashPay, handleMessage or elsewhere in the app. It leaves et_content and
        // submit_evaluation alone, so they depend on the rating listener initUI installed.
        tv_order_state.setText(Html.fromHtml("订单状态：" + "<font color='#DF2F25'>" + "已支付" + "</font>"));
        tip_evaluation.setText("匿名评价司机");
        ll_pay.setVisibility(View.GONE);
        submit_pay.setVisibility(View.GONE);
        ll_evaluation.setVisibility(View.VISIBLE);
        setDefaultTitleTxt("订单详情", R.mipmap.back_btn, "投诉");
    }

    /**
     * current_pay follows the last change: checking a box selects its method, and unchecking any
     * box sets -1 even if another box is checked.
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
        }
    }

    /**
     * Returns true for every message, so Handler's own handleMessage is never reached.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SDK_PAY_FLAG: {
                // msg.obj must be the String result that PayResult parses; any other type fails
                // this cast.
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Utils.showToast(mContext, "支付成功");
                    EventBus.getDefault().post(new PaySuccess());
                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Utils.showToast(mContext, "支付结果确认中");
                    } else {
                        // 其他值就可以判断为支付失败
                        Utils.showToast(mContext, "支付失败");
                    }
                }
                break;
            }
            default:
                break;
        }
        return true;
    }
}
