package com.peltanix.utils;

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

    public static boolean hasNewMessage = false;

    public static boolean netWorkAvailable = true;
}
