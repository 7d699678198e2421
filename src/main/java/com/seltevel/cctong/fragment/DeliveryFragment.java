/*
 * Lets a user build and pay for a delivery order: it loads priced items from the server, shows
 * each with a quantity stepper and keeps a running total in totalPrice. The pickup point comes
 * from a location fix at start or from a place returned by SearchActivity, and the payment method
 * comes from two mutually exclusive checkboxes mirrored in current_pay. Submitting runs priceOk,
 * which creates the order, then fetches payment data for the chosen channel and hands it to
 * TPayUtil. The Alipay result comes back through mHandler to handleMessage, and a PaySuccess event
 * resets the whole form and reloads the items.
 */
package com.seltevel.cctong.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.seltevel.cctong.R;
import com.seltevel.cctong.activity.LoginActivity;
import com.seltevel.cctong.activity.SearchActivity;
import com.seltevel.cctong.base.BaseFragment;
import com.seltevel.cctong.bean.Project;
import com.seltevel.cctong.bean.SelectProject;
import com.seltevel.cctong.custom.AddSubView;
import com.seltevel.cctong.eventbus.PaySuccess;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.GaodeLocationUtil;
import com.seltevel.cctong.util.GlobalData;
import com.seltevel.cctong.util.StringUtils;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;
import com.seltevel.cctong.util.pay.PayResult;
import com.seltevel.cctong.util.pay.TPayUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/************************************************************
 *
 *
 * 快速送件
 *
 ************************************************************/

public class DeliveryFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, Handler.Callback {

    @ViewID(id = R.id.rl_address)
    private RelativeLayout rl_address;
    @ViewID(id = R.id.rl_alipay)
    private RelativeLayout rl_alipay;
    @ViewID(id = R.id.rl_weixin)
    private RelativeLayout rl_weixin;
    @ViewID(id = R.id.tv_address)
    private TextView tv_address;
    @ViewID(id = R.id.tv_price)
    private TextView tv_price;
    @ViewID(id = R.id.tv_detail)
    private TextView tv_detail;
    @ViewID(id = R.id.checkbox_alipay)
    private CheckBox checkbox_alipay;
    @ViewID(id = R.id.checkbox_weixin)
    private CheckBox checkbox_weixin;
    @ViewID(id = R.id.submit_pay)
    private Button submit_pay;
    @ViewID(id = R.id.ll_delivery_goods)
    private LinearLayout ll_delivery_goods;

    private View rootView;
    /**
     * Payment codes; they match the channel strings "0" and "1" sent in getPayInfo and the value
     * passed to priceOk.
     */
    private final int PAY_ALIPAY = 0;
    private final int PAY_WEIXIN = 1;
    /**
     * -1 means no method chosen, and priceOk refuses to submit while it holds.
     */
    private int current_pay = -1;
    /**
     * Display name of the pickup place, sent to the server as the order's location.
     */
    private String startLocation;
    //纬度
    private double latitude;
    //经度
    private double longitude;
    private int userId;

    /**
     * Loaded by getProject; each Project's count is set by its row's stepper and read by calcPrice
     * and priceOk.
     */
    private List<Project> projects = new ArrayList<>();

