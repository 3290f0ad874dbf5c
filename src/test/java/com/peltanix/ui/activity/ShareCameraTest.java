package com.peltanix.ui.activity;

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
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.fake.FakeDevice;
import com.tutk.IOTC.fake.FakeNetwork;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;

/** J50: share a camera as a QR code that another phone adds (J05), and revoke all shares. */
@RunWith(RobolectricTestRunner.class)
public class ShareCameraTest {

    private static final String UID = "FAKEUID0000000000050";

    private final Application app = RuntimeEnvironment.getApplication();
    private FakeDevice device;

    @Before
    public void setUp() throws Exception {
        FakeNetwork.reset();
        resetDeviceManager();
        // Robolectric's clock starts near zero, inside the 500 ms click debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        device = FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true);
        new DeviceInfoDao(app).add(new MyCamera("Door", UID, true, "admin"));
    }

    @After
    public void tearDown() {
        DeviceManager.getDeviceManager().release();
        FakeNetwork.reset();
    }

    @Test
    public void aSharedQrCodeAddsTheCameraOnAnotherPhone() throws Exception {
        ShareCamActivity share = openShareScreen();
        share.findViewById(R.id.txt_share_ok).performClick();
        settle();

        Intent qrIntent = shadowOf(share).getNextStartedActivity();
        assertEquals(ShareQRCodeActivity.class.getName(), qrIntent.getComponent().getClassName());
        ShareQRCodeActivity qr = Robolectric.buildActivity(ShareQRCodeActivity.class, qrIntent).setup().get();
        ImageView qrImage = qr.findViewById(R.id.img_share_qr_code);
        for (int i = 0; i < 50 && !(qrImage.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Bitmap code = ((BitmapDrawable) qrImage.getDrawable()).getBitmap();
        String scanned = QRCodeDecoder.syncDecodeQRCode(code);
        assertNotNull(scanned);

        qr.findViewById(R.id.btn_share_qr_code).performClick();
        Intent chooser = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The other phone knows nothing of the camera.
        DeviceManager.getDeviceManager().release();
        new DeviceInfoDao(app).delete(new DeviceInfoDao(app).queryForUid(UID));
        resetDeviceManager();
        DeviceManager.initService(app);

        AddCamScanQrActivity scan = Robolectric.buildActivity(AddCamScanQrActivity.class).setup().get();
        scan.onScanQRCodeSuccess(scanned);
        settle();

        Intent main = shadowOf(scan).getNextStartedActivity();
        assertEquals(YsxMainActivity.class.getName(), main.getComponent().getClassName());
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
        assertTrue(device.acceptsLogin("guest", "any"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        share.findViewById(R.id.txt_share_cancel).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_btn).performClick();
        settle();

        assertFalse(device.acceptsLogin("guest", "any"));
        assertEquals(app.getString(R.string.list_share_cancle_success), ShadowToast.getTextOfLatestToast());
    }

    /** From the camera list's share button, as the user starts it. */
    private ShareCamActivity openShareScreen() throws Exception {
        YsxMainActivity main = Robolectric.buildActivity(YsxMainActivity.class).setup().get();
        settle();
        ListView list = main.findViewById(R.id.lv_device);
        list.getAdapter().getView(0, null, list).findViewById(R.id.ly_camera_share).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareCamActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShareCamActivity.class, intent).setup().get();
    }

    private void settle() throws InterruptedException {
        assertTrue(FakeNetwork.awaitIdle(5000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void resetDeviceManager() throws Exception {
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
