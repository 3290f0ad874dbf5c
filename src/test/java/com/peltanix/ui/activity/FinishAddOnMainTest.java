/*
 * Tests what the main screen does when told a camera was just added. finishAdd() registers the
 * camera on FakeNetwork and in DeviceManager, stores its MAC and the chosen region, then delivers
 * a new intent carrying add_cam_flag, cam_uid and send_cloud_env to YsxMainActivity. The first
 * test waits for the cloud binding lookup to store 404, then checks that the row reads online and
 * that exactly one type-1682 message reached the camera. The second registers the UID in the cloud
 * under a MAC that differs from the stored one and expects the wrong-UID dialog.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.util.Utils;
import com.peltanix.utils.Constants;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.fake.FakeDevice;
import com.tutk.IOTC.fake.FakeNetwork;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.zendavel.joylite.R;
import stubs.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class FinishAddOnMainTest {

    private static final String UID = "FAKEUID0000000000014";

    @Rule
    public final AddCamFlow flow = new AddCamFlow();

    /** A camera bound as the add screens bind it, its MAC kept, then the main screen told. */
    private void finishAdd(String cloudMac) throws Exception {
        // With null the cloud holds no record of the UID, which the first test needs to get 404.
        if (cloudMac != null) {
            CloudServer.addCamera(UID, cloudMac);
        }
        FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true);
        DeviceManager.getDeviceManager().addDevByHost("Door", UID, "admin");
        settle();
        // The second test gives the cloud 00:11:22:33:44:66, which differs from this stored MAC
        // only in its last byte.
        app().getSharedPreferences("DEV_UID_MAC", 0).edit().putString(UID, "00:11:22:33:44:55").commit();
        // the region chosen on first start
        app().getSharedPreferences(Constants.FIRST_START_APP, 0).edit().putInt(Constants.CLOUD_EVN, 1).commit();

        // Sent through the controller's newIntent, so the main screen already running in flow.main
        // receives it rather than a new instance.
        controller(flow.main).newIntent(new Intent(app(), YsxMainActivity.class).putExtra("add_cam_flag", true)
                .putExtra("cam_uid", UID).putExtra("send_cloud_env", true));
        settle();
    }

    @Test
    public void theNewCameraIsListedOnlineAndItsCloudBindingLookedUp() throws Exception {
        finishAdd(null);
        SharedPreferences cloud = app().getSharedPreferences("CloudUidBindInfo", 0);
        // the cloud's binding answer comes over HTTP
        waitFor(() -> cloud.getInt(UID, 0) == 404);

        assertEquals("Door, " + text(R.string.list_online), flow.row(UID));
        // not (yet) on the cloud platform: the cloud button is hidden
        assertEquals(404, cloud.getInt(UID, 0));
        // sent while the camera reconnects, it reaches the camera once the channel is open
        List<FakeDevice.Msg> env = sent(FakeNetwork.getDevice(UID), 1682);
        assertEquals(1, env.size());
        // The int at offset 4 must be 1, the CLOUD_EVN value stored in finishAdd.
        assertEquals(1, Packet.byteArrayToInt_Little(env.get(0).data, 4));
    }

    @Test
    public void aCameraTheCloudKnowsWithAnotherMacRaisesTheWrongUidAlert() throws Exception {
        finishAdd("00:11:22:33:44:66");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text(R.string.incorrect_UID),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }
}
