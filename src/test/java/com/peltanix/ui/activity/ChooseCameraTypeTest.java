/*
 * A scanned code that is only a uid leads to the camera-type screen. That screen hides the M103
 * choice. Choosing pan-tilt and wired binding then binds the camera and lists it online, named
 * with the type-2 text.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.fake.FakeNetwork;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class ChooseCameraTypeTest {

    private static final String UID = "FAKEUID0000000000006";

    @Rule
    public final AddCamFlow flow = new AddCamFlow();

    @Test
    public void aCodeWithoutModelAsksForTheTypeAndTheCameraIsBoundAsThatType() throws Exception {
        FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true);

        // No underscore suffix, so the app cannot tell the model and asks for the type.
        flow.openScan().onScanQRCodeSuccess(UID);
        AddCamSelectCamTypeActivity2 types = open(AddCamSelectCamTypeActivity2.class);
        // the M103 is offered only when no code was scanned
        assertEquals(View.GONE, types.findViewById(R.id.ly_mini_cube_ip_m103).getVisibility());
        click(types.findViewById(R.id.ly_pan_tilt_ip_cam));
        DanAddCamSelectBindingTypeActivity2 chooser = open(DanAddCamSelectBindingTypeActivity2.class);
        click(chooser.findViewById(R.id.ly_wired_bind));
        open(AddCamWaitConnectActivity.class);
        flow.waitForBind(UID);
        flow.backToMain();

        // The camera takes the name of the chosen type, pan-tilt, as in the LAN search test.
        assertEquals(text(R.string.addcamera_cameratype2) + ", " + text(R.string.list_online), flow.row(UID));
    }
}
