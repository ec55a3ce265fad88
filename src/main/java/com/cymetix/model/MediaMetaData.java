/*
 * Holds one track's fixed details from the list source and one play state that changes.
 * MusicActivity reads and sets that state on the list's own objects, so a change made through one
 * reference shows when the adapter redraws.
 */
package com.cymetix.model;

/**
 * One track of the music list. The play state is a PlaybackState value: STATE_NONE, STATE_PAUSED
 * or STATE_PLAYING.
 */
public class MediaMetaData {
    private String mediaId;
    private String mediaTitle;
    private String mediaArtist;
    private String mediaArt;
    private String mediaUrl;
    /**
     * Starts at 0, which is PlaybackState.STATE_NONE, because the constructor leaves it unset.
     */
    private int playState;

    public MediaMetaData(String mediaId, String mediaTitle, String mediaArtist, String mediaArt, String mediaUrl) {
        this.mediaId = mediaId;
        this.mediaTitle = mediaTitle;
        this.mediaArtist = mediaArtist;
        this.mediaArt = mediaArt;
        this.mediaUrl = mediaUrl;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public String getMediaArtist() {
        return mediaArtist;
    }

    public String getMediaArt() {
        return mediaArt;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }
}
