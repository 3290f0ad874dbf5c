package com.peltanix.utils;

import java.net.InetSocketAddress;

/**
 * App-wide preference keys and shared state flags.
 */
public class Constants {

    /**
     * Prefs file holding the first-start flag and the cloud area.
     */
    public static final String FIRST_START_APP = "FIRST_START_APP";

    /**
     * Boolean key in FIRST_START_APP; true until the cloud area has been chosen.
     */
    public static final String FIRST_START = "FIRST_START";

    /**
     * Int key in FIRST_START_APP: 0 foreign, 1 China.
     */
    public static final String CLOUD_EVN = "CLOUD_EVN";

    /**
     * Key in the default prefs for the UID whose binding failed last.
     */
    public static final String APP_BIND_FAIL_UID = "APP_BIND_FAIL_UID";

    /**
     * The camera's address on its own hotspot (AP-mode adding); the system properties
     * ap.hotspot.host and ap.hotspot.port point it elsewhere.
     */
    public static InetSocketAddress apHotspotAddress() {
        // The defaults apply when a property is unset; Integer.getInteger also falls back on a
        // non-numeric value.
        return new InetSocketAddress(System.getProperty("ap.hotspot.host", "192.168.1.1"),
                Integer.getInteger("ap.hotspot.port", 24385));
    }

    /**
     * Process-wide mutable flags; they start again from these values whenever the process
     * restarts.
     */
    public static boolean hasNewMessage = false;

    public static boolean netWorkAvailable = true;
}
