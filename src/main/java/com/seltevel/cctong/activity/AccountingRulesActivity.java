/*
 * Shows charging rules in two tabs, fast car and designated driver, each a CarRuleFragment that
 * receives its rule URL under the "url" argument. Tapping a tab recolors both labels and replaces
 * the fragment in the single container. A fragment already registered under that tab's tag is
 * reused. The fast car tab is shown first from init.
 */
package com.seltevel.cctong.activity;

import com.seltevel.cctong.request.Api;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;
import com.seltevel.cctong.fragment.CarRuleFragment;
import com.seltevel.cctong.util.ViewID;

/**
 * Description：计费规则
 */
public class AccountingRulesActivity extends BaseActivity {
    private static final String TAG_DESIGNATED_DRIVER = "designated_driver";
    private static final String TAG_FAST_CAR = "fast_car";
    /**
     * Both tabs share this container, so only one rule fragment is shown at a time.
     */
    private static final int CONTAINER = R.id.navigate_car_rule;

    public AccountingRulesActivity() {
    }

    @ViewID(id = R.id.tv_designated_driver)
    private TextView tv_designated_driver;

    @ViewID(id = R.id.tv_fast_car)
    private TextView tv_fast_car;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounting_rules);
        // initViews runs before init and initEvents, which use the view fields.
        initViews();
        init();
        initEvents();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle("计费规则", R.mipmap.back_btn, null);
        // 默认跳转到快车界面
        navigateToFastCar();
    }

    @Override
    protected void initEvents() {
        super.initEvents();
        tv_fast_car.setOnClickListener(this);
        tv_designated_driver.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_fast_car:
                navigateToFastCar();
                break;
            case R.id.tv_designated_driver:
                navigateToDesignatedDriver();
                break;
        }
    }

    /**
     * 跳转到代驾车界面
     */
    private void navigateToDesignatedDriver() {
        // Position 0 highlights the designated driver tab; position 1 highlights the fast car tab.
        setNavBg(0);
        //初始化fragment
        String tag = TAG_DESIGNATED_DRIVER;
        FragmentManager fm = getSupportFragmentManager();
        // A fragment still held under this tag, for example on the back stack, is reused instead
        // of being created again, so its arguments are set only once.
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new CarRuleFragment();
            //传递参数
            Bundle bundle = new Bundle();
            bundle.putString("url", Api.GET_CHARG_RULE_4);
            frg.setArguments(bundle);
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * 跳转到快车界面
     */
    private void navigateToFastCar() {
        setNavBg(1);
        //初始化fragment
        String tag = TAG_FAST_CAR;
        FragmentManager fm = getSupportFragmentManager();
        Fragment frg = fm.findFragmentByTag(tag);
        if (frg == null) {
            frg = new CarRuleFragment();
            //传递参数
            Bundle bundle = new Bundle();
            bundle.putString("url", Api.GET_CHARG_RULE_1);
            frg.setArguments(bundle);
        }
        replaceFragment(fm, frg, tag);
    }

    /**
     * Fragment 替换函数
     *
     * @param fm
     * @param fragment
     * @param tag
     */
    private void replaceFragment(FragmentManager fm, Fragment fragment, String tag) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(CONTAINER, fragment, tag);
        // Every switch, including the first one from init, is pushed onto the back stack under its
        // tag, so Back can return to earlier tab states.
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * 设置导航背景
     */
    private void setNavBg(int position) {
        // Both labels are first reset to the normal color, then the chosen one turns blue; any
        // position other than 0 or 1 leaves both normal.
        tv_fast_car.setTextColor(getResources().getColor(R.color.color_txt_9));
        tv_designated_driver.setTextColor(getResources().getColor(R.color.color_txt_9));
        switch (position) {
            case 0:
                tv_designated_driver.setTextColor(getResources().getColor(R.color.color_txt_blue));
                tv_fast_car.setTextColor(getResources().getColor(R.color.color_txt_9));
                break;
            case 1:
                tv_designated_driver.setTextColor(getResources().getColor(R.color.color_txt_9));
                tv_fast_car.setTextColor(getResources().getColor(R.color.color_txt_blue));
                break;
        }
    }
}
