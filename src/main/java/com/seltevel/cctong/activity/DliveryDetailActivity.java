/*
 * Shows one delivery order, loaded by the id in the "orderId" extra, and lets the user delete it
 * or dial its contact. init calls getOrderInfo, whose response is parsed with Gson into orderInfo
 * and rendered by initUI. The order's state decides which of the call and delete buttons, and the
 * confirm-time row, are visible. Delete sends deliveryOrderDel and closes the screen on success,
 * and call opens the dialer with the order's phone.
 */
package com.seltevel.cctong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.bean.DeliveryOrderInfo;
import com.seltevel.cctong.network.HttpUtils;
import com.seltevel.cctong.request.RequestManager;
import com.seltevel.cctong.request.result.ResultData;
import com.seltevel.cctong.util.StringUtils;
import com.seltevel.cctong.util.Utils;
import com.seltevel.cctong.util.ViewID;

import java.util.Locale;

import okhttp3.Call;

import org.json.JSONObject;

public class DliveryDetailActivity extends BaseActivity {

    @ViewID(id = R.id.tv_state)
    private TextView tv_state;
    @ViewID(id = R.id.tv_delivery_man)
    private TextView tv_delivery_man;
    @ViewID(id = R.id.tv_time)
    private TextView tv_time;
    @ViewID(id = R.id.tv_delete)
    private TextView tv_delete;
    @ViewID(id = R.id.tv_address)
    private TextView tv_address;
    @ViewID(id = R.id.tv_goods)
    private TextView tv_goods;
    @ViewID(id = R.id.tv_order_num)
    private TextView tv_order_num;
    @ViewID(id = R.id.tv_price)
    private TextView tv_price;
    @ViewID(id = R.id.tv_call)
    private TextView tv_call;
    @ViewID(id = R.id.tv_comfirm_time)
    private TextView tv_comfirm_time;
    @ViewID(id = R.id.ll_comfirm_time)
    private LinearLayout ll_comfirm_time;

    /**
     * -1 means no id was passed, and both getOrderInfo and delOrder then do nothing.
     */
    private int orderId = -1;
    /**
     * Stays null until the getOrderInfo response arrives.
     */
    private DeliveryOrderInfo orderInfo;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlivery_detail);
        initViews();
        init();
        initEvents();
    }


    @Override
    protected void init() {
        super.init();
        setDefaultTitleTxt("配送详情", R.mipmap.back_btn, null);
        orderId = getIntent().getIntExtra("orderId", -1);
        getOrderInfo();
    }


    @Override
    protected void initEvents() {
        super.initEvents();
        // The activity itself handles both clicks, and onClick tells them apart by view id.
        tv_delete.setOnClickListener(this);
        tv_call.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_delete:
                if (orderId != -1)
                    delOrder();
                break;
            case R.id.tv_call:
                // Reads the phone of the order loaded by getOrderInfo, so it relies on that
                // response having arrived.
                final String phone = orderInfo.getPhone();
                if (!"".equals(phone)) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    final Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + phone));
                    mContext.startActivity(intent);
                    startSlideRightInAnim();
                }
                break;
        }
    }

    private void delOrder() {
        // On success the server's message is shown and the screen closes; on error the message is
        // shown and the screen stays open.
        RequestManager.deliveryOrderDel(orderId, 0, new HttpUtils.ResultCallback<ResultData>() {
            @Override
            public void onResponse(final ResultData resultData) {
                Utils.showToast(mContext, resultData.getMessage());
                finishWithAnim();
            }

            @Override
            public void onError(final Call call, final String e) {
                super.onError(call, e);
                Utils.showToast(mContext, e);
            }
        });
    }

    private void getOrderInfo() {
        if (orderId != -1) {
            // The dialog shown here is dismissed in the callback's onResult.
            startProgressDialog("加载中...");
            RequestManager.orderInfo(orderId, new HttpUtils.ResultCallback<ResultData>() {
                @Override
                public void onResponse(final ResultData resultData) {
                    final JSONObject jsonObject = resultData.getJsonObject();
                    // The whole response object maps onto DeliveryOrderInfo; the TypeToken
                    // supplies the target type to Gson.
                    orderInfo = new Gson().fromJson(jsonObject.toString(),
                            new TypeToken<DeliveryOrderInfo>() {
                            }.getType());
                    initUI(orderInfo);
                }

                @Override
                public void onResult() {
                    super.onResult();
                    stopProgressDialog();
                }

                @Override
                public void onError(final Call call, final String e) {
                    super.onError(call, e);
                    Utils.showToast(mContext, e);
                }
            });
        }
    }

    private void initUI(final DeliveryOrderInfo orderInfo) {
        tv_state.setText(orderInfo.getStateStr());
        tv_address.setText(orderInfo.getGetLand());
        tv_goods.setText(orderInfo.getProList());
        tv_order_num.setText(orderInfo.getOrderNum());
        tv_time.setText(orderInfo.getAddTime());
        // Locale.CHINA fixes the number format, so an amount of 12.5 becomes "￥12.50", and the
        // span below colours that whole string orange.
        final String price = String.format(Locale.CHINA, "￥%.2f", orderInfo.getOrderMoney());
        tv_price.setText(StringUtils.getSpannableString(mContext, price, 0, price.length(), R.color.color_txt_orange));
        // The driver's name is set first, and state 0 then overwrites it with a not-yet-assigned
        // message.
        tv_delivery_man.setText(orderInfo.getName());
        // State 1 shows call and hides delete, and state 2 does the reverse and also shows the
        // confirm time; any other state leaves visibility as the layout sets it.
        if (orderInfo.getState() == 0) {
            tv_delivery_man.setText("系统暂未分配派送员");
        } else if (orderInfo.getState() == 1) {
            tv_call.setVisibility(View.VISIBLE);
            tv_delete.setVisibility(View.GONE);
        } else if (orderInfo.getState() == 2) {
            tv_call.setVisibility(View.GONE);
            tv_delete.setVisibility(View.VISIBLE);
            ll_comfirm_time.setVisibility(View.VISIBLE);
            tv_comfirm_time.setText(orderInfo.getCofirmTime());
        }
    }
}
