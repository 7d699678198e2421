/*
 * Web page screen for one notice, whose address comes from the intent extra "contenturl" instead
 * of "url".
 */
package com.seltevel.cctong.activity;

/**
 * 公告详情
 */
public class NoticeDetailActivity extends ServiceAgreementActivity {

    @Override
    protected String getPageTitle() {
        return "公告详情";
    }

    @Override
    protected String getPageUrl() {
        return getIntent().getStringExtra("contenturl");
    }
}
