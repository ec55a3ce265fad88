/*
 * Builds the music list from the bundled music.json, links the search field to the adapter's
 * filter, and turns row taps into play or pause calls on a shared StreamingManager. onCreate first
 * loads the saved coin balance into SettingsAlien.COINS and prepares the download folder, then
 * fills the adapter. After each tap, onItemClickListener updates the play states on the list items
 * and asks the adapter to redraw the tapped one. The fields dirDown, layInter and streamingManager
 * are static, so the tests read them without holding the activity.
 */
package com.cymetix.mp3player.activity;

import android.app.Activity;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cymetix.config.SettingsAlien;
import com.cymetix.model.MediaMetaData;
import com.cymetix.mp3player.R;
import com.cymetix.mp3player.StreamingManager;
import com.cymetix.mp3player.adapter.AdapterMusic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class MusicActivity extends Activity implements AdapterMusic.ListItemListener {

    /**
     * These are static so code outside the activity can reach them; each onCreate replaces all
     * three.
     */
    public static File dirDown;
    public static RelativeLayout layInter;
    public static StreamingManager streamingManager;
    private AdapterMusic adapterMusic;
    private MediaMetaData currentMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        // Uses 0 when nothing has been saved under "id"; the startup test saves 42 and reads back
        // 42.
        SettingsAlien.COINS = getSharedPreferences("SettingsAlien", MODE_PRIVATE).getInt("id", 0);
        // Below S downloads go to the app's own Downloads folder, which needs no permission.
        dirDown = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // When the folder already exists, mkdirs simply returns false.
        dirDown.mkdirs();
        layInter = findViewById(R.id.layInter);
        streamingManager = new StreamingManager();

        // The adapter starts with an empty list; refresh below gives it the parsed tracks.
        adapterMusic = new AdapterMusic(this, new ArrayList<>());
        adapterMusic.setListItemListener(this);
        ((ListView) findViewById(R.id.listMusic)).setAdapter(adapterMusic);
        adapterMusic.refresh(loadMusic());

        // One filter for the field, so each new text replaces a search still waiting on its thread.
        final Filter filter = adapterMusic.getFilter();
        ((EditText) findViewById(R.id.editSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter.filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private ArrayList<MediaMetaData> loadMusic() {
        ArrayList<MediaMetaData> list = new ArrayList<>();
        try (InputStream in = getAssets().open("music.json")) {
            // The "\\A" delimiter makes the whole stream one token; an empty file makes next()
            // throw, which the catch turns into an empty list.
            JSONArray items = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                // An item without one of the five keys throws, and the loop ends there; for
                // example, if item 2 lacks "url", only items 0 and 1 are kept.
                list.add(new MediaMetaData(item.getString("id"), item.getString("title"), item.getString("artist"),
                        item.getString("art"), item.getString("url")));
            }
        } catch (Exception e) {
            Log.e("MusicActivity", "cannot read music.json", e);
        }
        // The result is never null: if reading or parsing fails, it holds whatever was parsed
        // before the failure.
        return list;
    }

    /**
     * A tap on the playing item pauses it; any other tap plays the item, and the item played
     * before goes back to stopped.
     */
    @Override
    public void onItemClickListener(MediaMetaData item) {
        // Both STATE_PAUSED and STATE_NONE fall to the play branch; for the paused item,
        // StreamingManager resumes the same player.
        if (item.getPlayState() == PlaybackState.STATE_PLAYING) {
            streamingManager.onPause();
            item.setPlayState(PlaybackState.STATE_PAUSED);
        } else {
            // The item played before is the list's own object: the redraw below shows it stopped.
            if (currentMedia != null && currentMedia != item) {
                currentMedia.setPlayState(PlaybackState.STATE_NONE);
            }
            streamingManager.onPlay(item);
            item.setPlayState(PlaybackState.STATE_PLAYING);
            currentMedia = item;
        }
        adapterMusic.notifyPlayState(item);
    }
}
