package com.nordavik.Library.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.model.FuncFlagBean;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.fake.FakeNetwork;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControlManagerTest {

    private static final String UID = "FAKEUID0000000000002";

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
    public void autoBitrateSetOnTheScreenComesBackFromTheDevice() throws Exception {
        FakeNetwork.addDevice(UID, Utils.toEncrypt("pw"), true);
        new DeviceInfoDao(app).add(new MyCamera("Door", UID, true, "pw"));
        manager.initDevByUid(UID);
        settle();
        final MyCamera camera = manager.getDeviceByUidFromList(UID);
        ControlManager control = new ControlManager(UID, app);
        final List<String> seen = new ArrayList<>();
        control.setSetDeviceListen(new ControlManager.ISetDeviceListen() {
            @Override
            public void setDevice(int flag, boolean ok) {
                seen.add(flag + " " + ok);
            }

            @Override
            public void setDevice(int flag, boolean ok, FuncFlagBean.FuncFlag funcFlag) {
                seen.add(flag + " " + ok + " " + funcFlag + " " + camera.getAutoBitrate());
            }
        });

        assertTrue(control.controlFunction(ControlManager.FLAG_DEV_AUTO_BITRATE_CONTROL, true));
        settle();
        // Forget what the set reply left, so only the get can bring the value back.
        camera.setAutoBitrate(-1);
        control.controlFunction(ControlManager.FLAG_DEV_AUTO_BITRATE_CONTROL);
        settle();

        assertEquals(List.of("72 true FUNC_SET 1", "72 true FUNC_GET 1"), seen);
    }
}
