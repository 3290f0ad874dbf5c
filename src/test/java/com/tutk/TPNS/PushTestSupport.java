package com.tutk.TPNS;

import android.content.Context;

import com.nordavik.Library.manager.DeviceManager;
import com.peltanix.ui.activity.AppRun;
import com.peltanix.utils.Constants;

/** The push tests' camera, saved the way the app saves it, and the region chosen at first start. */
public final class PushTestSupport {

    public static final String UID = "PUSHCAM0000000000001";

    private PushTestSupport() {
    }

    /**
     * Also marks the first start as done, so the splash shows no region dialog.
     */
    public static void chooseRegion(Context context, int cloudEnv) {
        context.getSharedPreferences(Constants.FIRST_START_APP, Context.MODE_PRIVATE).edit()
                .putBoolean(Constants.FIRST_START, false).putInt(Constants.CLOUD_EVN, cloudEnv).commit();
    }

    public static void saveCamera(Context context, String name) {
        AppRun.saveCamera(name, UID, "admin", "admin", true);
        DeviceManager.initService(context);
    }
}
