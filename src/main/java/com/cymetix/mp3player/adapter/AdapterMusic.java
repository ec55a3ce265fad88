/*
 * Backs a ListView of tracks. Each row shows art, title, artist, and either a play-state icon or a
 * download button, depending on remote flags. getView binds rows from mFilteredList, which starts
 * as the same list object as musicList. refresh and notifyPlayState change musicList, while
 * getFilter swaps mFilteredList for a matching subset, or back to musicList on an empty query. Row
 * taps go to the registered ListItemListener and advance a shared counter; once the counter
 * reaches SettingsAlien.INTERVAL, an overlay appears and an interstitial ad follows four seconds
 * later. The download button spends coins to fetch the track through an AsyncTask, or opens
 * RewardsActivity when coins run short.
 */
package com.cymetix.mp3player.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.media.session.PlaybackState;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.aliendroid.alienads.AliendroidIntertitial;
import com.aliendroid.sdkads.type.view.AlienViewAds;
import com.cymetix.config.SettingsAlien;
import com.cymetix.model.MediaMetaData;
import com.cymetix.mp3player.R;
import com.cymetix.mp3player.activity.MusicActivity;
import com.cymetix.mp3player.activity.RewardsActivity;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * The Context must be an Activity, because the ad calls and nothing else cast it. The coin and
 * download paths read and write static fields of SettingsAlien and MusicActivity.
 */
public class AdapterMusic extends BaseAdapter {

    /**
     * Holds the progress dialog of the most recently started download. Each task's callbacks
     * update whatever this field holds when they run.
     */
    SweetAlertDialog pDialog;
    /**
     * While this is null, taps notify nobody and leave the ad counter untouched.
     */
    public ListItemListener listItemListener;
    private LayoutInflater inflate;
    private Context mContext;
    private List<MediaMetaData> musicList;
    private ProgressDialog mProgressDialog;
    private ColorStateList colorPlay;
    private ColorStateList colorPause;
    /**
     * Static, so every AdapterMusic instance reads the same list, and constructing a new adapter
     * replaces it for all of them. getCount, getItem and getView all index into it.
     */
    public static List<MediaMetaData> mFilteredList;
    /**
     * Static and overwritten on each getView call in download mode, so it holds only the file
     * checked for the last row bound.
     */
    public static File cekfile;

    /**
     * Stores the caller's list by reference as both musicList and mFilteredList. Until a filter
     * publishes another list, edits made through refresh or notifyPlayState therefore reach the
     * rows directly. Both ColorStateLists are built from the same white color.
     */
    public AdapterMusic(Context c, List<MediaMetaData> item) {
        this.musicList = item;
        this.mFilteredList = item;
        this.mContext = c;
        this.inflate = LayoutInflater.from(mContext);
        this.colorPlay = ColorStateList.valueOf(mContext.getResources().getColor(R.color.md_white_1000));
        this.colorPause = ColorStateList.valueOf(mContext.getResources().getColor(R.color.md_white_1000));
    }

    /**
     * Clears and refills musicList in place instead of replacing the reference, so mFilteredList
     * keeps seeing the new items while it is still the same object. If mediaList is the very list
     * being cleared, it is already empty when addAll runs.
     */
    public void refresh(List<MediaMetaData> mediaList) {
        if (musicList != null) {
            musicList.clear();
        }
        musicList.addAll(mediaList);
        notifyDataSetChanged();
    }

    /**
     * Puts mediaItem, carrying its new play state, in place of the matching entry so that the next
     * getView draws the right icon. It first tries indexOf, which depends on MediaMetaData's
     * equals, then falls back to a case-insensitive media-id comparison.
     */
    public void notifyPlayState(MediaMetaData mediaItem) {
        if (musicList != null && mediaItem != null) {
            int idx = musicList.indexOf(mediaItem);

            // search the current playing item, if not found
            if (idx == -1) {
                for (int i = 0; i < musicList.size(); i++) {
                    if (musicList.get(i).getMediaId().equalsIgnoreCase(mediaItem.getMediaId())) {
                        idx = i;
                        break;
                    }
                }
            }
            // The bounds check also covers idx staying -1 when no entry matched; in that case
            // nothing is replaced.
            if (idx >= 0 && idx < musicList.size()) musicList.set(idx, mediaItem);
        }

        // Runs even when mediaItem or musicList is null, so the rows always redraw.
        notifyDataSetChanged();
    }

