package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.nordavik.Library.callback.NetworkChangeCallback;
import com.nordavik.Library.cloud.manager.CloudControlManager;
import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.fake.FakeDevice;
import com.tutk.IOTC.fake.FakeNetwork;
import com.tutk.TPNS.PushControl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;
import stubs.server.StubServers;

/**
 * The app run the way a user runs it. As a rule, each test starts in a fresh app process (stand-in
 * servers and cameras forgotten, the process-wide singletons dropped) and its screens are closed
 * after it. The steps save cameras as the app saves them, start the main screen, click past the
 * screens' click guard, open the screens the app starts and wait for the stand-ins' replies.
 */
public class AppRun extends ExternalResource {

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        StubServers.start();
        StubServers.reset();
        FakeNetwork.reset();
        forget(DeviceManager.class, "instance");
        forget(NetworkChangeCallback.class, "instance");
        ControlManager.mControlManager = null;
        PushControl.mContext = null;
        opened.clear();
        // the phone has been up longer than the 500 ms in which the screens drop clicks
        idleFor(1000);
    }

    /** Closes the screens opened, newest first, and lets the cameras go. */
    @Override
    protected void after() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the test
            }
        }
        opened.clear();
        DeviceManager.getDeviceManager().release();
        FakeNetwork.reset();
    }

    /** Drops a process-wide singleton, as a new app process would start without it. */
    public static void forget(Class<?> type, String field) throws ReflectiveOperationException {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** An online admin camera whose password is "pw", saved as the app saves a bound camera. */
    public static FakeDevice saveCamera(String name, String uid) {
        return saveCamera(name, uid, "pw", "pw", true);
    }

    /** Saves an admin camera with password pwd; its stand-in device knows devicePwd and is on- or offline. */
    public static FakeDevice saveCamera(String name, String uid, String pwd, String devicePwd, boolean online) {
        FakeDevice device = FakeNetwork.addDevice(uid, Utils.toEncrypt(devicePwd), online);
        new DeviceInfoDao(app()).add(new MyCamera(name, uid, true, pwd));
        return device;
    }

    /** Starts the main screen as the launcher does and gives the cameras a second to connect. */
    public static YsxMainActivity startMain() {
        ActivityController<YsxMainActivity> main = Robolectric.buildActivity(YsxMainActivity.class).setup();
        opened.add(main);
        waitSeconds(1);
        return main.get();
    }

    /** The main screen with its settings tab shown. */
    public static YsxMainActivity settingsTab() {
        YsxMainActivity main = startMain();
        click(main.findViewById(R.id.txt_set));
        return main;
    }

    /** The intent of the screen started last, checked to be of the class given. */
    public static Intent nextIntent(Class<? extends Activity> type) {
        return checked(type, shadowOf(app()).getNextStartedActivity());
    }

    private static Intent checked(Class<? extends Activity> type, Intent intent) {
        assertNotNull("no screen started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen the app asked for last, as the system would. */
    public static <T extends Activity> T open(Class<T> type) {
        return start(type, shadowOf(app()).getNextStartedActivity());
    }

    /** Starts a screen with the intent given, checked to be for that screen. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, checked(type, intent)).setup();
        opened.add(controller);
        settle();
        return controller.get();
    }

    /** Clicks a view of the screen and opens the screen it starts. */
    public static <T extends Activity> T clickAndOpen(Activity screen, int viewId, Class<T> next) {
        click(screen.findViewById(viewId));
        return open(next);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> controller : opened) {
            if (controller.get() == activity) {
                return (ActivityController<T>) controller;
            }
        }
        throw new AssertionError("not opened: " + activity);
    }

    /** Back on a screen after the one above it closed. */
    public static void returnTo(Activity screen) {
        controller(screen).pause().resume();
        idle();
    }

    /**
     * A click as a user makes it: after the half second in which the screens drop a repeated click.
     * A check box toggles without a click listener.
     */
    public static void click(View view) {
        idleFor(600);
        assertTrue("not clickable: " + view, view.performClick() || view instanceof Checkable);
        idle();
    }

    /** The view the adapter makes for a row of a list or a cell of a grid. */
    public static View item(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    public static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(item(list, position), position, position);
        idle();
    }

    /** A row of the main screen's camera list. */
    public static View row(YsxMainActivity main, int position) {
        return item(main.findViewById(R.id.lv_device), position);
    }

    /** "name: status" for each row of the camera list. */
    public static List<String> rows(YsxMainActivity main) {
        AdapterView<?> list = main.findViewById(R.id.lv_device);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = row(main, i);
            rows.add(((TextView) row.findViewById(R.id.txt_cam_name)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.txt_line_state)).getText());
        }
        return rows;
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static String text(int resId) {
        return app().getString(resId);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The content of the popup window shown last. */
    public static View popup() {
        return shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    /** The alert on top (progress dialogs aside), or null. */
    public static Dialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(R.id.message) != null) {
                return d;
            }
        }
        return null;
    }

    public static String alertMessage() {
        Dialog d = alert();
        return d == null ? null : ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    public static void alertOk() {
        click(alert().findViewById(R.id.positive_btn));
    }

    /** The requests of one type the device got, oldest first. */
    public static List<FakeDevice.Msg> sent(FakeDevice device, int type) {
        List<FakeDevice.Msg> found = new ArrayList<>();
        for (FakeDevice.Msg msg : device.requests()) {
            if (msg.type == type) {
                found.add(msg);
            }
        }
        return found;
    }

    /** How many of the app's cloud-setting managers listen to the camera of uid. */
    public static long cloudListeners(String uid) throws ReflectiveOperationException {
        Field field = Camera.class.getDeclaredField("listeners");
        field.setAccessible(true);
        MyCamera camera = DeviceManager.getDeviceManager().getDeviceByUidFromList(uid);
        return ((List<?>) field.get(camera)).stream()
                .filter(listener -> listener.getClass().getEnclosingClass() == CloudControlManager.class).count();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the camera stand-in answer and the main looper run what it posted. */
    public static void settle() {
        try {
            assertTrue(FakeNetwork.awaitIdle(5000));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** Moves the clock on a second at a time, the stand-in answering in between. */
    public static void waitSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            settle();
            idleFor(1000);
        }
    }

    /**
     * Runs the stand-ins, the app's worker threads and the main looper until done holds (20 s at
     * most), and a moment more for what other threads post at once in answer, such as a timer's
     * first tick.
     */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        settle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            pause();
            settle();
        }
        pause();
        settle();
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
