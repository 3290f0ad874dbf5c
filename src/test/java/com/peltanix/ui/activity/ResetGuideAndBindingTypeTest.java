/*
 * Covers the reset guide reached from the binding-type chooser. In the first test, a bullet-code
 * camera chosen for Wi-Fi binding goes through the guide and the Wi-Fi password screen. It then
 * goes through the sound-or-QR screen before it is bound and listed online. The second test starts
 * with location denied and GPS off, and chooses AP binding. The first tap on the guide's button
 * asks for location, and a denial shows a toast. Once the permission is granted, the next tap
 * shows a dialog asking for location with GPS and starts no screen.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.fake.FakeNetwork;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class ResetGuideAndBindingTypeTest {

    private static final String UID = "FAKEUID0000000000007";

    @Rule
    public final AddCamFlow flow = new AddCamFlow();

    @Test
    public void aBulletCameraChosenForWifiGoesThroughTheResetGuideAndIsBound() throws Exception {
        // The phone is on a WPA2 network at 2437 MHz, a 2.4 GHz frequency, before the Wi-Fi screen
        // opens.
        flow.joinWifi("FakeHome", "[WPA2-PSK-CCMP][ESS]", 2437);
        FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true);

        // The M301 suffix leads straight to the binding-type chooser.
        flow.openScan().onScanQRCodeSuccess(UID + "_M301");
        DanAddCamSelectBindingTypeActivity2 chooser = open(DanAddCamSelectBindingTypeActivity2.class);
        click(chooser.findViewById(R.id.ly_wifi_bind));
        AddCamConfigResetActivity reset = open(AddCamConfigResetActivity.class);
        Button listened = (Button) reset.findViewById(R.id.btn_sure_listen_tone);
        // The guide's button shows the speaker prompt text for this path.
        assertEquals(text(R.string.btn_dev_ap_bind_speaker), listened.getText().toString());
        click(listened);
        AddCamSetWifiActivity setWifi = open(AddCamSetWifiActivity.class);
        ((EditText) setWifi.findViewById(R.id.edit_password_input)).setText("homepass1");
        click(setWifi.findViewById(R.id.btn_wifi_sure));
        AddCamSoundOrQRActivity soundOrQr = open(AddCamSoundOrQRActivity.class);
        click(soundOrQr.findViewById(R.id.btn_cam_connect_ok));
        // After the sound-or-QR confirmation, the bind completes in the background before the main
        // screen is started.
        flow.waitForBind(UID);
        flow.backToMain();

        // Named with the type-5 text.
        assertEquals(text(R.string.addcamera_cameratype5) + ", " + text(R.string.list_online), flow.row(UID));
    }

    @Test
    public void theResetGuideWantsLocationAndForApBindingGpsOn() throws Exception {
        // AddCamFlow granted location and enabled GPS, and both are undone here before the guide
        // opens.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        flow.openScan().onScanQRCodeSuccess(UID + "_M301");
        click(open(DanAddCamSelectBindingTypeActivity2.class).findViewById(R.id.ly_ap_bind));
        AddCamConfigResetActivity reset = open(AddCamConfigResetActivity.class);

        click(reset.findViewById(R.id.btn_sure_listen_tone));
        // The first tap asks for fine location as the first permission of the request.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(reset).getLastRequestedPermission().requestedPermissions[0]);
        // Drops whatever the tap started, so the final check sees only screens started by the
        // second tap.
        shadowOf(app()).getNextStartedActivity();
        // The denial is delivered by calling the result callback directly, with request code 0.
        reset.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(text(R.string.addcamera_to_open_location_author_title), ShadowToast.getTextOfLatestToast());

        // With the permission granted but GPS still off, the tap stops at the dialog and no screen
        // is started.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(reset.findViewById(R.id.btn_sure_listen_tone));
        assertEquals(text(R.string.power_location_and_open_gps),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        assertNull(shadowOf(app()).peekNextStartedActivity());
    }
}
