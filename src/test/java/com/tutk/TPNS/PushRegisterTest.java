/*
 * Robolectric tests start the main screen with a chosen push region and check what reaches the
 * stub TpnsServer. setUp grants storage and phone-state permissions and saves one camera named
 * Porch. startMainScreenOnline opens the main screen and reports a new network to every registered
 * connectivity callback. In region 1, a jiguang client registers and the camera is mapped by its
 * name. In region 0, nothing is registered.
 */
package com.tutk.TPNS;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;

import com.peltanix.ui.activity.AppRun;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import stubs.server.TpnsServer;

/** The main screen registers for push by the chosen region and maps each camera. */
@RunWith(RobolectricTestRunner.class)
public class PushRegisterTest {

    @Rule
    public final AppRun run = new AppRun();

    private final Application app = app();

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        PushTestSupport.saveCamera(app, "Porch");
    }

    private void startMainScreenOnline() {
        startMain();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // ShadowNetwork builds a Network with id 1, which is passed to each callback's onAvailable
        // as a network that has just become available.
        Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        // idle runs the work that the callbacks queued on the main looper.
        idle();
    }

    @Test
    public void chinaRegionRegistersWithJPushAndMapsTheSavedCamera() throws Exception {
        PushTestSupport.chooseRegion(app, 1);
        startMainScreenOnline();

        // the cameras are mapped off the main thread, which is never held for the half second
        // that follows each mapping
        long longest = 0;
        long end = System.currentTimeMillis() + 20000;
        // The loop runs until a mapping arrives or 20 s pass. Each round it idles the main looper
        // and records the longest idle in milliseconds.
        while (TpnsServer.mappings().isEmpty() && System.currentTimeMillis() < end) {
            long start = System.nanoTime();
            idle();
            longest = Math.max(longest, (System.nanoTime() - start) / 1000000);
            Thread.sleep(20);
        }
        // A single idle of 400 ms or more would mean the main thread was held while a camera was
        // mapped.
        assertTrue("main thread held " + longest + " ms", longest < 400);
        assertTrue(PushControl.CURRENT_JIGUANG_PUSH);
        // Only the first registration and mapping are read, since one camera is saved.
        Map<String, String> client = TpnsServer.registrations().values().iterator().next();
        assertEquals("jiguang", client.get("os"));
        Map<String, String> mapped = TpnsServer.mappings().values().iterator().next();
        assertEquals("Porch", mapped.get(PushTestSupport.UID));
    }

    @Test
    public void otherRegionTakesTheFirebaseBranchWhichStopsWithoutGoogleServices() throws Exception {
        PushTestSupport.chooseRegion(app, 0);
        startMainScreenOnline();

        waitFor(() -> PushControl.mContext != null);
        // Once PushControl has its context, a 1.5 s pause and an idle give this branch time to
        // run, and afterwards no registration may have reached the server.
        Thread.sleep(1500);
        idle();
        assertFalse(PushControl.CURRENT_JIGUANG_PUSH);
        assertTrue(TpnsServer.registrations().isEmpty());
    }
}
