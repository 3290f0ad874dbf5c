package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.fake.FakeNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class ChooseCameraTypeTest {

    private static final String UID = "FAKEUID0000000000006";

    @Test
    public void aCodeWithoutModelAsksForTheTypeAndTheCameraIsBoundAsThatType() throws Exception {
        AddCamFlow flow = new AddCamFlow();
        FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true);

        flow.openScan().onScanQRCodeSuccess(UID);
        AddCamSelectCamTypeActivity2 types = flow.next(AddCamSelectCamTypeActivity2.class);
        // the M103 is offered only when no code was scanned
        assertEquals(View.GONE, types.findViewById(R.id.ly_mini_cube_ip_m103).getVisibility());
        flow.click(types.findViewById(R.id.ly_pan_tilt_ip_cam));
        DanAddCamSelectBindingTypeActivity2 chooser = flow.next(DanAddCamSelectBindingTypeActivity2.class);
        flow.click(chooser.findViewById(R.id.ly_wired_bind));
        flow.next(AddCamWaitConnectActivity.class);
        flow.settle();
        flow.backToMain();

        assertEquals(flow.text(R.string.addcamera_cameratype2) + ", " + flow.text(R.string.list_online), flow.row(UID));
    }
}
