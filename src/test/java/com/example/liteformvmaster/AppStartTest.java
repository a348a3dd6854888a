/*
 * Checks, under Robolectric, that the splash starts HomeActivity after its delay and finishes
 * itself, and that the settings row toggles MyApp.allCaps together with its picture. Started
 * activities are only recorded, so each next screen is built from the recorded intent.
 */
package com.example.liteformvmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.example.liteformvmaster.activities.HomeActivity;
import com.example.liteformvmaster.activities.SettingsActivity;
import com.example.liteformvmaster.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensHomeAfterItsDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The test expects nothing started after 1400 ms and HomeActivity started once 100 ms more
        // have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Builds HomeActivity from that intent to check that it sets up without throwing.
        Robolectric.buildActivity(HomeActivity.class, next).setup();
    }

    @Test
    public void settingsToggleFlipsAllCapsAndItsPicture() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The click runs the button's listener, whose startActivity is recorded and then used
        // below to build SettingsActivity.
        home.findViewById(R.id.btnSettings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ImageView toggle = settings.findViewById(R.id.img_all_cap);
        // Each test gets a fresh application, so allCaps starts false here.
        assertFalse(MyApp.getInstance().allCaps);
        assertEquals(R.drawable.toggle1_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // Each click on lay1 flips the flag and the drawable together; two clicks bring both back
        // to where they started.
        settings.findViewById(R.id.lay1).performClick();
        assertTrue(MyApp.getInstance().allCaps);
        assertEquals(R.drawable.toggle1_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        settings.findViewById(R.id.lay1).performClick();
        assertFalse(MyApp.getInstance().allCaps);
        assertEquals(R.drawable.toggle1_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }
}
