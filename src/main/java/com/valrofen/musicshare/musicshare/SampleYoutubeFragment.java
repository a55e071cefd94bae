/*
 * Shows one playlist as a vertical list of cards, fetched from the YouTube Data API ten videos at
 * a time. onCreateView builds the PlaylistVideos holder, the card adapter and the list, then loads
 * the first page with a null token; the adapter's LastItemReachedListener callback loads each
 * following page. Each load runs a GetPlaylistPageTask, which lists the page's items, then fetches
 * their videos' details, and on the main thread appends them to mPlaylistVideos, stores the next
 * page token and refreshes the adapter. mLoadingToken, shared by loadPage and the task, keeps one
 * request per token in flight.
 */
package com.valrofen.musicshare.musicshare;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.Video;
import com.valrofen.musicshare.musicshare.youtube.PlaylistCardAdapter;
import com.valrofen.musicshare.musicshare.youtube.PlaylistVideos;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A page that shows one playlist's videos as cards, loading a page of them at a time.
 */
public class SampleYoutubeFragment extends Fragment {
    private static final String ARG_PLAYLIST_ID = "playlist_id";
    private static final long VIDEOS_PER_PAGE = 10;

    public interface LastItemReachedListener {
        void onLastItem(int position, String nextPageToken);
    }

    /**
     * Set only by newInstance; every background request goes through it.
     */
    private YouTube mYouTubeDataApi;
    private PlaylistVideos mPlaylistVideos;
    private PlaylistCardAdapter mAdapter;
    /**
     * Token of the page being fetched; it is null when idle and while the first page (null token)
     * loads, and since the guard in loadPage ignores null, first-page calls are never skipped.
     */
    private String mLoadingToken;

    public static SampleYoutubeFragment newInstance(int position, YouTube youTubeDataApi, String playlistId) {
        SampleYoutubeFragment fragment = new SampleYoutubeFragment();
        fragment.mYouTubeDataApi = youTubeDataApi;
        Bundle args = new Bundle();
        args.putString(ARG_PLAYLIST_ID, playlistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPlaylistVideos = new PlaylistVideos(getArguments().getString(ARG_PLAYLIST_ID));
        mAdapter = new PlaylistCardAdapter(mPlaylistVideos, new LastItemReachedListener() {
            @Override
            public void onLastItem(int position, String nextPageToken) {
                loadPage(nextPageToken);
            }
        }, 0);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);
        loadPage(null);
        return recyclerView;
    }

    private void loadPage(String nextPageToken) {
        // A rebind of the last card while its page loads asks for the same page again.
        if (nextPageToken != null && nextPageToken.equals(mLoadingToken)) return;
        mLoadingToken = nextPageToken;
        // The key is read from the settings at each load, so a changed key applies to the next
        // page.
        String key = CommonSharedPreferences.getPreferencesStringData(getContext(), "settings", "youtube_api_key");
        new GetPlaylistPageTask(key).execute(nextPageToken);
    }

    /**
     * Fetches one page of the playlist with its videos' details; a failed request gives null.
     */
    private class GetPlaylistPageTask extends AsyncTask<String, Void, PlaylistItemListResponse> {
        private final String mKey;
        private List<Video> mVideos;

        GetPlaylistPageTask(String key) {
            mKey = key;
        }

        @Override
        protected PlaylistItemListResponse doInBackground(String... pageToken) {
            try {
                // First request: only contentDetails, just enough to get the video ids of this
                // page's items.
                PlaylistItemListResponse page = mYouTubeDataApi.playlistItems()
                        .list(Arrays.asList("contentDetails"))
                        .setPlaylistId(mPlaylistVideos.playlistId)
                        .setPageToken(pageToken[0])
                        .setMaxResults(VIDEOS_PER_PAGE)
                        .setKey(mKey)
                        .execute();
                List<String> videoIds = new ArrayList<String>();
                for (PlaylistItem item : page.getItems())
                    videoIds.add(item.getContentDetails().getVideoId());
                // Second request fetches the snippet, contentDetails and statistics parts for all
                // ids at once; the list is kept in mVideos for onPostExecute.
                mVideos = mYouTubeDataApi.videos()
                        .list(Arrays.asList("snippet", "contentDetails", "statistics"))
                        .setId(videoIds)
                        .setKey(mKey)
                        .execute()
                        .getItems();
                return page;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(PlaylistItemListResponse page) {
            // Cleared before the null check, so after a failure the next last-card callback can
            // request the same token again.
            mLoadingToken = null;
            if (page == null) return;
            mPlaylistVideos.addAll(mVideos);
            // Stored for the next load; the API leaves it out on the last page.
            mPlaylistVideos.setNextPageToken(page.getNextPageToken());
            mAdapter.notifyDataSetChanged();
        }
    }
}
