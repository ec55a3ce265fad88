package com.cymetix.mp3player;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cymetix.model.MediaMetaData;
import com.cymetix.mp3player.activity.MusicActivity;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on this machine: Robolectric hosts MusicActivity, as a phone's launcher would
 * start it. It saves the screen to target/music.png and prints the rows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Robolectric creates no manifest provider; a phone creates this one before the activity.
        Robolectric.setupContentProvider(PicassoProvider.class);
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        // Picasso loads the art on its own threads and delivers it in a batch 200 ms later on the
        // main looper; the host's clock moves only when the main looper idles for a time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View screen = activity.getWindow().getDecorView();
        // Needs a laid-out decor view, or width and height are 0; NATIVE mode draws real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // "target" is relative to the working directory and must already exist, or opening the
        // stream throws.
        try (FileOutputStream out = new FileOutputStream("target/music.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ListView list = activity.findViewById(R.id.listMusic);
        // Reads through the adapter, so rows scrolled off screen are printed too.
        for (int i = 0; i < list.getCount(); i++) {
            MediaMetaData media = (MediaMetaData) list.getItemAtPosition(i);
            System.out.println(media.getMediaTitle() + " - " + media.getMediaArtist());
        }
        System.out.println("Screen saved to target/music.png");
    }
}
