/*
 * Web page screen for the platform agreement, loading the fixed Api.PLAT_PRO address under its own
 * title.
 */
package com.seltevel.cctong.activity;

import com.seltevel.cctong.request.Api;

/**
 * 平台协议
 */
public class PlatformAgreementActivity extends ServiceAgreementActivity {

    @Override
    protected String getPageTitle() {
        return "平台协议";
    }

    @Override
    protected String getPageUrl() {
        return Api.PLAT_PRO;
    }
}
