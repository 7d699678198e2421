/*
 * Shows an order-details screen with a fixed list of three payment options and two actions. The
 * title bar's right button, labelled 投诉, opens ComplaintsActivity. A phone icon opens the dialer
 * with a fixed number filled in. init builds the payment rows and hands them to PayAdapter, and
 * onClick dispatches on the view id.
 */
package com.seltevel.cctong.ridemodule.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.base.BaseApplication;
import com.seltevel.cctong.ridemodule.adapter.PayAdapter;
import com.seltevel.cctong.ridemodule.entity.PayClass;
import com.seltevel.cctong.util.ViewID;
import com.seltevel.cctong.view.ListForScoroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 订单详情界面
 */

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    @ViewID(id = R.id.listview)
    private ListForScoroller listview;
    private PayAdapter mPayAdapter;
    /**
     * Three rows, in order balance, online and cash, each with a title, a subtitle and an icon
     * resource.
     */
    private List<PayClass> mDatas = new ArrayList<>();
    @ViewID(id = R.id.right_btn)
    private TextView right_btn;
    @ViewID(id = R.id.call_phone)
    private ImageView call_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // initViews binds the @ViewID fields after the layout is set, and init and initEvents
        // depend on those bindings.
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        // The third argument is the right button's text, which makes right_btn the complaint entry
        // handled in onClick.
        setDefaultTitleTxt("订单详情", R.mipmap.back_btn, "投诉");
        mDatas.add(new PayClass());
        mDatas.add(new PayClass());
        mDatas.add(new PayClass());
        mDatas.get(0).setTitle("余额支付");
        mDatas.get(0).setContent("使用余额快捷支付");
        mDatas.get(0).setImageView(R.mipmap.iv_my_wallet_pay);
        mDatas.get(1).setTitle("在线支付");
        mDatas.get(1).setContent("使用微信、支付宝在线支付");
        mDatas.get(1).setImageView(R.mipmap.iv_i_p_s_pay);
        mDatas.get(2).setTitle("现金支付");
        mDatas.get(2).setContent("使用现金支付");
        mDatas.get(2).setImageView(R.mipmap.iv_micro_letter_pay);
        mPayAdapter = new PayAdapter(BaseApplication.getInstance(), this, mDatas);
        listview.setAdapter(mPayAdapter);
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        right_btn.setOnClickListener(this);
        call_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Base class click handling runs first, then the view id picks the action.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right_btn:
                // Passes no extras, so ComplaintsActivity falls back to -1 for every id it reads
                // from the Intent.
                startActivity(new Intent(this, ComplaintsActivity.class));
                break;
            case R.id.call_phone:
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "123456789"));
                // FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task rather than on this
                // activity's stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }
}
