/*
 * Shows one carpool order with its driver, order count and amount, and lets the passenger rate the
 * driver. The order comes either as a serialized "orderDetail" extra or, failing that, is fetched
 * by the "orderId" extra with order type "5". Both paths end in initUI, which fills the views and
 * picks the evaluation layout from the order state: 2 is open for rating, 3 shows the rating
 * read-only, 4 is cancelled, and 0 and 1 are left as laid out. Moving the rating bar records the
 * score and reveals the text box and submit button, and submitting sends the score as an integer,
 * along with the text, to addEvaluate. The click handlers for the driver page, dialer, complaint
 * screen and submit all read orderDetail.
 */
package com.seltevel.cctong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.seltevel.cctong.bean.CarpoolingOrderDetail;
import com.seltevel.cctong.custom.RoundedImageView;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.ridemodule.activity.ComplaintsActivity;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.ImgTools;
import com.seltevel.cctong.util.StringUtils;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import java.util.Locale;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 顺风车订单详情(待评价、已评价、已取消) 司机头像昵称电话评分 订单号总金额
 */

public class CarpoolingOrderDetailActivity extends BaseActivity {
    // 司机头像、车辆型号,司机昵称、司机评分、联系电话、订单金额、联系司机
    @ViewID(id = R.id.headImage)
    private RoundedImageView headImage;
    @ViewID(id = R.id.tv_car_style)
    private TextView tv_car_style;
    @ViewID(id = R.id.tv_name)
    private TextView tv_name;
    @ViewID(id = R.id.tv_score)
    private TextView tv_score;
    @ViewID(id = R.id.ratingbar)
    private RatingBar ratingbar;
    // 订单号与总金额
    @ViewID(id = R.id.tv_order_num)
    private TextView tv_order_num;
    @ViewID(id = R.id.tv_amount)
    private TextView tv_amount;
    @ViewID(id = R.id.ib_phone)
    private ImageButton ib_phone;
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;
    // 订单状态、评价等
    @ViewID(id = R.id.rl_evaluation)
    private RelativeLayout rl_evaluation;
    @ViewID(id = R.id.tv_order_state)
    private TextView tv_order_state;
    @ViewID(id = R.id.tip_evaluation)
    private TextView tip_evaluation;
    @ViewID(id = R.id.rb_evaluation)
    private RatingBar rb_evaluation;
    @ViewID(id = R.id.et_content)
    private EditText et_content;
    @ViewID(id = R.id.submit_evaluation)
    private Button submit_evaluation;
    @ViewID(id = R.id.ll_evaluation)
    private LinearLayout ll_evaluation;

