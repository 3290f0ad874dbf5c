package com.peltanix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordavik.Library.model.MyCamera;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import io.zendavel.joylite.R;

/**
 * The add-camera paths as the app joins them: the list's "+", each screen started from the intent
 * the one before sent, and the main screen (singleTask) getting the last intent.
 */
class AddCamFlow extends AppRun {

    YsxMainActivity main;
    private final List<ScanResult> seen = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        super.before();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The guide tones play as far as the media player stand-in goes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        main = startMain();
    }

    /** The phone joins the Wi-Fi network ssid; the system tells the app's network callback. */
    void joinWifi(String ssid) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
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

    /** The phone is on the Wi-Fi network ssid, and its scan sees ssid with these details. */
    void joinWifi(String ssid, String capabilities, int frequency) {
        joinWifi(ssid);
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
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>(seen));
    }

    /** The scan also sees these "ssid/frequency" networks, all WPA2. */
    void scanSees(String... entries) {
        for (String entry : entries) {
            seeWifi(entry.split("/")[0], "[WPA2-PSK-CCMP][ESS]", Integer.parseInt(entry.split("/")[1]), -40 - seen.size());
        }
    }

    /** Taps the list's "+" and opens the scan screen it starts. */
    AddCamScanQrActivity openScan() {
        return clickAndOpen(main, R.id.img_add_camera, AddCamScanQrActivity.class);
    }

    /** Waits for the next screen to be started. */
    void waitForNext() {
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
    }

    /**
     * Waits until the add screen has stored uid as bound, then for the main screen it starts. The
     * camera's network details are read on a worker thread, so the main screen is not started in
     * the same step as the bind.
     */
    void waitForBind(String uid) {
        waitFor(() -> app().getSharedPreferences("DEVICE_BIND_UID", 0).contains(uid));
        assertNull("the main thread waited for the camera", shadowOf(app()).peekNextStartedActivity());
        waitForNext();
    }

    /** Moves the clock on a second at a time, the camera stand-in answering in between, until a screen is started. */
    void runUntilNext(int maxSeconds) {
        for (int i = 0; i < maxSeconds && shadowOf(app()).peekNextStartedActivity() == null; i++) {
            idleFor(1000);
            settle();
        }
    }

    /** The main screen gets the add screen's intent, then its list refreshes. */
    void backToMain() {
        controller(main).newIntent(nextIntent(YsxMainActivity.class));
        waitSeconds(1);
        settle();
    }

    /** The list row of uid: its name and line state, and the AP-direct mark when shown. */
    String row(String uid) {
        ListView list = main.findViewById(R.id.lv_device);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (uid.equals(((MyCamera) list.getAdapter().getItem(i)).getUID())) {
                View row = row(main, i);
                TextView ap = row.findViewById(R.id.txt_line_state_ap);
                return ((TextView) row.findViewById(R.id.txt_cam_name)).getText() + ", "
                        + ((TextView) row.findViewById(R.id.txt_line_state)).getText()
                        + (ap.getVisibility() == View.VISIBLE ? ", AP" : "");
            }
        }
        return null;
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
