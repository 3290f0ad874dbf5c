/*
 * Wraps SharedPreferences with typed read and write helpers, either for the app's default
 * preferences or for a named private file. Every reader checks contains first and falls back to
 * false, "", 0 or 0L when the key is absent. So a stored default value looks the same as a missing
 * key. Writers use apply: the new value is visible in memory at once, while the disk write happens
 * in the background and failures are not reported. removeData and clearData only work on named
 * files.
 */
package com.peltanix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtil {

    public static SharedPreferences readPreferencesFromDefault(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * MODE_PRIVATE limits the file to this app. The file is created on first write if it does not
     * exist.
     */
    public static SharedPreferences readPreferencesFromUserFile(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean readBooleanFromDefault(Context context, String key) {
        boolean result = false;
        SharedPreferences preferences = readPreferencesFromDefault(context);
        // If the key is stored under another type, getBoolean throws ClassCastException instead of
        // returning the default.
        if (preferences != null && preferences.contains(key)) {
            result = preferences.getBoolean(key, false);
        }
        return result;
    }

    public static boolean readBooleanFromUserFile(Context context, String file, String key) {
        boolean result = false;
        SharedPreferences preferences = readPreferencesFromUserFile(context, file);
        if (preferences != null && preferences.contains(key)) {
            result = preferences.getBoolean(key, false);
        }
        return result;
    }

    public static String readStringFromDefault(Context context, String key) {
        // An empty string is returned both for a missing key and for a stored "".
        String result = "";
        SharedPreferences preferences = readPreferencesFromDefault(context);
        if (preferences != null && preferences.contains(key)) {
            result = preferences.getString(key, "");
        }
        return result;
    }

    public static String readStringFromUserFile(Context context, String file, String key) {
        String result = "";
        SharedPreferences preferences = readPreferencesFromUserFile(context, file);
        if (preferences != null && preferences.contains(key)) {
            result = preferences.getString(key, "");
        }
        return result;
    }

    public static int readIntFromUserFile(Context context, String file, String key) {
        // A result of 0 does not tell a stored zero apart from a missing key.
        int result = 0;
        SharedPreferences preferences = readPreferencesFromUserFile(context, file);
        if (preferences != null && preferences.contains(key)) {
            result = preferences.getInt(key, 0);
        }
        return result;
    }

    public static long readLongFromUserFile(Context context, String file, String key) {
        long result = 0;
        SharedPreferences preferences = readPreferencesFromUserFile(context, file);
        if (preferences != null && preferences.contains(key)) {
            result = preferences.getLong(key, 0L);
        }
        return result;
    }

    public static void writeBooleanToDefault(Context context, String key, boolean value) {
        SharedPreferences preferences = readPreferencesFromDefault(context);
        if (preferences != null) {
            // apply commits asynchronously. A read right after still sees the new value through
            // the shared in-memory copy.
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public static void writeBooleanToUserFile(Context context, String file, String key, boolean value) {
        SharedPreferences preferences = readPreferencesFromUserFile(context, file);
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public static void writeStringToDefault(Context context, String key, String value) {
        SharedPreferences preferences = readPreferencesFromDefault(context);
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static void writeStringToUserFile(Context context, String file, String key, String value) {
        SharedPreferences preferences = readPreferencesFromUserFile(context, file);
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public static void writeIntToUserFile(Context context, String file, String key, int value) {
        SharedPreferences preferences = readPreferencesFromUserFile(context, file);
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        }
    }

    public static void writeLongToUserFile(Context context, String file, String key, long value) {
        SharedPreferences preferences = readPreferencesFromUserFile(context, file);
        if (preferences != null) {
            preferences.edit().putLong(key, value).apply();
        }
    }

    public static void removeData(Context context, String file, String key) {
        SharedPreferences preferences = readPreferencesFromUserFile(context, file);
        // The contains check avoids an edit when there is nothing to remove.
        if (preferences != null && preferences.contains(key)) {
            preferences.edit().remove(key).apply();
        }
    }

    /**
     * The parameter named key is used as the file name. Every entry in that file is cleared.
     */
    public static void clearData(Context context, String key) {
        SharedPreferences preferences = readPreferencesFromUserFile(context, key);
        if (preferences != null) {
            preferences.edit().clear().apply();
        }
    }

}
