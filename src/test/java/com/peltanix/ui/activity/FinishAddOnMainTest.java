package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.fake.FakeNetwork;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.zendavel.joylite.R;
import stubs.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class FinishAddOnMainTest {

    private static final String UID = "FAKEUID0000000000014";

    /** A camera bound as the add screens bind it, its MAC kept, then the main screen told. */
    private AddCamFlow finishAdd(String cloudMac) throws Exception {
        AddCamFlow flow = new AddCamFlow();
        if (cloudMac != null) {
            CloudServer.addCamera(UID, cloudMac);
        }
        FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true);
        DeviceManager.getDeviceManager().addDevByHost("Door", UID, "admin");
        flow.settle();
        flow.app.getSharedPreferences("DEV_UID_MAC", 0).edit().putString(UID, "00:11:22:33:44:55").commit();

        flow.main.newIntent(new Intent(flow.app, YsxMainActivity.class).putExtra("add_cam_flag", true)
                .putExtra("cam_uid", UID).putExtra("send_cloud_env", true));
        flow.settle();
        return flow;
    }

    /** Waits for the cloud's binding answer, which comes over HTTP. */
    private void awaitCloud(AddCamFlow flow, BooleanSupplier answered) throws Exception {
        for (int i = 0; i < 100 && !answered.getAsBoolean(); i++) {
            Thread.sleep(50);
            flow.idle();
        }
    }

    @Test
    public void theNewCameraIsListedOnlineAndItsCloudBindingLookedUp() throws Exception {
        AddCamFlow flow = finishAdd(null);
        SharedPreferences cloud = flow.app.getSharedPreferences("CloudUidBindInfo", 0);
        awaitCloud(flow, () -> cloud.getInt(UID, 0) == 404);

        assertEquals("Door, " + flow.text(R.string.list_online), flow.row(UID));
        // not (yet) on the cloud platform: the cloud button is hidden
        assertEquals(404, cloud.getInt(UID, 0));
    }

    @Test
    public void aCameraTheCloudKnowsWithAnotherMacRaisesTheWrongUidAlert() throws Exception {
        AddCamFlow flow = finishAdd("00:11:22:33:44:66");
        awaitCloud(flow, () -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(flow.text(R.string.incorrect_UID),
                ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }
}
