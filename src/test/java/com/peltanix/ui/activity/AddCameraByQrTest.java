package com.peltanix.ui.activity;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

@RunWith(RobolectricTestRunner.class)
public class AddCameraByQrTest {

    private static final String UID = "FAKEUID0000000000004";

    @Test
    public void aScannedCubeCodeIsBoundAsWiredAndListedOnline() throws Exception {
        AddCamFlow flow = new AddCamFlow();
        FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true);

        flow.openScan().onScanQRCodeSuccess(UID + "_C211");
        DanAddCamSelectBindingTypeActivity2 chooser = flow.next(DanAddCamSelectBindingTypeActivity2.class);
        flow.click(chooser.findViewById(R.id.ly_wired_bind));
        flow.next(AddCamWaitConnectActivity.class);
        flow.settle();
        flow.backToMain();

        assertEquals(flow.text(R.string.addcamera_cameratype1) + ", " + flow.text(R.string.list_online),
                flow.row(UID));
        assertEquals("admin", flow.app.getSharedPreferences("DEVICE_BIND_UID", 0).getString(UID, null));
    }

    @Test
    public void aQrPictureFromTheGalleryIsReadLikeAScannedCode() throws Exception {
        AddCamFlow flow = new AddCamFlow();
        BitMatrix code = new QRCodeWriter().encode(UID + "_M103", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File picture = new File(flow.app.getCacheDir(), "qr.png");
        ImageIO.write(image, "png", picture);
        AddCamScanQrActivity scan = flow.openScan();

        flow.click(scan.findViewById(R.id.img_get_qr_code));
        Intent picker = shadowOf(flow.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(scan).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        for (int i = 0; i < 50 && shadowOf(flow.app).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            flow.idle();
        }

        assertEquals(UID + "_admin", flow.nextIntent(AddM103ResetActivity.class).getStringExtra("QR_RESULT"));
    }

    @Test
    public void aCodeThatIsNoCameraCodeIsRefused() throws Exception {
        AddCamFlow flow = new AddCamFlow();

        flow.openScan().onScanQRCodeSuccess("https://example.org/x");

        assertEquals(flow.text(R.string.addcamera_into_the_qr_code_information_is_wrong), ShadowToast.getTextOfLatestToast());
    }
}
