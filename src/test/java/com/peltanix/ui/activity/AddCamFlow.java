package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.tutk.IOTC.fake.FakeNetwork;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import io.zendavel.joylite.R;
import stubs.server.StubServers;

/**
 * Drives the add-camera screens the way the app joins them: the main screen's "+", each screen
 * started from the intent the previous one sent, and the main screen getting the final intent.
 */
class AddCamFlow {

    final Application app = RuntimeEnvironment.getApplication();
    final ActivityController<YsxMainActivity> main;
    private final List<ScanResult> seen = new ArrayList<>();

    AddCamFlow() throws Exception {
        FakeNetwork.reset();
        // Another test run on this machine may hold the servers' fixed ports for a while.
        for (int i = 0; ; i++) {
            try {
                StubServers.start();
                break;
            } catch (BindException e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
        StubServers.reset();
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The phone's clock is long past the half-second click guard, as on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The guide tones play as far as the media player stand-in goes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        main = Robolectric.buildActivity(YsxMainActivity.class).setup();
        idle();
    }

    /** The phone is on the Wi-Fi network ssid, and its scan sees ssid with these details. */
    void joinWifi(String ssid, String capabilities, int frequency) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        seeWifi(ssid, capabilities, frequency, -40);
    }

    /** The phone's Wi-Fi scan also sees this network. */
    void seeWifi(String ssid, String capabilities, int frequency, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        result.frequency = frequency;
        result.level = level;
        seen.add(result);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>(seen));
    }

    /** Taps the list's "+" and opens the scan screen it starts. */
    AddCamScanQrActivity openScan() {
        click(main.get().findViewById(R.id.img_add_camera));
        return next(AddCamScanQrActivity.class);
    }

    /** A click, after the half-second the screens ignore repeated clicks for. */
    void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.performClick());
        idle();
    }

    /** Starts the screen the last startActivity asked for, checking it is of the class given. */
    <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, nextIntent(type)).setup().get();
    }

    Intent nextIntent(Class<? extends Activity> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Lets the camera stand-in answer and the main looper run what it posted. */
    void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            assertTrue(FakeNetwork.awaitIdle(5000));
            idle();
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen (singleTask) gets the add screen's intent, then its list refreshes. */
    void backToMain() throws InterruptedException {
        main.newIntent(nextIntent(YsxMainActivity.class));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** The row text the list shows for uid: name and line state. */
    String row(String uid) {
        ListView list = (ListView) main.get().findViewById(R.id.lv_device);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (uid.equals(((MyCamera) list.getAdapter().getItem(i)).getUID())) {
                View row = list.getAdapter().getView(i, null, list);
                return ((TextView) row.findViewById(R.id.txt_cam_name)).getText() + ", "
                        + ((TextView) row.findViewById(R.id.txt_line_state)).getText();
            }
        }
        return null;
    }

    String text(int id) {
        return app.getString(id);
    }
}
