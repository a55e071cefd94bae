/*
 * A list of videos that also carries its playlist id and the token for the next result page, which
 * PlaylistCardAdapter checks when binding the last row.
 */
package com.valrofen.musicshare.musicshare.youtube;

import com.google.api.services.youtube.model.Video;

import java.util.ArrayList;

/**
 * PlaylistCardAdapter に渡すためのデータクラス
 * ArrayList を継承しつつ幾つかのプロパティを持つ
 *
 */
public class PlaylistVideos extends ArrayList<Video> {
    public final String playlistId;
    /**
     * A null value means no further page to load.
     */
    private String mNextPageToken;

    public PlaylistVideos(String playlistId) {
        this.playlistId = playlistId;
    }

    public void setNextPageToken(String nextPageToken) {
        mNextPageToken = nextPageToken;
    }

    public String getNextPageToken() {
        return mNextPageToken;
    }
}
