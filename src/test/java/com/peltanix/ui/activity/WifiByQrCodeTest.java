/*
 * A single Robolectric test walks the add-camera flow that binds a camera to WiFi by QR code. The
 * phone joins a fake network, a fake device is registered, and the scanned code selects a model.
 * Each screen is then opened in turn through the AddCamFlow rule and AppRun helpers. The QR image
 * shown for the camera is decoded with the zxing decoder to check what it carries. Then the camera
 * is bound, and its list row and stored MAC address are checked.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.fake.FakeNetwork;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class WifiByQrCodeTest {

    private static final String UID = "FAKEUID0000000000009";

    @Rule
    public final AddCamFlow flow = new AddCamFlow();

    @Test
    public void theWifiQrCodeShownToTheCameraCarriesTheNetworkAndTheCameraIsBound() throws Exception {
        // The phone joins a WPA2 network named FakeHome, and the QR code later carries this
        // network name.
        flow.joinWifi("FakeHome", "[WPA2-PSK-CCMP][ESS]", 2437);
        // The device is registered as online with the encrypted password, so the binding step can
        // reach it.
        FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true);

        // The scanned text is the UID followed by a model suffix.
        flow.openScan().onScanQRCodeSuccess(UID + "_C211");
        click(open(DanAddCamSelectBindingTypeActivity2.class).findViewById(R.id.ly_wifi_bind));
        click(open(AddCamConfigLedActivity.class).findViewById(R.id.btn_sure_yellow_led));
        AddCamSetWifiActivity setWifi = open(AddCamSetWifiActivity.class);
        ((EditText) setWifi.findViewById(R.id.edit_password_input)).setText("homepass1");
        click(setWifi.findViewById(R.id.btn_wifi_sure));
        AddCamSoundOrQRActivity soundOrQr = open(AddCamSoundOrQRActivity.class);

        ImageView qr = (ImageView) soundOrQr.findViewById(R.id.img_qr_code);
        // The QR bitmap is drawn asynchronously, so the test decodes it only after the ImageView
        // has a drawable.
        waitFor(() -> qr.getDrawable() != null);
        // dns length "00", no dns, then Base64 of "08FakeHome09homepass1" with its line end
        assertEquals("00MDhGYWtlSG9tZTA5aG9tZXBhc3Mx\n",
                QRCodeDecoder.syncDecodeQRCode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        click(soundOrQr.findViewById(R.id.btn_cam_connect_ok));
        flow.waitForBind(UID);
        flow.backToMain();

        assertEquals(text(R.string.addcamera_cameratype1) + ", " + text(R.string.list_online), flow.row(UID));
        // After binding, the MAC the fake device reports is stored under its UID in the
        // DEV_UID_MAC preferences.
        assertEquals("00:11:22:33:44:55", app().getSharedPreferences("DEV_UID_MAC", 0).getString(UID, null));
    }
}
