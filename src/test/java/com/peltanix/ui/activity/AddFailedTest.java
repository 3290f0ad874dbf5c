package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.peltanix.utils.Constants;
import com.peltanix.utils.Util;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class AddFailedTest {

    private static final String UID = "FAKEUID0000000000013";

    @Test
    public void aCameraThatNeverAnswersEndsOnTheAddFailedScreen() throws Exception {
        AddCamFlow flow = new AddCamFlow();

        flow.openScan().onScanQRCodeSuccess(UID + "_C211");
        flow.click(flow.next(DanAddCamSelectBindingTypeActivity2.class).findViewById(R.id.ly_wired_bind));
        flow.next(AddCamWaitConnectActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AddCamConnectStateActivity failed = flow.next(AddCamConnectStateActivity.class);

        assertEquals(flow.text(R.string.addcamera_binding_failed),
                ((TextView) failed.findViewById(R.id.txt_bind_hint)).getText().toString());
        assertEquals(UID, Util.getStringFromSharedPreferences(flow.app, Constants.APP_BIND_FAIL_UID));
        flow.click(failed.findViewById(R.id.btn_add_again));
        flow.nextIntent(AddCamScanQrActivity.class);
        flow.click(failed.findViewById(R.id.btn_sure));
        Intent toMain = flow.nextIntent(YsxMainActivity.class);
        assertFalse(toMain.getBooleanExtra("add_cam_flag", true));
    }
}
