/*
 * Stand-in for the Google Mobile Ads SDK (not served by the Maven registry): only the members the
 * app calls. No real ads and no network.
 */
package com.google.android.gms.ads;

/**
 * Ad events; each does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
