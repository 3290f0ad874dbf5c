/*
 * Checks that the network info screen, reached from a camera row's settings through the network
 * settings, shows the SSID, IP and MAC that the FakeNetwork device reports. CamSettingsRig saves
 * and connects the camera, and its click helper gives each opened screen three seconds to ask the
 * camera and show the answer.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class CameraNetworkInfoTest {

    @Rule
    public final CamSettingsRig rig = new CamSettingsRig();

    @Test
    public void theCamerasWifiAddressesAreShown() throws Exception {
        SetNetworkActivity network = CamSettingsRig.click(rig.openFromRow(), R.id.ly_network_set, SetNetworkActivity.class);
        NetworkInfoActivity info = CamSettingsRig.click(network, R.id.ly_network_info, NetworkInfoActivity.class);

        assertEquals("FakeHome", ((TextView) info.findViewById(R.id.text_network_ssid)).getText().toString());
        assertEquals("127.0.0.1", ((TextView) info.findViewById(R.id.text_network_ip)).getText().toString());
        assertEquals("00:11:22:33:44:55", ((TextView) info.findViewById(R.id.text_network_mac)).getText().toString());
    }
}
