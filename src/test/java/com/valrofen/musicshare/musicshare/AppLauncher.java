/*
 * Runs the whole app once in Robolectric on a sample data file and prints, in order, the splash,
 * each playlist page with its card titles, the side menu rows and the player URL.
 */
package com.valrofen.musicshare.musicshare;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.valrofen.musicshare.musicshare.youtube.PlaylistCardAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

/**
 * Starts the app on the stand-ins in stubs/ and prints what its screen shows. Not part of the
 * test run: mvn -B test -Dtest=AppLauncher
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void launch() throws Exception {
        serveFile(new File("stubs/youtube/playlists.json"));
        // Set after the app's start-up copy of the shipped settings, so the download button,
        // marked [MP3] below, shows on the cards.
        CommonSharedPreferences.savePreferencesIntData(app(), "settings", "is_downbutton", 1);
        MainActivity main = launchMain();
        // Builds the splash from the intent MainActivity started, so its timer runs on the same
        // main looper.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        System.out.println("Splash screen shown: " + main.getString(R.string.app_name));
        // Two seconds on the main looper's clock lets the splash timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Splash screen closed: " + splash.isFinishing());

        ViewPager pager = main.findViewById(R.id.pager);
        for (int position = 0; position < pager.getAdapter().getCount(); position++) {
            // Every page must be a card list; a web page here would fail the cast.
            final RecyclerView cards = (RecyclerView) page(main, position);
            // Background page loads finish while waitFor pumps the looper.
            waitFor(() -> cards.getAdapter().getItemCount() > 0);
            PlaylistCardAdapter adapter = (PlaylistCardAdapter) cards.getAdapter();
            System.out.println("Page \"" + pager.getAdapter().getPageTitle(position) + "\": " + adapter.getItemCount() + " cards");
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // Makes and binds a holder for each position outside layout, so off-screen cards
                // print too.
                PlaylistCardAdapter.ViewHolder card = adapter.createViewHolder(cards, 0);
                adapter.bindViewHolder(card, i);
                System.out.println("  [card] " + card.mTitleText.getText() + (card.mDownButton.getVisibility() == android.view.View.VISIBLE ? "  [MP3]" : ""));
            }
        }
        SideBar_ListviewAdapter side = (SideBar_ListviewAdapter) ((android.widget.ListView) main.findViewById(R.id.side_list)).getAdapter();
        for (SideBar_ListData row : side.mListData)
            System.out.println("Side menu: " + row.mTitle + " (image \"" + row.mImage + "\", url \"" + row.mURL + "\")");
        System.out.println("Player: " + shadowOf((WebView) main.findViewById(R.id.player)).getLastLoadedUrl());
    }
}
