package com.nordavik.Library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state and Wi-Fi security helpers.
 */
public class NetUtils {

    private NetUtils() {
    }

    /**
     * Returns ConnectivityManager.TYPE_MOBILE (0), TYPE_WIFI (1), or -1 when neither is connected,
     * the same codes NetworkChangeCallback posts.
     */
    public static int getNetworkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return -1;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        int type = info.getType();
        // Other connected types, such as ethernet or bluetooth, also give -1.
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_MOBILE) {
            return type;
        }
        return -1;
    }

    /**
     * Security of a scan result from its capabilities, e.g. "[WPA2-PSK-CCMP][ESS]": 0 open, 1 WEP,
     * 2 WPA, 3 WPA2, 4 anything the app cannot join with a password (EAP, or unknown).
     */
    public static int getAuth(String capabilities) {
        if (capabilities == null) {
            return 4;
        }
        // Checked first because enterprise entries such as "[WPA2-EAP-CCMP]" also contain "WPA2".
        if (capabilities.contains("EAP")) {
            return 4;
        }
        // Comes before the WPA check since "WPA2" contains "WPA"; a mixed "[WPA-PSK][WPA2-PSK]"
        // gives 3.
        if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
            return 3;
        }
        if (capabilities.contains("WPA")) {
            return 2;
        }
        if (capabilities.contains("WEP")) {
            return 1;
        }
        // Also 0 for any string naming none of these.
        return 0;
    }
}
