/*
 * Checks the main screen's two-page pager, titled Popular and Latest, where page N shows the cards
 * of playlist N. The first load shows 10 cards, and scrolling to the last of them fetches the
 * rest. A saved site_url setting turns both pages into WebViews of that site. A playlist the
 * served data lacks gives an empty page while the activity stays open. Loads run asynchronously,
 * so each count is awaited with waitFor before it is asserted.
 */
package com.valrofen.musicshare.musicshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

public class PlaylistPagesTest extends AppTestBase {

    @Test
    public void pagesShowPlaylistCardsAndTheLastCardLoadsTheNextPage() throws Exception {
        // Playlist 0 gets 14 videos, so after a first batch of 10 the second load should add the
        // last 4. Playlist 1 gets 2 so that page 1 also has data.
        String first = app().getPlaylistId(0);
        serve(playlist(first, 14), playlist(app().getPlaylistId(1), 2));
        MainActivity main = launchMain();
        PagerAdapter pages = ((ViewPager) main.findViewById(R.id.pager)).getAdapter();
        assertEquals(2, pages.getCount());
        assertEquals("Popular", pages.getPageTitle(0));
        assertEquals("Latest", pages.getPageTitle(1));

        final RecyclerView cards = (RecyclerView) page(main, 0);
        waitFor(() -> cards.getAdapter().getItemCount() == 10);
        assertEquals(10, cards.getAdapter().getItemCount());
        TextView title = cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_title);
        assertEquals(first + " video 0", title.getText().toString());

        // Position 9 is the last of the first 10 cards, and reaching it is what makes the count
        // climb to 14.
        cards.scrollToPosition(9);
        waitFor(() -> cards.getAdapter().getItemCount() == 14);
        assertEquals(14, cards.getAdapter().getItemCount());
        cards.scrollToPosition(13);
        // A view holder exists only once its card is laid out, so position 13 is awaited before
        // its title is read.
        waitFor(() -> cards.findViewHolderForAdapterPosition(13) != null);
        title = cards.findViewHolderForAdapterPosition(13).itemView.findViewById(R.id.video_title);
        assertEquals(first + " video 13", title.getText().toString());
    }

    @Test
    public void aSiteUrlTurnsEveryPageIntoThatSite() throws Exception {
        CommonSharedPreferences.savePreferencesStringData(app(), "settings", "site_url", "https://example.org/music");
        MainActivity main = launchMain();
        for (int position = 0; position < 2; position++) {
            WebView site = (WebView) page(main, position);
            assertEquals("https://example.org/music", shadowOf(site).getLastLoadedUrl());
        }
    }

    @Test
    public void aPlaylistTheServiceDoesNotKnowLeavesItsPageEmpty() throws Exception {
        serve(playlist(app().getPlaylistId(1), 2));
        MainActivity main = launchMain();
        final RecyclerView known = (RecyclerView) page(main, 1);
        waitFor(() -> known.getAdapter().getItemCount() == 2);
        assertEquals(2, known.getAdapter().getItemCount());
        // The unknown playlist gives zero cards, yet the activity does not finish and its pager
        // stays on screen.
        assertEquals(0, ((RecyclerView) page(main, 0)).getAdapter().getItemCount());
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.pager).isShown());
    }
}