    /**
     * Sizes the filtered list rather than musicList, so only the last published filter result is
     * shown.
     */
    public int getCount() {
        return mFilteredList.size();
    }

    public Object getItem(int position) {
        return mFilteredList.get(position);
    }

    /**
     * Every row reports id 0, whatever its position.
     */
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Recycles convertView through the ViewHolder kept in its tag, so the findViewById lookups run
     * only when a row is first inflated. Visibility and all three click listeners are set again on
     * every call, because a recycled row still carries the previous item's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            // Inflating with a null parent leaves the layout root's layout attributes unapplied;
            // the ListView supplies its own layout params.
            convertView = inflate.inflate(R.layout.list_item, null);
            mViewHolder.mediaArt = convertView.findViewById(R.id.img_mediaArt);
            mViewHolder.playState = convertView.findViewById(R.id.img_playState);
            mViewHolder.mediaTitle = convertView.findViewById(R.id.text_mediaTitle);
            mViewHolder.mediaDesc = convertView.findViewById(R.id.text_mediaDesc);
            mViewHolder.imgDownload = convertView.findViewById(R.id.imgDownload);
            mViewHolder.layItem = convertView.findViewById(R.id.layItem);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // position indexes mFilteredList, the same list getCount sizes.
        final MediaMetaData media = mFilteredList.get(position);
        mViewHolder.mediaTitle.setText(media.getMediaTitle());
        mViewHolder.mediaDesc.setText(media.getMediaArtist());
        mViewHolder.playState.setImageDrawable(getDrawableByState(mContext, media.getPlayState()));

