package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;

import com.nordavik.Library.util.Utils;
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

    @Test
    public void aScannedShareCodeAddsTheCameraAsSharedAndListsItOnline() throws Exception {
        FakeNetwork.addDevice(UID, null, true);
        // The code a host's phone shows: Base64 of the AES-encrypted "uid_share text".
        String shareCode = Utils.toEncrypt(UID + "_FAKESHARE");

        flow.openScan().onScanQRCodeSuccess(shareCode);
        settle();
        flow.backToMain();

        assertEquals(text(R.string.addcamera_camera) + ", " + text(R.string.list_online), flow.row(UID));
        assertEquals("share", app().getSharedPreferences("DEVICE_BIND_UID", 0).getString(UID, null));
    }
}
