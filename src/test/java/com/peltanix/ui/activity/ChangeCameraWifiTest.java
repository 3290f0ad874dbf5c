/*
 * Walks through the camera's Wi-Fi change screen: the network list opens in a popup, a network is
 * picked by its SSID, and a password is typed and confirmed. The test then checks the request the
 * FakeNetwork device receives. One test follows a successful switch through to the info screen;
 * the other checks that passwords that are too short or too long are refused before any request is
 * sent.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class ChangeCameraWifiTest {

    @Rule
    public final CamSettingsRig rig = new CamSettingsRig();

    /** Opens the camera's Wi-Fi list and picks one network from it. */
    private void pick(NetworkChangeActivity change, String ssid) throws Exception {
        change.findViewById(R.id.ly_show_wifi_list).performClick();
        waitSeconds(3);
        ListView list = popup().findViewById(R.id.pop_wifi_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = item(list, i).findViewById(R.id.txt_wifi_ssid);
            if (ssid.equals(name.getText().toString())) {
                list.performItemClick(null, i, i);
            }
        }
        waitSeconds(3);
    }

    private void sure(NetworkChangeActivity change, String password) throws Exception {
        ((EditText) change.findViewById(R.id.edit_network_pwd)).setText(password);
        change.findViewById(R.id.btn_wifi_sure).performClick();
        waitSeconds(3);
    }

    @Test
    public void theCameraMovesToTheChosenNetwork() throws Exception {
        SetCamActivity setCam = rig.openFromRow();
        SetNetworkActivity network = CamSettingsRig.click(setCam, R.id.ly_network_set, SetNetworkActivity.class);
        NetworkChangeActivity change = CamSettingsRig.click(network, R.id.ly_network_change, NetworkChangeActivity.class);
        // No password is asked for the network the camera is on, nor for an open one.
        assertFalse(change.findViewById(R.id.edit_network_pwd).isShown());
        pick(change, "FakeOpen");
        assertFalse(change.findViewById(R.id.edit_network_pwd).isShown());
        pick(change, "FakeOffice");
        assertTrue(change.findViewById(R.id.edit_network_pwd).isShown());

        // Ten waits of three seconds move the clock 30 s past the confirm, beyond the 20 s
        // reconnect plus two 5 s polls.
        sure(change, "office-pass");
        // The app reconnects after 20 s and then asks for the switch result every 5 s.
        for (int i = 0; i < 10; i++) {
            waitSeconds(3);
        }

        // The first request of type 834 carries the SSID from byte 0 and the password from byte
        // 32. The lengths 10 and 11 are those of FakeOffice and office-pass.
        byte[] req = rig.sent(834).get(0);
        assertEquals("FakeOffice", new String(req, 0, 10, StandardCharsets.US_ASCII));
        assertEquals("office-pass", new String(Arrays.copyOfRange(req, 32, 43), StandardCharsets.US_ASCII));
        assertEquals(change.getString(R.string.setting_network_change_success), ShadowToast.getTextOfLatestToast());
        assertTrue(change.isFinishing());
        NetworkInfoActivity info = CamSettingsRig.click(network, R.id.ly_network_info, NetworkInfoActivity.class);
        assertEquals("FakeOffice", ((TextView) info.findViewById(R.id.text_network_ssid)).getText().toString());
    }

    @Test
    public void aPasswordUnderEightOrOverThirtyTwoBytesIsRefused() throws Exception {
        SetNetworkActivity network = CamSettingsRig.click(rig.openFromRow(), R.id.ly_network_set, SetNetworkActivity.class);
        NetworkChangeActivity change = CamSettingsRig.click(network, R.id.ly_network_change, NetworkChangeActivity.class);
        pick(change, "FakeOffice");

        // Seven characters is one under the minimum and 33 is one over the maximum. Each case gets
        // its own toast, and no request of type 834 reaches the device.
        sure(change, "1234567");
        assertEquals(change.getString(R.string.setting_network_pwd_too_short), ShadowToast.getTextOfLatestToast());
        sure(change, "123456789012345678901234567890123");
        assertEquals(change.getString(R.string.setting_network_pwd_too_long), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rig.sent(834).size());
    }
}
