package com.peltanix.utils.log;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was set before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    /**
     * Created lazily in getInstance; the synchronized getter makes concurrent first calls share
     * one instance.
     */
    private static CrashHandler instance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not chain the handler to itself.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaughtException in thread " + thread.getName(), ex);
        // Null when nothing was set before init; then the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
