/*
 * Opens the camera's settings through CamSettingsRig, goes to the screen settings page and flips
 * the rotate and auto-bitrate toggles, which both start off. It then checks what reached the
 * camera: byte 4 of the first type-880 message and the last int at offset 4 of type 1859 must both
 * be 1. Leaving both screens and opening them again must show both toggles on.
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

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class PictureSettingsTest {

    @Rule
    public final CamSettingsRig rig = new CamSettingsRig();

    @Test
    public void rotateAndAutoBitrateReachTheCameraAndShowOnReopen() throws Exception {
        SetCamActivity setCam = rig.openFromRow();
        SetScreenActivity screen = CamSettingsRig.click(setCam, R.id.ly_screen_set, SetScreenActivity.class);
        ToggleButton rotate = screen.findViewById(R.id.toggle_btn_rotate);
        ToggleButton bitrate = screen.findViewById(R.id.toggle_auto_bitrate);
        assertFalse(rotate.isChecked());
        assertTrue(screen.findViewById(R.id.ly_auto_resolution).isShown());
        assertFalse(bitrate.isChecked());

        rotate.performClick();
        // Each toggle gets three seconds for its command to go out before the next one is clicked.
        waitSeconds(3);
        bitrate.performClick();
        waitSeconds(3);

        assertEquals(1, rig.sent(880).get(0)[4]);
        assertEquals(1, rig.lastInt(1859, 4));
        CamSettingsRig.back(screen);
        CamSettingsRig.back(setCam);
        screen = CamSettingsRig.click(rig.openFromRow(), R.id.ly_screen_set, SetScreenActivity.class);
        assertTrue(((ToggleButton) screen.findViewById(R.id.toggle_btn_rotate)).isChecked());
        assertTrue(((ToggleButton) screen.findViewById(R.id.toggle_auto_bitrate)).isChecked());
    }
}
