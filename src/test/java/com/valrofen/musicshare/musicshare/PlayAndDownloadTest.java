/*
 * Robolectric tests of playing videos from the first page's cards and of the MP3 download button.
 * Each test serves a playlist, launches the main screen and waits for the cards. Downloads fetch
 * from the mp3_api URL, save under the public Downloads folder with the video title as file name,
 * end with a toast and offer the file to an audio player through a chooser. serveMp3 swaps in a
 * raw socket server to test responses that have no length or a cut connection.
 */
package com.valrofen.musicshare.musicshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

public class PlayAndDownloadTest extends AppTestBase {
    /**
     * Must match MainActivity's embed prefix.
     */
    private static final String EMBED = "https://www.youtube.com/embed/";

    private RecyclerView loadFirstPage(MainActivity main, int count) throws Exception {
        final RecyclerView cards = (RecyclerView) page(main, 0);
        // Waits for exactly count cards, so the test knows the first page has fully loaded.
        waitFor(() -> cards.getAdapter().getItemCount() == count);
        return cards;
    }

    private static View card(RecyclerView cards, int position) throws Exception {
        // A holder exists only for laid-out positions, so scroll first and wait for it.
        cards.scrollToPosition(position);
        waitFor(() -> cards.findViewHolderForAdapterPosition(position) != null);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String playerUrl(MainActivity main) {
        return shadowOf((WebView) main.findViewById(R.id.player)).getLastLoadedUrl();
    }

    @Test
    public void firstLoadCuesTheFirstVideoAndATapPlaysTheRestOfTheList() throws Exception {
        String id = app().getPlaylistId(0);
        serve(playlist(id, 4), playlist(app().getPlaylistId(1), 1));
        MainActivity main = launchMain();
        RecyclerView cards = loadFirstPage(main, 4);
        // The first loaded video is cued and saved as AppStart_Vid when none was stored.
        assertEquals(EMBED + id + "-0", playerUrl(main));
        assertEquals(id + "-0", CommonSharedPreferences.getPreferencesStringData(main, "settings", "AppStart_Vid"));

        card(cards, 1).findViewById(R.id.video_title).performClick();
        // Card 1 of id-0 … id-3 plays id-1 and queues only the videos after it: id-2,id-3.
        assertEquals(EMBED + id + "-1?autoplay=1&playlist=" + id + "-2," + id + "-3", playerUrl(main));
        assertEquals(id, main.m_strPlayListsID);
        // The thumbnail is a second tap target; card 2 leaves only id-3 in the queue.
        card(cards, 2).findViewById(R.id.video_thumbnail).performClick();
        assertEquals(EMBED + id + "-2?autoplay=1&playlist=" + id + "-3", playerUrl(main));
    }

    @Test
    public void aStoredStartVideoIsCuedAtStart() throws Exception {
        // Stored before launch, so onCreate cues it.
        CommonSharedPreferences.savePreferencesStringData(app(), "settings", "AppStart_Vid", "stored");
        serve(playlist(app().getPlaylistId(0), 1), playlist(app().getPlaylistId(1), 1));
        MainActivity main = launchMain();
        assertEquals(EMBED + "stored", playerUrl(main));
        loadFirstPage(main, 1);
        // Loading the first page does not replace a stored start video.
        assertEquals(EMBED + "stored", playerUrl(main));
    }

    @Test
    public void theDownloadButtonShowsOnlyWhenTheSettingIsOne() throws Exception {
        serve(playlist(app().getPlaylistId(0), 1), playlist(app().getPlaylistId(1), 1));
        CommonSharedPreferences.savePreferencesIntData(app(), "settings", "is_downbutton", 1);
        MainActivity main = launchMain();
        RecyclerView cards = loadFirstPage(main, 1);
        assertEquals(View.VISIBLE, card(cards, 0).findViewById(R.id.btn_down).getVisibility());

        // The setting is read when a card binds, so rebinding after the change applies it; a value
        // of 2 hides the button.
        CommonSharedPreferences.savePreferencesIntData(app(), "settings", "is_downbutton", 2);
        cards.getAdapter().notifyDataSetChanged();
        assertEquals(View.GONE, card(cards, 0).findViewById(R.id.btn_down).getVisibility());
    }

    /** Serves one video titled "AC/DC: Live?" whose MP3 holds mp3 (none if null). */
    private MainActivity launchWithSong(byte[] mp3) throws Exception {
        // The title holds ":", "/" and "?", and downloaded() expects each replaced by a space:
        // "AC/DC: Live?" becomes "AC DC  Live .mp3", with the double space coming from ": ".
        serve("\"" + app().getPlaylistId(0) + "\":[{\"id\":\"song\",\"title\":\"AC/DC: Live?\",\"duration\":\"PT2M\"}]");
        // Written next to the playlist data file as song.mp3, named after the video id; with null
        // no file exists, and that download fails.
        if (mp3 != null) Files.write(new File(folder.getRoot(), "song.mp3").toPath(), mp3);
        CommonSharedPreferences.savePreferencesIntData(app(), "settings", "is_downbutton", 1);
        ComponentName player = new ComponentName("org.example.player", "Player");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(player);
        IntentFilter audio = new IntentFilter(Intent.ACTION_VIEW);
        audio.addCategory(Intent.CATEGORY_DEFAULT);
        audio.addDataType("audio/*");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(player, audio);
        // As on a device, the public Downloads folder lies in external storage.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // FileProvider keeps the roots it first read for the process; each test has new folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        return launchMain();
    }

    private static File downloaded() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "AC DC  Live .mp3");
    }

    /** Taps the first card's download button and waits for the download to end. */
    private static void download(MainActivity main, RecyclerView cards) throws Exception {
        card(cards, 0).findViewById(R.id.btn_down).performClick();
        // Downloads here end with a toast on success or failure, so a toast marks the end.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    private static void assertOffersForPlayback(MainActivity main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // Skips earlier started intents, such as the splash, up to the chooser.
        while (chooser != null && !Intent.ACTION_CHOOSER.equals(chooser.getAction()))
            chooser = shadowOf(main).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", view.getType());
        // A FileProvider content URI under its downloads root, with spaces percent-encoded.
        assertEquals("content://com.valrofen.musicshare.musicshare.fileprovider/downloads/AC%20DC%20%20Live%20.mp3",
                view.getDataString());
    }

    @Test
    public void downloadWritesTheServedMp3UnderTheCleanedTitleAndOffersIt() throws Exception {
        byte[] mp3 = new byte[5000];
        mp3[0] = 'I';
        MainActivity main = launchWithSong(mp3);
        // Granted after launch but before the tap, so the download goes ahead.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download(main, loadFirstPage(main, 1));
        assertEquals("Download finished.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(mp3, Files.readAllBytes(downloaded().toPath()));
        assertOffersForPlayback(main);
    }

    @Test
    public void anExistingFileIsPlayedOnNoAndDownloadedAgainOnYes() throws Exception {
        MainActivity main = launchWithSong(new byte[] {1, 2, 3});
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A one-byte file already at the target path makes the tap ask before overwriting.
        Files.write(downloaded().toPath(), new byte[] {9});
        RecyclerView cards = loadFirstPage(main, 1);

        card(cards, 0).findViewById(R.id.btn_down).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOffersForPlayback(main);
        assertArrayEquals(new byte[] {9}, Files.readAllBytes(downloaded().toPath()));

        card(cards, 0).findViewById(R.id.btn_down).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(downloaded().toPath()));
    }

    @Test
    public void withoutPermissionItAsksAndDownloadsNothing() throws Exception {
        MainActivity main = launchWithSong(new byte[] {1});
        card(loadFirstPage(main, 1), 0).findViewById(R.id.btn_down).performClick();
        // Without the grant, the tap requests MainActivity.PERMISSIONS and shows no dialog or
        // file.
        assertArrayEquals(MainActivity.PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(downloaded().exists());
    }

    /** Points mp3_api at a service that answers each request with head and body, then closes or resets. */
    private ServerSocket serveMp3(String head, byte[] body, boolean reset) throws Exception {
        // Port 0 picks a free port on loopback.
        ServerSocket service = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Serves requests one at a time until the test closes the server socket; accept then
            // throws and the thread ends.
            while (true) try (Socket socket = service.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Reads the request headers up to the blank line before answering.
                for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) { }
                socket.getOutputStream().write(head.getBytes(StandardCharsets.US_ASCII));
                socket.getOutputStream().write(body);
                // With linger on and a zero timeout, closing the socket sends a reset instead of a
                // normal close.
                socket.setSoLinger(reset, 0);
            } catch (IOException closed) {
                return;
            }
        }).start();
        CommonSharedPreferences.savePreferencesStringData(app(), "settings", "mp3_api",
                "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + service.getLocalPort() + "/");
        return service;
    }

    @Test
    public void anMp3SentWithoutItsLengthIsSavedAndOffered() throws Exception {
        MainActivity main = launchWithSong(null);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // HTTP/1.0 with no Content-Length: the body ends when the connection closes, and all three
        // bytes must still be saved.
        try (ServerSocket service = serveMp3("HTTP/1.0 200 OK\r\n\r\n", new byte[] {4, 5, 6}, false)) {
            download(main, loadFirstPage(main, 1));
        }
        assertEquals("Download finished.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[] {4, 5, 6}, Files.readAllBytes(downloaded().toPath()));
        assertOffersForPlayback(main);
    }

    @Test
    public void aMissingMp3OrADroppedConnectionEndsInTheErrorToast() throws Exception {
        MainActivity main = launchWithSong(null);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView cards = loadFirstPage(main, 1);
        // No song.mp3 was written, so this download fails.
        download(main, cards);
        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());

        // Clears toasts so download waits for a new one.
        ShadowToast.reset();
        // Promises 1000 bytes, sends 100, then resets: a short body must count as a failure.
        try (ServerSocket service = serveMp3("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n", new byte[100], true)) {
            download(main, cards);
        }
        assertEquals("Download failed.", ShadowToast.getTextOfLatestToast());
    }
}
