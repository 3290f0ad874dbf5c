/*
 * Drives the M301 hotspot add path. A scanned "UID_M301" code, the AP bind choice and the reset
 * guide lead to the AP connect screen. The home Wi-Fi screen then sends the router's name and
 * password to the camera, and the phone is asked to join that network. The camera is then listed
 * online without the AP mark. A second test walks the Wi-Fi screen's checks in turn: illegal
 * characters, too short, too long, and the 5 GHz dialog.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavik.Library.util.Utils;
import com.peltanix.ui.activity.apmode.AddCameraConnectM301ApActivity;
import com.tutk.IOTC.fake.FakeDevice;
import com.tutk.IOTC.fake.FakeNetwork;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class AddCameraByApModeM301Test {

    private static final String UID = "FAKEAPW0000000000012";
    /**
     * The UID's first six characters are "FAKEAP", so the hotspot name is "YSX_IPCFAKEAP".
     */
    private static final String HOTSPOT = "YSX_IPC" + UID.substring(0, 6);

    @Rule
    public final AddCamFlow flow = new AddCamFlow();

    @Test
    public void anM301BoundOnItsHotspotMovesToTheHomeWifiAndIsListedOnline() throws Exception {
        FakeDevice device = FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true);
        flow.joinWifi(HOTSPOT);
        // Entries are "ssid/frequency". FakeHome is at 2437 MHz and the hotspot at 2412 MHz, both
        // in the 2.4 GHz band.
        flow.scanSees("FakeHome/2437", HOTSPOT + "/2412");
        AddApSetWifiActivity setWifi;
        try (AddCamFlow.Hotspot hotspot = new AddCamFlow.Hotspot()) {
            flow.openScan().onScanQRCodeSuccess(UID + "_M301");
            click(open(DanAddCamSelectBindingTypeActivity2.class).findViewById(R.id.ly_ap_bind));
            click(open(AddCamConfigResetActivity.class).findViewById(R.id.btn_sure_listen_tone));
            open(AddCameraConnectM301ApActivity.class);
            flow.waitForNext();
            assertEquals(1, hotspot.connections.get());
            // The Wi-Fi screen is opened inside the try block while the hotspot socket is still
            // open.
            setWifi = open(AddApSetWifiActivity.class);
        }

        ListView networks = openNetworkList(setWifi);
        // The scan sees two networks but the picker offers one. Item 0 must be FakeHome, as the
        // request checked below shows, so the camera's own hotspot is left out.
        assertEquals(1, networks.getAdapter().getCount());
        shadowOf(networks).performItemClick(0);
        ((EditText) setWifi.findViewById(R.id.edit_password_input)).setText("homepass1");
        click(setWifi.findViewById(R.id.cb_rem_pwd));
        settle();
        click(setWifi.findViewById(R.id.btn_wifi_sure));

        // the camera takes the router's name and password, then the phone is told to join it
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // The SSID is compared with its quotes, the form that configured networks hold.
        waitFor(() -> joined(wifi.getConfiguredNetworks(), "\"FakeHome\""));
        byte[] setWifiReq = null;
        for (FakeDevice.Msg msg : device.requests()) {
            // The loop keeps the last request of this type, so a resend would be the one checked.
            if (msg.type == 834) {
                setWifiReq = msg.data;
            }
        }
        // The request's bytes hold the SSID from offset 0, 8 bytes for "FakeHome", and the
        // password from offset 32, 9 bytes for "homepass1".
        assertEquals("FakeHome", new String(setWifiReq, 0, 8, StandardCharsets.US_ASCII));
        assertEquals("homepass1", new String(setWifiReq, 32, 9, StandardCharsets.US_ASCII));
        flow.joinWifi("FakeHome");
        // Allows up to 30 clock seconds, each followed by settle(), for the next screen to start
        // after the phone moves to the home network.
        flow.runUntilNext(30);
        flow.backToMain();

        assertEquals(text(R.string.addcamera_cameratype5) + ", " + text(R.string.list_online), flow.row(UID));
    }

    @Test
    public void theHomeWifiChecksShowTheirMessages() throws Exception {
        // FakeHome5 at 5180 MHz is in the 5 GHz band; it is the second picker entry used at the
        // end.
        flow.scanSees("FakeHome/2437", "FakeHome5/5180");
        Intent intent = new Intent(app(), AddApSetWifiActivity.class)
                .putExtra("add_cam_flag", true).putExtra("cam_uid", UID).putExtra("lost_uid_ap", true);
        AddApSetWifiActivity setWifi = start(AddApSetWifiActivity.class, intent);
        EditText password = (EditText) setWifi.findViewById(R.id.edit_password_input);
        ListView networks = openNetworkList(setWifi);
        shadowOf(networks).performItemClick(0);

        password.setText("home\tpass");
        click(setWifi.findViewById(R.id.btn_wifi_sure));
        // A tab is rejected by the character check, 5 characters is too short and 33 is too long,
        // while the 9-character "homepass1" passes.
        assertEquals("The password contains illegal characters", ShadowToast.getTextOfLatestToast());
        password.setText("short");
        click(setWifi.findViewById(R.id.btn_wifi_sure));
        assertEquals(text(R.string.setting_network_pwd_too_short), ShadowToast.getTextOfLatestToast());
        password.setText("123456789012345678901234567890123");
        click(setWifi.findViewById(R.id.btn_wifi_sure));
        assertEquals(text(R.string.setting_network_pwd_too_long), ShadowToast.getTextOfLatestToast());

        // The picker is reopened to choose entry 1, the 5 GHz network.
        networks = openNetworkList(setWifi);
        shadowOf(networks).performItemClick(1);
        password.setText("homepass1");
        click(setWifi.findViewById(R.id.btn_wifi_sure));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With a valid password on the 5 GHz network, the dialog shows the 5G message.
        assertEquals(text(R.string.addcamera_wifi_5g), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }

    /** The network picker, filled from the phone's scan. */
    private static ListView openNetworkList(AddApSetWifiActivity setWifi) {
        click(setWifi.findViewById(R.id.ly_show_wifi_list));
        // The network list is found in the popup that the tap opens.
        return (ListView) popup().findViewById(R.id.pop_wifi_list);
    }

    /**
     * Returns true when any configured network has exactly this SSID, quotes included.
     */
    private static boolean joined(List<WifiConfiguration> configured, String ssid) {
        for (WifiConfiguration config : configured) {
            if (ssid.equals(config.SSID)) {
                return true;
            }
        }
        return false;
    }
}
