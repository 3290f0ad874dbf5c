package com.peltanix.ui.activity.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nordavik.Library.cloud.api.CloudDeviceManager;
import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.nordavik.Library.cloud.bean.CloudDeviceAction;
import com.nordavik.Library.cloud.bean.CloudDeviceAttribute;
import com.nordavik.Library.cloud.bean.CloudDeviceInfo;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.Utils;
import com.peltanix.ui.activity.YsxMainActivity;
import com.tutk.IOTC.fake.FakeNetwork;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.zendavel.joylite.R;
import stubs.server.CloudServer;
import stubs.server.StubServers;

/** Set-up and steps shared by the cloud job tests: stand-in servers, a saved camera, clicks. */
class CloudTestSupport {

    static final String UID = "FAKEUID0000000000010";

    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new HashMap<>();

    static void reset() throws Exception {
        startServers();
        StubServers.reset();
        CONTROLLERS.clear();
        FakeNetwork.reset();
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Test runs of other checkouts on this machine may hold the ports for a while. */
    private static void startServers() throws Exception {
        for (int i = 0; ; i++) {
            try {
                StubServers.start();
                return;
            } catch (BindException e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** Cloud recording opened on a camera as the device selection screen opens it. */
    static void openCloud(String uid) throws InterruptedException {
        final int[] step = {0};
        CloudDeviceManager manager = new CloudDeviceManager(RuntimeEnvironment.getApplication(),
                new CloudServiceResponseDelegate() {
                    @Override
                    public void onResponse(int requestType, int returnCode) {
                        step[0] = returnCode == 200 ? 1 : -1;
                    }

                    @Override
                    public void onResponse(List<CloudDeviceInfo> devices, int requestType, int returnCode) {
                        step[0] = returnCode == 200 ? 2 : -1;
                    }

                    @Override
                    public void cloudServiceAccessOnResponse(CloudDeviceAction action, int requestType, int returnCode) {
                        step[0] = returnCode == 200 ? 3 : -1;
                    }
                });
        manager.deviceGetCloudService(uid);
        await(() -> step[0] != 0);
        assertEquals(1, step[0]);
        List<CloudDeviceAttribute> attributes = new ArrayList<>();
        attributes.add(new CloudDeviceAttribute("Door", "main", "nordavik"));
        manager.addOrUpdateDevice(new CloudDeviceInfo(CloudDeviceInfo.DeviceType.main, uid, attributes, null));
        await(() -> step[0] != 1);
        assertEquals(2, step[0]);
        manager.cloudServicePushControl(true, uid);
        await(() -> step[0] != 2);
        assertEquals(3, step[0]);
    }

    /** An online admin camera, saved the way the app saves a bound camera. */
    static void saveCamera(String uid) {
        Context app = RuntimeEnvironment.getApplication();
        FakeNetwork.addDevice(uid, Utils.toEncrypt("pw"), true);
        new DeviceInfoDao(app).add(new MyCamera("Door", uid, true, "pw"));
    }

    static YsxMainActivity startMain() {
        // a phone has been up longer than the tab click's debounce when the app starts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return Robolectric.buildActivity(YsxMainActivity.class).setup().get();
    }

    /** Waits until the main screen has connected the saved camera and read its settings. */
    static void connected(String uid) throws InterruptedException {
        await(() -> {
            MyCamera c = DeviceManager.getDeviceManager().getDeviceByUidFromList(uid);
            return c != null && c.isOnLine() && c.getTimeZone() != null && !c.getTimeZone().isEmpty();
        });
    }

    /** A click as a user makes it: after the app's half-second debounce. */
    static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the condition holds; requests run on real threads. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** The screen the given one started last, created and resumed. */
    static <T extends Activity> T opened(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** Back on a screen opened by {@link #opened}, after the one above it closed. */
    static void returnTo(Activity a) {
        CONTROLLERS.get(a).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** The alert on top (progress dialogs aside), or null. */
    static Dialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.findViewById(R.id.message) != null) {
                return d;
            }
        }
        return null;
    }

    static String alertMessage() {
        Dialog d = alert();
        return d == null ? null : ((TextView) d.findViewById(R.id.message)).getText().toString();
    }

    static void alertOk() {
        click(alert().findViewById(R.id.positive_btn));
    }

    /** An activated account, registered through the app's own request code. */
    static void account(String email, String password) throws InterruptedException {
        register(email, password);
        CloudServer.activate(email);
    }

    /** An account whose activation link has not been followed yet. */
    static void register(String email, String password) throws InterruptedException {
        final int[] code = {0};
        new CloudLoginRegister(RuntimeEnvironment.getApplication(), new CloudServiceResponseDelegate() {
            @Override
            public void onResponse(int requestType, int returnCode) {
                code[0] = returnCode;
            }
        }).registerCloudService(CloudLoginRegister.FLAG_REGISTER_EMAIL_PWD, email, password);
        await(() -> code[0] != 0);
        assertEquals(201, code[0]);
    }

    /** Logged in as the login screen logs in, with a new activated account. */
    static void signedIn(String email, String password) throws InterruptedException {
        account(email, password);
        Context app = RuntimeEnvironment.getApplication();
        new CloudLoginRegister(app).exitLogin();
        new CloudLoginRegister(app).loginCloudService(CloudLoginRegister.FLAG_LOGIN_EMAIL_PWD, email, password);
        await(() -> new CloudLoginRegister(app).checkBeforeLogin());
    }
}
