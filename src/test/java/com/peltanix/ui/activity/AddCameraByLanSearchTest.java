/*
 * Adds a wired camera through the manual path and the LAN search. In the first test, the camera is
 * found on the LAN, tapped, bound and listed online, with its password stored under its uid. The
 * second test takes the camera offline after the search and leaves during the bind. It checks that
 * no failure screen is started even a minute later, then stops the bind. Both tests share
 * openSearch, which returns only once the search list has a row.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.fake.FakeDevice;
import com.tutk.IOTC.fake.FakeNetwork;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class AddCameraByLanSearchTest {

    private static final String UID = "FAKELAN0000000000010";

    @Rule
    public final AddCamFlow flow = new AddCamFlow();

    @Test
    public void aWiredCameraFoundOnTheLanIsBoundAndListedOnline() throws Exception {
        // The device knows the encrypted password "admin" and is online. setOnLan lets the LAN
        // search find it.
        FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true).setOnLan(true);

        ListView list = (ListView) openSearch().findViewById(R.id.lv);
        TextView uid = (TextView) item(list, 0).findViewById(R.id.uid);
        assertEquals(UID, uid.getText().toString());

        // waitForBind waits until the uid is in DEVICE_BIND_UID. It checks that the main screen
        // was not started in that same step, then waits for it.
        shadowOf(list).performItemClick(0);
        flow.waitForBind(UID);
        flow.backToMain();

        // The expected name is the type text for the pan-tilt choice made in openSearch. The row
        // adds ", AP" only when the AP mark is visible, so this expects a row without it.
        assertEquals(text(R.string.addcamera_cameratype2) + ", " + text(R.string.list_online), flow.row(UID));
        assertNotNull(new DeviceInfoDao(app()).queryForUid(UID));
        // The preference keeps the plain password under the uid.
        assertEquals("admin", app().getSharedPreferences("DEVICE_BIND_UID", 0).getString(UID, null));
    }

    @Test
    public void leavingWhileTheCameraIsBoundStartsNoFailedScreenLater() throws Exception {
        FakeDevice device = FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true);
        device.setOnLan(true);
        AddCamLanSearchActivity search = openSearch();
        // Going offline after the search means the bind started by the tap cannot succeed and
        // keeps running.
        device.setOnline(false);

        shadowOf((ListView) search.findViewById(R.id.lv)).performItemClick(0);
        click(search.findViewById(R.id.img_title_back));
        controller(search).pause().stop().destroy();
        // A minute of main-looper time gives any delayed failure screen the chance to be started
        // before the check.
        idleFor(60000);

        assertNull(shadowOf(app()).peekNextStartedActivity());
        // Stops the bind still running, so it does not go on after the test.
        DeviceManager.getDeviceManager().interruptBind();
    }

    private AddCamLanSearchActivity openSearch() {
        // Hand entry, then pan-tilt type, wired binding and the listen-tone confirmation lead to
        // the search screen.
        click(flow.openScan().findViewById(R.id.text_hand_type));
        click(open(AddCamSelectCamTypeActivity2.class).findViewById(R.id.ly_pan_tilt_ip_cam));
        click(open(DanAddCamSelectBindingTypeActivity2.class).findViewById(R.id.ly_wired_bind));
        click(open(AddCamConfigResetActivity.class).findViewById(R.id.btn_sure_listen_tone));
        AddCamLanSearchActivity search = open(AddCamLanSearchActivity.class);
        ListView list = (ListView) search.findViewById(R.id.lv);
        // Callers read and click item 0, so the wait ends only once the list has at least one row.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return search;
    }
}
