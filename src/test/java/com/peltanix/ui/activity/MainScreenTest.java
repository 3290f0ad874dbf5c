package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.tutk.IOTC.fake.FakeNetwork;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private ActivityController<YsxMainActivity> controller;

    @Before
    public void setUp() throws Exception {
        MainScreenRun.reset();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        FakeNetwork.reset();
    }

    @Test
    public void listsTheSavedCamerasWithTheirStatusAndOpensEachTab() throws Exception {
        MainScreenRun.saveCamera("Door", "FAKEUID0000000000001", "pw1", "pw1", true);
        MainScreenRun.saveCamera("Garage", "FAKEUID0000000000002", "pw2", "pw2", false);
        MainScreenRun.saveCamera("Porch", "FAKEUID0000000000003", "pw3", "changed", true);

        controller = MainScreenRun.start();
        YsxMainActivity main = controller.get();

        assertEquals(List.of("Door: " + main.getString(R.string.list_online),
                "Garage: " + main.getString(R.string.list_offline),
                "Porch: " + main.getString(R.string.list_wrong_password)), MainScreenRun.rows(main));

        FragmentManager fragments = main.getSupportFragmentManager();
        assertTrue(fragments.findFragmentByTag("DEVICE").isVisible());
        main.findViewById(R.id.txt_manage).performClick();
        MainScreenRun.settle();
        assertTrue(fragments.findFragmentByTag("MANAGE").isVisible());
        assertTrue(fragments.findFragmentByTag("DEVICE").isHidden());
        main.findViewById(R.id.txt_set).performClick();
        MainScreenRun.settle();
        assertTrue(fragments.findFragmentByTag("SET").isVisible());
        assertTrue(fragments.findFragmentByTag("MANAGE").isHidden());
    }

    @Test
    public void aLostNetworkIsAnnounced() throws Exception {
        controller = MainScreenRun.start();
        YsxMainActivity main = controller.get();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);

        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onLost(connectivity.getActiveNetwork());
        }

        assertEquals(main.getString(R.string.list_the_network_is_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        controller = MainScreenRun.start();
        YsxMainActivity main = controller.get();

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.list_back_to_exit), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
