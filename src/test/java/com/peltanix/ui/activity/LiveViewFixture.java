package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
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
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import io.zendavel.joylite.R;

/**
 * Live view as a user reaches it: cameras saved and online on the stand-in, the main screen's
 * camera list, and a row's live button.
 */
final class LiveViewFixture {

    static final String UID = "FAKEUID0000000000007";
    static final String UID2 = "FAKEUID0000000000008";

    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<YsxMainActivity> main;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    LiveViewFixture() throws Exception {
        FakeNetwork.reset();
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ControlManager.mControlManager = null;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setFreeMegabytes(2000);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // BaseActivity drops clicks within 500 ms of the clock's start.
        idleFor(1000);
    }

    /** A camera bound by this phone (account admin) that the stand-in knows and that is online. */
    FakeDevice saveCamera(String uid, String name) {
        FakeDevice device = FakeNetwork.addDevice(uid, Utils.toEncrypt("pw"), true);
        new DeviceInfoDao(app).add(new MyCamera(name, uid, true, "pw"));
        return device;
    }

    /** The requests of one type the device got, oldest first. */
    static List<FakeDevice.Msg> sent(FakeDevice device, int type) {
        List<FakeDevice.Msg> found = new ArrayList<>();
        for (FakeDevice.Msg msg : device.requests()) {
            if (msg.type == type) {
                found.add(msg);
            }
        }
        return found;
    }

    /** Free space on the phone's storage as Utils.getSDCardFreeSize reads it. */
    void setFreeMegabytes(long mb) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (mb * 256 + 1000), (int) (mb * 256), (int) (mb * 256));
    }

    /** Starts the main screen, waits for the cameras to connect and taps the live button of a row. */
    Intent tapLive(int row) throws Exception {
        if (main == null) {
            main = Robolectric.buildActivity(YsxMainActivity.class).setup();
            opened.add(main);
        }
        waitFor(() -> allOnline(), 5000);
        idleFor(600);
        ListView list = main.get().findViewById(R.id.lv_device);
        View rowView = list.getAdapter().getView(row, null, list);
        rowView.findViewById(R.id.img_live_video).performClick();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    /** Opens the live screen of a row and waits for its first frame. */
    MediaActivity openLive(int row) throws Exception {
        Intent intent = tapLive(row);
        MediaActivity media = start(MediaActivity.class, intent);
        waitFor(() -> media.findViewById(R.id.pb_wait_video).getVisibility() == View.GONE, 5000);
        return media;
    }

    <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " but got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        settle();
        return controller.get();
    }

    /** Brings a screen back to the front, as when the one above it closes. */
    void resume(Activity activity) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Turns the phone as the sensor would, for a screen that handles orientation itself. */
    void rotate(Activity activity, String orientation) {
        RuntimeEnvironment.setQualifiers("+" + orientation);
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                controller.configurationChange(app.getResources().getConfiguration());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the saved-positions grid of the live screen. */
    GridView openPositions(Activity media) {
        click(media.findViewById(R.id.radio_btn_location));
        assertEquals(View.VISIBLE, media.findViewById(R.id.ly_location).getVisibility());
        return media.findViewById(R.id.gv_location);
    }

    /** Taps the last cell ("add"), names the position and saves it. */
    void addPosition(GridView grid, String name) throws Exception {
        // taps on the grid within 2 s of the last one are dropped
        idleFor(2000);
        tapCell(grid, grid.getAdapter().getCount() - 1);
        View popup = popup();
        ((EditText) popup.findViewById(R.id.edit_location_name)).setText(name);
        click(popup.findViewById(R.id.btn_save_location));
        settle();
    }

    View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    void tapCell(GridView grid, int position) {
        grid.performItemClick(cell(grid, position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks with the 500 ms click guard of the screens passed. */
    void click(View v) {
        idleFor(600);
        assertTrue("not clickable: " + v, v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The content of the popup window the screen showed last. */
    View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void settle() throws InterruptedException {
        assertTrue(FakeNetwork.awaitIdle(5000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the stand-in and the app's worker threads run until cond holds. */
    void waitFor(BooleanSupplier cond, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            settle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    private static boolean allOnline() {
        for (MyCamera camera : DeviceManager.getDeviceManager().getDevices()) {
            if (camera.getCameraStatus() != MyCamera.CAMERA_STATUS_ONLINE) {
                return false;
            }
        }
        return true;
    }

    void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the test
            }
        }
        FakeNetwork.reset();
    }
}
