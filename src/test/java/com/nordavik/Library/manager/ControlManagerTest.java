/*
 * Checks that the auto-bitrate switch set through ControlManager reaches the camera, and that a
 * later get brings the value back from it. A camera is saved and connected through DeviceManager.
 * A listener then records each flag callback together with the shared MyCamera's auto-bitrate at
 * that moment.
 */
package com.nordavik.Library.manager;

import static com.peltanix.ui.activity.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nordavik.Library.model.FuncFlagBean;
import com.nordavik.Library.model.MyCamera;
import com.peltanix.ui.activity.AppRun;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlManagerTest {

    private static final String UID = "FAKEUID0000000000002";

    @Rule
    public final AppRun run = new AppRun();

    private final Context app = app();
    private DeviceManager manager;

    @Before
    public void setUp() {
        manager = DeviceManager.initService(app);
    }

    @Test
    public void autoBitrateSetOnTheScreenComesBackFromTheDevice() throws Exception {
        saveCamera("Door", UID);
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
                // The camera is the same object the manager holds, so this reads whatever the
                // latest reply stored there.
                seen.add(flag + " " + ok + " " + funcFlag + " " + camera.getAutoBitrate());
            }
        });

        assertTrue(control.controlFunction(ControlManager.FLAG_DEV_AUTO_BITRATE_CONTROL, true));
        settle();
        // Forget what the set reply left, so only the get can bring the value back.
        camera.setAutoBitrate(-1);
        // The one-argument call is the get. Its reply is the only thing that can replace the -1
        // set just above.
        control.controlFunction(ControlManager.FLAG_DEV_AUTO_BITRATE_CONTROL);
        settle();

        // Each entry holds flag, success, direction and auto-bitrate. A 1 in the second entry
        // proves the get read the value from the device.
        assertEquals(List.of("72 true FUNC_SET 1", "72 true FUNC_GET 1"), seen);
    }
}
