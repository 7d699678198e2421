/*
 * Web page screen that sets the web layout, titles the page with getPageTitle and loads getPageUrl
 * in its WebView. Subclasses override only those two methods to show a different page.
 */
package com.seltevel.cctong.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seltevel.cctong.R;
import com.seltevel.cctong.base.BaseActivity;

/**
 * 服务协议网页（extra "url"）；其它网页界面继承它，只换标题和地址
 */
public class ServiceAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        // init must run after setContentView, since the WebView lookup needs the layout in place.
        init();
    }

    @Override
    protected void init() {
        super.init();
        setDefaultTitle(getPageTitle(), R.mipmap.back_btn, null);
        // initViews只注入当前类声明的字段，子类共用时直接查找
        WebView webview = (WebView) findViewById(R.id.webview);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to a browser app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(getPageUrl());
    }

    protected String getPageTitle() {
        return "服务协议";
    }

    protected String getPageUrl() {
        return getIntent().getStringExtra("url");
    }
}
