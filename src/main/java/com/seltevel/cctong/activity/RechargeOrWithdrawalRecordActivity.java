/*
 * Shows the recharge record and the withdrawal record in one container, switched by two text tabs.
 * Opening the screen selects the recharge tab. Each tab tap recolours both tabs through setNavBg
 * and swaps the matching fragment into navigate_record, reusing an instance found by its tag or
 * creating a new one.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.fragment.RechargeRecordFragment;
import com.seltevel.cctong.fragment.WithdrawalRecordFragment;
import com.seltevel.cctong.util.ViewID;

/**
 * 充值/提现记录
 */
public class RechargeOrWithdrawalRecordActivity extends BaseActivity {

    @ViewID(id = R.id.tv_recharge)
    private TextView tv_recharge;
    @ViewID(id = R.id.tv_withdrawal)
    private TextView tv_withdrawal;

    private static final int CONTAINER = R.id.navigate_record;

    private static final String TAG_RECHARGE = "recharge";
    private static final String TAG_WITHDRAWAL = "withdrawal";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_or_withdrawal_record);
        // init already reads both tab views through navigateToRecharge and setNavBg, so it must
        // run after the layout is set and initViews has run.
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("充值/提现记录", R.mipmap.back_btn, null);
        navigateToRecharge();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        tv_recharge.setOnClickListener(this);
        tv_withdrawal.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_recharge:
                navigateToRecharge();
                break;
            case R.id.tv_withdrawal:
                navigateToWithdrawal();
                break;
        }
    }

    /**
     * 导航到充值记录
     */
    private void navigateToRecharge(){
        setNavBg(0);
        String tag = TAG_RECHARGE;
        FragmentManager fm = getSupportFragmentManager();
        // A fragment still held by the manager under this tag, whether on screen or on the back
        // stack, is reused so its state is kept; a new one is made only when none is found.
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new RechargeRecordFragment();
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * 导航到提现记录
     */
    private void navigateToWithdrawal(){
        setNavBg(1);
        String tag = TAG_WITHDRAWAL;
        FragmentManager fm = getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new WithdrawalRecordFragment();
        }
        replaceFragment(fm, frg, tag);
    }

    private void replaceFragment(FragmentManager fm, Fragment fragment, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(CONTAINER, fragment, tag);
        // Every switch is recorded on the back stack under its tag, including the first one made
        // from init, so repeated taps keep adding entries.
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * 设置导航栏背景颜色
     * @param position 导航类型
     */
    private void setNavBg(int position){
        // Both tabs are greyed first and the case then colours the chosen one, so a position other
        // than 0 or 1 leaves both grey; as called above, 0 is recharge and 1 is withdrawal.
        tv_recharge.setTextColor(getResources().getColor(R.color.color_txt_9));
        tv_withdrawal.setTextColor(getResources().getColor(R.color.color_txt_9));

        switch (position){
            case 0:
                tv_recharge.setTextColor(getResources().getColor(R.color.color_button_default));
                tv_withdrawal.setTextColor(getResources().getColor(R.color.color_txt_9));
                break;
            case 1:
                tv_recharge.setTextColor(getResources().getColor(R.color.color_txt_9));
                tv_withdrawal.setTextColor(getResources().getColor(R.color.color_button_default));
                break;
        }
    }

}
