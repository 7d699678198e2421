/*
 * Shows the about-us page by reusing the web page screen with its own title and the
 * Api.GET_ABOUT_WE address.
 */
package com.seltevel.cctong.activity;

import com.seltevel.cctong.request.Api;

/**
 * 关于我们
 */
public class AboutUsActivity extends ServiceAgreementActivity {

    @Override
    protected String getPageTitle() {
        return "关于我们";
    }

    @Override
    protected String getPageUrl() {
        return Api.GET_ABOUT_WE;
    }
}
