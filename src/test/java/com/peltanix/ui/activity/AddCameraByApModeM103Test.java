package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.util.Utils;
import com.peltanix.ui.activity.apmode.AddCameraConnectM103ApActivity;
import com.tutk.IOTC.fake.FakeNetwork;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class AddCameraByApModeM103Test {

    private static final String UID = "FAKEAPM0000000000011";
    private static final String HOTSPOT = "YSX_IPC" + UID.substring(0, 6);

    @Test
    public void anM103ReachedOnItsHotspotIsBoundAndListedOnlineInApDirectMode() throws Exception {
        LanApAddFlow flow = new LanApAddFlow();
        FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true).setOnLan(true);
        try (LanApAddFlow.Hotspot hotspot = new LanApAddFlow.Hotspot()) {
            flow.click(flow.openScan().findViewById(R.id.text_hand_type));
            flow.click(flow.next(AddCamSelectCamTypeActivity2.class).findViewById(R.id.ly_mini_cube_ip_m103));
            flow.click(flow.next(AddM103ResetActivity.class).findViewById(R.id.btn_sure_listen_tone));
            ActivityController<AddCameraConnectM103ApActivity> ap = flow.nextController(AddCameraConnectM103ApActivity.class);

            // the user joins the camera's hotspot in the phone's Wi-Fi settings and comes back
            flow.click(ap.get().findViewById(R.id.btn_net_connect_next));
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(flow.app).getNextStartedActivity().getAction());
            ap.pause().stop();
            flow.joinWifi(HOTSPOT);
            ap.restart().start().resume();
            flow.waitForNext();
            assertEquals(1, hotspot.connections.get());
        }
        flow.backToMain();

        assertEquals(flow.text(R.string.addcamera_cameratype1) + ", " + flow.text(R.string.list_online) + ", AP",
                flow.row(UID));
        assertNotNull(new DeviceInfoDao(flow.app).queryForUid(UID));
        assertEquals(HOTSPOT, flow.app.getSharedPreferences("AP_DIRECT_WIFI", 0).getString(UID, null));
    }

    @Test
    public void whenNoCameraAnswersOnTheHotspotTheAddFailedScreenOpensAfter40Seconds() throws Exception {
        LanApAddFlow flow = new LanApAddFlow();
        flow.joinWifi(HOTSPOT);
        try (LanApAddFlow.Hotspot hotspot = new LanApAddFlow.Hotspot()) {
            Intent intent = new Intent(flow.app, AddCameraConnectM103ApActivity.class).putExtra("QR_RESULT", "");
            Robolectric.buildActivity(AddCameraConnectM103ApActivity.class, intent).setup();
            flow.waitFor(() -> hotspot.connections.get() == 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
            assertNull(shadowOf(flow.app).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(flow.nextIntent(AddCamConnectStateActivity.class).getBooleanExtra("add_cam_flag", true));
        }
    }
}
