/*
 * Shows the travel orders screen, with three tabs, each marked by a text colour and an indicator
 * view beneath it. The first two tabs use AllOrderFragment built with 0 or 1, and the third uses
 * CarpoolingOrderFragment. No title is set here; the layout's own back_btn is wired in initEvents
 * and closes the screen through finishWithAnim. init opens the first tab. After that, every tab
 * click goes through setNavBg, which calls reductionUI first, and then through replaceFragment on
 * the shared container.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.fragment.AllOrderFragment;
import com.seltevel.cctong.fragment.CarpoolingOrderFragment;
import com.seltevel.cctong.util.ViewID;

/**
 * 快车、代驾和拼车订单页
 */
public class MyTravelActivity extends BaseActivity {

    /**
     * These tags key each tab's fragment in the FragmentManager, so a fragment the manager still
     * holds is reused rather than recreated.
     */
    private static final String TAG_FAST_CAR = "fast_car";
    private static final String TAG_DESIGNATED = "designated";
    private static final String TAG_CARPOOLING = "carpooling";
    private static final int CONTAINER = R.id.navigate_order;
    @ViewID(id = R.id.back_btn)
    private ImageButton back_btn;

    @ViewID(id = R.id.tv_fast_car)
    private TextView tv_fast_car;

    @ViewID(id = R.id.tv_designated)
    private TextView tv_designated;

    @ViewID(id = R.id.tv_carpooling)
    private TextView tv_carpooling;

    /**
     * view_1 to view_3 are the indicators under the three tabs, in order. Only the selected tab's
     * indicator is made visible.
     */
    @ViewID(id = R.id.view_1)
    private View view_1;

    @ViewID(id = R.id.view_2)
    private View view_2;

    @ViewID(id = R.id.view_3)
    private View view_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_travel);
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        // Opening the first tab here means the container already has content when the activity
        // appears.
        navigateToFastCar();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        tv_fast_car.setOnClickListener(this);
        tv_designated.setOnClickListener(this);
        tv_carpooling.setOnClickListener(this);
        back_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_fast_car:
                navigateToFastCar();
                break;
            // The back button is handled in this switch, unlike the other screens, which rely on
            // setDefaultTitle, because this layout supplies its own back_btn.
            case R.id.back_btn:
                finishWithAnim();
                break;
            case R.id.tv_designated:
                navigateToDesignated();
                break;
            case R.id.tv_carpooling:
                navigateToCarpooling();
                break;
        }
    }

    /**
     * 跳转到快车订单页面
     */
    private void navigateToFastCar() {
        setNavBg(0);
        String tag = TAG_FAST_CAR;
        FragmentManager fm = getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            // The same fragment class serves the first two tabs and is told apart only by the 0 or
            // 1 passed to newInstance and by its tag.
            frg = AllOrderFragment.newInstance(0);
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * 跳转到代驾订单页面
     */
    private void navigateToDesignated() {
        setNavBg(1);
        String tag = TAG_DESIGNATED;
        FragmentManager fm = getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = AllOrderFragment.newInstance(1);
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * 跳转到拼车订单页面
     */
    private void navigateToCarpooling() {
        setNavBg(2);
        String tag = TAG_CARPOOLING;
        FragmentManager fm = getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            // The carpooling tab uses a different fragment class, created with no argument.
            frg = new CarpoolingOrderFragment();
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * Replaces the container and pushes a back-stack entry under the tag, so Back steps back
     * through earlier tab switches before leaving.
     */
    private void replaceFragment(FragmentManager fm, Fragment fragment, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(CONTAINER, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * reductionUI must run first: it clears every tab's colour and indicator, so exactly one tab
     * is marked afterwards. For example, position 2 colours tv_carpooling and shows view_3. A
     * position outside 0 to 2 leaves all tabs cleared.
     */
    private void setNavBg(int position) {
        reductionUI();
        switch (position) {
            case 0:
                tv_fast_car.setTextColor(getResources().getColor(R.color.color_button_default));
                view_1.setVisibility(View.VISIBLE);
                break;
            case 1:
                tv_designated.setTextColor(getResources().getColor(R.color.color_button_default));
                view_2.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv_carpooling.setTextColor(getResources().getColor(R.color.color_button_default));
                view_3.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Sets all three labels to color_txt_3 and hides all three indicators with GONE, the
     * unselected state for every tab.
     */
    private void reductionUI() {
        tv_fast_car.setTextColor(getResources().getColor(R.color.color_txt_3));
        tv_designated.setTextColor(getResources().getColor(R.color.color_txt_3));
        tv_carpooling.setTextColor(getResources().getColor(R.color.color_txt_3));

        view_1.setVisibility(View.GONE);
        view_2.setVisibility(View.GONE);
        view_3.setVisibility(View.GONE);
    }
}
