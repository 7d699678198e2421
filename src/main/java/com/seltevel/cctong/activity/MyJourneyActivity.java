/*
 * Shows the journey screen, where two tabs swap one container between an AllOrderFragment and a
 * PendingFragment. init sets the title and opens the all-orders tab before initEvents attaches the
 * listeners. Each tab click recolours the tabs, reuses or creates that tab's fragment by tag, and
 * replaces the container through a back-stack transaction.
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
import com.seltevel.cctong.fragment.AllOrderFragment;
import com.seltevel.cctong.fragment.PendingFragment;
import com.seltevel.cctong.util.ViewID;

public class MyJourneyActivity extends BaseActivity {

    private static final String TAG_ALL_ORDER = "all_order";
    /**
     * This tag is separate from TAG_ALL_ORDER, so each of the two fragments is found independently
     * by findFragmentByTag.
     */
    private static final String TAG_PENDING_ORDER = "pending_order";
    private static final int CONTAINER = R.id.navigate_order;
    @ViewID(id = R.id.tv_all_order)
    private TextView tv_all_order;

    @ViewID(id = R.id.tv_pending)
    private TextView tv_pending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_journey);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("我的行程", R.mipmap.back_btn, null);
        navigateToAllOrder();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        tv_all_order.setOnClickListener(this);
        tv_pending.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the two tab ids are acted on here. Other ids get just the superclass's click
        // handling.
        switch (v.getId()) {
            case R.id.tv_all_order:
                navigateToAllOrder();
                break;
            case R.id.tv_pending:
                navigateToPendingOrder();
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
        // The manager may still hold the fragment from an earlier visit, in which case it is
        // reused and its state is kept. Otherwise a plain AllOrderFragment is created.
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new AllOrderFragment();
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * 跳转到待处理订单页面
     */
    private void navigateToPendingOrder() {
        setNavBg(1);
        String tag = TAG_PENDING_ORDER;
        FragmentManager fm = getSupportFragmentManager();
        // The pending tab uses its own fragment class, PendingFragment, rather than a
        // parameterised instance of the all-orders one.
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new PendingFragment();
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * Every switch adds a back-stack entry under the tag, so Back first reverts tab switches one
     * at a time.
     */
    private void replaceFragment(FragmentManager fm, Fragment fragment, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(CONTAINER, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * Resets both tabs to color_txt_9 and then sets the chosen one to color_button_default. For
     * example, position 1 highlights tv_pending and leaves tv_all_order in color_txt_9. Any other
     * position leaves both tabs reset.
     */
    private void setNavBg(int position) {
        tv_all_order.setTextColor(getResources().getColor(R.color.color_txt_9));
        tv_pending.setTextColor(getResources().getColor(R.color.color_txt_9));
        switch (position) {
            case 0:
                tv_all_order.setTextColor(getResources().getColor(R.color.color_button_default));
                tv_pending.setTextColor(getResources().getColor(R.color.color_txt_9));
                break;
            case 1:
                tv_all_order.setTextColor(getResources().getColor(R.color.color_txt_9));
                tv_pending.setTextColor(getResources().getColor(R.color.color_button_default));
                break;

        }
    }
}
