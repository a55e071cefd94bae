/*
 * Supplies the pager's fragments, one per page, choosing for each position either a YouTube
 * playlist fragment or a site fragment. The choice depends on the site URL held by MyApplication.
 * A single YouTube client is built in the constructor, with its root URL read from the "settings"
 * preferences, and the same client is passed to every playlist page.
 */
package com.valrofen.musicshare.musicshare;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private String[] titles;
    private YouTube mYoutubeDataApi;
    private final GsonFactory mJsonFactory = new GsonFactory();
    private final HttpTransport mTransport = AndroidHttp.newCompatibleTransport();
    private Context MyContext;

    public ViewPagerAdapter(FragmentManager fm, String[] titles, Context context) {
        super(fm);
        this.titles = titles;
        MyContext = context;
        // Built once with a null request initializer and shared by every fragment getItem creates.
        mYoutubeDataApi = new com.google.api.services.youtube.YouTube.Builder(mTransport, mJsonFactory, null).setApplicationName("YouTubePlaylist")
                .setRootUrl(CommonSharedPreferences.getPreferencesStringData(context, "settings", "youtube_api_url")).build();
    }


    @Override
    public Fragment getItem(int position) {

        MyApplication application = (MyApplication) (MyContext.getApplicationContext());
        // True only when the site URL is empty, since an empty string cannot contain "http"; each
        // position then gets its own playlist id. Any non-empty site URL gives every page a site
        // fragment with that same URL.
        if (application.getSiteUrl().equals("") && !application.getSiteUrl().contains("http")) {
            return SampleYoutubeFragment.newInstance(position, mYoutubeDataApi, application.getPlaylistId(position));
        } else {
            return SampleSiteFragment.newInstance(position, application.getSiteUrl());
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        MyApplication application = (MyApplication) (MyContext.getApplicationContext());
        // Page count comes from getPageCount; titles must hold at least that many entries or
        // getPageTitle throws.
        return application.getPageCount();
    }
}