    /**
     * Client-side sum recomputed by calcPrice and sent unchanged in priceOk.
     */
    private double totalPrice = 0;
    private Handler mHandler;
    private String detail;
    private String county;
    private String city;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated and set up only once; later calls reuse it, keeping item rows and
        // entered state.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_delivery, container, false);
            initViews(rootView);
            initEvents(rootView);
            init(rootView);
        }

        // A reused view may still be attached to its previous container, and adding a view that
        // has a parent throws, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (null != parent) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so paySuccess is delivered for the
        // fragment's whole life, even while its view is detached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void init(View mView) {
        super.init(mView);
        // The red span starts at index 2, after the two-character label, so the currency sign and
        // amount are coloured.
        String totalText = String.format(Locale.CHINA, "合计￥%.2f", totalPrice);
        tv_price.setText(StringUtils.getSpannableString(mContext, totalText, 2, totalText.length(), R.color.color_red));
        userId = Utils.toInt(GlobalData.getInstance().getUserId());
        // The handler must exist before any Alipay call, because getAliPayData passes it to
        // TPayUtil.aliPay.
        mHandler = new Handler(this);
        startLocation();
        getProject();
    }

    @Override
    protected void initEvents(View mView) {
        super.initEvents(mView);
        rl_address.setOnClickListener(this);
        rl_alipay.setOnClickListener(this);
        rl_weixin.setOnClickListener(this);
        submit_pay.setOnClickListener(this);
        checkbox_alipay.setOnCheckedChangeListener(this);
        checkbox_weixin.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            //支付宝支付
            case R.id.rl_alipay:
                selectCheck(PAY_ALIPAY);
                // selectCheck already sets current_pay through onCheckedChanged; this assignment
                // writes the same value.
                current_pay = PAY_ALIPAY;
                break;
            //微信支付
            case R.id.rl_weixin:
                selectCheck(PAY_WEIXIN);
                current_pay = PAY_WEIXIN;
                break;
            //结算
            case R.id.submit_pay:
                // A null or empty user id opens login with request 103; onActivityResult rereads
                // the id when it returns result code 104.
                if (GlobalData.getInstance().getUserId() == null || "".equals(GlobalData.getInstance().getUserId())) {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(loginIntent, 103);
                    startSlideRightInAnim();
                } else {
                    priceOk();
                }
                break;
            //收件人地址
            case R.id.rl_address:
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // Request 100 is matched in onActivityResult, where a result code of 102 carries
                // the chosen place.
                startActivityForResult(intent, 100);
                startSlideRightInAnim();
                break;
        }
    }

    /**
     * Each fix overwrites the coordinates and address fields, and county joins district and street
     * number.
     */
    private void startLocation() {
        GaodeLocationUtil.getInstance().startLocation(new GaodeLocationUtil.AMapLocationSuccessListener() {
            @Override
            public void locationResult(AMapLocation aMapLocation) {
                latitude = aMapLocation.getLatitude();
                longitude = aMapLocation.getLongitude();
                startLocation = aMapLocation.getPoiName();
                detail = aMapLocation.getStreet();
                city = aMapLocation.getCity();
                county = aMapLocation.getDistrict() + aMapLocation.getStreetNum();
                tv_address.setText(startLocation);
                tv_detail.setVisibility(View.VISIBLE);
                tv_detail.setText(detail);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Data is read only for result code 102 with a non-null intent; code 104 is the login
        // return.
        if (resultCode == 102 && data != null) {
            switch (requestCode) {
                case 100:
                    // Missing extras default to 0, which priceOk treats as no address chosen.
                    latitude = data.getDoubleExtra("latitude", 0);
                    longitude = data.getDoubleExtra("longitude", 0);
                    startLocation = data.getStringExtra("location");
                    detail = data.getStringExtra("detail");
                    city = data.getStringExtra("city");
                    county = data.getStringExtra("county");
                    tv_address.setText(startLocation);
                    tv_detail.setVisibility(View.VISIBLE);
                    tv_detail.setText(detail);
                    break;
            }
        } else if (resultCode == 104) {
            userId = Utils.toInt(GlobalData.getInstance().getUserId());
        }
    }

    private void unCheckAll() {
        checkbox_alipay.setChecked(false);
        checkbox_weixin.setChecked(false);
    }

    /**
     * Clearing both boxes first fires onCheckedChanged and sets current_pay to -1 before the
     * chosen box is checked.
     */
    private void selectCheck(int position) {
        unCheckAll();
        switch (position) {
            case PAY_ALIPAY:
                checkbox_alipay.setChecked(true);
                break;
            case PAY_WEIXIN:
                checkbox_weixin.setChecked(true);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.checkbox_alipay:
                // The unchecked case falls back to the other box, so unchecking Alipay while
                // WeChat is checked gives PAY_WEIXIN, and with both unchecked gives -1.
                current_pay = isChecked ? PAY_ALIPAY : checkbox_weixin.isChecked() ? PAY_WEIXIN : -1;
                break;
            case R.id.checkbox_weixin:
                current_pay = isChecked ? PAY_WEIXIN : checkbox_alipay.isChecked() ? PAY_ALIPAY : -1;
                break;
        }
    }

    /**
     * Results are appended to projects, so a reload must clear the list and its rows first, as
     * paySuccess does.
     */
    private void getProject() {
        startProgressDialog("加载中...");
        RequestManager.price(new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(ResultData resultData) {
                JSONArray job = resultData.getJsonArray();
                for (int i = 0; i < job.length(); i++) {
                    // A null element is replaced by an empty object so the opt calls fall back to
                    // their defaults instead of throwing.
                    JSONObject jsonObject = job.optJSONObject(i) == null ? new JSONObject() : job.optJSONObject(i);
                    int id = jsonObject.optInt("id");
                    String proname = jsonObject.optString("proname");
                    String description = jsonObject.optString("description");
                    double price = jsonObject.optDouble("price");
                    Project project = new Project();
                    project.setId(id);
                    project.setPrice(price);
                    project.setDescription(description);
                    project.setProname(proname);
                    projects.add(project);
                }
                // Rows are built only after every item is parsed.
                showProjectItem();
            }

            @Override
            public void onResult() {
                super.onResult();
                stopProgressDialog();
            }

            @Override
            public void onError(Call call, String msg) {
                super.onError(call, msg);
                Utils.showToast(mContext, msg);
            }
        });
    }

    /**
     * Items with a count above zero are copied into SelectProject entries, then the checks run in
     * order: address, items, payment method, each stopping with a toast.
     */
    private void priceOk() {
        List<SelectProject> selectProjects = new ArrayList<>();
        for (int i = 0; i < projects.size(); i++) {
            if (projects.get(i).getCount() > 0) {
                SelectProject p = new SelectProject();
                p.setProname(projects.get(i).getProname());
                p.setId(projects.get(i).getId());
                p.setNumber(projects.get(i).getCount());
                selectProjects.add(p);
            }
        }
        // A zero latitude or longitude is treated as no pickup point.
        if (longitude == 0 || latitude == 0) {
            Utils.showToast(mContext, "请选择领取地址");
            return;
        }
        if (selectProjects.size() == 0) {
            Utils.showToast(mContext, "请选择项目");
            return;
        }
        if (current_pay == -1) {
            Utils.showToast(mContext, "请选择支付方式");
            return;
        }
        // The selected items are sent as a JSON array of id, name and quantity.
        String projectStr = new Gson().toJson(selectProjects);
        startProgressDialog("加载中...");
        RequestManager.priceOk(userId, startLocation, longitude, latitude, projectStr, totalPrice, current_pay,
                county, city, new HttpUtils.ResultCallback<ResultData>() {
                    @Override
                    public void onResponse(ResultData resultData) {
                        JSONObject jsonObject = resultData.getJsonObject();
                        String orderNum = jsonObject.optString("orderNum");
                        double orderMoney = jsonObject.optDouble("orderMoney");
                        if (orderNum != null) {
                            // The branch is taken on current_pay as it is when the response
                            // arrives.
                            if (current_pay == PAY_ALIPAY) {
                                if (TPayUtil.checkAliPayState(getActivity())) {
                                    getAliPayData(orderNum, orderMoney);
                                } else {
                                    Utils.showToast(mContext, "请先安装支付宝！或选择其他支付方式！");
                                }
                            } else if (current_pay == PAY_WEIXIN) {
                                // The app is registered with WeChat before checking whether WeChat
                                // is supported.
                                TPayUtil.initWeChatPay(getActivity(), "YOUR_WECHAT_APP_ID"); // 将该app注册到微信
                                if (TPayUtil.checkSupportWeChat(getActivity())) {
                                    getWeChatPayData(orderNum, orderMoney);
                                } else {
                                    Utils.showToast(mContext, "请先安装微信！或选择其他支付方式！");
                                }
                            }
                        }
                    }

                    @Override
                    public void onResult() {
                        super.onResult();
                        stopProgressDialog();
                    }

                    @Override
                    public void onError(Call call, String msg) {
                        super.onError(call, msg);
                        Utils.showToast(mContext, msg);
                    }
                });
    }

    /**
     * Each project gets an inflated row plus a one-pixel divider with 10-pixel side margins. Every
     * listener captures its own Project, so a stepper change updates only that item's count before
     * recomputing the total.
     */
    private void showProjectItem() {
        for (int i = 0; i < projects.size(); i++) {
            final Project project = projects.get(i);
            View view = View.inflate(mContext, R.layout.item_delivery_goods, null);
            TextView tv_goods_name = (TextView) view.findViewById(R.id.tv_goods_name);
            TextView tv_goods_price = (TextView) view.findViewById(R.id.tv_goods_price);
            TextView tv_des = (TextView) view.findViewById(R.id.tv_des);
            AddSubView add_sub_view = (AddSubView) view.findViewById(R.id.add_sub_view);
            tv_goods_name.setText(project.getProname());
            String priceText = String.format(Locale.CHINA, "￥%.2f", project.getPrice());
            tv_goods_price.setText(StringUtils.getSpannableString(mContext, priceText, 0, priceText.length(), R.color.color_red));
            tv_des.setText(project.getDescription());
            add_sub_view.setOnNumberChangeListener(new AddSubView.OnNumberChangeListener() {
                @Override
                public void onNumberChange(AddSubView.Type type, int num) {
                    project.setCount(num);
                    calcPrice();
                }
            });
            ll_delivery_goods.addView(view);
            View line = new View(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lp.leftMargin = 10;
            lp.rightMargin = 10;
            line.setBackgroundColor(getResources().getColor(R.color.color_line_default));
            line.setLayoutParams(lp);
            ll_delivery_goods.addView(line);
        }
    }

    /**
     * For example, items priced 12.50 with count 2 and 8.00 with count 1 give 33.00, shown as
     * 合计￥33.00.
     */
    private void calcPrice() {
        totalPrice = 0;
        for (int i = 0; i < projects.size(); i++) {
            totalPrice = totalPrice + projects.get(i).getPrice() * projects.get(i).getCount();
        }
        String totalText = String.format(Locale.CHINA, "合计￥%.2f", totalPrice);
        tv_price.setText(StringUtils.getSpannableString(mContext, totalText, 2, totalText.length(), R.color.color_red));
    }

    private void getAliPayData(String orderNum, double orderMoney) {
        // A zero amount makes no payment request.
        if (orderMoney != 0) {
            RequestManager.getPayInfo("0", orderNum, "示例商城订单支付",
                    "示例商城订单支付", orderMoney, new HttpUtils.ResultCallback<ResultData>() {
                        @Override
                        public void onResponse(ResultData resultData) {
                            JSONObject json = resultData.getJsonObject();
                            // The server's orderInfo string is handed to the Alipay call, with ""
                            // when it is absent.
                            TPayUtil.aliPay(mContext, json.optString("orderInfo", ""), mHandler);
                        }

                        @Override
                        public void onError(Call call, String msg) {
                            super.onError(call, msg);
                            Utils.showToast(mContext, msg);
                        }

                    });
        }
    }

    private void getWeChatPayData(String orderNum, double orderMoney) {
        if (orderMoney != 0) {
            RequestManager.getPayInfo("1", orderNum, "示例商城订单支付",
                    "示例商城订单支付", orderMoney, new HttpUtils.ResultCallback<ResultData>() {
                        @Override
                        public void onResponse(ResultData resultData) {
                            JSONObject json = resultData.getJsonObject();
                            // The whole response object is passed to the WeChat payment call.
                            TPayUtil.weChatPay(mContext, json);
                        }

                        @Override
                        public void onError(Call call, String msg) {
                            super.onError(call, msg);
                            Utils.showToast(mContext, msg);
                        }
                    });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only what == 1 is handled; every message is reported as handled by returning true.
        switch (msg.what) {
            case 1: {
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    Utils.showToast(mContext, "支付成功");
                    // PaySuccess is posted, and this fragment's own paySuccess subscriber then
                    // resets the form.
                    EventBus.getDefault().post(new PaySuccess());
                } else {
                    if (TextUtils.equals(resultStatus, "8000")) {
                        Utils.showToast(mContext, "支付结果确认中");
                    } else {
                        Utils.showToast(mContext, "支付失败");
                    }
                }
                break;
            }
        }
        return true;
    }

    /**
     * Runs on the main thread because it changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void paySuccess(PaySuccess paySuccess) {
        // Items and their rows are cleared before getProject so the reload does not append
        // duplicates.
        projects.clear();
        ll_delivery_goods.removeAllViews();
        getProject();
        // Zeroed coordinates make priceOk refuse submission until a new location fix or picked
        // address arrives.
        latitude = 0;
        longitude = 0;
        totalPrice = 0;
        tv_address.setText("");
        tv_detail.setVisibility(View.GONE);
        unCheckAll();
        String totalText = String.format(Locale.CHINA, "合计￥%.2f", totalPrice);
        tv_price.setText(StringUtils.getSpannableString(mContext, totalText, 2, totalText.length(), R.color.color_red));
        startLocation();
    }
}
