/*
 * Tests camera sharing as a user starts it from the camera list, with one camera, Door, saved
 * online before each test. The first test shares Door and decodes the shown QR code. It checks the
 * share intent, then wipes the camera from this phone's database and device manager and adds it
 * again by feeding the decoded text to the scan screen. The second test reads the share code from
 * the intent and checks that the camera accepts a guest login with it, then revokes the shares and
 * checks that the login is refused. The third shares an offline camera and checks that its stored
 * view password is unchanged after the camera comes online.
 */
package com.peltanix.ui.activity;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.fake.FakeDevice;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** Share a camera as a QR code that another phone adds, and revoke all shares. */
@RunWith(RobolectricTestRunner.class)
public class ShareCameraTest {

    /**
     * This is Door's UID; the Porch camera in the third test uses the next number, ending in 51.
     */
    private static final String UID = "FAKEUID0000000000050";

    @Rule
    public final AppRun run = new AppRun();

    /**
     * Opens a new DeviceInfoDao for each lookup, so every query reads the database as it is at
     * that moment.
     */
    private final Application app = app();
    private FakeDevice device;

    @Before
    public void setUp() {
        // The last argument is the online flag: Porch below passes false and is set online later
        // with setOnline(true).
        device = saveCamera("Door", UID, "admin", "admin", true);
    }

    @Test
    public void aSharedQrCodeAddsTheCameraOnAnotherPhone() throws Exception {
        ShareCamActivity share = openShareScreen();
        // Confirming on the share screen leads to the QR screen, which open picks up below.
        share.findViewById(R.id.txt_share_ok).performClick();
        settle();

        ShareQRCodeActivity qr = open(ShareQRCodeActivity.class);
        ImageView qrImage = qr.findViewById(R.id.img_share_qr_code);
        // The QR image may be set after the screen opens, so the test waits until a BitmapDrawable
        // is present before reading its bitmap.
        waitFor(() -> qrImage.getDrawable() instanceof BitmapDrawable);
        Bitmap code = ((BitmapDrawable) qrImage.getDrawable()).getBitmap();
        // Decoding the bitmap gives the same text that another phone's scanner would read.
        String scanned = QRCodeDecoder.syncDecodeQRCode(code);
        assertNotNull(scanned);

        // The share button must start a chooser that wraps an image send with a stream attached.
        qr.findViewById(R.id.btn_share_qr_code).performClick();
        Intent chooser = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The other phone knows nothing of the camera.
        DeviceManager.getDeviceManager().release();
        // Releasing the manager, deleting the row, then calling forget and initService start the
        // device manager over with no record of the camera, so the scan below has to add it from
        // the QR text alone.
        new DeviceInfoDao(app).delete(new DeviceInfoDao(app).queryForUid(UID));
        forget(DeviceManager.class, "instance");
        DeviceManager.initService(app);

        AddCamScanQrActivity scan = Robolectric.buildActivity(AddCamScanQrActivity.class).setup().get();
        // Calls onScanQRCodeSuccess directly with the decoded text instead of running the scanner.
        scan.onScanQRCodeSuccess(scanned);
        settle();

        Intent main = nextIntent(YsxMainActivity.class);
        // A successful add opens the main screen with add_cam_flag set, and stores the camera with
        // guest as its view account.
        assertTrue(main.getBooleanExtra("add_cam_flag", false));
        assertEquals("guest", new DeviceInfoDao(app).queryForUid(UID).getViewAccount());
        assertEquals(MyCamera.CAMERA_STATUS_ONLINE,
                DeviceManager.getDeviceManager().getDeviceByUidFromList(UID).getCameraStatus());
    }

    @Test
    public void revokingSharesClosesThemOnTheCamera() throws Exception {
        ShareCamActivity share = openShareScreen();
        share.findViewById(R.id.txt_share_ok).performClick();
        settle();
        idleFor(1000);
        // the code inside the QR the app shows
        String code = Utils.toDecrypt(nextIntent(ShareQRCodeActivity.class).getStringExtra("share_device")).split("_")[1];
        assertTrue(device.acceptsLogin("guest", Utils.toEncrypt(code)));

        // Cancel asks for confirmation first, and the revoke only goes ahead once the positive
        // button is pressed.
        share.findViewById(R.id.txt_share_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_btn).performClick();
        settle();

        // After the revoke, the same guest login that worked above is refused.
        assertFalse(device.acceptsLogin("guest", Utils.toEncrypt(code)));
        assertEquals(app.getString(R.string.list_share_cancle_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingAnOfflineCameraLeavesItsPasswordForWhenItComesBack() throws Exception {
        FakeDevice porch = saveCamera("Porch", "FAKEUID0000000000051", "admin", "admin", false);
        // Keeps the view password stored before sharing, to compare with the stored value once the
        // camera is online.
        String stored = new DeviceInfoDao(app).queryForUid("FAKEUID0000000000051").getViewPassword();
        YsxMainActivity main = startMain();
        // Porch is row 1 and Door is row 0.
        row(main, 1).findViewById(R.id.ly_camera_share).performClick();
        open(ShareCamActivity.class).findViewById(R.id.txt_share_ok).performClick();
        settle();

        porch.setOnline(true);
        // After setOnline, onNetworkChange(1) lets the main screen notice Porch, and the test
        // waits until the device manager lists it as online.
        main.onNetworkChange(1);
        waitFor(() -> DeviceManager.getDeviceManager().getDeviceByUidFromList("FAKEUID0000000000051")
                .getCameraStatus() == MyCamera.CAMERA_STATUS_ONLINE);
        // The two extra seconds leave time for any work after connecting that could rewrite the
        // stored password before the check.
        idleFor(2000);
        assertEquals(stored, new DeviceInfoDao(app).queryForUid("FAKEUID0000000000051").getViewPassword());
        assertEquals(MyCamera.CAMERA_STATUS_ONLINE,
                DeviceManager.getDeviceManager().getDeviceByUidFromList("FAKEUID0000000000051").getCameraStatus());
    }

    /** From the camera list's share button, as the user starts it. */
    private ShareCamActivity openShareScreen() {
        row(startMain(), 0).findViewById(R.id.ly_camera_share).performClick();
        return open(ShareCamActivity.class);
    }
}
