package com.valrofen.musicshare.musicshare;

import android.app.Application;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Copies the shipped settings (res/values/settings.xml) into the "settings" preferences at start;
 * the getters read those preferences when asked, so whatever is written there later wins.
 */
public class MyApplication extends Application {
    private static final String SETTINGS = "settings";

    @Override
    public void onCreate() {
        super.onCreate();
        Resources res = getResources();
        // These run at every start and replace whatever the last run wrote to these keys.
        saveString("site_url", res.getString(R.string.site_url));
        // Lists are stored joined by newlines, so an entry must not contain a newline or it splits
        // in two.
        saveString("playlist_ids", TextUtils.join("\n", res.getStringArray(R.array.playlist_ids)));
        saveString("playlist_titles", TextUtils.join("\n", res.getStringArray(R.array.playlist_titles)));
        saveString("popup_web_url", res.getString(R.string.popup_web_url));
        saveString("mp3_api", res.getString(R.string.mp3_api));
        saveString("youtube_api_url", res.getString(R.string.youtube_api_url));
        saveString("youtube_api_key", res.getString(R.string.youtube_api_key));
        CommonSharedPreferences.savePreferencesIntData(this, SETTINGS, "is_downbutton", res.getInteger(R.integer.is_downbutton));
    }

    private void saveString(String key, String value) {
        CommonSharedPreferences.savePreferencesStringData(this, SETTINGS, key, value);
    }

    private String[] getList(String key) {
        // An unset key reads "", which splits into one empty entry, so getPageCount then gives 1,
        // not 0.
        return CommonSharedPreferences.getPreferencesStringData(this, SETTINGS, key).split("\n");
    }

    public String getSiteUrl() {
        return CommonSharedPreferences.getPreferencesStringData(this, SETTINGS, "site_url");
    }

    /**
     * The playlist ID of page position.
     */
    public String getPlaylistId(int position) {
        // A position out of range throws ArrayIndexOutOfBoundsException.
        return getList("playlist_ids")[position];
    }

    /**
     * The number of pages: one for each playlist.
     */
    public int getPageCount() {
        return getList("playlist_ids").length;
    }

    public String[] getTitles() {
        // This is read apart from the IDs, and nothing keeps the two lists the same length.
        return getList("playlist_titles");
    }
}
