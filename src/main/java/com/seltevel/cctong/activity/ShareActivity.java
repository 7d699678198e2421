/*
 * Web page screen titled as share, loading the fixed Api.SHARE address.
 */
package com.seltevel.cctong.activity;

import com.seltevel.cctong.request.Api;

/**
 * 分享
 */
public class ShareActivity extends ServiceAgreementActivity {

    @Override
    protected String getPageTitle() {
        return "分享";
    }

    @Override
    protected String getPageUrl() {
        return Api.SHARE;
    }
}
