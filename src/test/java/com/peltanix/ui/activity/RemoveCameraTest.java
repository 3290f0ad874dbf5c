package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordavik.Library.db.DeviceInfoDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class RemoveCameraTest {

    private CamSettingsRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new CamSettingsRig();
    }

    @After
    public void tearDown() {
        rig.close();
    }

    private void pressSureDelete() throws InterruptedException {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_sure_delete).performClick();
        CamSettingsRig.settle();
    }

    @Test
    public void removingTheCameraTakesItOffTheListAndOutOfTheDatabase() throws Exception {
        SetCamActivity setCam = rig.openFromRow();
        setCam.findViewById(R.id.ly_cam_unbind).performClick();
        CamSettingsRig.settle();
        pressSureDelete();

        // Shares are revoked on the camera before the record goes.
        assertEquals(1, rig.sent(1540).size());
        CamSettingsRig.next(setCam, YsxMainActivity.class);
        rig.mainController.pause().resume();
        CamSettingsRig.settle();
        assertEquals(0, ((ListView) rig.main.findViewById(R.id.lv_device)).getCount());
        assertNull(new DeviceInfoDao(RuntimeEnvironment.getApplication()).queryForUid(CamSettingsRig.UID));
    }

    @Test
    public void anOfflineCameraIsOnlyRemovedOnTheSecondPress() throws Exception {
        rig.device.setOnline(false);
        CamSettingsRig.settle();
        SetCamActivity setCam = rig.openFromRow();
        setCam.findViewById(R.id.ly_cam_unbind).performClick();
        CamSettingsRig.settle();

        pressSureDelete();
        TextView notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.text_dialog_content);
        assertEquals(setCam.getString(R.string.setting_delete_offLine_notice), notice.getText().toString());
        assertNotNull(new DeviceInfoDao(RuntimeEnvironment.getApplication()).queryForUid(CamSettingsRig.UID));
        pressSureDelete();

        assertNull(new DeviceInfoDao(RuntimeEnvironment.getApplication()).queryForUid(CamSettingsRig.UID));
    }
}
