/*
 * Runs DeviceManager against FakeNetwork devices. One test adds a camera by host: it must be
 * bound, stored under a replaced password and then come online with that password. The other test
 * checks that a saved camera whose password the device refuses gets the password-error status and
 * fires the update listener. Each test starts from DeviceManager.initService on the app context
 * and calls settle() after each asynchronous step before asserting.
 */
package com.nordavik.Library.manager;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.Utils;
import com.peltanix.ui.activity.AppRun;
import com.tutk.IOTC.fake.FakeDevice;
import com.tutk.IOTC.fake.FakeNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private static final String UID = "FAKEUID0000000000001";

    @Rule
    public final AppRun run = new AppRun();

    private final Context app = app();
    private DeviceManager manager;

    @Before
    public void setUp() {
        manager = DeviceManager.initService(app);
    }

    @Test
    public void addByHostBindsAndStoresTheCameraWithANewPassword() throws Exception {
        // The device holds the encrypted form of "admin", the same text addDevByHost is given in
        // plain form.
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
        // The request types must arrive in exactly this order, so any change to the add sequence
        // breaks this list.
        assertEquals(List.of(944, 1542, 818, 1664, 816), sent);
        MyCamera saved = new DeviceInfoDao(app).queryForUid(UID);
        assertEquals("Door", saved.getDeviceName());
        // The stored password is no longer the one used to add the camera. Decrypted, it starts
        // with "Ysx", and the in-memory list holds the same encrypted value as the database.
        assertNotEquals(Utils.toEncrypt("admin"), saved.getViewPassword());
        assertTrue(Utils.toDecrypt(saved.getViewPassword()).startsWith("Ysx"));
        assertEquals(saved.getViewPassword(), manager.getDeviceByUidFromList(UID).getViewPassword());

        // Connecting again must reach the online status, which shows the device took the new
        // password.
        manager.initDevByUid(UID);
        settle();
        assertEquals(MyCamera.CAMERA_STATUS_ONLINE, manager.getDeviceByUidFromList(UID).getCameraStatus());
    }

    @Test
    public void aSavedCameraWhosePasswordTheDeviceRefusesShowsThePasswordError() throws Exception {
        // The saved password and the device's differ, as the test's name states.
        saveCamera("Door", UID, "old", "changed", true);
        final AtomicInteger updates = new AtomicInteger();
        manager.setUpdateDeviceListen(updates::incrementAndGet);

        manager.initDevByUid(UID);
        settle();

        assertTrue(manager.camPwdError(UID));
        assertEquals(MyCamera.CAMERA_STATUS_PWD_ERR, manager.getDeviceByUidFromList(UID).getCameraStatus());
        // Any positive count passes, because the number of updates is not fixed.
        assertTrue(updates.get() > 0);
    }
}
