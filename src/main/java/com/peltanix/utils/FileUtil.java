/*
 * Helpers for files kept on the phone: deleting a camera's local folders by uid, and reading or
 * writing a single-line text file.
 */
package com.peltanix.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.nordavik.Library.util.L;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Deletes everything kept on the phone for one camera: preview, snapshots, records and their
     * thumbnails, and location pictures. handler is not used (callers pass null).
     */
    public static void deleteDeviceFiles(Handler handler, Context context, String uid) {
        if (context == null || TextUtils.isEmpty(uid)) {
            return;
        }
        String root = PathUtil.getSDFilePath(context);
        // Each entry names a folder under the storage root; one camera's files sit in a subfolder
        // named after uid, e.g. root + "/Snapshot/" + uid.
        String[] dirs = {"/Preview/", "/Snapshot/", "/Record/", "/RecThumb/", "/Location/"};
        for (String dir : dirs) {
            File file = new File(root + dir + uid);
            if (file.exists()) {
                Util.delete(context, file);
            }
        }
        // Snapshots may also sit at the separate location PathUtil.getSnapshotOldPath gives, which
        // is removed as well.
        File oldSnapshot = new File(PathUtil.getSnapshotOldPath(context, uid));
        if (oldSnapshot.exists()) {
            Util.delete(context, oldSnapshot);
        }
        L.i(TAG, "deleteDeviceFiles uid = " + uid);
    }

    /**
     * First line of the file, or null when it cannot be read.
     */
    public static String readUdidFromFile(String path) {
        File file = new File(path);
        // A missing path or a directory yields null, as a read error does.
        if (!file.isFile()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            // An empty file gives null here as well.
            return reader.readLine();
        } catch (IOException e) {
            L.i(TAG, "readUdidFromFile " + e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static void writeUdidToFile(String udid, String path) {
        FileWriter writer = null;
        try {
            // false truncates any existing file, so it ends up holding only udid; a write error is
            // only logged, so callers cannot tell that it failed.
            writer = new FileWriter(path, false);
            writer.write(udid);
        } catch (IOException e) {
            L.i(TAG, "writeUdidToFile " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
