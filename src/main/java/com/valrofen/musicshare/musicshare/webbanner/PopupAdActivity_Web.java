/*
 * Shows a pop-up ad in a fixed-size box. Its source comes from the "popup_url" intent extra or,
 * when that lacks "http", from the "popup_web_url" setting. A source containing "http" is loaded
 * in a WebView, and links opened in its pop-up windows go to an outside app. Any other value is
 * taken as an AdMob ad unit id, with an optional "_popup01" or "_popup02" suffix choosing a banner
 * in the box or a full-screen interstitial. The activity finishes on the close button, on an ad
 * being opened, or on a host-lookup or timeout error.
 */
package com.valrofen.musicshare.musicshare.webbanner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valrofen.musicshare.musicshare.CommonSharedPreferences;
import com.valrofen.musicshare.musicshare.R;
import com.valrofen.musicshare.musicshare.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class PopupAdActivity_Web extends AppCompatActivity {

    private WebView mWebView;
    private RelativeLayout mRLParent;
    private RelativeLayout mRLBorder;
    private LinearLayout mLiView;
    private String mAdverURL;
    /**
     * Set by each path that opens the ad; read only in the interstitial's onAdClosed.
     */
    private boolean mClickAd = false;
    private AppCompatButton btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popupad);
        mRLParent = (RelativeLayout) findViewById(R.id.ad_layout_parent);
        // Setting a listener makes the backdrop clickable, so it consumes taps on it; the listener
        // itself does nothing.
        mRLParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mRLBorder = (RelativeLayout) findViewById(R.id.ad_borderlayout);
        mWebView = (WebView) findViewById(R.id.ad_webview);
        mLiView = (LinearLayout) findViewById(R.id.adView);
        btnClose = (AppCompatButton) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The border is 4 units larger each way than the 300 x 250 content, which matches the
        // MEDIUM_RECTANGLE banner used below.
        mRLBorder.setLayoutParams(new RelativeLayout.LayoutParams(Util.changeIntToDpi(304), Util.changeIntToDpi(254)));
        mWebView.setLayoutParams(new RelativeLayout.LayoutParams(Util.changeIntToDpi(300), Util.changeIntToDpi(250)));
        mLiView.setLayoutParams(new RelativeLayout.LayoutParams(Util.changeIntToDpi(300), Util.changeIntToDpi(250)));
        Intent mIntent = getIntent();
        if (mIntent != null) {
            mAdverURL = mIntent.getStringExtra("popup_url");
        }
        // Falls back to the stored setting when the extra is missing or holds no "http"; indexOf
        // below needs the result to be non-null.
        if (mAdverURL == null || !mAdverURL.contains("http")) {
            mAdverURL = CommonSharedPreferences.getPreferencesStringData(getApplicationContext(), "settings", "popup_web_url");
        }

        // Both content views start hidden, and each branch below shows only the one it fills; the
        // interstitial path and an unknown type show neither.
        mWebView.setVisibility(View.GONE);
        mLiView.setVisibility(View.GONE);

        if (mAdverURL.indexOf("http") > -1) {
            mWebView.setVisibility(View.VISIBLE);
            WebSettings mWebSettings = mWebView.getSettings();
            // Cache is off so each display fetches the page fresh; multiple-window support is what
            // makes onCreateWindow below fire for links that open a new window.
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            mWebSettings.setUseWideViewPort(true);
            mWebSettings.setDatabaseEnabled(true);
            mWebSettings.setSupportMultipleWindows(true);
            mWebView.loadUrl(mAdverURL);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description,
                            failingUrl);
                    // Only unresolved-host and timeout errors close the popup; other load errors
                    // leave it open.
                    if (description.indexOf("ERR_NAME_NOT_RESOLVED") > -1
                            || description
                            .indexOf("ERR_CONNECTION_TIMED_OUT") > -1) {
                        finish();
                    }
                }
            });
            mWebView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onCreateWindow(WebView view, boolean isDialog,
                                              boolean isUserGesture, Message resultMsg) {
                    // This WebView is never added to the layout; it exists only so the first URL
                    // loaded in the new window is caught and handed to an outside app.
                    WebView mPopUpWeb = new WebView(
                            getApplicationContext());
                    mPopUpWeb.setWebViewClient(new WebViewClient() {

                        @Override
                        public boolean shouldOverrideUrlLoading(
                                WebView view, String url) {
                            Intent intent = new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            // NEW_TASK is needed because the activity is started from the
                            // application context rather than from an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getApplicationContext().startActivity(intent);
                            mClickAd = true;
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                        }
                    });
                    // Handing the new WebView back through the transport in resultMsg completes
                    // the window creation; the return value tells the WebView a window was made
                    // only for user-initiated opens.
                    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    transport.setWebView(mPopUpWeb);
                    resultMsg.sendToTarget();
                    return isUserGesture;
                }
            });
        } else {
            // admob
            String mAdUnitId = mAdverURL;
            String mAdmobType = "popup01"; // popup01 or popup02
            // For example, "abc_popup02" splits into id "abc" and type "popup02". With no
            // underscore, the whole string is the id and the type stays "popup01". A type that is
            // neither value shows nothing.
            if (mAdverURL.contains("_")) {
                String[] mArrString = mAdverURL.split("_");
                mAdUnitId = mArrString[0];
                mAdmobType = mArrString[1];
            }
            if (mAdmobType.equals("popup01")) {
                mLiView.setVisibility(View.VISIBLE);
                // The banner fills the box sized above; opening it counts as a click and closes
                // the popup.
                AdView adView = new AdView(getApplicationContext());
                adView.setAdUnitId(mAdUnitId);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                mLiView.addView(adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        mClickAd = true;
                        finish();
                    }
                });

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else if (mAdmobType.equals("popup02")) {
                // The interstitial covers the screen itself, so the box and close button are
                // hidden.
                btnClose.setVisibility(View.GONE);
                mRLBorder.setVisibility(View.GONE);
                final InterstitialAd interstitial = new InterstitialAd(getApplicationContext());
                interstitial.setAdUnitId(mAdUnitId);

                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);

                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Finishes only on a close without a click; after a click,
                        // onAdLeftApplication has already finished the activity.
                        if (!mClickAd) finish();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        mClickAd = true;
                        finish();
                    }

                    @Override
                    public void onAdLoaded() {
                        // Shows as soon as loading completes; if the load fails nothing appears,
                        // and with the close button hidden only back can leave.
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
