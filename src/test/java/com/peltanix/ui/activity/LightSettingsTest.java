/*
 * Tests the light settings reached from a camera's settings screen through CamSettingsRig. The
 * first test turns off the indicator light and picks the open infrared mode, then checks the int
 * at offset 4 of the last type-1626 and type-1620 messages. It then backs out of all three screens
 * and reopens them to see the new state shown. The second test reports a model of type 6 and
 * expects the indicator toggle hidden while the infrared mode stays shown.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class LightSettingsTest {

    @Rule
    public final CamSettingsRig rig = new CamSettingsRig();

    @Test
    public void indicatorLightAndNightVisionReachTheCameraAndShowOnReopen() throws Exception {
        SetCamActivity setCam = rig.openFromRow();
        SetLightActivity light = CamSettingsRig.click(setCam, R.id.ly_light_set, SetLightActivity.class);
        ToggleButton cue = light.findViewById(R.id.toggle_btn_cam_cue_light);
        assertTrue(cue.isShown());
        assertTrue(cue.isChecked());

        // The toggle starts checked, so one click turns it off, which reaches the camera as 0.
        cue.performClick();
        // Gives each change 3 s before the next step.
        waitSeconds(3);
        SetCamInfraredActivity infrared = CamSettingsRig.click(light, R.id.ly_infrared_mode_set, SetCamInfraredActivity.class);
        infrared.findViewById(R.id.radio_btn_open_infrared).performClick();
        waitSeconds(3);

        assertEquals(0, rig.lastInt(1626, 4));
        assertEquals(2, rig.lastInt(1620, 4));
        // Reopening from the row checks the new values on newly created screens, not the ones just
        // clicked.
        CamSettingsRig.back(infrared);
        CamSettingsRig.back(light);
        CamSettingsRig.back(setCam);
        light = CamSettingsRig.click(rig.openFromRow(), R.id.ly_light_set, SetLightActivity.class);
        assertEquals(false, ((ToggleButton) light.findViewById(R.id.toggle_btn_cam_cue_light)).isChecked());
        assertEquals(light.getString(R.string.setting_open_all), ((TextView) light.findViewById(R.id.txt_infrared_mode)).getText().toString());
        infrared = CamSettingsRig.click(light, R.id.ly_infrared_mode_set, SetCamInfraredActivity.class);
        assertTrue(((RadioButton) infrared.findViewById(R.id.radio_btn_open_infrared)).isChecked());
    }

    @Test
    public void aTypeSixCameraHasNoIndicatorLight() throws Exception {
        // Comes before openFromRow, so the settings open for a model of type 6.
        rig.reportModel("FAKE-C6", 6);
        SetLightActivity light = CamSettingsRig.click(rig.openFromRow(), R.id.ly_light_set, SetLightActivity.class);
        assertFalse(light.findViewById(R.id.toggle_btn_cam_cue_light).isShown());
        assertTrue(light.findViewById(R.id.txt_infrared_mode).isShown());
    }
}
