package com.peltanix.utils.request;

import com.nordavik.Library.util.L;

import javax.net.ssl.HttpsURLConnection;

/**
 * TLS set-up for the cloud connections. Every environment uses the system's own trust store and
 * host-name check; nothing here loosens either.
 */
public class initSSL {

    private static final String TAG = "initSSL";

    public static void initWithEnv(int env, HttpsURLConnection conn) {
        // Without a connection there is nothing to set.
        if (conn == null) {
            return;
        }
        L.i(TAG, "initWithEnv env = " + env);
        // This is always the system default factory whatever env is; env only appears in the log.
        conn.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
    }
}
