/*
 * A static front for android.util.Log in which each of the four methods checks the isDebug flag
 * before writing; the one-argument i uses the fixed tag "L".
 */
package com.nordavik.Library.util;

import android.util.Log;

/**
 * Log wrapper; nothing is written unless isDebug is set.
 */
public class L {

    /**
     * Public and mutable; it starts true, so logging stays on until some code sets it false.
     */
    public static boolean isDebug = true;

    private static final String TAG = "L";

    private L() {
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }
}
