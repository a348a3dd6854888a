/*
 * Drives the screen that arranges the picked pictures. It seeds the temp folder as the picker
 * leaves it and waits for each page to load. It then applies filters, runs a crop round trip
 * through the crop activity, and checks the frame files written when done is pressed. Pages are
 * found by their index tag in the pager, and their colour is read either from the bitmap they show
 * or from the drawn screen. done waits for and takes the next started activity, so each flow ends
 * with it.
 */
package com.example.liteformvmaster.activities;

import static com.example.liteformvmaster.TestUtils.centreColor;
import static com.example.liteformvmaster.TestUtils.item;
import static com.example.liteformvmaster.TestUtils.near;
import static com.example.liteformvmaster.TestUtils.picture;
import static com.example.liteformvmaster.TestUtils.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.liteformvmaster.MyApp;
import com.example.liteformvmaster.R;
import com.example.liteformvmaster.adapter.GalleryAdapter;
import com.tmall.ultraviewpager.UltraViewPager;
import com.yalantis.ucrop.UCropActivity;
import com.zomato.photofilters.FilterPack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ArrangeImageActivityTest {
    /**
     * Picture k, counted from 1, gets COLORS[k - 1], so page index i shows COLORS[i]; five colours
     * cap arrange at five pictures.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};
    private final File temp = new File(Environment.getExternalStorageDirectory(), "MV Maker/temp");

    /** The temp folder as the picker leaves it: zimK.jpg and originalK.jpg, 60 x 40, colour K. */
    private ArrangeImageActivity arrange(int count) throws Exception {
        for (int k = 1; k <= count; k++) {
            picture(new File(temp, "zim" + k + ".jpg"), COLORS[k - 1], 60, 40);
            picture(new File(temp, "original" + k + ".jpg"), COLORS[k - 1], 60, 40);
        }
        // The files are written before setup so the activity finds them when it loads its pages.
        return Robolectric.buildActivity(ArrangeImageActivity.class).setup().get();
    }

    private static ImageView page(ArrangeImageActivity arrange, int index) {
        // Pages carry their index as a string tag, which findViewWithTag matches with equals.
        return ((UltraViewPager) arrange.findViewById(R.id.arrange_grid)).findViewWithTag(String.valueOf(index));
    }

    /** The picture that a page shows, null until it is loaded. */
    private static Bitmap shown(ArrangeImageActivity arrange, int index) {
        ImageView view = page(arrange, index);
        // Anything other than a BitmapDrawable, including no drawable at all, counts as not loaded
        // yet.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static boolean shows(ArrangeImageActivity arrange, int index, int color) {
        Bitmap bitmap = shown(arrange, index);
        // Returns false while nothing is loaded, so it can be polled by waitFor until the page's
        // centre is within JPEG tolerance of the colour.
        return bitmap != null && near(color, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    /** The colour of the drawn screen at the centre of a view. */
    private static int drawnAtCentre(ArrangeImageActivity arrange, View view) {
        View screen = arrange.getWindow().getDecorView();
        // The whole decor view is drawn into an offscreen bitmap, so this checks what really
        // reaches the screen, not only which drawable a view holds.
        Bitmap drawn = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(drawn));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's top-left in window coordinates plus half its size gives its centre in the
        // drawn bitmap.
        return drawn.getPixel(at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
    }

    private static void done(ArrangeImageActivity arrange) throws Exception {
        arrange.findViewById(R.id.done).performClick();
        // The frames are written off the main thread, so the start of the next screen is polled
        // rather than checked right after the click.
        waitFor(() -> shadowOf(arrange).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the start from the queue, so a later done in the same
        // test sees a fresh one.
        assertEquals(LyricsActivity.class.getName(), shadowOf(arrange).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cropsFiltersAndWritesTheFramesInOrder() throws Exception {
        // Non-square mode; the frames checked at the end then come out 320 x 320.
        MyApp.getInstance().isSquare = false;
        ArrangeImageActivity arrange = arrange(3);
        for (int k = 0; k < 3; k++) {
            final int index = k;
            // Pages load asynchronously, so each must show its own colour before filters are
            // tried.
            waitFor(() -> shows(arrange, index, COLORS[index]));
        }

        RecyclerView filters = arrange.findViewById(R.id.rvFilter);
        Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The expected colour comes from running pack entry 2 on one red pixel. The filter list is
        // offset by one, so entry 2 sits at list position 3.
        int filtered = FilterPack.getFilterPack(arrange).get(2).processFilter(red).getPixel(0, 0);
        item(filters, 3).performClick();
        waitFor(() -> shows(arrange, 0, filtered));
        // Position 0 takes the filter off, which brings page 0 back to plain red.
        item(filters, 0).performClick();
        waitFor(() -> shows(arrange, 0, Color.RED));
        // The drawn screen is checked as well, since a drawable being set does not prove that it
        // is drawn.
        assertTrue(near(Color.RED, drawnAtCentre(arrange, page(arrange, 0))));

        ((ViewGroup) page(arrange, 0).getParent()).findViewById(R.id.edit).performClick();
        // The edit button starts the crop activity for a result, with request code 69.
        ShadowActivity.IntentForResult crop = shadowOf(arrange).getNextStartedActivityForResult();
        assertEquals(69, crop.requestCode);
        // The same start is also queued as a plain start; draining it here keeps done from reading
        // the crop start instead of the next screen.
        shadowOf(arrange).getNextStartedActivity();
        // The crop screen is built from the exact intent the app sent, so it works on the file the
        // app passed.
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        ViewGroup cropScreen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        // Clicking the second child of the crop screen's root must leave RESULT_OK with a result
        // intent.
        cropScreen.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Hands the crop result back to the arrange screen, as the framework does on return.
        shadowOf(arrange).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The cropped page is square, so equal width and height shows that the new crop has been
        // loaded.
        waitFor(() -> shown(arrange, 0) != null && shown(arrange, 0).getWidth() == shown(arrange, 0).getHeight());
        Bitmap cropped = BitmapFactory.decodeFile(new File(temp, "zim1.jpg").getPath());
        // The crop is also written over the working copy zim1.jpg, not only shown.
        assertEquals(cropped.getWidth(), cropped.getHeight());

        arrange.findViewById(R.id.c_crop).performClick();
        // Each mode button sets the static GalleryAdapter.st: "c" for c_crop and "r" for regular.
        assertEquals("c", GalleryAdapter.st);
        arrange.findViewById(R.id.regular).performClick();
        assertEquals("r", GalleryAdapter.st);
        done(arrange);
        // Frame k is written as dK.jpg. In non-square mode each frame is 320 x 320 and is sampled
        // at its centre, (160, 160).
        for (int k = 1; k <= 3; k++) {
            Bitmap frame = BitmapFactory.decodeFile(new File(temp, "d" + k + ".jpg").getPath());
            assertEquals(320, frame.getWidth());
            assertEquals(320, frame.getHeight());
            assertTrue(near(COLORS[k - 1], frame.getPixel(160, 160)));
        }
    }

    @Test
    public void aFilterReadsTheOriginalOfTheCurrentPage() throws Exception {
        // Five pictures; page index 3 holds zim4.jpg and original4.jpg, both yellow.
        ArrangeImageActivity arrange = arrange(5);
        ((UltraViewPager) arrange.findViewById(R.id.arrange_grid)).setCurrentItem(3);
        Bitmap yellow = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(Color.YELLOW);
        // Pack entry 4 applied to one yellow pixel gives the expected colour, and list position 5
        // applies that entry.
        int filtered = FilterPack.getFilterPack(arrange).get(4).processFilter(yellow).getPixel(0, 0);
        // The working copy is changed, so the filter must read the original to get this colour.
        picture(new File(temp, "zim4.jpg"), Color.BLACK, 60, 40);

        item((RecyclerView) arrange.findViewById(R.id.rvFilter), 5).performClick();
        waitFor(() -> shows(arrange, 3, filtered));
        // The filtered result is written back over the working copy.
        assertTrue(near(filtered, centreColor(new File(temp, "zim4.jpg").getPath())));
        // original4.jpg is left yellow, so later filters again start from the unfiltered picture.
        assertTrue(near(Color.YELLOW, centreColor(new File(temp, "original4.jpg").getPath())));
    }

    @Test
    public void fullScreenFramesHaveTheScreensSizeInBothModes() throws Exception {
        // Square mode this time.
        MyApp.getInstance().isSquare = true;
        ArrangeImageActivity arrange = arrange(2);
        // Both modes run in one activity. done takes each started screen off the queue, so the
        // second round is checked on its own start.
        for (int mode : new int[]{R.id.regular, R.id.c_crop}) {
            arrange.findViewById(mode).performClick();
            done(arrange);
            for (int k = 1; k <= 2; k++) {
                Bitmap frame = BitmapFactory.decodeFile(new File(temp, "d" + k + ".jpg").getPath());
                assertEquals(320, frame.getWidth());
                // Full-screen frames are 320 x 470 in both modes and are sampled at their centre,
                // (160, 235).
                assertEquals(470, frame.getHeight());
                assertTrue(near(COLORS[k - 1], frame.getPixel(160, 235)));
            }
        }
    }
}
