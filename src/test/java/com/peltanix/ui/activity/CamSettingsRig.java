package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.fake.FakeDevice;
import com.tutk.IOTC.fake.FakeNetwork;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.zendavel.joylite.R;

/** A camera saved the way the app saves it, online on the stand-in, and the main screen open. */
class CamSettingsRig {

    static final String UID = "FAKEUID0000000000008";

    final FakeDevice device;
    final ActivityController<YsxMainActivity> mainController;
    final YsxMainActivity main;

    CamSettingsRig() throws Exception {
        FakeNetwork.reset();
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ControlManager.mControlManager = null;
        device = FakeNetwork.addDevice(UID, Utils.toEncrypt("pw"), true);
        new DeviceInfoDao(RuntimeEnvironment.getApplication()).add(new MyCamera("Door", UID, true, "pw"));
        // The app's clicks are dropped within 500 ms of the clock's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mainController = Robolectric.buildActivity(YsxMainActivity.class).setup();
        main = mainController.get();
        settle();
    }

    static void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            assertTrue(FakeNetwork.awaitIdle(5000));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The first row of the camera list. */
    View row() {
        ListView list = main.findViewById(R.id.lv_device);
        return list.getAdapter().getView(0, null, list);
    }

    /** The row's settings button, as a user taps it. */
    SetCamActivity openFromRow() throws Exception {
        row().findViewById(R.id.ly_cam_set).performClick();
        return next(main, SetCamActivity.class);
    }

    /** The settings tab, its camera settings entry and the first camera of its list. */
    SetCamActivity openFromSettingsTab() throws Exception {
        main.findViewById(R.id.txt_set).performClick();
        settle();
        // The list rows hold views of the same id, so the entry is looked up in the tab's own view.
        main.getSupportFragmentManager().findFragmentByTag("SET").getView().findViewById(R.id.ly_cam_set).performClick();
        SetSelectCamActivity select = next(main, SetSelectCamActivity.class);
        ListView list = select.findViewById(R.id.lv_cam_select);
        View item = list.getAdapter().getView(0, null, list);
        list.performItemClick(item, 0, 0);
        return next(select, SetCamActivity.class);
    }

    /** Clicks view id on a screen and opens the screen it starts. */
    static <T extends Activity> T click(Activity from, int id, Class<T> type) throws Exception {
        View view = from.findViewById(id);
        assertTrue(from.getResources().getResourceEntryName(id) + " not shown", view.isShown());
        view.performClick();
        return next(from, type);
    }

    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return screen;
    }

    /** Leaves a screen the way back does. */
    static void back(Activity screen) throws InterruptedException {
        screen.onBackPressed();
        settle();
    }

    /** The payloads the camera got for one request type, oldest first. */
    List<byte[]> sent(int type) {
        List<byte[]> found = new ArrayList<>();
        for (FakeDevice.Msg msg : device.requests()) {
            if (msg.type == type) {
                found.add(msg.data);
            }
        }
        return found;
    }

    /** The little-endian int at pos of the last request of this type. */
    int lastInt(int type, int pos) {
        List<byte[]> all = sent(type);
        assertTrue("no request " + type, all.size() > 0);
        byte[] d = all.get(all.size() - 1);
        return (d[pos] & 0xff) | (d[pos + 1] & 0xff) << 8 | (d[pos + 2] & 0xff) << 16 | (d[pos + 3] & 0xff) << 24;
    }

    void close() {
        DeviceManager.getDeviceManager().release();
        FakeNetwork.reset();
    }
}
