package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.fake.FakeNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class AddCameraByLanSearchTest {

    private static final String UID = "FAKELAN0000000000010";

    @Test
    public void aWiredCameraFoundOnTheLanIsBoundAndListedOnline() throws Exception {
        LanApAddFlow flow = new LanApAddFlow();
        FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true).setOnLan(true);

        flow.click(flow.openScan().findViewById(R.id.text_hand_type));
        flow.click(flow.next(AddCamSelectCamTypeActivity2.class).findViewById(R.id.ly_pan_tilt_ip_cam));
        flow.click(flow.next(DanAddCamSelectBindingTypeActivity2.class).findViewById(R.id.ly_wired_bind));
        flow.click(flow.next(AddCamConfigResetActivity.class).findViewById(R.id.btn_sure_listen_tone));
        AddCamLanSearchActivity search = flow.next(AddCamLanSearchActivity.class);
        ListView list = (ListView) search.findViewById(R.id.lv);
        flow.waitFor(() -> list.getAdapter().getCount() > 0);
        TextView uid = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.uid);
        assertEquals(UID, uid.getText().toString());

        shadowOf(list).performItemClick(0);
        flow.waitForNext();
        flow.backToMain();

        assertEquals(flow.text(R.string.addcamera_cameratype2) + ", " + flow.text(R.string.list_online), flow.row(UID));
        assertNotNull(new DeviceInfoDao(flow.app).queryForUid(UID));
        assertEquals("admin", flow.app.getSharedPreferences("DEVICE_BIND_UID", 0).getString(UID, null));
    }
}
