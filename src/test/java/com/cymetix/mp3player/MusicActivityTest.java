/*
 * Drives MusicActivity through Robolectric using its rows, search field and SweetAlert dialogs.
 * The tests check rows, play icons, the log lines of the interstitial classes, coins and
 * downloaded files. setUp resets the statics that the tests change, then registers each listed URL
 * with ShadowMediaPlayer so its streams can prepare. The helpers row, visibility and icon idle the
 * main looper before reading a row, so pending redraws are shown. waitFor polls for work done on
 * other threads.
 */
package com.cymetix.mp3player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.aliendroid.alienads.AliendroidIntertitial;
import com.cymetix.config.SettingsAlien;
import com.cymetix.model.MediaMetaData;
import com.cymetix.mp3player.activity.MusicActivity;
import com.cymetix.mp3player.activity.RewardsActivity;
import com.cymetix.mp3player.adapter.AdapterMusic;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
    private MusicActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        // SettingsAlien and AliendroidIntertitial hold static state that the tests change, so each
        // test starts from these values.
        SettingsAlien.ON_OFF_DATA = "1";
        SettingsAlien.ON_OFF_DOWNLOAD_MODE = "1";
        SettingsAlien.INTERVAL = 3;
        SettingsAlien.SELECT_MAIN_ADS = "ADMOB";
        AliendroidIntertitial.counter = 0;
        AliendroidIntertitial.SHOW_ALIEN_VIEW = false;
        // This matches Start, where the Picasso provider is set up before the activity is built.
        Robolectric.setupContentProvider(PicassoProvider.class);
        activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        list = activity.findViewById(R.id.listMusic);
        for (int i = 0; i < list.getCount(); i++) {
            String url = ((MediaMetaData) list.getItemAtPosition(i)).getMediaUrl();
            // MediaInfo(60000, 0) gives a 60 s duration and no preparation delay. Without this
            // entry the shadow knows no media for the URL, and setDataSource fails.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @After
    public void restoreSdk() {
        // Undoes the drop to R in the download test, so later tests see VANILLA_ICE_CREAM.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
    }

    /** Runs the main looper until the condition holds, giving background threads time. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 100 rounds: each sleep gives real threads time, and each idleFor runs
        // main-looper posts and moves the clock 20 ms, which adds up to about 2 s of each.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // When the rounds run out, the condition is checked once more, and the test fails if it
        // still does not hold.
        assertTrue(condition.getAsBoolean());
    }

    private View row(int position) {
        // getChildAt indexes the child views on screen, so a position matches a list index only
        // while the first row is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.getChildAt(position);
    }

    private int visibility(int position, int id) {
        return row(position).findViewById(id).getVisibility();
    }

    private Drawable.ConstantState icon(int position) {
        // Compares constant states because each getDrawable call builds a new Drawable, while
        // drawables from the same resource share a constant state.
        return ((ImageView) row(position).findViewById(R.id.img_playState)).getDrawable().getConstantState();
    }

    private String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString();
    }

    private boolean downloadEnded() {
        String title = dialogTitle();
        return title.equals(activity.getString(R.string.success)) || title.equals(activity.getString(R.string.download_failed));
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.text_mediaTitle)).getText().toString();
    }

    @Test
    public void listShowsTheDataFileWithTheDownloadButtonWhereNoFileIs() throws Exception {
        // The list shows the four entries of the bundled music.json.
        assertEquals(4, list.getCount());
        assertEquals("SoundHelix Song 2", title(1));
        assertEquals("T. Schurger", ((TextView) row(1).findViewById(R.id.text_mediaDesc)).getText().toString());
        // With download mode "1", a track with no saved file shows its download button and hides
        // its play icon.
        assertEquals(View.VISIBLE, visibility(1, R.id.imgDownload));
        assertEquals(View.GONE, visibility(1, R.id.img_playState));

        // Download mode "0" swaps the two; notifyDataSetChanged makes the rows bind again.
        SettingsAlien.ON_OFF_DOWNLOAD_MODE = "0";
        ((AdapterMusic) list.getAdapter()).notifyDataSetChanged();
        assertEquals(View.GONE, visibility(1, R.id.imgDownload));
        assertEquals(View.VISIBLE, visibility(1, R.id.img_playState));

        SettingsAlien.ON_OFF_DOWNLOAD_MODE = "1";
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // A file named title plus ".mp3" in the public Downloads folder counts as downloaded.
        // createNewFile returns false if the file exists, so the assert proves it is new.
        assertTrue(new File(downloads, "SoundHelix Song 2.mp3").createNewFile());
        ((AdapterMusic) list.getAdapter()).notifyDataSetChanged();
        assertEquals(View.GONE, visibility(1, R.id.imgDownload));
        assertEquals(View.VISIBLE, visibility(0, R.id.imgDownload));
    }

    @Test
    public void tapPlaysAndTapAgainPauses() throws Exception {
        // Download mode is off, so the play-state icon is shown.
        SettingsAlien.ON_OFF_DOWNLOAD_MODE = "0";
        Drawable.ConstantState play = activity.getDrawable(R.drawable.ic_baseline_play_arrow_24).getConstantState();
        Drawable.ConstantState pause = activity.getDrawable(R.drawable.ic_baseline_pause_24).getConstantState();
        assertEquals(play, icon(0));

        row(0).findViewById(R.id.layItem).performClick();
        // prepareAsync finishes only after the looper runs, so the test waits rather than
        // asserting at once.
        waitFor(() -> MusicActivity.streamingManager.isPlaying());
        assertEquals(pause, icon(0));

        row(1).findViewById(R.id.img_mediaArt).performClick();
        waitFor(() -> MusicActivity.streamingManager.isPlaying());
        // When another item starts playing, the earlier row goes back to the play icon.
        assertEquals(play, icon(0));
        assertEquals(pause, icon(1));

        row(1).findViewById(R.id.layItem).performClick();
        // Pausing takes effect at once, so no wait is needed.
        assertFalse(MusicActivity.streamingManager.isPlaying());
        assertEquals(play, icon(1));
    }

    @Test
    public void tapsPaceTheInterstitialOfTheMainNetwork() {
        // With INTERVAL 3, taps 1 to 3 only raise counter to 1, 2 and 3, and layInter stays
        // hidden.
        for (int i = 1; i <= 3; i++) {
            row(0).findViewById(R.id.img_mediaArt).performClick();
            assertEquals(i, AliendroidIntertitial.counter);
        }
        assertEquals(View.GONE, MusicActivity.layInter.getVisibility());
        // The fourth tap finds counter at 3, shows layInter and resets counter to 0; after 4 s on
        // the looper the view is hidden again.
        row(0).findViewById(R.id.img_mediaArt).performClick();
        assertEquals(View.VISIBLE, MusicActivity.layInter.getVisibility());
        assertEquals(0, AliendroidIntertitial.counter);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, MusicActivity.layInter.getVisibility());
        // The log lists the main network and unit, then the backup network and unit, as set in
        // SettingsAlien.
        assertEquals("ADMOB interstitial main-intertitial, backup APPLOVIN-M backup-intertitial",
                ShadowLog.getLogsForTag("AliendroidIntertitial").get(0).msg);

        // The row tap also runs the one-shot alien-view step, with the backup unit here.
        SettingsAlien.SELECT_MAIN_ADS = "IRON";
        // Presetting counter to 3 makes this one tap show the interstitial.
        AliendroidIntertitial.counter = 3;
        AliendroidIntertitial.SHOW_ALIEN_VIEW = true;
        row(0).findViewById(R.id.layItem).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(ShadowLog.getLogsForTag("AliendroidIntertitial").get(1).msg.startsWith("IRON interstitial"));
        // The Show entry is the second log line under this tag and names the backup unit.
        assertEquals("ALIEN-V interstitial backup-intertitial", ShadowLog.getLogsForTag("AlienViewAds").get(1).msg);
        // The alien-view step runs once, then clears the flag.
        assertFalse(AliendroidIntertitial.SHOW_ALIEN_VIEW);
    }

    @Test
    public void searchMatchesTitlesInAnyCaseAndArtistsAsTyped() throws Exception {
        EditText search = activity.findViewById(R.id.editSearch);
        // On a phone performFiltering runs on the filter's worker thread (Robolectric runs it in
        // place): the rows must change only when publishResults runs on the main thread.
        ReflectionHelpers.callInstanceMethod(((AdapterMusic) list.getAdapter()).getFilter(), "performFiltering",
                ReflectionHelpers.ClassParameter.from(CharSequence.class, "SONG 2"));
        // Running performFiltering alone leaves all 4 rows.
        assertEquals(4, list.getAdapter().getCount());
        search.setText("SONG 2");
        // Titles match in any case: "SONG 2" finds "SoundHelix Song 2".
        waitFor(() -> list.getCount() == 1);
        assertEquals("SoundHelix Song 2", title(0));
        // Deleting a letter searches the whole list again.
        search.setText("SONG");
        // Each new text filters the whole list again, so "SONG" brings back all four titles.
        waitFor(() -> list.getCount() == 4);
        search.setText("");
        waitFor(() -> list.getCount() == 4);
        search.setText("schurger");
        waitFor(() -> list.getCount() == 0);
        search.setText("");
        waitFor(() -> list.getCount() == 4);
        search.setText("Schurger");
        waitFor(() -> list.getCount() == 4);
    }

    @Test
    public void downloadWritesTheServedFileAndSpendsCoins() throws Exception {
        // 5000 bytes, all 7, so a truncated or altered file shows up in the byte comparison.
        byte[] song = new byte[5000];
        Arrays.fill(song, (byte) 7);
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A fixed length of 5000 makes the client read the whole body.
            exchange.sendResponseHeaders(200, song.length);
            exchange.getResponseBody().write(song);
            exchange.close();
        });
        // This one drops the connection midway through the song.
        server.createContext("/broken.mp3", exchange -> {
            // A length of 0 makes the server send the body in chunks. Throwing after the flush
            // breaks the connection before the final chunk, so the client sees a cut-off stream.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(song);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/song.mp3";
            ((AdapterMusic) list.getAdapter()).refresh(Arrays.asList(
                    new MediaMetaData("9", "Served Song", "Tester", "file:///android_asset/art.png", url),
                    new MediaMetaData("10", "../escape", "Tester", "file:///android_asset/art.png", url),
                    new MediaMetaData("11", "Broken Song", "Tester", "file:///android_asset/art.png",
                            url.replace("song.mp3", "broken.mp3"))));
            // Starts at 20 coins with a price of 5, so each download that works leaves 5 fewer.
            SettingsAlien.COINS = 20;
            SettingsAlien.COIN_DOWNLOAD_ITEM = 5;

            row(0).findViewById(R.id.imgDownload).performClick();
            // The download runs off the main thread; a hidden button marks that it finished.
            waitFor(() -> visibility(0, R.id.imgDownload) == View.GONE);
            File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            assertArrayEquals(song, Files.readAllBytes(new File(downloads, "Served Song.mp3").toPath()));
            assertEquals(activity.getString(R.string.success), dialogTitle());
            assertEquals(15, SettingsAlien.COINS);
            // 20 - 5 = 15, and the new balance is also saved in preferences under "id".
            assertEquals(15, activity.getSharedPreferences("SettingsAlien", Context.MODE_PRIVATE).getInt("id", -1));

            // A download cut off midway leaves no file, keeps its button and costs nothing.
            row(2).findViewById(R.id.imgDownload).performClick();
            // Either dialog title, success or failure, ends the wait.
            waitFor(this::downloadEnded);
            assertEquals(activity.getString(R.string.download_failed), dialogTitle());
            assertFalse(new File(downloads, "Broken Song.mp3").exists());
            assertEquals(View.VISIBLE, visibility(2, R.id.imgDownload));
            // The failed download leaves the balance at 15.
            assertEquals(15, SettingsAlien.COINS);

            // Below S the file goes to dirDown; a title leading out of it, or a cut-off download,
            // writes nothing.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
            ((AdapterMusic) list.getAdapter()).notifyDataSetChanged();
            row(0).findViewById(R.id.imgDownload).performClick();
            waitFor(this::downloadEnded);
            // At SDK R the file goes under MusicActivity.dirDown with the full 5000 bytes.
            assertEquals(song.length, new File(MusicActivity.dirDown, "Served Song.mp3").length());
            row(1).findViewById(R.id.imgDownload).performClick();
            waitFor(this::downloadEnded);
            assertEquals(activity.getString(R.string.download_failed), dialogTitle());
            // "../escape" would resolve to escape.mp3 in dirDown's parent folder.
            assertFalse(new File(MusicActivity.dirDown.getParentFile(), "escape.mp3").exists());
            row(2).findViewById(R.id.imgDownload).performClick();
            waitFor(this::downloadEnded);
            assertFalse(new File(MusicActivity.dirDown, "Broken Song.mp3").exists());
            // 15 - 5 for the one download at SDK R that worked; the escaping title and the broken
            // stream cost nothing.
            assertEquals(10, SettingsAlien.COINS);
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void startReadsTheSavedCoins() {
        // commit writes synchronously, so the activity built next reads 42.
        activity.getSharedPreferences("SettingsAlien", Context.MODE_PRIVATE).edit().putInt("id", 42).commit();
        // Resetting COINS to 0 first means 42 can only come from preferences.
        SettingsAlien.COINS = 0;
        Robolectric.buildActivity(MusicActivity.class).setup();
        assertEquals(42, SettingsAlien.COINS);
    }

    @Test
    public void noCoinsWarnsAndWatchAdsPausesAndOpensRewards() throws Exception {
        SettingsAlien.COINS = 0;
        // Starting playback first gives the confirm button something to pause.
        row(0).findViewById(R.id.layItem).performClick();
        waitFor(() -> MusicActivity.streamingManager.isPlaying());
        // With 0 coins, below the price of 5, the download tap opens a warning dialog instead of
        // downloading.
        row(0).findViewById(R.id.imgDownload).performClick();
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The confirm button pauses playback and starts RewardsActivity.
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertFalse(MusicActivity.streamingManager.isPlaying());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardsActivity.class.getName(), next.getComponent().getClassName());
        RewardsActivity rewards = Robolectric.buildActivity(RewardsActivity.class, next).setup().get();
        // The rewards screen formats COINS with R.string.coins, which gives "Coins: 0".
        assertEquals("Coins: 0", ((TextView) rewards.findViewById(R.id.textCoins)).getText().toString());
    }
}
