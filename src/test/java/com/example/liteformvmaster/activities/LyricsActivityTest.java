/*
 * Runs the song screen against a real HTTP song server on a free local port, found through the
 * lyrics.server system property. The server hands out ffmpeg-made songs and their lyric text files
 * from category folders. Tests wait for the list to load over the network, then pick songs, which
 * downloads them into the temp folder and plays them. They check how done, refresh, category
 * switching and the screen's teardown treat the player. LyricsActivity's paths and flag are
 * static, so setup resets them, and registerMedia must run before the screen creates its player.
 */
package com.example.liteformvmaster.activities;

import static com.example.liteformvmaster.TestUtils.item;
import static com.example.liteformvmaster.TestUtils.next;
import static com.example.liteformvmaster.TestUtils.registerMedia;
import static com.example.liteformvmaster.TestUtils.song;
import static com.example.liteformvmaster.TestUtils.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.example.liteformvmaster.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import server.SongServer;

@RunWith(RobolectricTestRunner.class)
public class LyricsActivityTest {
    @Rule
    public TemporaryFolder songs = new TemporaryFolder();
    private HttpServer server;
    private final File temp = new File(Environment.getExternalStorageDirectory(), "MV Maker/temp");

    @Before
    public void startServer() throws Exception {
        // Alpha lasts two seconds and Beta one, so their lengths differ; each has a matching lyric
        // .txt.
        song(new File(songs.getRoot(), "bollywood/Alpha.mp3"), 2);
        Files.write(new File(songs.getRoot(), "bollywood/Alpha.txt").toPath(), "la la\nlo lo\n".getBytes());
        song(new File(songs.getRoot(), "bollywood/Beta.mp3"), 1);
        Files.write(new File(songs.getRoot(), "bollywood/Beta.txt").toPath(), "be be\n".getBytes());
        // Port 0 lets the system choose a free port, which is read back for the property below.
        server = SongServer.start(songs.getRoot(), 0);
        System.setProperty("lyrics.server", "http://127.0.0.1:" + server.getAddress().getPort());
        LyricsActivity.music_path = null;
        LyricsActivity.txt_path = null;
        // songint starts false, as it is after a fresh pick from the home screen.
        LyricsActivity.songint = false;
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, and clearing the property keeps it from reaching
        // other tests.
        server.stop(0);
        System.clearProperty("lyrics.server");
    }

