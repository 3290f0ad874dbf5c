/*
 * Checks that picking the high recording resolution on the SD card resolution screen reaches the
 * camera and is shown again when the screen is reopened. open goes from a settings screen through
 * the storage entry to the resolution screen. The test calls it twice, and each time it starts
 * from a fresh settings screen opened from the camera row.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class SdRecordResolutionTest {

    @Rule
    public final CamSettingsRig rig = new CamSettingsRig();

    private SetSdcardResolutionActivity open(SetCamActivity setCam) throws Exception {
        SetStorageInfoActivity storage = CamSettingsRig.click(setCam, R.id.ly_storage_set, SetStorageInfoActivity.class);
        return CamSettingsRig.click(storage, R.id.tv_sdcard_resolution_info, SetSdcardResolutionActivity.class);
    }

    @Test
    public void highResolutionReachesTheCameraAndShowsOnReopen() throws Exception {
        SetSdcardResolutionActivity resolution = open(rig.openFromRow());
        // The low option is the one checked when the screen first opens.
        assertTrue(((RadioButton) resolution.findViewById(R.id.radio_btn_res_low)).isChecked());

        resolution.findViewById(R.id.radio_btn_res_high).performClick();
        waitSeconds(3);

        // The value that lastInt(2070, 4) reads back from the rig must be 2 after high is chosen.
        assertEquals(2, rig.lastInt(2070, 4));
        assertEquals(resolution.getString(R.string.setting_set_success), ShadowToast.getTextOfLatestToast());
        // Leaving and then reopening checks that high is read back from the camera and is not just
        // still set on the old screen.
        CamSettingsRig.back(resolution);
        resolution = open(rig.openFromRow());
        assertTrue(((RadioButton) resolution.findViewById(R.id.radio_btn_res_high)).isChecked());
    }
}
