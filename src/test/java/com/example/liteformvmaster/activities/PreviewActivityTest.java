/*
 * Robolectric tests of PreviewActivity. Before each test, three coloured 320×320 pictures and a
 * song are written under the app's temp folder, a lyrics file is written there too, and their
 * paths go into LyricsActivity's static fields, which the preview reads when it is built. The
 * tests step the slideshow with the main looper's clock. They pick themes through a real
 * SelectThemeActivity whose result is fed back to the preview. They save the video and inspect it
 * with ffprobe. They make ffmpeg fail through a shell script in the files dir, and they call
 * drawFrame directly.
 */
package com.example.liteformvmaster.activities;

import static com.example.liteformvmaster.TestUtils.item;
import static com.example.liteformvmaster.TestUtils.near;
import static com.example.liteformvmaster.TestUtils.picture;
import static com.example.liteformvmaster.TestUtils.registerMedia;
import static com.example.liteformvmaster.TestUtils.run;
import static com.example.liteformvmaster.TestUtils.song;
import static com.example.liteformvmaster.TestUtils.video;
import static com.example.liteformvmaster.TestUtils.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.liteformvmaster.MyApp;
import com.example.liteformvmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * Picture k gets COLORS[k - 1], so d1 is red, d2 green and d3 blue; the centre-pixel checks
     * below rely on this order.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * The video is expected in this folder's Video subfolder, while temp holds the inputs that a
     * failed save must leave in place.
     */
    private final File app = new File(Environment.getExternalStorageDirectory(), "MV Maker");
    private final File temp = new File(app, "temp");

    /** What the screens before leave: the arranged pictures, the song and its lyrics. */
    @Before
    public void arrangedPicturesAndSong() throws Exception {
        for (int k = 1; k <= 3; k++) {
            picture(new File(temp, "d" + k + ".jpg"), COLORS[k - 1], 320, 320);
        }
        LyricsActivity.music_path = song(new File(temp, "mysong.mp3"), 12).getPath();
        registerMedia(new File(LyricsActivity.music_path), LyricsActivity.music_path);
        LyricsActivity.txt_path = new File(temp, "mytxt.txt").getPath();
        // The empty third line is skipped. The lines are one, two, three, and the shown pair moves
        // on by two and wraps round: first one/two, then three/one, and lyricLine(2) is three.
        Files.write(new File(LyricsActivity.txt_path).toPath(), "one\ntwo\n\nthree\n".getBytes());
    }

    /**
     * The view's drawable must be a BitmapDrawable, or the cast throws.
     */
    private static int centre(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the theme screen from the preview, picks a theme there and returns with it. */
    private static void pickTheme(PreviewActivity preview, int index) {
        preview.findViewById(R.id.theme).performClick();
        // startActivityForResult is recorded here with its intent, which is later needed both to
        // build the theme screen and to deliver its result.
        ShadowActivity.IntentForResult request = shadowOf(preview).getNextStartedActivityForResult();
        // The same start is also queued as a plain started activity. Draining it lets a later
        // getNextStartedActivity return the player, not the theme screen.
        shadowOf(preview).getNextStartedActivity();
        SelectThemeActivity themes = Robolectric.buildActivity(SelectThemeActivity.class, request.intent).setup().get();
        item(themes.findViewById(R.id.rvTheme), index).performClick();
        assertTrue(themes.isFinishing());
        // The request is matched by its intent, so the preview's onActivityResult gets the theme
        // screen's code and data as if the system had returned them.
        shadowOf(preview).receiveResult(request.intent, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());
    }

    @Test
    public void previewsAndMakesTheVideo() throws Exception {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        ImageView photo = preview.findViewById(R.id.ivPhoto);
        assertTrue(near(Color.RED, centre(photo)));
        assertEquals("one", text(preview, R.id.lyric_txt1));
        assertEquals("two", text(preview, R.id.lyric_txt2));
        // Advancing the clock by 3 seconds moves the preview to the second picture (green), and
        // the lyrics move to the next pair.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(near(Color.GREEN, centre(photo)));
        assertEquals("three", text(preview, R.id.lyric_txt1));
        assertEquals("one", text(preview, R.id.lyric_txt2));

        // Theme 4 is one of the two dark-text themes, so the lyrics must turn black; the theme
        // view's centre must show this light colour.
        pickTheme(preview, 4);
        int light = 0xFFFFF59D;
        assertTrue(near(light, centre(preview.findViewById(R.id.ivTheme))));
        assertEquals(Color.BLACK, ((TextView) preview.findViewById(R.id.lyric_txt1)).getCurrentTextColor());

        preview.findViewById(R.id.save).performClick();
        // Saving finishes off the main thread, so the test polls until a start is recorded.
        waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent player = shadowOf(preview).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), player.getComponent().getClassName());
        File video = new File(player.getStringExtra("outpath"));
        assertEquals(new File(app, "Video"), video.getParentFile());
        // The name is video_, then three two-digit groups joined by dashes, a four-digit group, an
        // underscore and three more two-digit groups.
        assertTrue(video.getName().matches("video_\\d\\d-\\d\\d-\\d{4}_\\d\\d-\\d\\d-\\d\\d\\.mp4"));
        // This needs ffprobe on the test machine's PATH. Output lines look like codec_type=video,
        // width=320 and duration=9.000000, and nw=1 drops the section wrappers.
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height:format=duration",
                "-of", "default=nw=1", video.getPath());
        assertTrue(streams, streams.contains("codec_type=video") && streams.contains("codec_type=audio"));
        assertTrue(streams, streams.contains("width=320") && streams.contains("height=320"));
        // The greedy (?s).* keeps the last duration= in the output. For duration=9.000000 this
        // gives 9.0.
        double seconds = Double.parseDouble(streams.replaceAll("(?s).*duration=([0-9.]+).*", "$1"));
        // Nine seconds fits three pictures at the three-second step seen above, with half a second
        // of tolerance.
        assertEquals(9, seconds, 0.5);

        // Saved again, the video made is opened rather than made again.
        preview.findViewById(R.id.save).performClick();
        // No waitFor is needed here: the second save starts the player at once with the same path.
        assertEquals(video.getPath(), shadowOf(preview).getNextStartedActivity().getStringExtra("outpath"));
    }

    /**
     * ffmpeg failing on the step whose arguments hold `step` (the encode's libx264 or the mux's
     * copy), after filling its stderr past a pipe's size, as a long encode's progress does; or
     * ffmpeg that can't be run.
     */
    @Test
    public void aFailedStepIsShownAndKeepsThePictures() throws Exception {
        video(new File(app, "Video/temp.mp4"), 64, 64); // an earlier encode's
        // Each round builds a fresh preview, so the fake ffmpeg of one round cannot affect the
        // next.
        for (String step : new String[]{"libx264", "-c:v copy", "not executable"}) {
            // Without this reset, the previous round's toast would satisfy waitFor at once.
            ShadowToast.reset();
            PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
            File ffmpeg = new File(preview.getFilesDir(), "ffmpeg");
            // The script fails only when its arguments contain the step; otherwise it execs the
            // real ffmpeg. A save that waited for exit without reading stderr would never see the
            // failing script end.
            Files.write(ffmpeg.toPath(), ("#!/bin/sh\ncase \"$*\" in *'" + step
                    + "'*) head -c 200000 /dev/zero >&2; exit 1;; esac\nexec ffmpeg \"$@\"\n").getBytes());
            // In the last round the script is not executable, so starting it fails before it runs.
            ffmpeg.setExecutable(!step.equals("not executable"));
            preview.findViewById(R.id.save).performClick();
            // The wait ends on either outcome, so a wrong success is caught by the asserts rather
            // than hanging.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(preview).peekNextStartedActivity() != null);
            assertEquals(step, "Cannot make the video", ShadowToast.getTextOfLatestToast());
            // This expects a dialog to have been shown during the save and dismissed after the
            // failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(preview).getNextStartedActivity());
            assertTrue(new File(temp, "d1.jpg").exists());
        }
    }

    @Test
    public void themesFourAndFiveTurnTheLyricsDark() {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        int[] expected = {Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.BLACK, 0xFF000004};
        // Counting down from 5 puts themes 3 to 0 after a dark one, so the test sees the colour
        // set back to white, not merely left as it started.
        for (int index = 5; index >= 0; index--) {
            pickTheme(preview, index);
            // The picked index is stored in the static THEME.
            assertEquals(index, PreviewActivity.THEME);
            assertEquals(expected[index], ((TextView) preview.findViewById(R.id.lyric_txt1)).getCurrentTextColor());
            assertEquals(expected[index], ((TextView) preview.findViewById(R.id.lyric_txt2)).getCurrentTextColor());
        }
    }

    @Test
    public void allCapsShowsTheLyricsInUpperCase() {
        // The flag must be set before the activity is built so that its setup shows the lyrics
        // upper-cased.
        MyApp.getInstance().allCaps = true;
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        assertEquals("ONE", text(preview, R.id.lyric_txt1));
        assertEquals("TWO", text(preview, R.id.lyric_txt2));
        assertEquals("THREE", preview.lyricLine(2));
    }

    @Test
    public void framesAreScreenWidthSquareOrTheScreensSize() throws Exception {
        // This replaces the lyrics from the @Before method with a third line long enough to need
        // shrinking.
        Files.write(new File(LyricsActivity.txt_path).toPath(), "one\ntwo\nDROPS ON THE WINDOW, DROPS ON THE WINDOW\n".getBytes());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        // With isSquare false, the frame is 320×320; with it true, the frame is 320×470.
        MyApp.getInstance().isSquare = false;
        Bitmap square = preview.drawFrame(0, Color.WHITE);
        assertEquals(320, square.getWidth());
        assertEquals(320, square.getHeight());
        assertTrue(near(Color.RED, square.getPixel(160, 100)));
        assertTrue(near(0xFF1A237E, square.getPixel(5, 315)));

        MyApp.getInstance().isSquare = true;
        Bitmap full = preview.drawFrame(1, Color.WHITE);
        assertEquals(320, full.getWidth());
        assertEquals(470, full.getHeight());
        assertTrue(near(Color.GREEN, full.getPixel(160, 200)));
        // The long line is drawn smaller, so that no text reaches the frame's edges.
        for (int y = 470 - 470 / 4; y < 470; y++) {
            assertTrue(!near(Color.WHITE, full.getPixel(0, y)) && !near(Color.WHITE, full.getPixel(319, y)));
        }
    }
}
