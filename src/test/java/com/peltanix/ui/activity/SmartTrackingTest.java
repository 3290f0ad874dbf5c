/*
 * Checks that turning on motion tracking in the smart settings reaches the camera and is still on
 * when the screen is reopened. The test enters from the settings tab but reopens from the camera
 * row, so both ways into the camera settings are exercised.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class SmartTrackingTest {

    @Rule
    public final CamSettingsRig rig = new CamSettingsRig();

    @Test
    public void motionTrackingTurnedOnReachesTheCameraAndShowsOnReopen() throws Exception {
        SetCamActivity setCam = rig.openFromSettingsTab();
        SetSmartActivity smart = CamSettingsRig.click(setCam, R.id.ly_smart_set, SetSmartActivity.class);
        ToggleButton toggle = smart.findViewById(R.id.toggle_btn_move_track);
        // Tracking is off when the screen first opens.
        assertFalse(toggle.isChecked());

        toggle.performClick();
        waitSeconds(3);

        // The value lastInt(1651, 0) reads must be 1, which shows the on state was sent.
        assertEquals(1, rig.lastInt(1651, 0));
        assertEquals(smart.getString(R.string.setting_set_success), ShadowToast.getTextOfLatestToast());
        CamSettingsRig.back(smart);
        // Both screens are closed, so the reopen builds fresh screens that must read the state
        // back from the camera.
        CamSettingsRig.back(setCam);
        smart = CamSettingsRig.click(rig.openFromRow(), R.id.ly_smart_set, SetSmartActivity.class);
        assertTrue(((ToggleButton) smart.findViewById(R.id.toggle_btn_move_track)).isChecked());
    }
}
