/*
 * Opens the saved-videos list from the home screen. It checks the list's order, its hidden row and
 * the intent that plays a video. The files are created empty with set modification times, because
 * only their names and times matter to the list.
 */
package com.example.liteformvmaster.activities;

import static com.example.liteformvmaster.TestUtils.item;
import static com.example.liteformvmaster.TestUtils.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.liteformvmaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyCreationActivityTest {
    private final File videos = new File(Environment.getExternalStorageDirectory(), "MV Maker/Video");

    private static MyCreationActivity openFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnMyCreation).performClick();
        return next(home, MyCreationActivity.class);
    }

    @Test
    public void listsTheVideosNewestFirstAndOpensOne() throws Exception {
        File older = new File(videos, "video_01-01-2026_10-00-00.mp4");
        File newer = new File(videos, "video_02-01-2026_10-00-00.mp4");
        // temp.mp4 is deleted when the list opens, not listed.
        File temp = new File(videos, "temp.mp4");
        videos.mkdirs();
        for (File file : new File[]{older, newer, temp}) {
            assertTrue(file.createNewFile());
        }
        // The newer file gets the later time: 2 000 000 000 000 ms against 1 000 000 000 000 ms.
        older.setLastModified(1_000_000_000_000L);
        newer.setLastModified(2_000_000_000_000L);

        MyCreationActivity creation = openFromHome();
        RecyclerView list = creation.findViewById(R.id.rvVideo);
        assertFalse(temp.exists());
        // Two videos plus one hidden row make three items: the newer video at 0, the hidden row at
        // 1 and the older video at 2.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, item(list, 0).getVisibility());
        assertEquals(View.GONE, item(list, 1).getVisibility());
        assertEquals(View.VISIBLE, item(list, 2).getVisibility());

        item(list, 2).performClick();
        ShadowActivity.IntentForResult play = shadowOf(creation).getNextStartedActivityForResult();
        assertEquals(PlayVideoActivity.class.getName(), play.intent.getComponent().getClassName());
        // The clicked file's path goes in the outpath extra, and isMyVideo is true because the
        // video was opened from this list.
        assertEquals(older.getPath(), play.intent.getStringExtra("outpath"));
        assertTrue(play.intent.getBooleanExtra("isMyVideo", false));
    }

    @Test
    public void opensWithNoVideos() {
        MyCreationActivity creation = openFromHome();
        RecyclerView list = creation.findViewById(R.id.rvVideo);
        // Even with no videos, the list keeps its one hidden row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.GONE, item(list, 0).getVisibility());
    }
}
