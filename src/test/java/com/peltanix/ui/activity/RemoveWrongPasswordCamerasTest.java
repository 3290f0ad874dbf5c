/*
 * Starts the main screen with two saved cameras and checks the removal alert that is shown for
 * Porch. Door is saved with two matching password values and Porch with differing ones. Porch is
 * also entered in the DEVICE_BIND_UID and MAPPING_UID preferences so the test can see both change.
 * Confirming the alert leaves only Door, online, in the list, deletes Porch from DeviceInfoDao,
 * removes its DEVICE_BIND_UID key and sets its MAPPING_UID value to unbind.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.nordavik.Library.db.DeviceInfoDao;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class RemoveWrongPasswordCamerasTest {

    private static final String PORCH = "FAKEUID0000000000003";

    @Rule
    public final AppRun run = new AppRun();

    @Test
    public void aCameraWhosePasswordFailsIsOfferedForRemovalAndRemovedOnConfirm() throws Exception {
        saveCamera("Door", "FAKEUID0000000000001", "pw1", "pw1", true);
        saveCamera("Porch", PORCH, "pw3", "changed", true);
        Context app = app();
        // commit() writes synchronously, so both entries are in place before the main screen
        // starts.
        app.getSharedPreferences("DEVICE_BIND_UID", Context.MODE_PRIVATE).edit().putString(PORCH, "admin").commit();
        app.getSharedPreferences("MAPPING_UID", Context.MODE_PRIVATE).edit().putString(PORCH, "bind").commit();

        YsxMainActivity main = startMain();

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // The alert message is the camera name, a space, then the wrong-password text.
        assertEquals("Porch " + main.getString(R.string.list_pwderror_own_device_tips),
                ((TextView) alert.findViewById(R.id.message)).getText().toString());
        alert.findViewById(R.id.positive_btn).performClick();
        waitSeconds(1);

        assertFalse(alert.isShowing());
        assertEquals(List.of("Door: " + main.getString(R.string.list_online)), rows(main));
        assertNull(new DeviceInfoDao(app).queryForUid(PORCH));
        assertFalse(app.getSharedPreferences("DEVICE_BIND_UID", Context.MODE_PRIVATE).contains(PORCH));
        assertEquals("unbind", app.getSharedPreferences("MAPPING_UID", Context.MODE_PRIVATE).getString(PORCH, null));
    }
}
