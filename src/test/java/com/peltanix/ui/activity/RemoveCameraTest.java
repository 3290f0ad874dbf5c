/*
 * Removes a camera from its settings screen through CamSettingsRig. For an online camera one
 * confirmation sends a single type-1540 message, returns to the main screen with an empty camera
 * list and deletes the DeviceInfoDao record. For an offline camera the settings rows are not
 * shown. The first confirmation only turns the popup into an offline notice and keeps the record;
 * the second deletes it.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListView;
import android.widget.TextView;

import com.nordavik.Library.db.DeviceInfoDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class RemoveCameraTest {

    @Rule
    public final CamSettingsRig rig = new CamSettingsRig();

    /**
     * Confirms in whichever popup is showing and gives the removal three seconds; the offline case
     * uses it for both of its presses.
     */
    private void pressSureDelete() throws InterruptedException {
        popup().findViewById(R.id.btn_sure_delete).performClick();
        waitSeconds(3);
    }

    @Test
    public void removingTheCameraTakesItOffTheListAndOutOfTheDatabase() throws Exception {
        SetCamActivity setCam = rig.openFromRow();
        setCam.findViewById(R.id.ly_cam_unbind).performClick();
        waitSeconds(3);
        pressSureDelete();

        // Shares are revoked on the camera before the record goes.
        assertEquals(1, rig.sent(1540).size());
        CamSettingsRig.opened(YsxMainActivity.class);
        // returnTo brings the main screen to the front; three seconds later its camera list must
        // hold no rows.
        returnTo(rig.main);
        waitSeconds(3);
        assertEquals(0, ((ListView) rig.main.findViewById(R.id.lv_device)).getCount());
        assertNull(new DeviceInfoDao(app()).queryForUid(CamSettingsRig.UID));
    }

    @Test
    public void anOfflineCameraIsOnlyRemovedOnTheSecondPress() throws Exception {
        // The camera goes offline before the settings screen opens, and the wait lets the app
        // register it.
        rig.device.setOnline(false);
        waitSeconds(3);
        SetCamActivity setCam = rig.openFromRow();
        // An offline camera's settings can't be changed; it can only be removed.
        for (int id : new int[]{R.id.ly_basic_set, R.id.ly_screen_set, R.id.ly_voice_set, R.id.ly_leave_home_mode}) {
            assertFalse(setCam.findViewById(id).isShown());
        }
        setCam.findViewById(R.id.ly_cam_unbind).performClick();
        waitSeconds(3);

        pressSureDelete();
        TextView notice = popup().findViewById(R.id.text_dialog_content);
        assertEquals(setCam.getString(R.string.setting_delete_offLine_notice), notice.getText().toString());
        assertNotNull(new DeviceInfoDao(app()).queryForUid(CamSettingsRig.UID));
        pressSureDelete();

        assertNull(new DeviceInfoDao(app()).queryForUid(CamSettingsRig.UID));
    }
}
