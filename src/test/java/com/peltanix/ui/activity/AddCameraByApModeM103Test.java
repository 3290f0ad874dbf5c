/*
 * Drives the M103 hotspot add path through the real screens: scan, manual type choice, reset
 * guide, then the AP connect screen. Once the phone is on the camera's hotspot, that screen must
 * open one TCP connection to AddCamFlow.Hotspot. The bound camera then shows in the list as online
 * with the AP mark, with its hotspot name kept under its UID. The other tests cover the back
 * button on home Wi-Fi and the 40-second failure when nothing answers.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.util.Utils;
import com.peltanix.ui.activity.apmode.AddCameraConnectM103ApActivity;
import com.tutk.IOTC.fake.FakeNetwork;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class AddCameraByApModeM103Test {

    private static final String UID = "FAKEAPM0000000000011";
    /**
     * The UID's first six characters are "FAKEAP", so the hotspot name is "YSX_IPCFAKEAP".
     */
    private static final String HOTSPOT = "YSX_IPC" + UID.substring(0, 6);

    @Rule
    public final AddCamFlow flow = new AddCamFlow();

    @Test
    public void anM103ReachedOnItsHotspotIsBoundAndListedOnlineInApDirectMode() throws Exception {
        FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true).setOnLan(true);
        // The Hotspot must exist before the AP screen runs, because it publishes the port the
        // screen connects to. Closing it clears that port.
        try (AddCamFlow.Hotspot hotspot = new AddCamFlow.Hotspot()) {
            click(flow.openScan().findViewById(R.id.text_hand_type));
            click(open(AddCamSelectCamTypeActivity2.class).findViewById(R.id.ly_mini_cube_ip_m103));
            click(open(AddM103ResetActivity.class).findViewById(R.id.btn_sure_listen_tone));
            ActivityController<AddCameraConnectM103ApActivity> ap = controller(open(AddCameraConnectM103ApActivity.class));

            // the user joins the camera's hotspot in the phone's Wi-Fi settings and comes back
            click(ap.get().findViewById(R.id.btn_net_connect_next));
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
            // Stopping before joinWifi and restarting afterwards mirrors a trip to the system
            // settings, so the screen sees the hotspot when it resumes.
            ap.pause().stop();
            flow.joinWifi(HOTSPOT);
            ap.restart().start().resume();
            flow.waitForNext();
            // Exactly one connection is expected; a second one or none fails here.
            assertEquals(1, hotspot.connections.get());
        }
        // This runs after the try block, so the hotspot socket is already closed while the list
        // refreshes.
        flow.backToMain();

        assertEquals(text(R.string.addcamera_cameratype1) + ", " + text(R.string.list_online) + ", AP",
                flow.row(UID));
        assertNotNull(new DeviceInfoDao(app()).queryForUid(UID));
        // The AP_DIRECT_WIFI preferences map the UID to its hotspot name.
        assertEquals(HOTSPOT, app().getSharedPreferences("AP_DIRECT_WIFI", 0).getString(UID, null));
    }

    @Test
    public void onHomeWifiBackLeavesTheScreenBeforeAnySearch() throws Exception {
        flow.joinWifi("FakeHome");
        // An empty QR_RESULT starts the screen with no scanned code.
        AddCameraConnectM103ApActivity ap = start(AddCameraConnectM103ApActivity.class,
                new Intent(app(), AddCameraConnectM103ApActivity.class).putExtra("QR_RESULT", ""));
        click(ap.findViewById(R.id.img_title_back));
        assertTrue(ap.isFinishing());
    }

    @Test
    public void whenNoCameraAnswersOnTheHotspotTheAddFailedScreenOpensAfter40Seconds() throws Exception {
        flow.joinWifi(HOTSPOT);
        try (AddCamFlow.Hotspot hotspot = new AddCamFlow.Hotspot()) {
            Intent intent = new Intent(app(), AddCameraConnectM103ApActivity.class).putExtra("QR_RESULT", "");
            start(AddCameraConnectM103ApActivity.class, intent);
            // The two idle steps below are timed from this first connection: at 39 seconds no
            // screen has started, and at 40 seconds the result screen starts.
            waitFor(() -> hotspot.connections.get() == 1);
            idleFor(39000);
            assertNull(shadowOf(app()).getNextStartedActivity());
            idleFor(1000);
            // The default is true, so only an explicit false passes.
            assertFalse(nextIntent(AddCamConnectStateActivity.class).getBooleanExtra("add_cam_flag", true));
        }
    }
}
