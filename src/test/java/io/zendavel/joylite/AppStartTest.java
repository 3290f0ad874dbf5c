/*
 * Checks the two start paths of the splash screen, which depend on the FIRST_START_APP
 * preferences. On a first start a region dialog appears; choosing China and confirming stores
 * CLOUD_EVN 1, clears FIRST_START, starts the main screen and finishes the splash. On a later
 * start no dialog appears, and the main screen starts only after a delay longer than 1100 ms and
 * no longer than 1300 ms.
 */
package io.zendavel.joylite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.peltanix.ui.activity.YsxMainActivity;
import com.peltanix.utils.Constants;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * This is the preferences file the splash reads. Robolectric gives each test a fresh
     * application, so the file starts empty in each test.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences(Constants.FIRST_START_APP, Context.MODE_PRIVATE);

    @Test
    public void firstStartAsksForTheRegionStoresItAndOpensTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.setting_select_cloud_area_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.rb_china).performClick();
        dialog.findViewById(R.id.positive_btn).performClick();

        // The read's default of 0 differs from the expected 1, so a missing write fails here.
        assertEquals(1, prefs.getInt(Constants.CLOUD_EVN, 0));
        // The default of true likewise makes a missing write fail.
        assertFalse(prefs.getBoolean(Constants.FIRST_START, true));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(YsxMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartOpensTheMainScreenAfterTheDelay() {
        prefs.edit().putBoolean(Constants.FIRST_START, false).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertNull(ShadowDialog.getLatestDialog());
        // After 1100 ms of looper time nothing has been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Another 200 ms, 1300 in all, and the main screen has started, so the delay lies between
        // the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(YsxMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
