/*
 * Plays an ffmpeg-made video in the player screen. It checks the time labels, the play and pause
 * toggle, the share intents and the rating dialog that back brings up. play registers the video's
 * size and length with the shadows before building the screen, since the screen reads them as it
 * starts.
 */
package com.example.liteformvmaster.activities;

import static com.example.liteformvmaster.TestUtils.registerVideo;
import static com.example.liteformvmaster.TestUtils.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.liteformvmaster.R;
import com.example.liteformvmaster.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    private static PlayVideoActivity play(File video, boolean isMyVideo) throws Exception {
        registerVideo(video);
        // ImageUtils.count is static, so it is reset and the check at the end of a test sees only
        // that test's effect.
        ImageUtils.count = 0;
        return Robolectric.buildActivity(PlayVideoActivity.class, new Intent()
                .putExtra("outpath", video.getPath()).putExtra("isMyVideo", isMyVideo)).setup().get();
    }

    private static Intent shared(PlayVideoActivity player, int button) {
        player.findViewById(button).performClick();
        // Every share goes through a chooser that wraps the real send intent, which is unwrapped
        // and returned.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void playsSharesAndAsksForARatingOnBack() throws Exception {
        File video = video(new File(Environment.getExternalStorageDirectory(), "MV Maker/Video/video_1.mp4"), 64, 64);
        PlayVideoActivity player = play(video, true);
        VideoView view = player.findViewById(R.id.bg_video);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
        // The shadow's duration is set to 65 000 ms, and 20 ms of clock lets the screen's update
        // show it.
        shadowOf(view).setDuration(65_000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // 65 000 ms is 65 s, shown as minutes and seconds: 01:05.
        assertEquals("01:05", ((TextView) player.findViewById(R.id.end_time)).getText().toString());
        assertEquals("00:00", ((TextView) player.findViewById(R.id.start_time)).getText().toString());

        ImageView playPause = player.findViewById(R.id.play_pause);
        // The video is already playing after setup, so the first click pauses it and shows the
        // play icon.
        playPause.performClick();
        assertFalse(view.isPlaying());
        assertEquals(R.drawable.play, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertTrue(view.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // Each of the four app buttons pins its send intent to its own package.
        assertEquals("com.whatsapp", shared(player, R.id.ivWhatsapp).getPackage());
        assertEquals("com.facebook.katana", shared(player, R.id.ivFb).getPackage());
        assertEquals("com.instagram.android", shared(player, R.id.ivInsta).getPackage());
        assertEquals("com.snapchat.android", shared(player, R.id.ivDownload).getPackage());
        Intent open = shared(player, R.id.ivShare);
        // The plain share button leaves the package unset and attaches the video as a file URI of
        // its path.
        assertNull(open.getPackage());
        assertEquals("file://" + video.getPath(), open.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // The first back shows the rating dialog instead of finishing.
        player.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(player.isFinishing());
        rate.findViewById(R.id.submit).performClick();
        // Submit starts a view intent for the app's own package details.
        assertEquals("market://details?id=com.example.liteformvmaster",
                shadowOf(player).getNextStartedActivity().getDataString());
        // Cancel finishes the screen without starting anything else.
        rate.findViewById(R.id.cancel).performClick();
        assertTrue(player.isFinishing());
        assertNull(shadowOf(player).getNextStartedActivity());
        // None of these steps changes ImageUtils.count.
        assertEquals(0, ImageUtils.count);
    }

    @Test
    public void closeInTheRatingGoesHomeAndASecondBackLeaves() throws Exception {
        // A 48 x 64 video not opened from the list, so isMyVideo is false.
        File video = video(new File(Environment.getExternalStorageDirectory(), "MV Maker/Video/video_2.mp4"), 48, 64);
        PlayVideoActivity player = play(video, false);
        player.onBackPressed();
        // Close in the dialog starts the home screen and finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());

        PlayVideoActivity again = play(video, false);
        again.onBackPressed();
        // A second back while the dialog shows also goes home and finishes.
        again.onBackPressed();
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void theTimesStopUpdatingOnceThePlayerIsGone() throws Exception {
        File video = video(new File(Environment.getExternalStorageDirectory(), "MV Maker/Video/video_3.mp4"), 64, 64);
        registerVideo(video);
        // No isMyVideo extra is passed this time.
        ActivityController<PlayVideoActivity> player = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent().putExtra("outpath", video.getPath())).setup();
        TextView time = player.get().findViewById(R.id.start_time);
        player.pause().stop().destroy();
        // The label is blanked after destroy; if the time updates still ran, advancing the clock
        // would write a time back.
        time.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        // The label stays blank, so no update ran after the screen was gone.
        assertEquals("", time.getText().toString());
    }
}
