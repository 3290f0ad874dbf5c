package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.fake.FakeDevice;
import com.tutk.IOTC.fake.FakeNetwork;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class AddSharedCameraTest {

    private static final String UID = "FAKEUID0000000000005";

    @Rule
    public final AddCamFlow flow = new AddCamFlow();

    /** The host's phone opens a share on the camera; this phone scans a code for it and goes back to the list. */
    private void scanShare(boolean rightCode) {
        FakeDevice device = FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true);
        String code = new String(device.handle(1538, new byte[8]).get(0).data);
        // The code a host's phone shows: Base64 of the AES-encrypted "uid_share text".
        String shareCode = Utils.toEncrypt(UID + "_" + (rightCode ? code : code + "x"));

        flow.openScan().onScanQRCodeSuccess(shareCode);
        settle();
        flow.backToMain();
    }

    @Test
    public void aScannedShareCodeAddsTheCameraAsSharedAndListsItOnline() throws Exception {
        scanShare(true);

        assertEquals(text(R.string.addcamera_camera) + ", " + text(R.string.list_online), flow.row(UID));
        // A camera added from a share is stored as "share", not with a password.
        assertEquals("share", app().getSharedPreferences("DEVICE_BIND_UID", 0).getString(UID, null));
        // its settings can't be changed from here; it can only be removed
        click(row(flow.main, 0).findViewById(R.id.ly_cam_set));
        SetCamActivity setCam = open(SetCamActivity.class);
        // Three seconds for the settings screen to hear from the camera before the rows'
        // visibility is read.
        waitSeconds(3);
        for (int id : new int[]{R.id.ly_basic_set, R.id.ly_smart_set, R.id.ly_light_set, R.id.ly_network_set}) {
            assertFalse(setCam.findViewById(id).isShown());
        }
        assertTrue(setCam.findViewById(R.id.ly_cam_unbind).isShown());
    }

    @Test
    public void aShareCodeWithAWrongPasswordIsListedAsWrongPassword() throws Exception {
        scanShare(false);

        // A wrong share text still lists the camera, but with a wrong-password status.
        assertEquals(text(R.string.addcamera_camera) + ", " + text(R.string.list_wrong_password), flow.row(UID));
    }
}
