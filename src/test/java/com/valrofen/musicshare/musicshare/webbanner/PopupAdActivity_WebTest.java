/*
 * Drives PopupAdActivity_Web through its ways of showing a popup. A popup_url extra holding an
 * http address loads that page in the WebView and hides the ad holder. Without one, the
 * popup_web_url setting decides, and values such as unit_popup01 and unit_popup02 give a banner or
 * an interstitial instead. Tapping the banner, closing the interstitial or pressing the close
 * button each finish the activity.
 */
package com.valrofen.musicshare.musicshare.webbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.valrofen.musicshare.musicshare.CommonSharedPreferences;
import com.valrofen.musicshare.musicshare.MainActivity;
import com.valrofen.musicshare.musicshare.R;
import com.valrofen.musicshare.musicshare.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupAdActivity_WebTest {

    /**
     * setup drives the activity through create, start and resume, so its views are ready to
     * inspect. A null popupUrl still puts a popup_url extra, only with no value.
     */
    private static PopupAdActivity_Web open(String popupUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupAdActivity_Web.class);
        return Robolectric.buildActivity(PopupAdActivity_Web.class, intent.putExtra("popup_url", popupUrl)).setup().get();
    }

    /** Opens the popup with no usable extra, so that it takes the popup_web_url setting. */
    private static PopupAdActivity_Web openSetting(String popupWebUrl) {
        CommonSharedPreferences.savePreferencesStringData(RuntimeEnvironment.getApplication(), "settings", "popup_web_url", popupWebUrl);
        return open(null);
    }

    @Test
    public void anHttpUrlShowsThatPageAndNoAd() {
        PopupAdActivity_Web popup = open("https://example.org/offer");
        WebView page = popup.findViewById(R.id.ad_webview);
        assertEquals(View.VISIBLE, page.getVisibility());
        // Robolectric's WebView fetches nothing; its shadow only records the URL handed to
        // loadUrl.
        assertEquals("https://example.org/offer", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, popup.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void theMainScreenOpensThePopupOfTheSettingWhichItThenShows() {
        CommonSharedPreferences.savePreferencesStringData(RuntimeEnvironment.getApplication(), "settings", "popup_web_url", "https://example.org/news");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting up MainActivity starts the splash screen and then the popup.
        // getNextStartedActivity removes each intent as it returns it, so this call consumes the
        // splash intent and the next call yields the popup.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PopupAdActivity_Web.class.getName(), intent.getComponent().getClassName());
        PopupAdActivity_Web popup = Robolectric.buildActivity(PopupAdActivity_Web.class, intent).setup().get();
        assertEquals("https://example.org/news", shadowOf((WebView) popup.findViewById(R.id.ad_webview)).getLastLoadedUrl());
    }

    @Test
    public void popup01ShowsABannerOfTheUnitWhoseTapEndsThePopup() {
        PopupAdActivity_Web popup = openSetting("unit_popup01");
        LinearLayout adHolder = popup.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, adHolder.getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.ad_webview).getVisibility());
        // The banner is the holder's first child. Tapping it reports onAdOpened to the popup's
        // listener, which finishes the activity.
        AdView banner = (AdView) adHolder.getChildAt(0);
        assertEquals("unit", banner.getAdUnitId());
        assertFalse(popup.isFinishing());
        banner.performClick();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void popup02ShowsTheInterstitialOnceLoadedAndItsCloseEndsThePopup() {
        PopupAdActivity_Web popup = openSetting("unit_popup02");
        assertEquals(View.GONE, popup.findViewById(R.id.btn_close).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.ad_borderlayout).getVisibility());
        // onAdLoaded is posted to the main looper, so the interstitial appears only once the
        // looper runs. Until then the close button and border stay hidden.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        assertFalse(popup.isFinishing());
        ((ViewGroup) interstitial.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the dialog's content, its close button, dismisses it. The dismiss listener that
        // reports onAdClosed is dispatched through the looper, so the looper is idled again before
        // the popup is seen finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void theCloseButtonEndsThePopup() {
        PopupAdActivity_Web popup = open("https://example.org/offer");
        popup.findViewById(R.id.btn_close).performClick();
        assertTrue(popup.isFinishing());
    }
}
