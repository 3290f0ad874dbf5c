/*
 * Renames the camera from the basic settings screen, reached through CamSettingsRig. The save
 * helper types a name, taps save and waits three seconds, returning the same screen so that one
 * screen can take several attempts. A padded name is stored trimmed and shown that way on the
 * basic screen, in DeviceInfoDao and in the main list. A blank name and a 21-character name each
 * get their own toast, and a 20-character name is accepted.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.nordavik.Library.db.DeviceInfoDao;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class RenameCameraTest {

    @Rule
    public final CamSettingsRig rig = new CamSettingsRig();

    private SetCamNameActivity save(SetCamNameActivity screen, String name) throws Exception {
        ((EditText) screen.findViewById(R.id.edit_name_input)).setText(name);
        screen.findViewById(R.id.txt_save).performClick();
        waitSeconds(3);
        return screen;
    }

    @Test
    public void aNewNameIsSavedAndShownOnTheBasicScreenAndTheList() throws Exception {
        SetBasicActivity basic = CamSettingsRig.click(rig.openFromRow(), R.id.ly_basic_set, SetBasicActivity.class);
        assertEquals("Door", ((TextView) basic.findViewById(R.id.txt_cam_name)).getText().toString());
        SetCamNameActivity rename = CamSettingsRig.click(basic, R.id.ly_cam_name, SetCamNameActivity.class);

        // Spaces on both sides are dropped: "  Garden  " is saved as "Garden".
        save(rename, "  Garden  ");

        assertEquals(Activity.RESULT_OK, shadowOf(rename).getResultCode());
        // Robolectric does not route the rename screen's result, so it is passed to the basic
        // screen by hand against the intent that started the rename screen.
        shadowOf(basic).receiveResult(shadowOf(basic).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(rename).getResultIntent());
        assertEquals("Garden", ((TextView) basic.findViewById(R.id.txt_cam_name)).getText().toString());
        assertEquals("Garden", new DeviceInfoDao(app()).queryForUid(CamSettingsRig.UID).getDeviceName());
        // The main list row shows the new name too, not only the settings screens.
        TextView rowName = row(rig.main, 0).findViewById(R.id.txt_cam_name);
        assertEquals("Garden", rowName.getText().toString());
    }

    @Test
    public void anEmptyNameOrOneOverTwentyCharactersIsRefusedWithItsMessage() throws Exception {
        SetBasicActivity basic = CamSettingsRig.click(rig.openFromRow(), R.id.ly_basic_set, SetBasicActivity.class);
        SetCamNameActivity rename = CamSettingsRig.click(basic, R.id.ly_cam_name, SetCamNameActivity.class);

        // Three spaces count as an empty name.
        save(rename, "   ");
        assertEquals(rename.getString(R.string.addcamera_can_notbeempty), ShadowToast.getTextOfLatestToast());
        save(rename, "123456789012345678901");
        assertEquals(rename.getString(R.string.setting_text_limit_to_20_characters), ShadowToast.getTextOfLatestToast());
        // Exactly 20 characters is the longest name accepted; 21 was refused above.
        save(rename, "12345678901234567890");

        assertEquals("12345678901234567890", new DeviceInfoDao(app()).queryForUid(CamSettingsRig.UID).getDeviceName());
    }
}
