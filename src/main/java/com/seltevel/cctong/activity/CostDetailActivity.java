/*
 * Shows the fare breakdown of a trip from the NoticeUserToPay object passed in the
 * "noticeUserToPay" intent extra. onCreate binds the views, then init reads the extra and, only
 * when it is present, initUI copies the distance, money and remark fields of its getCon() part
 * into the labels.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.netty.nettybean.NoticeUserToPay;
import com.seltevel.cctong.util.StringUtils;
import com.seltevel.cctong.util.ViewID;

public class CostDetailActivity extends BaseActivity {

    @ViewID(id = R.id.tv_start_money)
    private TextView tv_start_money;
    @ViewID(id = R.id.tv_mileage_money)
    private TextView tv_mileage_money;
    @ViewID(id = R.id.tv_amount)
    private TextView tv_amount;
    @ViewID(id = R.id.tv_starting_fare)
    private TextView tv_starting_fare;
    @ViewID(id = R.id.tv_mileage_fee)
    private TextView tv_mileage_fee;
    @ViewID(id = R.id.tv_other)
    private TextView tv_other;
    @ViewID(id = R.id.tv_note)
    private TextView tv_note;

    private NoticeUserToPay noticeUserToPay;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cost_detail);
        initViews();
        // init writes into the @ViewID fields through initUI, so it runs after initViews.
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("收费明细", R.mipmap.back_btn, null);
        noticeUserToPay = (NoticeUserToPay) getIntent().getSerializableExtra("noticeUserToPay");
        // With no extra, the labels keep whatever text the layout gives them.
        if (noticeUserToPay != null)
            initUI();
    }

    private void initUI() {
        // Dividing by 1000.0 forces floating-point division, so a start mileage of 2500 yields 2.5
        // rather than 2 before being formatted to two places.
        tv_start_money.setText("起步费（含" + StringUtils.getValueWithLengthSuffix(noticeUserToPay.getCon().getStartmileage() / 1000.0, 2) + "公里）");
        tv_mileage_money.setText("里程费（" + StringUtils.getValueWithLengthSuffix(noticeUserToPay.getCon().getMileage() / 1000.0, 2) + "公里）");
        // The total gets no 元 suffix, unlike the three fare lines below it.
        tv_amount.setText(StringUtils.getValueWithLengthSuffix(noticeUserToPay.getCon().getPaymoney(), 2) + "");
        tv_starting_fare.setText(StringUtils.getValueWithLengthSuffix(noticeUserToPay.getCon().getStartmoney(), 2) + "元");
        tv_mileage_fee.setText(StringUtils.getValueWithLengthSuffix(noticeUserToPay.getCon().getMileagemoney(), 2) + "元");
        tv_other.setText(StringUtils.getValueWithLengthSuffix(noticeUserToPay.getCon().getOthermoney(), 2) + "元");
        tv_note.setText(noticeUserToPay.getCon().getRemark());
    }
}
