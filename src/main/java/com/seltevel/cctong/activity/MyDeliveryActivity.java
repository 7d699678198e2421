/*
 * Shows the delivery orders screen, where three text tabs switch one container between three
 * instances of DliveryAllOrderFragment, built with 0, 1 or 2 and kept under fixed tags. onCreate
 * binds the views, then init sets the title and opens the first tab, then initEvents wires the
 * tabs. Each navigate method recolours the tabs through setNavBg, finds or creates its fragment,
 * and hands it to replaceFragment.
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
import com.seltevel.cctong.fragment.DliveryAllOrderFragment;
import com.seltevel.cctong.util.ViewID;

/**
 * 我的配送页面
 */
public class MyDeliveryActivity extends BaseActivity {

    /**
     * Each tab's fragment is registered under its own tag, so a fragment the manager still holds
     * can be found again instead of rebuilt. The three tags must stay distinct.
     */
    private static final String TAG_ALL_ORDER = "all_order";
    private static final String TAG_PENDING = "pending";
    private static final String TAG_COMPLETED = "completed";
    /**
     * All tabs share this one container, so opening a tab replaces whatever fragment is shown
     * there.
     */
    private static final int CONTAINER = R.id.navigate_order;

    @ViewID(id = R.id.tv_all_order)
    private TextView tv_all_order;

    @ViewID(id = R.id.tv_pending)
    private TextView tv_pending;

    @ViewID(id = R.id.tv_completed)
    private TextView tv_completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_delivery);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("我的配送", R.mipmap.back_btn, null);
        navigateToAllOrder();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        tv_all_order.setOnClickListener(this);
        tv_completed.setOnClickListener(this);
        tv_pending.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the three tab ids are handled here. Any other clicked id gets only the superclass's
        // handling.
        switch (v.getId()) {
            case R.id.tv_all_order:
                navigateToAllOrder();
                break;
            case R.id.tv_pending:
                navigateToPendingOrder();
                break;
            case R.id.tv_completed:
                navigateToCompleteOrder();
                break;
        }
    }

    /**
     * 跳转到全部订单页面
     */
    private void navigateToAllOrder() {
        setNavBg(0);
        String tag = TAG_ALL_ORDER;
        FragmentManager fm = getSupportFragmentManager();
        // Reuses the fragment held under this tag. A new one, created with 0, is made only when
        // the lookup returns null.
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = DliveryAllOrderFragment.newInstance(0);
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * 跳转到待处理订单页面
     */
    private void navigateToPendingOrder() {
        setNavBg(1);
        String tag = TAG_PENDING;
        FragmentManager fm = getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = DliveryAllOrderFragment.newInstance(1);
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * 跳转到已完成订单页面
     */
    private void navigateToCompleteOrder() {
        setNavBg(2);
        String tag = TAG_COMPLETED;
        FragmentManager fm = getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = DliveryAllOrderFragment.newInstance(2);
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * Each call replaces the container's content and pushes a back-stack entry named by the tag.
     * Every tab switch, including the first one from init, is therefore an entry that Back undoes
     * in reverse order. commit is asynchronous, so the swap happens after the current call
     * returns.
     */
    private void replaceFragment(FragmentManager fm, Fragment fragment, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(CONTAINER, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * Resets all three tabs to color_txt_9, then paints only the chosen one with
     * color_button_default. For example, position 2 colours tv_completed alone. A position outside
     * 0 to 2 leaves every tab in the reset colour.
     */
    private void setNavBg(int position) {
        tv_all_order.setTextColor(getResources().getColor(R.color.color_txt_9));
        tv_pending.setTextColor(getResources().getColor(R.color.color_txt_9));
        tv_completed.setTextColor(getResources().getColor(R.color.color_txt_9));
        switch (position) {
            case 0:
                tv_all_order.setTextColor(getResources().getColor(R.color.color_button_default));
                break;
            case 1:
                tv_pending.setTextColor(getResources().getColor(R.color.color_button_default));
                break;
            case 2:
                tv_completed.setTextColor(getResources().getColor(R.color.color_button_default));
                break;
        }
    }
}
