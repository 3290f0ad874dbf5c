// Stand-in for the JPush SDK's JPushInterface; no networking, the registration id is made here once per install.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String PREFS_NAME = "push_setting";
    private static final String KEY_REG_ID = "jpush_registration_id";

    private JPushInterface() {
    }

    /**
     * Does nothing in this stub, unlike the JPush SDK, where it turns the SDK's debug logging on
     * or off.
     */
    public static void setDebugMode(boolean debug) {
    }

    // Stands in for the SDK's registration: makes the id on the first init and keeps it.
    public static void init(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp.getString(KEY_REG_ID, "").isEmpty()) {
            String regId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString(KEY_REG_ID, regId).commit();
        }
    }

    /**
     * Empty here. In the SDK, resumePush resumes pushes after stopPush.
     */
    public static void resumePush(Context context) {
    }

    /**
     * Empty here. In the SDK, stopPush stops the app receiving pushes until resumePush is called.
     */
    public static void stopPush(Context context) {
    }

    /**
     * Returns the kept id, or "" before init.
     */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_REG_ID, "");
    }
}
