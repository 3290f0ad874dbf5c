package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.nordavik.Library.cloud.api.CloudDeviceManager;
import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.nordavik.Library.cloud.bean.CloudDeviceAttribute;
import com.nordavik.Library.cloud.bean.CloudDeviceInfo;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.Utils;
import com.tutk.IOTC.Packet;
import com.tutk.IOTC.fake.FakeDevice;
import com.tutk.IOTC.fake.FakeNetwork;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.zendavel.joylite.R;
import stubs.server.CloudServer;
import stubs.server.StubServers;

/** A camera saved as the app saves it, the main screen over it, and waits for the stand-ins. */
final class MessagePlaybackSupport {

    static final String UID = "FAKEUID0000000000009";
    static final String EMAIL = "viewer@example.com";
    static final String PASSWORD = "secret1";

    private MessagePlaybackSupport() {
    }

    /** Registers an online stand-in camera and stores it as a bound (admin) camera. */
    static FakeDevice saveCamera() throws Exception {
        FakeNetwork.reset();
        // The manager is a singleton; each test gets one built on its own application.
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        FakeDevice device = FakeNetwork.addDevice(UID, Utils.toEncrypt("pw"), true);
        new DeviceInfoDao(RuntimeEnvironment.getApplication()).add(new MyCamera("Door", UID, true, "pw"));
        return device;
    }

    static ActivityController<YsxMainActivity> startMain() throws Exception {
        // BaseActivity drops clicks within 500 ms of boot time (0), so the clock starts later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActivityController<YsxMainActivity> main = Robolectric.buildActivity(YsxMainActivity.class).setup();
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    /** Logs in and opens cloud recording for the camera the way the cloud screens do. */
    static void logInWithCameraInTheCloud() throws Exception {
        StubServers.start();
        StubServers.reset();
        Context app = RuntimeEnvironment.getApplication();
        final List<Integer> codes = new ArrayList<>();
        CloudServiceResponseDelegate delegate = new CloudServiceResponseDelegate() {
            @Override
            public void onResponse(int requestType, int returnCode) {
                codes.add(returnCode);
            }

            @Override
            public void onResponse(List<CloudDeviceInfo> devices, int requestType, int returnCode) {
                codes.add(returnCode);
            }
        };
        CloudLoginRegister login = new CloudLoginRegister(app, delegate);
        login.registerCloudService(CloudLoginRegister.FLAG_REGISTER_EMAIL_PWD, EMAIL, PASSWORD);
        waitUntil(() -> codes.size() == 1);
        CloudServer.activate(EMAIL);
        login.loginCloudService(CloudLoginRegister.FLAG_LOGIN_EMAIL_PWD, EMAIL, PASSWORD);
        waitUntil(() -> codes.size() == 2);
        assertTrue(login.checkBeforeLogin());

        CloudServer.addCamera(UID, "00:11:22:33:44:55");
        CloudDeviceManager devices = new CloudDeviceManager(app, delegate);
        devices.deviceGetCloudService(UID);
        waitUntil(() -> codes.size() == 3);
        List<CloudDeviceAttribute> attributes = new ArrayList<>();
        attributes.add(new CloudDeviceAttribute("Door", "main", "nordavik"));
        devices.addOrUpdateDevice(new CloudDeviceInfo(CloudDeviceInfo.DeviceType.main, UID, attributes, null));
        waitUntil(() -> codes.size() == 4);
        assertEquals(List.of(201, 201, 200, 200), codes);
    }

    /** The messages of the camera, opened from the main screen's message icon. */
    static ActivityController<MessageActivity> openMessages(ActivityController<YsxMainActivity> main) throws Exception {
        tap(main.get().findViewById(R.id.img_cam_message));
        SelectMessageCameraActivity select = follow(main.get(), SelectMessageCameraActivity.class).get();
        clickRow((ListView) select.findViewById(R.id.lv_cam_select), 0);
        return follow(select, MessageActivity.class);
    }

    /** Starts the screen that from asked for last, as the system would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        settle();
        return controller;
    }

    static void settle() throws InterruptedException {
        assertTrue(FakeNetwork.awaitIdle(5000));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets worker threads, the camera and the main looper run until done holds (10 s at most). */
    static void waitUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            settle();
        }
        assertTrue(done.call());
    }

    /** Clicks a view the way a user would, past BaseActivity's 500 ms double-click guard. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickRow(ListView list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.positive_btn));
    }

    /** Times (ms, UTC) of the playback starts (794, command 16) the camera was asked for. */
    static List<Long> playbackStarts(FakeDevice device) {
        List<Long> times = new ArrayList<>();
        for (FakeDevice.Msg msg : device.requests()) {
            if (msg.type == 794 && Packet.byteArrayToInt_Little(msg.data, 4) == 16) {
                Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                c.clear();
                c.set(Packet.byteArrayToShort_Little(msg.data, 12), msg.data[14] - 1, msg.data[15],
                        msg.data[17], msg.data[18], msg.data[19]);
                times.add(c.getTimeInMillis());
            }
        }
        return times;
    }
}