        // Download mode is on only when both flags equal "1". The row then shows the download
        // button while <title>.mp3 is missing and the play icon once it exists. For example, a
        // track titled Song is looked for as Downloads/Song.mp3 on API 31 and up, and as
        // MusicActivity.dirDown/Song.mp3 below that.
        if (SettingsAlien.ON_OFF_DATA.equals("1")) {
            if (SettingsAlien.ON_OFF_DOWNLOAD_MODE.equals("1")) {
                // These are the same folders the download task writes to on each API level, so a
                // finished download flips this check on the next bind.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    cekfile = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS) + "/" + (media.getMediaTitle() + ".mp3"));
                    if (!cekfile.exists()) {
                        mViewHolder.imgDownload.setVisibility(View.VISIBLE);
                        mViewHolder.playState.setVisibility(View.GONE);
                    } else {
                        mViewHolder.imgDownload.setVisibility(View.GONE);
                        mViewHolder.playState.setVisibility(View.VISIBLE);
                    }
                } else {
                    cekfile = new File(MusicActivity.dirDown + "/" + (media.getMediaTitle() + ".mp3"));
                    if (!cekfile.exists()) {
                        mViewHolder.imgDownload.setVisibility(View.VISIBLE);
                        mViewHolder.playState.setVisibility(View.GONE);
                    } else {
                        mViewHolder.imgDownload.setVisibility(View.GONE);
                        mViewHolder.playState.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Outside download mode both views are still set explicitly, since a recycled row
                // may arrive with the download button showing.
                mViewHolder.playState.setVisibility(View.VISIBLE);
                mViewHolder.imgDownload.setVisibility(View.GONE);
            }
        } else {
            mViewHolder.playState.setVisibility(View.VISIBLE);
            mViewHolder.imgDownload.setVisibility(View.GONE);
        }

        // Picasso loads the artwork asynchronously into the possibly recycled ImageView.
        Picasso.get()
                .load(media.getMediaArt())
                .into(mViewHolder.mediaArt);

        // Tapping the artwork passes the item to the listener and drives the shared
        // AliendroidIntertitial.counter. Below INTERVAL the tap only increments the counter. At or
        // above it, MusicActivity.layInter is shown, a timer requests the configured network's
        // interstitial, and the counter resets. With the counter at 0 and INTERVAL 3, taps one to
        // three raise it to 3 and the fourth tap triggers the ad.
        mViewHolder.mediaArt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listItemListener != null) {
                    // The item is read at tap time from mFilteredList, using the position captured
                    // when this row was bound.
                    listItemListener.onItemClickListener(mFilteredList.get(position));
                    if (AliendroidIntertitial.counter >= SettingsAlien.INTERVAL) {
                        MusicActivity.layInter.setVisibility(View.VISIBLE);
                        // Runs for 4000 ms with 1000 ms ticks. onTick is empty, so only onFinish
                        // has an effect.
                        new CountDownTimer(4000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                // Hiding the overlay and requesting the ad happen together at the
                                // end of the four-second wait.
                                MusicActivity.layInter.setVisibility(View.GONE);

                                // Picks the interstitial call by the main network's name, passing
                                // the backup network name and both ad unit settings. A name with
                                // no case shows nothing. Unlike the row-tap listener, this switch
                                // has no ALIEN cases and no AlienViewAds follow-up.
                                switch (SettingsAlien.SELECT_MAIN_ADS) {
                                    case "ADMOB":
                                        // Among these calls, only ADMOB also takes the five
                                        // keyword settings.
                                        AliendroidIntertitial.ShowIntertitialAdmob((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0, SettingsAlien.HIGH_PAYING_KEYWORD1,
                                                SettingsAlien.HIGH_PAYING_KEYWORD2, SettingsAlien.HIGH_PAYING_KEYWORD3,
                                                SettingsAlien.HIGH_PAYING_KEYWORD4, SettingsAlien.HIGH_PAYING_KEYWORD5);
                                        break;
                                    case "MOPUB":
                                        AliendroidIntertitial.ShowIntertitialMopub((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        break;
                                    case "APPLOVIN-D-NB":
                                    case "APPLOVIN-D":
                                        AliendroidIntertitial.ShowIntertitialApplovinDis((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        break;
                                    case "APPLOVIN-M-NB":
                                    case "APPLOVIN-M":
                                        AliendroidIntertitial.ShowIntertitialApplovinMax((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        break;
                                    case "IRON":
                                        AliendroidIntertitial.ShowIntertitialIron((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        break;
                                    case "UNITY":
                                        AliendroidIntertitial.ShowIntertitialUnity((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        break;
                                    case "GOOGLE-ADS":
                                        AliendroidIntertitial.ShowIntertitialGoogleAds((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        break;
                                    case "FACEBOOK":
                                        AliendroidIntertitial.ShowIntertitialFAN((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        break;
                                    // A default placed mid-switch still matches only names with no
                                    // case, so STARTAPP below is reached normally.
                                    default:
                                        break;
                                    case "STARTAPP":
                                        AliendroidIntertitial.ShowIntertitialSartApp((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        break;
                                }
                            }
                        }.start();
                        // The counter resets as soon as the timer starts, not when the ad appears,
                        // so taps during the four-second wait count toward the next ad.
                        AliendroidIntertitial.counter = 0;
                    } else {
                        AliendroidIntertitial.counter++;
                    }
                }

            }
        });

        // Tapping anywhere on the row calls the listener and updates the counter the same way as
        // the artwork tap. This switch, however, also handles ALIEN-M and ALIEN-V and follows
        // every network's call with the AlienViewAds step.
        mViewHolder.layItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listItemListener != null) {
                    listItemListener.onItemClickListener(mFilteredList.get(position));
                    if (AliendroidIntertitial.counter >= SettingsAlien.INTERVAL) {
                        MusicActivity.layInter.setVisibility(View.VISIBLE);
                        new CountDownTimer(4000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                MusicActivity.layInter.setVisibility(View.GONE);

                                switch (SettingsAlien.SELECT_MAIN_ADS) {
                                    case "GOOGLE-ADS":
                                        AliendroidIntertitial.ShowIntertitialGoogleAds((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        // When AliendroidIntertitial.SHOW_ALIEN_VIEW is set, an
                                        // AlienViewAds interstitial is loaded and shown, then the
                                        // flag is cleared so this runs once per setting. The inner
                                        // check selects the main unit only for ALIEN-V. Because
                                        // the switch has already matched GOOGLE-ADS here, the
                                        // backup unit is the one loaded, as in every case except
                                        // ALIEN-V.
                                        if (AliendroidIntertitial.SHOW_ALIEN_VIEW) {
                                            if (SettingsAlien.SELECT_MAIN_ADS.equals("ALIEN-V")) {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.MAIN_ADS_INTERTITIAL);
                                            } else {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.BACKUP_ADS_INTERTITIAL);
                                            }
                                            AlienViewAds.ShowIntertitial();
                                            AliendroidIntertitial.SHOW_ALIEN_VIEW = false;
                                        }
                                        break;
                                    case "ALIEN-M":
                                        AliendroidIntertitial.ShowIntertitialAlienMediation((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        if (AliendroidIntertitial.SHOW_ALIEN_VIEW) {
                                            if (SettingsAlien.SELECT_MAIN_ADS.equals("ALIEN-V")) {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.MAIN_ADS_INTERTITIAL);
                                            } else {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.BACKUP_ADS_INTERTITIAL);
                                            }
                                            AlienViewAds.ShowIntertitial();
                                            AliendroidIntertitial.SHOW_ALIEN_VIEW = false;
                                        }
                                        break;
                                    case "ALIEN-V":
                                        AliendroidIntertitial.ShowIntertitialAlienView((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        if (AliendroidIntertitial.SHOW_ALIEN_VIEW) {
                                            // Inside the ALIEN-V case this check is true, so the
                                            // main ad unit is the one loaded.
                                            if (SettingsAlien.SELECT_MAIN_ADS.equals("ALIEN-V")) {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.MAIN_ADS_INTERTITIAL);
                                            } else {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.BACKUP_ADS_INTERTITIAL);
                                            }
                                            AlienViewAds.ShowIntertitial();
                                            AliendroidIntertitial.SHOW_ALIEN_VIEW = false;
                                        }
                                        break;
                                    case "ADMOB":
                                        AliendroidIntertitial.ShowIntertitialAdmob((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0, SettingsAlien.HIGH_PAYING_KEYWORD1,
                                                SettingsAlien.HIGH_PAYING_KEYWORD2, SettingsAlien.HIGH_PAYING_KEYWORD3,
                                                SettingsAlien.HIGH_PAYING_KEYWORD4, SettingsAlien.HIGH_PAYING_KEYWORD5);
                                        if (AliendroidIntertitial.SHOW_ALIEN_VIEW) {
                                            if (SettingsAlien.SELECT_MAIN_ADS.equals("ALIEN-V")) {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.MAIN_ADS_INTERTITIAL);
                                            } else {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.BACKUP_ADS_INTERTITIAL);
                                            }
                                            AlienViewAds.ShowIntertitial();
                                            AliendroidIntertitial.SHOW_ALIEN_VIEW = false;
                                        }
                                        break;
                                    case "MOPUB":
                                        AliendroidIntertitial.ShowIntertitialMopub((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        if (AliendroidIntertitial.SHOW_ALIEN_VIEW) {
                                            if (SettingsAlien.SELECT_MAIN_ADS.equals("ALIEN-V")) {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.MAIN_ADS_INTERTITIAL);
                                            } else {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.BACKUP_ADS_INTERTITIAL);
                                            }
                                            AlienViewAds.ShowIntertitial();
                                            AliendroidIntertitial.SHOW_ALIEN_VIEW = false;
                                        }
                                        break;
                                    case "APPLOVIN-D-NB":
                                    case "APPLOVIN-D":
                                        AliendroidIntertitial.ShowIntertitialApplovinDis((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        if (AliendroidIntertitial.SHOW_ALIEN_VIEW) {
                                            if (SettingsAlien.SELECT_MAIN_ADS.equals("ALIEN-V")) {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.MAIN_ADS_INTERTITIAL);
                                            } else {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.BACKUP_ADS_INTERTITIAL);
                                            }
                                            AlienViewAds.ShowIntertitial();
                                            AliendroidIntertitial.SHOW_ALIEN_VIEW = false;
                                        }
                                        break;
                                    case "APPLOVIN-M-NB":
                                    case "APPLOVIN-M":
                                        AliendroidIntertitial.ShowIntertitialApplovinMax((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        if (AliendroidIntertitial.SHOW_ALIEN_VIEW) {
                                            if (SettingsAlien.SELECT_MAIN_ADS.equals("ALIEN-V")) {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.MAIN_ADS_INTERTITIAL);
                                            } else {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.BACKUP_ADS_INTERTITIAL);
                                            }
                                            AlienViewAds.ShowIntertitial();
                                            AliendroidIntertitial.SHOW_ALIEN_VIEW = false;
                                        }
                                        break;
                                    case "IRON":
                                        AliendroidIntertitial.ShowIntertitialIron((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        if (AliendroidIntertitial.SHOW_ALIEN_VIEW) {
                                            if (SettingsAlien.SELECT_MAIN_ADS.equals("ALIEN-V")) {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.MAIN_ADS_INTERTITIAL);
                                            } else {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.BACKUP_ADS_INTERTITIAL);
                                            }
                                            AlienViewAds.ShowIntertitial();
                                            AliendroidIntertitial.SHOW_ALIEN_VIEW = false;
                                        }
                                        break;
                                    case "UNITY":
                                        AliendroidIntertitial.ShowIntertitialUnity((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        if (AliendroidIntertitial.SHOW_ALIEN_VIEW) {
                                            if (SettingsAlien.SELECT_MAIN_ADS.equals("ALIEN-V")) {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.MAIN_ADS_INTERTITIAL);
                                            } else {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.BACKUP_ADS_INTERTITIAL);
                                            }
                                            AlienViewAds.ShowIntertitial();
                                            AliendroidIntertitial.SHOW_ALIEN_VIEW = false;
                                        }
                                        break;
                                    case "FACEBOOK":
                                        AliendroidIntertitial.ShowIntertitialFAN((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        if (AliendroidIntertitial.SHOW_ALIEN_VIEW) {
                                            if (SettingsAlien.SELECT_MAIN_ADS.equals("ALIEN-V")) {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.MAIN_ADS_INTERTITIAL);
                                            } else {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.BACKUP_ADS_INTERTITIAL);
                                            }
                                            AlienViewAds.ShowIntertitial();
                                            AliendroidIntertitial.SHOW_ALIEN_VIEW = false;
                                        }
                                        break;
                                    case "STARTAPP":
                                        AliendroidIntertitial.ShowIntertitialSartApp((Activity) mContext, SettingsAlien.SELECT_BACKUP_ADS,
                                                SettingsAlien.MAIN_ADS_INTERTITIAL, SettingsAlien.BACKUP_ADS_INTERTITIAL, 0);
                                        if (AliendroidIntertitial.SHOW_ALIEN_VIEW) {
                                            if (SettingsAlien.SELECT_MAIN_ADS.equals("ALIEN-V")) {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.MAIN_ADS_INTERTITIAL);
                                            } else {
                                                AlienViewAds.Interstitial((Activity) mContext, SettingsAlien.BACKUP_ADS_INTERTITIAL);
                                            }
                                            AlienViewAds.ShowIntertitial();
                                            AliendroidIntertitial.SHOW_ALIEN_VIEW = false;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }.start();
                        AliendroidIntertitial.counter = 0;
                    } else {
                        AliendroidIntertitial.counter++;
                    }
                }

            }
        });

        // Copied into a variable assigned only once, so the anonymous listener and the nested task
        // can capture it. mViewHolder is assigned twice and so cannot be captured.
        ViewHolder rowHolder = mViewHolder;
        // Starts a download only when COINS is at least COIN_DOWNLOAD_ITEM. For example, with 10
        // coins and a price of 4 the task runs, and a successful download leaves 6. With too few
        // coins, a warning offers ads instead. The two API branches differ only in their target
        // folder.
        mViewHolder.imgDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (SettingsAlien.COINS >= SettingsAlien.COIN_DOWNLOAD_ITEM) {
                        // A local AsyncTask: onPreExecute, onProgressUpdate and onPostExecute run
                        // on the UI thread, and doInBackground runs on a worker. The outcome
                        // travels in the result field, because doInBackground returns null.
                        class DownloadMp3 extends AsyncTask<String, String, String> {
                            private String result = "";

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Stored in the shared pDialog field and made non-cancelable, so
                                // it stays up until onPostExecute turns it into a success or error
                                // alert.
                                pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
                                pDialog.setTitleText(mContext.getString(R.string.download));
                                pDialog.show();
                                pDialog.setCancelable(false);
                            }

                            @Override
                            protected String doInBackground(String... urls) {
                                InputStream input = null;
                                OutputStream output = null;
                                File file = null;
                                try {
                                    URL url = new URL(urls[0]);
                                    URLConnection connection = url.openConnection();
                                    // This first connection serves only getContentLength, which is
                                    // -1 when the server sends no length. The bytes themselves
                                    // come from a second connection that url.openStream opens.
                                    connection.connect();
                                    // this will be useful so that you can show a tipical 0-100%
                                    // progress bar
                                    int lengthOfFile = connection.getContentLength();

                                    // downlod the file
                                    input = new BufferedInputStream(url.openStream());
                                    // fileInDir throws IOException for a title that would resolve
                                    // outside the folder. The catch below then marks the download
                                    // failed, with no file to delete.
                                    file = fileInDir(String.valueOf(Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS)), media.getMediaTitle() + ".mp3");
                                    output = new FileOutputStream(file);

                                    // Copies in 1 KB chunks. The percentage is total*100 over the
                                    // reported length; for example 512000 of 1024000 bytes
                                    // publishes "50". The multiplication is done in long so large
                                    // files do not overflow int. With no reported length (-1)
                                    // no percentage is published.
                                    byte data[] = new byte[1024];

                                    long total = 0;
                                    int count;

                                    while ((count = input.read(data)) != -1) {
                                        total += count;
                                        // publishing the progress....
                                        //After this onProgressUpdate will be called
                                        if (lengthOfFile > 0) publishProgress("" + (int) ((total * 100) / lengthOfFile));


                                        //writing data to file
                                        output.write(data, 0, count);
                                    }

                                    //flushing output
                                    output.close();

                                    //closing streams
                                    input.close();

                                    // Reached only after every chunk is written and both streams
                                    // close without error. Any exception on the way, including a
                                    // connection or read failure, lands in the catch.
                                    result = "true";
                                } catch (Exception e) {
                                    result = "false";
                                    // Close what was opened and drop the partial file, so the row
                                    // still offers the download.
                                    closeQuietly(input);
                                    // output is non-null only once the file was opened for
                                    // writing, which also means file is set. A failure before that
                                    // point leaves no file from this task.
                                    if (output != null) {
                                        closeQuietly(output);
                                        file.delete();
                                    }
                                }
                                return null;
                            }

                            /**
                             * Runs on the UI thread for each publishProgress. The string is parsed
                             * back to an int for the title, so "50" is shown as the download label
                             * followed by 50%.
                             */
                            protected void onProgressUpdate(String... progress) {
                                Log.d("ANDRO_ASYNC", progress[0]);
                                pDialog.setTitleText(mContext.getString(R.string.download) + " " + Integer.parseInt(progress[0]) + "%");
                            }

                            @Override
                            protected void onPostExecute(String unused) {
                                // The success state is applied first; the failure branch below
                                // overrides both the dialog and the row views.
                                pDialog.setTitleText(mContext.getString(R.string.success))
                                        .setConfirmText(mContext.getString(R.string.ok))
                                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                // After a success the row shows the play icon, matching what
                                // getView picks on rebind now that the file exists.
                                rowHolder.imgDownload.setVisibility(View.GONE);
                                rowHolder.playState.setVisibility(View.VISIBLE);
                                if (result.equalsIgnoreCase("true")) {
                                } else {
                                    // A failed download keeps its button and costs no coins.
                                    pDialog.setTitleText(mContext.getString(R.string.download_failed))
                                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                    rowHolder.imgDownload.setVisibility(View.VISIBLE);
                                    rowHolder.playState.setVisibility(View.GONE);
                                    return;
                                }

                                // update coin
                                SettingsAlien.COINS = SettingsAlien.COINS - SettingsAlien.COIN_DOWNLOAD_ITEM;
                                // The coins are deducted just above, only after a successful
                                // download. The new balance is saved under key "id" in the
                                // "SettingsAlien" preferences, and apply writes it asynchronously.
                                SharedPreferences settings = mContext.getSharedPreferences("SettingsAlien", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putInt("id", SettingsAlien.COINS);// Storing integer
                                editor.apply();
                            }
                        }
                        // The URL comes from media.getMediaUrl(), and the file name comes from the
                        // title of the same captured media.
                        new DownloadMp3().execute(media.getMediaUrl());
                    } else {
                        // The confirm button pauses playback through
                        // MusicActivity.streamingManager if something is playing, closes the alert
                        // and opens RewardsActivity. Cancelling spends nothing.
                        new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(mContext.getString(R.string.no_coins))
                                .setContentText(mContext.getString(R.string.no_coins_description))
                                .setConfirmText(mContext.getString(R.string.watch_ads))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        if (MusicActivity.streamingManager.isPlaying()) {
                                            MusicActivity.streamingManager.onPause();
                                        }
                                        sweetAlertDialog.dismiss();
                                        Intent intent = new Intent(mContext, RewardsActivity.class);
                                        mContext.startActivity(intent);
                                    }
                                })
                                .show();
                    }
                } else {
                    // Same flow as the API 31+ branch, with MusicActivity.dirDown as the target
                    // folder, matching the existence check getView uses below API 31.
                    if (SettingsAlien.COINS >= SettingsAlien.COIN_DOWNLOAD_ITEM) {
                        class DownloadMp3 extends AsyncTask<String, String, String> {
                            private String result = "";

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                pDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
                                pDialog.setTitleText(mContext.getString(R.string.download));
                                pDialog.show();
                                pDialog.setCancelable(false);
                            }

                            @Override
                            protected String doInBackground(String... urls) {
                                InputStream input = null;
                                OutputStream output = null;
                                File file = null;
                                try {
                                    URL url = new URL(urls[0]);
                                    URLConnection connection = url.openConnection();
                                    connection.connect();
                                    // this will be useful so that you can show a tipical 0-100%
                                    // progress bar
                                    int lengthOfFile = connection.getContentLength();

                                    // downlod the file
                                    input = new BufferedInputStream(url.openStream());
                                    // Writes under MusicActivity.dirDown. A title resolving
                                    // outside that folder fails here exactly as in the other
                                    // branch.
                                    file = fileInDir(String.valueOf(MusicActivity.dirDown), media.getMediaTitle() + ".mp3");
                                    output = new FileOutputStream(file);

                                    byte data[] = new byte[1024];

                                    long total = 0;
                                    int count;

                                    // Same percentage rule as above: total*100 computed in long,
                                    // divided by the reported length, and skipped when the length
                                    // is unknown.
                                    while ((count = input.read(data)) != -1) {
                                        total += count;
                                        // publishing the progress....
                                        //After this onProgressUpdate will be called
                                        if (lengthOfFile > 0) publishProgress("" + (int) ((total * 100) / lengthOfFile));

                                        //writing data to file
                                        output.write(data, 0, count);
                                    }

                                    //flushing output
                                    output.close();

                                    //closing streams
                                    input.close();

                                    result = "true";
                                } catch (Exception e) {
                                    result = "false";
                                    // Close what was opened and drop the partial file, so the row
                                    // still offers the download.
                                    closeQuietly(input);
                                    if (output != null) {
                                        closeQuietly(output);
                                        file.delete();
                                    }
                                }
                                return null;
                            }

                            /**
                             * Same progress display as the API 31+ task, shown in the shared
                             * pDialog.
                             */
                            protected void onProgressUpdate(String... progress) {
                                Log.d("ANDRO_ASYNC", progress[0]);
                                pDialog.setTitleText(mContext.getString(R.string.download) + " " + Integer.parseInt(progress[0]) + "%");
                            }

                            @Override
                            protected void onPostExecute(String unused) {
                                pDialog.setTitleText(mContext.getString(R.string.success))
                                        .setConfirmText(mContext.getString(R.string.ok))
                                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                rowHolder.imgDownload.setVisibility(View.GONE);
                                rowHolder.playState.setVisibility(View.VISIBLE);
                                if (result.equalsIgnoreCase("true")) {
                                } else {
                                    // A failed download keeps its button and costs no coins.
                                    pDialog.setTitleText(mContext.getString(R.string.download_failed))
                                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                    rowHolder.imgDownload.setVisibility(View.VISIBLE);
                                    rowHolder.playState.setVisibility(View.GONE);
                                    return;
                                }

                                // update coin
                                SettingsAlien.COINS = SettingsAlien.COINS - SettingsAlien.COIN_DOWNLOAD_ITEM;
                                // The balance is persisted under the same "id" key as in the other
                                // branch, so both API paths share one stored coin count.
                                SharedPreferences settings = mContext.getSharedPreferences("SettingsAlien", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putInt("id", SettingsAlien.COINS);// Storing integer
                                editor.apply();
                            }
                        }
                        new DownloadMp3().execute(media.getMediaUrl());
                    } else {
                        new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(mContext.getString(R.string.no_coins))
                                .setContentText(mContext.getString(R.string.no_coins_description))
                                .setConfirmText(mContext.getString(R.string.watch_ads))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        if (MusicActivity.streamingManager.isPlaying()) {
                                            MusicActivity.streamingManager.onPause();
                                        }
                                        sweetAlertDialog.dismiss();
                                        Intent intent = new Intent(mContext, RewardsActivity.class);
                                        mContext.startActivity(intent);
                                    }
                                })
                                .show();
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Builds dir/name and compares canonical paths, so ".." segments and symlinks are resolved
     * before the check. The directory's canonical path gets a trailing separator before
     * startsWith, so a sibling such as Downloads2 does not pass as inside Downloads. A title like
     * ../x resolves above dir and throws. The returned File keeps the uncanonicalised path.
     */
    private static File fileInDir(String dir, String name) throws IOException {
        File target = new File(dir + "/" + name);
        String base = new File(dir + "/").getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    /**
     * Closes a possibly null stream and swallows its IOException, so cleanup inside a catch block
     * cannot throw out of it.
     */
    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Maps a PlaybackState code to the row icon. Paused, none and every code not listed, such as
     * buffering or stopped, fall back to the play arrow.
     */
    private Drawable getDrawableByState(Context context, int state) {
        // only the playing state (3) shows the pause icon
        switch (state) {
            case PlaybackState.STATE_PAUSED:
                return ContextCompat.getDrawable(context, R.drawable.ic_baseline_play_arrow_24);
            case PlaybackState.STATE_PLAYING:
                return ContextCompat.getDrawable(context, R.drawable.ic_baseline_pause_24);
            case PlaybackState.STATE_NONE:
            default:
                return ContextCompat.getDrawable(context, R.drawable.ic_baseline_play_arrow_24);
        }
    }

    /**
     * Replaces any earlier listener. Passing null stops both the callbacks and the ad counting on
     * taps.
     */
    public void setListItemListener(ListItemListener listItemListener) {
        this.listItemListener = listItemListener;
    }

    /**
     * Builds a fresh Filter on each call. It always searches musicList and publishes into the
     * static mFilteredList.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // An empty query restores the full musicList. Any other query searches the whole
                // musicList, so deleting a character widens the result again. Runs on a worker
                // thread: mFilteredList is left to publishResults.
                String charString = charSequence.toString();
                List<MediaMetaData> found;
                if (charString.isEmpty()) {
                    // The list itself is published, not a copy, so mFilteredList and musicList
                    // become the same object again.
                    found = musicList;
                } else {
                    ArrayList<MediaMetaData> filteredList = new ArrayList<>();
                    for (MediaMetaData item : musicList) {
                        // Matching is by plain substring. The artist is checked case-sensitively
                        // only; the title is checked as is, lowercased and uppercased. So the
                        // query abc matches a title ABC through the lowercase check, and ABC
                        // matches abc through the uppercase check. A mixed-case query like Abc
                        // matches only titles containing exactly Abc.
                        if (item.getMediaArtist().contains(charString)) {

                            filteredList.add(item);
                        } else if (item.getMediaTitle().contains(charString)) {

                            filteredList.add(item);
                        } else if (item.getMediaTitle().toLowerCase().contains(charString)) {

                            filteredList.add(item);
                        } else if (item.getMediaTitle().toUpperCase().contains(charString)) {

                            filteredList.add(item);
                        }
                    }

                    found = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = found;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread. The cast needs the published list to be an ArrayList.
                // Filtered results always are one, while an empty query publishes musicList as it
                // was passed to the constructor.
                mFilteredList = (ArrayList<MediaMetaData>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches a row's views in the convertView tag; getView fills it once per inflated row.
     */
    public static class ViewHolder {
        public ImageView mediaArt;
        public ImageView playState;
        public TextView mediaTitle, mediaDesc;
        public ImageButton imgDownload;
        public RelativeLayout layItem;
    }

    /**
     * Callback for both row and artwork taps. It receives the item at the tapped position of the
     * filtered list.
     */
    public interface ListItemListener {
        void onItemClickListener(MediaMetaData item);
    }
}
