/*
 * Stand-in for the Google Mobile Ads SDK (not served by the Maven registry): only the members the
 * app calls. No real ads and no network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.valrofen.musicshare.musicshare.Util;

/**
 * A banner: loadAd shows a plain grey placeholder of its size, and a tap on it reports onAdOpened.
 */
public class AdView extends FrameLayout {
    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener = new AdListener() {
    };

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        View placeholder = new View(getContext());
        placeholder.setBackgroundColor(Color.LTGRAY);
        // Without setAdSize this throws NullPointerException, while the real AdView throws
        // IllegalStateException.
        addView(placeholder, new LayoutParams(Util.changeIntToDpi(mAdSize.width), Util.changeIntToDpi(mAdSize.height)));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdListener.onAdOpened();
            }
        });
    }
}
