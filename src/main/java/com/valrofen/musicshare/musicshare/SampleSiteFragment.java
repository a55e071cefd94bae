/*
 * Page fragment that shows the web page at the URL it was created with, keeping the URL in its
 * arguments so a recreated fragment loads the same page.
 */
package com.valrofen.musicshare.musicshare;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A page that shows a web site.
 */
public class SampleSiteFragment extends Fragment {
    private static final String ARG_URL = "url";

    public static SampleSiteFragment newInstance(int position, String url) {
        SampleSiteFragment fragment = new SampleSiteFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The WebView is the whole page, built in code rather than inflated from a layout.
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside the page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        // The URL is read each time the view is created, so a newly created view loads the page
        // afresh.
        webView.loadUrl(getArguments().getString(ARG_URL));
        return webView;
    }
}
