/*
 * Helpers for the Robolectric tests. They write picture files and, through ffmpeg and ffprobe on
 * the host, real songs and videos. They then give Robolectric's media shadows the lengths and
 * sizes those files hold, so the app's players and metadata readers see device-like values. run is
 * the single path to the host tools, and its assertion turns any tool failure into a test failure
 * carrying the tool's output. waitFor and item drive the paused main looper so that work posted
 * back from other threads lands before a test looks, and next follows the activity that a click
 * started.
 */
package com.example.liteformvmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

/** Helpers shared by the tests. */
public class TestUtils {

    /** Writes a JPEG of one colour, width x height, and returns its path. */
    public static String picture(File file, int color, int width, int height) throws IOException {
        // The parent folder may not exist yet in a test's fresh storage, so it is made before the
        // stream opens it.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy even at quality 95, which is why colour checks go through near rather
            // than exact equality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file.getAbsolutePath();
    }

    /** The colour at the centre of a picture file. */
    public static int centreColor(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Integer halves pick the centre pixel: a 60 x 40 picture is read at (30, 20).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** True when two colours differ by no more than JPEG's error in each channel. */
    public static boolean near(int expected, int actual) {
        // Shifts 0, 8 and 16 select blue, green and red; alpha, in bits 24 to 31, is never
        // compared. Example: 0xFFFF0000 against 0xFFF50A03 differs by 3, 10 and 10, all within 12,
        // so they count as near; 13 in any one channel fails.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) > 12) {
                return false;
            }
        }
        return true;
    }

    /** Makes a song of a tone, seconds long, with ffmpeg. */
    public static File song(File file, int seconds) throws Exception {
        file.getParentFile().mkdirs();
        // The lavfi sine source makes the tone without an input file, -y overwrites a file left
        // from earlier, and -v error keeps the output empty unless something fails.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        return file;
    }

    /** Runs a command and returns what it printed. */
    public static String run(String... command) throws Exception {
        // Standard error is merged into the output so that a failing tool's message ends up in the
        // assertion text.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waiting, so the process can't stall on a full pipe while the
        // test waits for it to exit. Trimming drops ffprobe's trailing newline before parseDouble
        // or split see it.
        String output = new String(process.getInputStream().readAllBytes()).trim();
        // A nonzero exit code fails the test, with the printed output as the message.
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    /**
     * Tells the host's media player the length of a media file, as a device's decoder would find
     * it, for the path that the app will play it from.
     */
    public static void registerMedia(File file, String playedFrom) throws Exception {
        // A device's player reports a length of 0 while it has no file; the host's must be told.
        DataSource none = DataSource.toDataSource("");
        ShadowMediaPlayer.addMediaInfo(none, new ShadowMediaPlayer.MediaInfo(0, 0));
        // The create listener runs for every player Robolectric makes from now on, so players the
        // app creates later also start on the zero-length source.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(none));
        // ffprobe prints the container duration in seconds as a decimal, such as 2.000000 for a
        // two-second song.
        String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.getPath());
        // The length is keyed by the path the app plays from, which may differ from the probed
        // file, as when a downloaded copy is played; 2.000000 seconds becomes 2000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playedFrom),
                new ShadowMediaPlayer.MediaInfo((int) (Double.parseDouble(seconds) * 1000), 0));
    }

    /** Makes a video of a test picture and a tone, width x height, one second long. */
    public static File video(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        // The test pattern and the tone are two lavfi inputs muxed into one H.264 file, and
        // -shortest ends it with the shorter stream.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=" + width + "x" + height,
                "-f", "lavfi", "-i", "sine=duration=1", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-shortest", file.getPath());
        return file;
    }

    /** Tells the host's metadata reader a video's size, as a device's would read it from the file. */
    public static void registerVideo(File file) throws Exception {
        // Only the video stream is probed, so the output is one line such as 64,64, split into the
        // width and height strings.
        String[] size = run("ffprobe", "-v", "error", "-select_streams", "v", "-show_entries", "stream=width,height",
                "-of", "csv=p=0", file.getPath()).split(",");
        // The metadata is keyed by the file's own path, so the app must open the video by that
        // same path to find its size.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
        // A video is played from where it lies, so its length is registered under its own path.
        registerMedia(file, file.getPath());
    }

    /** Runs the main looper, with the clock, until the condition holds (work on other threads posts back to it). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The two-minute deadline is wall-clock time, because background threads need real time;
        // that is also why the loop sleeps as well as advancing the looper's clock.
        long end = System.currentTimeMillis() + 120_000;
        // The condition is checked before any idling, so a condition that already holds returns at
        // once.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Advancing the paused looper by 20 ms runs whatever other threads posted back, along
            // with any delayed messages now due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }

    /** Lays the list out and returns the view of the item at position. */
    public static View item(RecyclerView list, int position) {
        // Pending main-thread work, such as adapter updates, runs first so the list holds its
        // current rows.
        shadowOf(Looper.getMainLooper()).idle();
        // An exact 2000 x 2000 size gives the list room to lay out enough rows for the requested
        // position to get a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 2000);
        // A position that is still not laid out has no holder, and this line then throws a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Builds and starts the activity that `from` started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // This takes the start off the activity's queue, so a second call sees the next start, or
        // null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built with the started intent, so it receives the extras the app passed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
