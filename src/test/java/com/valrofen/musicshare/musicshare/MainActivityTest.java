/*
 * Robolectric checks of the main screen: the splash timing over the playlist pages, and how the
 * side menu draws its rows and opens them.
 */
package com.valrofen.musicshare.musicshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class MainActivityTest extends AppTestBase {

    @Test
    public void launchShowsSplashThatClosesAfterTwoSecondsOverThePages() throws Exception {
        // Served ids come from the app's settings so the pages find their playlists.
        serve(playlist(app().getPlaylistId(0), 3), playlist(app().getPlaylistId(1), 2));
        MainActivity main = launchMain();

        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splashIntent.getComponent().getClassName());
        // start and shown bracket the splash setup; the close timer starts somewhere between them.
        long start = SystemClock.uptimeMillis();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, splashIntent).setup().get();
        long shown = SystemClock.uptimeMillis();
        // onKeyDown returns true for back, so the splash consumes the key.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Setting up the splash moves the clock by some frames: time from before and after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 1990 - SystemClock.uptimeMillis()));
        // At 1990 ms after start, under two seconds have passed wherever the timer began, so the
        // splash is still open.
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(shown + 2000 - SystemClock.uptimeMillis()));
        // By 2000 ms after shown, two seconds have passed since any possible timer start, so it
        // has finished.
        assertTrue(splash.isFinishing());

        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void sideMenuDrawsItsThreeRowShapesAndOpensARowsUrl() throws Exception {
        serve(playlist(app().getPlaylistId(0), 1), playlist(app().getPlaylistId(1), 1));
        MainActivity main = launchMain();
        // Drains the splash intent so the later checks see only intents from menu clicks.
        shadowOf(main).getNextStartedActivity();
        ListView list = main.findViewById(R.id.side_list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());

        // Row 0 is the header: no image, title "Menu", and larger text than the app rows.
        View header = adapter.getView(0, null, list);
        assertEquals(View.GONE, header.findViewById(R.id.image).getVisibility());
        assertEquals("Menu", ((TextView) header.findViewById(R.id.image_title)).getText().toString());
        View appRow = adapter.getView(1, null, list);
        assertTrue(((TextView) header.findViewById(R.id.image_title)).getTextSize()
                > ((TextView) appRow.findViewById(R.id.image_title)).getTextSize());
        ImageView icon = appRow.findViewById(R.id.image);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.mipmap.ic_launcher, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, adapter.getView(2, null, list).findViewById(R.id.image).getVisibility());
        // Reuses the header view for row 1: the adapter must drop the header's background and bold
        // type on a recycled view.
        TextView reused = adapter.getView(1, header, list).findViewById(R.id.image_title);
        assertNull(reused.getBackground());
        assertFalse(reused.getTypeface() != null && reused.getTypeface().isBold());

        // The header has no URL, so clicking it starts nothing.
        list.performItemClick(header, 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Row 2 carries a URL and opens it with ACTION_VIEW.
        list.performItemClick(adapter.getView(2, null, list), 2, 2);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.youtube.com", view.getDataString());
    }
}