    /**
     * Null until it arrives in the intent or from getOrderDetails; click handling does nothing
     * until then.
     */
    private CarpoolingOrderDetail orderDetail;
    /**
     * Starts at -1, then comes from the "orderId" extra or from the detail in initUI, and is sent
     * with the evaluation.
     */
    private int orderId = -1;
    /**
     * Last value from the rating bar listener; the fraction is dropped when it is sent, so 4.5
     * stars go out as 4.
     */
    private float score;
    private int userId;
    private int driverId;
    /**
     * Order state copied from the detail in initUI; the branches there decide what each value
     * shows.
     */
    private int state;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpooling_order_detail);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("订单详情", R.mipmap.back_btn, "投诉");
        orderDetail = (CarpoolingOrderDetail) getIntent().getSerializableExtra("orderDetail");
        userId = Utils.toInt(GlobalData.getInstance().getUserId());
        // Registered before initUI can run, so the setRating call for an already rated order also
        // reaches this listener; initUI therefore hides the submit button after setting that
        // rating.
        rb_evaluation.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Runs for any rating change, including ones set from code, since fromUser is not
                // checked.
                score = rating;
                et_content.setVisibility(View.VISIBLE);
                submit_evaluation.setVisibility(View.VISIBLE);
            }
        });
        if (orderDetail != null) {
            initUI();
        } else {
            // Only used when no detail object was passed; if neither extra is given the screen
            // stays unfilled.
            orderId = getIntent().getIntExtra("orderId", -1);
            if (orderId != -1) {
                getOrderDetails(orderId + "");
            }
        }
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        right_btn.setOnClickListener(this);
        headImage.setOnClickListener(this);
        ib_phone.setOnClickListener(this);
        submit_evaluation.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The click handlers read orderDetail, which stays null until a detail has been passed in
        // or loaded, so until then (or when the load failed) they do nothing.
        if (orderDetail == null) {
            return;
        }
        switch (view.getId()) {
        case R.id.headImage: /* 跳转到司机主页 */
            // Opens the driver's page with the driver id and a role value of 2.
            startActivity(new Intent(mContext, DriverHomeActivity.class).putExtra("driverId", orderDetail.getDriverId()).putExtra("role", 2));
            startSlideRightInAnim();
            break;
        case R.id.ib_phone: /* 跳转到电话拨号 */
            // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
            // to the user.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + orderDetail.getDphone()));
            mContext.startActivity(intent);
            startSlideRightInAnim();
            break;
        case R.id.submit_evaluation:
            addEvaluateNetWork();
            break;
        case R.id.right_btn: /* 跳转到投诉界面，带入相应的参数 */
            // The complaint is made against the driver, whose id goes as coverId together with the
            // order type and id.
            int coverId = orderDetail.getDriverId();
            startActivity(new Intent(mContext, ComplaintsActivity.class)
                    .putExtra("coverId", coverId)
                    .putExtra("orderType", orderDetail.getOrderType())
                    .putExtra("orderId", orderDetail.getOrderId()));
            startSlideRightInAnim();
            break;
        }
    }

    private void initUI() {
        orderId = orderDetail.getOrderId();
        String headUrl = orderDetail.getHeadUrl();
        // An empty URL skips loading, leaving whatever image the layout sets.
        if (!"".equals(headUrl)) {
            ImgTools.getInstance().getImgFromNetByUrl(headUrl, headImage, R.mipmap.icon_default);
        }
        tv_car_style.setText(orderDetail.getCartypename());
        tv_name.setText(orderDetail.getDname());
        tv_score.setText(orderDetail.getScore() + "");
        ratingbar.setRating(orderDetail.getScore());
        phone = orderDetail.getDphone();
        // For example, a gordernum of 12 is shown as "12单".
        tv_order_num.setText(String.format(Locale.CHINA, "%d单", orderDetail.getGordernum()));
        String amount = StringUtils.getValueWithLengthSuffix(orderDetail.getOrdermoney(), 2) + "";
        tv_amount.setText(amount);

        state = orderDetail.getState();
        // For states 0 and 1, nothing in the evaluation area is changed.
        if (state == 0 || state == 1) {
            return;
        }
        if (state == 2) { /* 待评价 */
            tv_order_state.setText(Html.fromHtml("订单状态：<font color='#DF2F25'>已支付</font>"));
            tip_evaluation.setText("匿名评价司机");
            ll_evaluation.setVisibility(View.VISIBLE);
        } else if (state == 3) { /* 已评价 */
            tv_order_state.setText(Html.fromHtml("订单状态：<font color='#DF2F25'>已支付</font>"));
            tip_evaluation.setText("已评价");
            // setRating triggers the listener registered in init, which makes the submit button
            // visible; the GONE below has to stay after this call.
            rb_evaluation.setRating(orderDetail.getScore());
            et_content.setText(orderDetail.getContent());
            // Rating and text are locked so an existing evaluation cannot be edited.
            rb_evaluation.setEnabled(false);
            et_content.setEnabled(false);
            et_content.setFocusable(false);
            ll_evaluation.setVisibility(View.VISIBLE);
            et_content.setVisibility(View.VISIBLE);
            submit_evaluation.setVisibility(View.GONE);
        } else if (state == 4) {
            tv_order_state.setText(Html.fromHtml("订单状态：<font color='#DF2F25'>已取消</font>"));
            // A cancelled order has nothing to rate, so the whole evaluation block is hidden.
            rl_evaluation.setVisibility(View.GONE);
        }
    }

    // 订单详情
    private void getOrderDetails(String orderId) {
        startProgressDialog("加载中...");
        // Besides the id, the request carries the order type "5".
        RequestManager.getOrderDetails(orderId, "5", new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONObject jsonObject = resultData.getJsonObject();
                // The reply replaces orderDetail, and initUI then also takes orderId from it.
                orderDetail = new Gson().fromJson(jsonObject.toString(), new TypeToken<CarpoolingOrderDetail>(){}.getType());
                initUI();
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

    // 顺风车订单添加评价
    private void addEvaluateNetWork() {
        // Text is required, so a rating without text is not sent.
        if (TextUtils.isEmpty(et_content.getText())) {
            Utils.showToast(mContext, "请输入评价内容");
            return;
        }
        startProgressDialog("加载中...");
        String userId = GlobalData.getInstance().getUserId();
        // orderId and the user id go through Utils.toInt, the driver comes from the detail, the
        // order type is sent as text and the score is cast to int.
        RequestManager.addEvaluate(Utils.toInt(orderId), Utils.toInt(userId), orderDetail.getDriverId(), orderDetail.getOrderType() + "", (int) score, et_content.getText().toString(), new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                // On success the form is locked the same way initUI locks an already rated order,
                // without reloading the detail.
                Utils.showToast(mContext, resultData.getMessage());
                submit_evaluation.setVisibility(View.GONE);
                rb_evaluation.setEnabled(false);
                et_content.setEnabled(false);
                et_content.setFocusable(false);
                setDefaultTitleTxt("订单详情" , R.mipmap.back_btn, "投诉");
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
