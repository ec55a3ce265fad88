package com.cymetix.mp3player;

import android.media.MediaPlayer;
import android.util.Log;

import com.cymetix.model.MediaMetaData;

import java.io.IOException;

/**
 * Streams one item at a time with a MediaPlayer. Playing the item that is paused resumes it;
 * another item releases the old player and starts once the new stream is prepared, unless it
 * was paused while preparing.
 */
public class StreamingManager {
    private MediaPlayer mediaPlayer;
    private String mediaUrl;
    private boolean prepared;
    private boolean playWhenPrepared;

    public void onPlay(MediaMetaData media) {
        // Set first so that a pause during prepareAsync stops the prepared listener from starting
        // playback.
        playWhenPrepared = true;
        // Same URL with a live player: resume it, or if it is still preparing, leave the start to
        // the listener.
        if (mediaPlayer != null && media.getMediaUrl().equals(mediaUrl)) {
            if (prepared) {
                mediaPlayer.start();
            }
            return;
        }
        if (mediaPlayer != null) {
            // Only one player at a time: the old one is released before it is replaced.
            mediaPlayer.release();
        }
        mediaUrl = media.getMediaUrl();
        prepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (playWhenPrepared) {
                mp.start();
            }
        });
        try {
            mediaPlayer.setDataSource(mediaUrl);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Log.e("StreamingManager", "cannot play " + mediaUrl, e);
        }
    }

    public void onPause() {
        // Cleared even when nothing plays yet, so a stream still preparing stays silent.
        playWhenPrepared = false;
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }
}