    private static RecyclerView songList(LyricsActivity lyrics) throws Exception {
        RecyclerView list = lyrics.findViewById(R.id.rvLyrics);
        // Either outcome ends the wait, rows arriving or the error view showing, so the
        // failing-server test can use this too.
        waitFor(() -> list.getAdapter().getItemCount() > 0 || lyrics.findViewById(R.id.tvError).getVisibility() == View.VISIBLE);
        return list;
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) item(list, position).findViewById(R.id.tvSongName)).getText().toString();
    }

    /** What SwipeRefreshLayout does at the end of a pull: calls its listener. */
    private static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // No touch gesture is simulated; the private listener field is read by reflection and
        // called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void listsDownloadsAndPlaysASong() throws Exception {
        // Alpha's length is registered under temp/mysong.mp3, where the screen plays the
        // downloaded song from, so its row can show 00:02.
        registerMedia(new File(songs.getRoot(), "bollywood/Alpha.mp3"), new File(temp, "mysong.mp3").getPath());
        LyricsActivity lyrics = Robolectric.buildActivity(LyricsActivity.class).setup().get();
        RecyclerView list = songList(lyrics);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Alpha", name(list, 0));
        assertEquals("Beta", name(list, 1));

        lyrics.findViewById(R.id.done).performClick();
        // Done with no song chosen only warns.
        assertEquals("Please Select Lyric", ShadowToast.getTextOfLatestToast());

        // Gamma is added to the server's folder after the first load, so three rows after the
        // refresh prove that the list is fetched again.
        song(new File(songs.getRoot(), "bollywood/Gamma.mp3"), 1);
        Files.write(new File(songs.getRoot(), "bollywood/Gamma.txt").toPath(), "ga ga\n".getBytes());
        pullToRefresh(lyrics.findViewById(R.id.srl));
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        item(list, 0).performClick();
        // Download and playback happen off the main thread; the wait ends once both paths are set
        // and the player is playing.
        waitFor(() -> LyricsActivity.music_path != null && LyricsActivity.txt_path != null && LyricsActivity.mp.isPlaying());
        assertArrayEquals(Files.readAllBytes(new File(songs.getRoot(), "bollywood/Alpha.mp3").toPath()),
                Files.readAllBytes(new File(LyricsActivity.music_path).toPath()));
        // The lyric text is saved to temp/mytxt.txt unchanged.
        assertEquals("la la\nlo lo\n", new String(Files.readAllBytes(new File(temp, "mytxt.txt").toPath())));
        View row = item(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.llSeekbar).getVisibility());
        assertEquals(R.drawable.ic_check_mark, shadowOf(((ImageView) row.findViewById(R.id.ivSelected)).getDrawable()).getCreatedFromResId());
        // The registered 2000 ms shows as 00:02.
        assertEquals("00:02", ((TextView) row.findViewById(R.id.tvEndTime)).getText().toString());

        // Clicking the playing row again stops it, hides its seek bar and clears the choice, so
        // done warns again.
        item(list, 0).performClick();
        assertFalse(LyricsActivity.mp.isPlaying());
        assertEquals(View.GONE, item(list, 0).findViewById(R.id.llSeekbar).getVisibility());
        lyrics.findViewById(R.id.done).performClick();
        assertEquals("Please Select Lyric", ShadowToast.getTextOfLatestToast());

        item(list, 0).performClick();
        waitFor(() -> LyricsActivity.mp.isPlaying());
        // Done stops the song before it opens the preview screen.
        lyrics.findViewById(R.id.done).performClick();
        assertFalse(LyricsActivity.mp.isPlaying());
        next(lyrics, PreviewActivity.class);
    }

    @Test
    public void eachCategoryListsItsOwnSongsAndThePlayerGoesWithTheScreen() throws Exception {
        songs.newFolder("love");
        for (int k = 10; k < 30; k++) {
            // Twenty one-byte files are enough to be listed and are never played; Love10 to Love29
            // keep every name at two digits.
            Files.write(new File(songs.getRoot(), "love/Love" + k + ".mp3").toPath(), new byte[]{1});
            Files.write(new File(songs.getRoot(), "love/Love" + k + ".txt").toPath(), "love\n".getBytes());
        }
        ActivityController<LyricsActivity> controller = Robolectric.buildActivity(LyricsActivity.class).setup();
        LyricsActivity lyrics = controller.get();
        assertEquals(2, songList(lyrics).getAdapter().getItemCount());
        // The love button moves the pager to page 9, and that page's fragment is found by the tag
        // FragmentPagerAdapter gives it.
        lyrics.findViewById(R.id.rbLove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, ((ViewPager) lyrics.findViewById(R.id.viewpager)).getCurrentItem());
        View page = lyrics.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":9").getView();
        RecyclerView list = page.findViewById(R.id.rvLyrics);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals("Love10", name(list, 0));

        // Scrolled while a refresh is on its way, the list has no rows to bind.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        // A small 300 x 200 layout keeps only a few rows bound, so the scroll below has rows to
        // recycle.
        list.layout(0, 0, 300, 200);
        pullToRefresh(page.findViewById(R.id.srl));
        // Scrolls far down while the refresh is still in flight; the list must settle back to 20
        // rows without failing to bind.
        list.scrollBy(0, 2000);
        waitFor(() -> list.getAdapter().getItemCount() == 20);

        MediaPlayer player = LyricsActivity.mp;
        // Pause, stop and destroy run in the framework's order, and afterwards the player must be
        // released, which the shadow reports as END.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void showsTheErrorWhenTheServerIsDown() throws Exception {
        // The server is stopped before the screen is built, so its first fetch fails.
        server.stop(0);
        LyricsActivity lyrics = Robolectric.buildActivity(LyricsActivity.class).setup().get();
        RecyclerView list = songList(lyrics);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, lyrics.findViewById(R.id.tvError).getVisibility());
        // With no fetch succeeding, no song path was set.
        assertNull(LyricsActivity.music_path);
    }
}
