/*
 * Follows a wired add, from a "UID_C211" code and the wired bind choice, to a camera that never
 * answers. After 60 clock seconds the result screen shows the binding-failed hint and stores the
 * UID under APP_BIND_FAIL_UID. Its two buttons lead back to the scanner, or to the main screen
 * with add_cam_flag false.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.peltanix.utils.Constants;
import com.peltanix.utils.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class AddFailedTest {

    private static final String UID = "FAKEUID0000000000013";

    @Rule
    public final AddCamFlow flow = new AddCamFlow();

    @Test
    public void aCameraThatNeverAnswersEndsOnTheAddFailedScreen() throws Exception {
        // No FakeNetwork device is registered for this UID, so no reply ever comes.
        flow.openScan().onScanQRCodeSuccess(UID + "_C211");
        clickAndOpen(open(DanAddCamSelectBindingTypeActivity2.class), R.id.ly_wired_bind, AddCamWaitConnectActivity.class);
        idleFor(60000);
        AddCamConnectStateActivity failed = open(AddCamConnectStateActivity.class);

        assertEquals(text(R.string.addcamera_binding_failed),
                ((TextView) failed.findViewById(R.id.txt_bind_hint)).getText().toString());
        assertEquals(UID, Util.getStringFromSharedPreferences(app(), Constants.APP_BIND_FAIL_UID));
        click(failed.findViewById(R.id.btn_add_again));
        nextIntent(AddCamScanQrActivity.class);
        click(failed.findViewById(R.id.btn_sure));
        Intent toMain = nextIntent(YsxMainActivity.class);
        // The default is true, so only an explicit false passes.
        assertFalse(toMain.getBooleanExtra("add_cam_flag", true));
    }
}
