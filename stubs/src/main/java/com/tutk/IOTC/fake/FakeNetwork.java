// Stands in for the network between the phone and its cameras: which stand-in devices exist and answer.
package com.tutk.IOTC.fake;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry of stand-in devices by UID, for tests and the start command. A UID that is not
 * registered never answers a connect.
 */
public class FakeNetwork {

    private static final Map<String, FakeDevice> devices = new LinkedHashMap<String, FakeDevice>();
    private static final Object idleLock = new Object();
    private static int pending;

    /**
     * Registers a device, replacing one with the same UID. The password is compared with what
     * the app passes to Camera.start (its stored, encrypted form); null accepts any login until
     * the app sets a password with request 818.
     */
    public static FakeDevice addDevice(String uid, String password, boolean online) {
        FakeDevice device = new FakeDevice(uid, password, online);
        FakeDevice old;
        synchronized (devices) {
            old = devices.put(uid, device);
        }
        if (old != null) {
            old.dropAll(true);
        }
        return device;
    }

    /** The device registered for uid, or null. */
    public static FakeDevice getDevice(String uid) {
        synchronized (devices) {
            return devices.get(uid);
        }
    }

    /** Forgets every device and closes their sessions without callbacks. */
    public static void reset() {
        List<FakeDevice> all;
        synchronized (devices) {
            all = new ArrayList<FakeDevice>(devices.values());
            devices.clear();
        }
        for (FakeDevice device : all) {
            device.dropAll(false);
        }
    }

    /** Online devices flagged as on the LAN, in registration order. */
    public static List<FakeDevice> lanDevices() {
        List<FakeDevice> found = new ArrayList<FakeDevice>();
        synchronized (devices) {
            for (FakeDevice device : devices.values()) {
                if (device.isFoundOnLan()) {
                    found.add(device);
                }
            }
        }
        return found;
    }

    /**
     * Waits until every queued camera callback has run (periodic video frames excepted).
     * Returns false on timeout. Callbacks that the app forwards through Handlers still need the
     * main looper to be idled afterwards.
     */
    public static boolean awaitIdle(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (idleLock) {
            while (pending > 0) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                idleLock.wait(left);
            }
        }
        return true;
    }

    /** Wraps a one-shot camera task so that awaitIdle waits for it; used by Camera. */
    public static Runnable counted(final Runnable task) {
        synchronized (idleLock) {
            pending++;
        }
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (idleLock) {
                        pending--;
                        idleLock.notifyAll();
                    }
                }
            }
        };
    }
}
