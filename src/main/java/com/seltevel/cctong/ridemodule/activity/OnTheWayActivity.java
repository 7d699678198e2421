/*
 * Inflates the on-the-way layout and runs the base class's view, init and event setup in that
 * order, adding no behaviour of its own.
 */
package com.seltevel.cctong.ridemodule.activity;

import android.os.Bundle;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;

/**
 * 描述:   车主已接单页面
 */

public class OnTheWayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_the_way);
        initViews();
        init();
        initEvents();
    }
}
