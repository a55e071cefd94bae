/*
 * Stand-in for the Google Mobile Ads SDK (not served by the Maven registry): only the members the
 * app calls. No real ads and no network.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
