package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;

import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.fake.FakeNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class AddSharedCameraTest {

    private static final String UID = "FAKEUID0000000000005";

    @Test
    public void aScannedShareCodeAddsTheCameraAsSharedAndListsItOnline() throws Exception {
        AddCamFlow flow = new AddCamFlow();
        FakeNetwork.addDevice(UID, null, true);
        // The code a host's phone shows: Base64 of the AES-encrypted "uid_share text".
        String shareCode = Utils.toEncrypt(UID + "_FAKESHARE");

        flow.openScan().onScanQRCodeSuccess(shareCode);
        flow.settle();
        flow.backToMain();

        assertEquals(flow.text(R.string.addcamera_camera) + ", " + flow.text(R.string.list_online), flow.row(UID));
        assertEquals("share", flow.app.getSharedPreferences("DEVICE_BIND_UID", 0).getString(UID, null));
    }
}
