/*
 * Walks the picture picker from the home screen. It seeds a camera folder, another folder and the
 * app's own video folder with pictures, then opens folders and ticks and unticks pictures across
 * them. It checks the shared selection, the cap of eight, and the files copied into the temp
 * folder when done is pressed. The selection lives in MyApp's image array, which the home button
 * must clear so that no earlier picks leak in.
 */
package com.example.liteformvmaster.activities;

import static com.example.liteformvmaster.TestUtils.item;
import static com.example.liteformvmaster.TestUtils.next;
import static com.example.liteformvmaster.TestUtils.picture;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.liteformvmaster.MyApp;
import com.example.liteformvmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    private final File storage = Environment.getExternalStorageDirectory();
    private final File camera = new File(storage, "DCIM/Camera");
    private String[] cameraPictures = new String[8];
    private String other;

    @Before
    public void pictures() throws Exception {
        for (int i = 0; i < 8; i++) {
            // Eight camera pictures with red levels 0 to 210 in steps of 30, so every file's bytes
            // differ.
            cameraPictures[i] = picture(new File(camera, "c" + i + ".jpg"), Color.rgb(30 * i, 0, 0), 40, 30);
        }
        // A second folder with one picture, whose path is kept for the copy check.
        other = picture(new File(storage, "Pictures/p.jpg"), Color.BLUE, 30, 40);
        // A picture in the app's own video folder; the picker is expected to list only two
        // folders, so this one is not offered.
        picture(new File(storage, "MV Maker/Video/own.jpg"), Color.GREEN, 10, 10);
    }

    private GalleryActivity openFromHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Stale state is planted first so that the assertions below prove the home button clears
        // it.
        MyApp.getInstance().getImageArray().add("left over");
        LyricsActivity.songint = true;
        home.findViewById(R.id.btnSquare).performClick();
        // The home button used here leaves isSquare false.
        assertFalse(MyApp.getInstance().isSquare);
        assertFalse("a new video starts with no song chosen", LyricsActivity.songint);
        assertTrue(MyApp.getInstance().getImageArray().isEmpty());
        return next(home, GalleryActivity.class);
    }

    @Test
    public void picksFromTwoFoldersAndCopiesThemInOrder() throws Exception {
        GalleryActivity gallery = openFromHome();
        RecyclerView folders = gallery.findViewById(R.id.rvFolder);
        RecyclerView images = gallery.findViewById(R.id.rvImage);
        RecyclerView selected = gallery.findViewById(R.id.rvSelected);
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) item(folders, 0).findViewById(R.id.tvName)).getText().toString());
        // Folder rows show a name and a picture count: 8 for Camera and 1 for the other folder.
        assertEquals("8", ((TextView) item(folders, 0).findViewById(R.id.tvCount)).getText().toString());
        assertEquals("1", ((TextView) item(folders, 1).findViewById(R.id.tvCount)).getText().toString());

        item(folders, 0).performClick();
        // Ticking c3 before c1 fixes the selection order; back then returns to the folder list.
        item(images, 3).performClick();
        item(images, 1).performClick();
        assertEquals(View.VISIBLE, item(images, 3).findViewById(R.id.rl_check).getVisibility());
        gallery.onBackPressed();
        assertEquals(View.VISIBLE, folders.getVisibility());
        item(folders, 1).performClick();
        item(images, 0).performClick();
        // Picks from both folders share one strip: c3, c1 and the other folder's picture.
        assertEquals(3, selected.getAdapter().getItemCount());

        // Taking the first one out of the strip unticks it in its folder's grid.
        item(selected, 0).performClick();
        gallery.onBackPressed();
        item(folders, 0).performClick();
        assertEquals(View.GONE, item(images, 3).findViewById(R.id.rl_check).getVisibility());
        // Removing c3 leaves c1 and then the other picture, in the order they were ticked.
        assertEquals(Arrays.asList(cameraPictures[1], other), MyApp.getInstance().getImageArray());

        gallery.findViewById(R.id.done).performClick();
        File temp = new File(storage, "MV Maker/temp");
        // Pick k is copied byte for byte to both zimK.jpg and originalK.jpg.
        assertArrayEquals(Files.readAllBytes(new File(cameraPictures[1]).toPath()), Files.readAllBytes(new File(temp, "zim1.jpg").toPath()));
        assertArrayEquals(Files.readAllBytes(new File(other).toPath()), Files.readAllBytes(new File(temp, "original2.jpg").toPath()));
        // Two picks give zim1, zim2, original1 and original2, and nothing else.
        assertEquals(4, temp.list().length);
        next(gallery, ArrangeImageActivity.class);
    }

    @Test
    public void refusesANinthPicture() {
        GalleryActivity gallery = openFromHome();
        RecyclerView folders = gallery.findViewById(R.id.rvFolder);
        RecyclerView images = gallery.findViewById(R.id.rvImage);
        item(folders, 0).performClick();
        for (int i = 0; i < 8; i++) {
            // Ticks all eight camera pictures, which reaches the cap.
            item(images, i).performClick();
        }
        gallery.onBackPressed();
        item(folders, 1).performClick();
        // A ninth tick, even from another folder, is refused with a toast and stays unticked.
        item(images, 0).performClick();
        assertEquals("Maximum 8 Photos Select", ShadowToast.getTextOfLatestToast());
        assertEquals(8, MyApp.getInstance().getImageArray().size());
        assertEquals(View.GONE, item(images, 0).findViewById(R.id.rl_check).getVisibility());
    }

    @Test
    public void doneWithNothingChosenOnlySaysSo() {
        GalleryActivity gallery = openFromHome();
        gallery.findViewById(R.id.done).performClick();
        assertEquals("Please Select Photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // Nothing is copied, so the temp folder is not even created.
        assertFalse(new File(storage, "MV Maker/temp").exists());
    }
}
