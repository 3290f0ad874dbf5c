package com.nordavik.Library.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.fake.FakeDevice;
import com.tutk.IOTC.fake.FakeNetwork;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private static final String UID = "FAKEUID0000000000001";

    private final Context app = RuntimeEnvironment.getApplication();
    private DeviceManager manager;

    @Before
    public void setUp() throws Exception {
        FakeNetwork.reset();
        // The manager is a singleton; each test gets one built on its own application.
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = DeviceManager.initService(app);
    }

    @After
    public void tearDown() {
        manager.release();
        FakeNetwork.reset();
    }

    private void settle() throws InterruptedException {
        assertTrue(FakeNetwork.awaitIdle(5000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addByHostBindsAndStoresTheCameraWithANewPassword() throws Exception {
        FakeDevice device = FakeNetwork.addDevice(UID, Utils.toEncrypt("admin"), true);
        final List<Boolean> results = new ArrayList<>();
        manager.setAddDeviceListen(success -> results.add(success));

        manager.addDevByHost("Door", UID, "admin");
        settle();

        assertEquals(List.of(true), results);
        List<Integer> sent = new ArrayList<>();
        for (FakeDevice.Msg msg : device.requests()) {
            sent.add(msg.type);
        }
        assertEquals(List.of(944, 1542, 818, 1664, 816), sent);
        MyCamera saved = new DeviceInfoDao(app).queryForUid(UID);
        assertEquals("Door", saved.getDeviceName());
        assertNotEquals(Utils.toEncrypt("admin"), saved.getViewPassword());
        assertTrue(Utils.toDecrypt(saved.getViewPassword()).startsWith("Ysx"));
        assertEquals(saved.getViewPassword(), manager.getDeviceByUidFromList(UID).getViewPassword());

        manager.initDevByUid(UID);
        settle();
        assertEquals(MyCamera.CAMERA_STATUS_ONLINE, manager.getDeviceByUidFromList(UID).getCameraStatus());
    }

    @Test
    public void aSavedCameraWhosePasswordTheDeviceRefusesShowsThePasswordError() throws Exception {
        FakeNetwork.addDevice(UID, Utils.toEncrypt("changed"), true);
        new DeviceInfoDao(app).add(new MyCamera("Door", UID, true, "old"));
        final AtomicInteger updates = new AtomicInteger();
        manager.setUpdateDeviceListen(updates::incrementAndGet);

        manager.initDevByUid(UID);
        settle();

        assertTrue(manager.camPwdError(UID));
        assertEquals(MyCamera.CAMERA_STATUS_PWD_ERR, manager.getDeviceByUidFromList(UID).getCameraStatus());
        assertTrue(updates.get() > 0);
    }
}
