/*
 * Builds the main screen and hosts the video player for the rest of the app. onCreate starts the
 * popup and splash screens, cues the stored start video in the WebView player, and fills the
 * playlist pager and the side menu from resource arrays. Start_MyYouTubePlay replaces the player
 * page with an autoplaying video followed by a queue. The static mContext holds the most recently
 * created instance, and the permission helpers check and request storage access.
 */
package com.valrofen.musicshare.musicshare;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrofen.musicshare.musicshare.webbanner.PopupAdActivity_Web;
import com.valrofen.musicshare.musicshare.youtube.PlaylistCardAdapter;

import java.util.ArrayList;

/**
 * The main screen: the player above the playlist pages, and the side menu in a drawer.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate, so it refers to the last MainActivity created.
     */
    public static Context mContext;
    /**
     * The storage permission; hasPermissions and requestNecessaryPermissions take this array, and
     * the tests expect it to be requested before a download.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String EMBED_URL = "https://www.youtube.com/embed/";

    /**
     * Playlist of the video last started with Start_MyYouTubePlay; empty until then.
     */
    public String m_strPlayListsID = "";
    private WebView mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        MyApplication application = (MyApplication) getApplication();

        // The splash is started last so that it is on top; the popup shows when it closes.
        if (!CommonSharedPreferences.getPreferencesStringData(this, "settings", "popup_web_url").equals(""))
            startActivity(new Intent(this, PopupAdActivity_Web.class));
        startActivity(new Intent(this, SplashScreenActivity.class));

        mPlayer = (WebView) findViewById(R.id.player);
        // The embed page needs JavaScript, and lifting the gesture rule lets autoplay=1 start
        // without a tap.
        mPlayer.getSettings().setJavaScriptEnabled(true);
        mPlayer.getSettings().setMediaPlaybackRequiresUserGesture(false);
        String startVid = CommonSharedPreferences.getPreferencesStringData(this, "settings", "AppStart_Vid");
        // An empty setting means no start video, so the player loads nothing at this point.
        if (!startVid.equals(""))
            Start_MyYouTubePlay_cueVideo(startVid, m_strPlayListsID);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), application.getTitles(), this));

        final SideBar_ListviewAdapter sideAdapter = new SideBar_ListviewAdapter(this);
        String[] images = getResources().getStringArray(R.array.side_images);
        String[] titles = getResources().getStringArray(R.array.side_titles);
        String[] urls = getResources().getStringArray(R.array.side_urls);
        // images sets the row count; titles and urls must be at least as long, or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < images.length; i++)
            sideAdapter.addItem(images[i], titles[i], urls[i]);
        ListView sideList = (ListView) findViewById(R.id.side_list);
        sideList.setAdapter(sideAdapter);
        sideList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = sideAdapter.mListData.get(position).mURL;
                // Rows with an empty URL, such as the menu header, open nothing; the others hand
                // the URL to any app that can view it.
                if (!TextUtils.isEmpty(url))
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    /**
     * Plays videoId in the player, then the rest of ids (which starts with videoId) as its queue.
     */
    public void Start_MyYouTubePlay(String videoId, String playlistId, int position, ArrayList<String> ids) {
        m_strPlayListsID = playlistId;
        // ids must be non-empty and start with videoId, because element 0 is dropped: for ids [a,
        // b, c] the URL is embed/a?autoplay=1&playlist=b,c, and a single id gives an empty
        // playlist parameter; an empty list makes subList throw.
        String queue = TextUtils.join(",", ids.subList(1, ids.size()));
        mPlayer.loadUrl(EMBED_URL + videoId + "?autoplay=1&playlist=" + queue);
    }

    /**
     * Loads videoId into the player without starting it.
     */
    public void Start_MyYouTubePlay_cueVideo(String videoId, String playlistId) {
        mPlayer.loadUrl(EMBED_URL + videoId);
    }

    public boolean hasPermissions(String[] permissions) {
        // Stops at the first permission not granted; an empty array gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public void requestNecessaryPermissions(String[] permissions) {
        // Uses PlaylistCardAdapter's request code, so any result handler that compares codes must
        // use that same constant.
        ActivityCompat.requestPermissions(this, permissions, PlaylistCardAdapter.PERMISSION_REQUEST_CODE);
    }
}
