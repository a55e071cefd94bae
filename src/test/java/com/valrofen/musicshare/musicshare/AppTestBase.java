/*
 * Base for Robolectric tests of the app: each test writes or picks a playlists data file, starts a
 * YouTubeStandIn on it and points the youtube_api_url and mp3_api settings at it. Call serve
 * before launchMain so the first page loads from that data. The server is stopped after every
 * test, and waitFor and page let tests wait for background loads and reach a pager page's view.
 */
package com.valrofen.musicshare.musicshare;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.YouTubeStandIn;

/**
 * Starts the YouTube stand-in on given playlists and points the app's settings at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected YouTubeStandIn standIn;

    protected MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** A playlist entry of the stand-in's data file, with videos id-0 … id-(count-1). */
    protected static String playlist(String id, int count) {
        // For playlist("p", 2) this gives "p":[{"id":"p-0","title":"p video
        // 0","duration":"PT3M5S"},{"id":"p-1",...}], one object member for serve to join.
        StringBuilder videos = new StringBuilder();
        for (int i = 0; i < count; i++) {
            videos.append(i == 0 ? "" : ",").append("{\"id\":\"").append(id).append('-').append(i)
                    .append("\",\"title\":\"").append(id).append(" video ").append(i).append("\",\"duration\":\"PT3M5S\"}");
        }
        return "\"" + id + "\":[" + videos + "]";
    }

    protected void serve(String... playlists) throws Exception {
        // TemporaryFolder.newFile fails if the file already exists, so serve can run once per
        // test.
        File data = folder.newFile("playlists.json");
        Files.write(data.toPath(), ("{" + String.join(",", playlists) + "}").getBytes(StandardCharsets.UTF_8));
        serveFile(data);
    }

    protected void serveFile(File data) throws Exception {
        standIn = new YouTubeStandIn(data);
        // Overwrites the values MyApplication copied from resources at start.
        CommonSharedPreferences.savePreferencesStringData(app(), "settings", "youtube_api_url", standIn.rootUrl());
        CommonSharedPreferences.savePreferencesStringData(app(), "settings", "mp3_api", standIn.mp3Url());
    }

    @After
    public void stopStandIn() {
        if (standIn != null) standIn.stop();
    }

    protected MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until condition holds, while background tasks finish. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; on timeout it returns quietly and the
        // caller's assertion reports it.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle runs whatever the last round posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the main screen's page at position. */
    protected static View page(MainActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }
}
