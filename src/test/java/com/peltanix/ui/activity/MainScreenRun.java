package com.peltanix.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.fake.FakeNetwork;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.zendavel.joylite.R;

/** Saved cameras with their stand-in devices, and the main screen started on them. */
class MainScreenRun {

    /** Forgets the stand-in devices and the DeviceManager singleton of an earlier test. */
    static void reset() throws Exception {
        FakeNetwork.reset();
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Saves an admin camera as the app does; its device knows devicePwd and is on- or offline. */
    static void saveCamera(String name, String uid, String pwd, String devicePwd, boolean online) {
        FakeNetwork.addDevice(uid, Utils.toEncrypt(devicePwd), online);
        new DeviceInfoDao(RuntimeEnvironment.getApplication()).add(new MyCamera(name, uid, true, pwd));
    }

    static ActivityController<YsxMainActivity> start() throws InterruptedException {
        // Robolectric's clock starts at 100 ms, inside the 500 ms click debounce the first tab
        // click must pass; on a phone the splash screen has run long before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActivityController<YsxMainActivity> controller = Robolectric.buildActivity(YsxMainActivity.class).setup();
        settle();
        return controller;
    }

    static void settle() throws InterruptedException {
        assertTrue(FakeNetwork.awaitIdle(5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** "name: status" for each row of the camera list. */
    static List<String> rows(YsxMainActivity main) {
        ListView list = main.findViewById(R.id.lv_device);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.txt_cam_name)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.txt_line_state)).getText());
        }
        return rows;
    }
}
