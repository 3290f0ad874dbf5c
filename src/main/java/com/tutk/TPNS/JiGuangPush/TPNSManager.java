/*
 * Holds the push server addresses and works out the language code and device identifier sent with
 * requests. getUDID looks first in a file, then in preferences. Only when both are empty does it
 * build an identifier from the hardware serial, the Android ID or a random UUID, followed by the
 * build ID and model. The result is written back, so later calls return the same value.
 */
package com.tutk.TPNS.JiGuangPush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.peltanix.utils.FileUtil;
import com.peltanix.utils.PathUtil;
import com.peltanix.utils.PrefUtil;

import java.util.Locale;
import java.util.UUID;

public class TPNSManager {
    public static final String PUSH_SERVER = "http://push.kalay.net.cn:7379";
    public static final String PUSH_SERVER_HTTPS = "https://push.kalay.net.cn:7380";

    public static String getLanguage() {
        String strLanguage;
        // A language code containing "ko" is sent as "kor"; any other is sent unchanged, so "en"
        // stays "en".
        if (Locale.getDefault().getLanguage().contains("ko")) {
            strLanguage = "kor";
        } else {
            strLanguage = Locale.getDefault().getLanguage();
        }

        return strLanguage;
    }

    @SuppressLint("MissingPermission")
    public static String getUDID(Context context) {
        String udid = FileUtil.readUdidFromFile(PathUtil.getUdidPath());
        Log.i("JGTPNSManager", "getUDIDFrompreferences: " + udid);
        // The file is checked before preferences; a value found only in preferences is copied into
        // the file below.
        if (TextUtils.isEmpty(udid)) {
            udid = PrefUtil.readStringFromUserFile(context, "push_setting", "device_imei");
            if (TextUtils.isEmpty(udid)) {
                String serial = null;
                if (Build.VERSION.SDK_INT >= 26) {
                    // Needs READ_PHONE_STATE on API 26+; without it this throws SecurityException,
                    // which is caught here and leaves the serial empty.
                    try {
                        serial = Build.getSerial();
                    } catch (SecurityException e) {
                        serial = null;
                    }
                } else {
                    serial = Build.SERIAL;
                }

                // A serial containing "unknown" counts as unavailable, so the Android ID is tried
                // next and a random UUID last.
                if (TextUtils.isEmpty(serial) || serial.contains("unknown")) {
                    serial = getAndroidId(context);
                }

                if (TextUtils.isEmpty(serial)) {
                    serial = createUUID();
                }
                // The build ID and model are appended to whichever source won: serial S, ID B and
                // model M give "SBM".
                udid = serial + Build.ID + Build.MODEL;
                Log.i("JGTPNSManager", "serial_number: " + serial);

                PrefUtil.writeStringToUserFile(context, "push_setting", "device_imei", udid);
            }
            FileUtil.writeUdidToFile(udid, PathUtil.getUdidPath());
        }
        Log.i("JGTPNSManager", "getUDID: " + udid);
        return udid;
    }

    private static String getAndroidId(Context context) {
        String androidId = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.i("JGTPNSManager", "getAndroidId: " + androidId);
        return androidId;
    }

    private static String createUUID() {
        // Each call returns a new random value; the identifier stays stable only because getUDID
        // saves what it builds from it.
        String guid = UUID.randomUUID().toString();
        Log.i("JGTPNSManager", "createUUID: " + guid);
        return guid;
    }
}
