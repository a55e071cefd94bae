/*
 * Stand-in for the Google Mobile Ads SDK (not served by the Maven registry): only the members the
 * app calls. No real ads and no network.
 */
package com.google.android.gms.ads;

/**
 * An ad's size in dp.
 */
public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
