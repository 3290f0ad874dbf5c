/*
 * Tests YsxMainActivity by itself. The camera list shows each saved camera's name and status, the
 * manage and settings tabs swap the visible fragment, losing the network brings a toast, and back
 * must be pressed twice within two seconds to finish. Network loss is simulated by calling onLost
 * on every callback the app registered with ConnectivityManager.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void listsTheSavedCamerasWithTheirStatusAndOpensEachTab() throws Exception {
        // Porch's two passwords differ and it is listed as wrong password, while Garage, saved
        // with false, is listed offline.
        saveCamera("Door", "FAKEUID0000000000001", "pw1", "pw1", true);
        saveCamera("Garage", "FAKEUID0000000000002", "pw2", "pw2", false);
        saveCamera("Porch", "FAKEUID0000000000003", "pw3", "changed", true);

        YsxMainActivity main = startMain();

        assertEquals(List.of("Door: " + main.getString(R.string.list_online),
                "Garage: " + main.getString(R.string.list_offline),
                "Porch: " + main.getString(R.string.list_wrong_password)), rows(main));

        // Tabs are checked through fragments found by the tags DEVICE, MANAGE and SET; a tab that
        // is left stays added but hidden.
        FragmentManager fragments = main.getSupportFragmentManager();
        assertTrue(fragments.findFragmentByTag("DEVICE").isVisible());
        main.findViewById(R.id.txt_manage).performClick();
        // Waits a second after each tab tap before checking visibility.
        waitSeconds(1);
        assertTrue(fragments.findFragmentByTag("MANAGE").isVisible());
        assertTrue(fragments.findFragmentByTag("DEVICE").isHidden());
        main.findViewById(R.id.txt_set).performClick();
        waitSeconds(1);
        assertTrue(fragments.findFragmentByTag("SET").isVisible());
        assertTrue(fragments.findFragmentByTag("MANAGE").isHidden());
    }

    @Test
    public void aLostNetworkIsAnnounced() throws Exception {
        YsxMainActivity main = startMain();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Every registered callback is told the active network was lost.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(connectivity.getActiveNetwork());
        }

        assertEquals(main.getString(R.string.list_the_network_is_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        YsxMainActivity main = startMain();

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.list_back_to_exit), ShadowToast.getTextOfLatestToast());
        // 2100 ms passes the two-second window, so the next press counts as a first press again
        // and only the one right after it finishes.
        idleFor(2100);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
