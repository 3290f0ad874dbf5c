/*
 * Adds cameras from QR codes. A scanned code with a model suffix goes straight to the binding-type
 * chooser, and the wired path binds and lists the camera online. A QR picture saved to a PNG file
 * is fed back through the gallery picker. It must start the M103 reset screen with the uid and
 * "_admin" as its QR_RESULT. A URL that is not a camera code only shows the wrong-code toast.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.fake.FakeNetwork;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class AddCameraByQrTest {

    private static final String UID = "FAKEUID0000000000004";

    @Rule
    public final AddCamFlow flow = new AddCamFlow();

    @Test
    public void aScannedCubeCodeIsBoundAsWiredAndListedOnline() throws Exception {
        FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true);

        // The success callback is called directly with the code's text. With the suffix, the
        // chooser opens at once, skipping the type screen that a bare uid leads to.
        flow.openScan().onScanQRCodeSuccess(UID + "_C211");
        DanAddCamSelectBindingTypeActivity2 chooser = open(DanAddCamSelectBindingTypeActivity2.class);
        click(chooser.findViewById(R.id.ly_wired_bind));
        open(AddCamWaitConnectActivity.class);
        flow.waitForBind(UID);
        flow.backToMain();

        // This time the camera is named with the type-1 text.
        assertEquals(text(R.string.addcamera_cameratype1) + ", " + text(R.string.list_online),
                flow.row(UID));
        assertEquals("admin", app().getSharedPreferences("DEVICE_BIND_UID", 0).getString(UID, null));
    }

    @Test
    public void aQrPictureFromTheGalleryIsReadLikeAScannedCode() throws Exception {
        // The code for the uid with the M103 suffix is encoded into a 300 by 300 module matrix.
        BitMatrix code = new QRCodeWriter().encode(UID + "_M103", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Set modules are drawn black (0) and the rest white (0xFFFFFF), giving a plain
                // RGB picture for the decoder.
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // The file sits in the app's cache directory and is later handed over as a file Uri.
        File picture = new File(app().getCacheDir(), "qr.png");
        ImageIO.write(image, "png", picture);
        AddCamScanQrActivity scan = flow.openScan();

        click(scan.findViewById(R.id.img_get_qr_code));
        // Taking the chooser intent here removes it from the queue, so waitForNext waits for the
        // screen started after the result.
        Intent picker = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // The picked picture comes back as an activity result with RESULT_OK and the file Uri as
        // its data.
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        flow.waitForNext();

        // The extra carries the uid and "_admin", not the scanned model suffix.
        assertEquals(UID + "_admin", nextIntent(AddM103ResetActivity.class).getStringExtra("QR_RESULT"));
    }

    @Test
    public void aCodeThatIsNoCameraCodeIsRefused() throws Exception {
        // Text with no camera code starts no screen, so the test only reads the latest toast.
        flow.openScan().onScanQRCodeSuccess("https://example.org/x");

        assertEquals(text(R.string.addcamera_into_the_qr_code_information_is_wrong), ShadowToast.getTextOfLatestToast());
    }
}
