/*
 * Shows the page named by the "url" argument in a WebView created in code.
 */
package com.seltevel.cctong.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 计费规则网页（参数 "url"）
 */
public class CarRuleFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webview = new WebView(getActivity());
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // a browser app.
        webview.setWebViewClient(new WebViewClient());
        // Arguments must be set with a "url" key before the view is created; a missing arguments
        // Bundle makes this call fail.
        webview.loadUrl(getArguments().getString("url"));
        return webview;
    }
}
