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
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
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

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import io.zendavel.joylite.R;

/**
 * The LAN and AP-mode add paths as the app joins them: the list's "+", each screen started from
 * the intent the one before sent, and the main screen (singleTask) getting the last intent.
 */
class LanApAddFlow {

    final Application app = RuntimeEnvironment.getApplication();
    final ActivityController<YsxMainActivity> main;

    LanApAddFlow() throws Exception {
        FakeNetwork.reset();
        Field instance = DeviceManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the screens drop clicks in the first half second of the clock, as repeats
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main = Robolectric.buildActivity(YsxMainActivity.class).setup();
        idle();
    }

    /** The phone joins the Wi-Fi network ssid; the system tells the app's network callback. */
    void joinWifi(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Network wifi = null;
        for (Network network : cm.getAllNetworks()) {
            if (cm.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI) {
                wifi = network;
            }
        }
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(wifi);
            callback.onAvailable(wifi);
        }
        idle();
    }

    /** What the phone's Wi-Fi scan sees: "ssid/frequency" entries, all WPA2. */
    void scanSees(String... entries) {
        List<ScanResult> results = new ArrayList<>();
        for (String entry : entries) {
            ScanResult result = new ScanResult();
            result.SSID = entry.split("/")[0];
            result.frequency = Integer.parseInt(entry.split("/")[1]);
            result.capabilities = "[WPA2-PSK-CCMP][ESS]";
            result.level = -40 - results.size();
            results.add(result);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    /** Taps the list's "+" and opens the scan screen. */
    AddCamScanQrActivity openScan() {
        click(main.get().findViewById(R.id.img_add_camera));
        return next(AddCamScanQrActivity.class);
    }

    /** A click, after the half second in which the screens drop a repeated click. */
    void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(view.performClick());
        idle();
    }

    <T extends Activity> T next(Class<T> type) {
        return nextController(type).get();
    }

    <T extends Activity> ActivityController<T> nextController(Class<T> type) {
        return Robolectric.buildActivity(type, nextIntent(type)).setup();
    }

    Intent nextIntent(Class<? extends Activity> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the camera stand-in and the main looper until done holds (the screens' own threads too). */
    void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            assertTrue(FakeNetwork.awaitIdle(5000));
            idle();
            Thread.sleep(20);
        }
    }

    /** Lets the camera stand-in answer and the main looper run what it posted. */
    void settle() throws InterruptedException {
        assertTrue(FakeNetwork.awaitIdle(5000));
        idle();
    }

    /** Waits for the next screen to be started. */
    void waitForNext() throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    /** Moves the clock on a second at a time, the camera stand-in answering in between, until a screen is started. */
    void runUntilNext(int maxSeconds) throws InterruptedException {
        for (int i = 0; i < maxSeconds && shadowOf(app).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen gets the add screen's intent, then its list refreshes. */
    void backToMain() throws InterruptedException {
        main.newIntent(nextIntent(YsxMainActivity.class));
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    /** The list row of uid: its name and line state, and the AP-direct mark when shown. */
    String row(String uid) {
        ListView list = (ListView) main.get().findViewById(R.id.lv_device);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (uid.equals(((MyCamera) list.getAdapter().getItem(i)).getUID())) {
                View row = list.getAdapter().getView(i, null, list);
                TextView ap = (TextView) row.findViewById(R.id.txt_line_state_ap);
                return ((TextView) row.findViewById(R.id.txt_cam_name)).getText() + ", "
                        + ((TextView) row.findViewById(R.id.txt_line_state)).getText()
                        + (ap.getVisibility() == View.VISIBLE ? ", AP" : "");
            }
        }
        return null;
    }

    String text(int id) {
        return app.getString(id);
    }

    /**
     * Stands in for the camera's end of the TCP link on its hotspot: takes the connections the
     * AP screens open (they send nothing). The screens reach it through ap.hotspot.port, on the
     * ap.hotspot.host that the build sets to this machine.
     */
    static class Hotspot implements AutoCloseable {
        final ServerSocket server;
        final AtomicInteger connections = new AtomicInteger();
        private final List<Socket> accepted = new ArrayList<>();

        Hotspot() throws IOException {
            assertEquals("127.0.0.1", System.getProperty("ap.hotspot.host"));
            server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
            System.setProperty("ap.hotspot.port", String.valueOf(server.getLocalPort()));
            Thread thread = new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = server.accept();
                        synchronized (accepted) {
                            accepted.add(socket);
                        }
                        connections.incrementAndGet();
                    }
                } catch (IOException e) {
                    // closed
                }
            }, "hotspot");
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void close() throws IOException {
            System.clearProperty("ap.hotspot.port");
            server.close();
            synchronized (accepted) {
                for (Socket socket : accepted) {
                    socket.close();
                }
            }
        }
    }
}
