/*
 * Builds query URLs for the push server's client registration, device mapping and unmapping
 * commands, and hands each URL to a TPNSTask on one shared thread pool. register reads
 * JPUSH_REG_ID, which MyReceiver sets from the registration broadcast just before calling it.
 * syncMapping walks the DeviceManager device list: devices whose view account is admin are mapped
 * and all others are unmapped. It pauses between devices and so blocks the thread that calls it.
 * unmappingAll sends an unmapping request for every device.
 */
package com.tutk.TPNS.JiGuangPush;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.ThreadUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JiGuangPush {
    public static String JPUSH_REG_ID;

    /**
     * Sized at twice what ThreadUtils.calculateBestThreadCount() returns, and created once when
     * the class is loaded.
     */
    private static final ExecutorService TASK_EXECUTOR =
            Executors.newFixedThreadPool(ThreadUtils.calculateBestThreadCount() * 2);

    private static void executeTask(String url) {
        // All calls share one fixed pool; the task runs on it rather than on the shared serial
        // AsyncTask executor.
        new TPNSTask().executeOnExecutor(TASK_EXECUTOR, url);
    }

    public static void register(Context context) {
        StringBuilder sb_url = new StringBuilder(TPNSManager.PUSH_SERVER_HTTPS);
        sb_url.append("/tpns?");
        sb_url.append("cmd=client");
        sb_url.append("&os=jiguang");
        sb_url.append("&appid=").append("YOUR_APP_ID");
        sb_url.append("&udid=").append(TPNSManager.getUDID(context));
        sb_url.append("&lang=").append(TPNSManager.getLanguage());
        // Appended as is, so register must run only after JPUSH_REG_ID has been assigned.
        sb_url.append("&token=").append(JPUSH_REG_ID);
        sb_url.append("&dev=0");
        Log.i("JiGuangPush", "register: " + sb_url.toString());
        executeTask(sb_url.toString());
    }

    public static void mapping(Context context, String uid, String alias) {
        // Returns without sending anything for an empty uid or for a uid that is not in the device
        // list.
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        MyCamera mCamera = DeviceManager.getDeviceManager().getDeviceByUidFromList(uid);
        if (mCamera == null) {
            return;
        }
        // Only devices whose view account is "admin" are mapped; for others this method sends
        // nothing.
        if ("admin".equals(mCamera.getViewAccount())) {
            try {
                // UTF-8 encoding keeps a device name with spaces or non-ASCII text intact in the
                // query string; if encoding throws, the raw alias is sent. The uid is appended
                // unencoded.
                alias = URLEncoder.encode(alias, "utf8");
            } catch (UnsupportedEncodingException e) {

            }

            StringBuilder sb_url = new StringBuilder(TPNSManager.PUSH_SERVER_HTTPS);
            sb_url.append("/tpns?");
            sb_url.append("cmd=mapping");
            sb_url.append("&os=jiguang");
            sb_url.append("&appid=").append("YOUR_APP_ID");
            sb_url.append("&udid=").append(TPNSManager.getUDID(context));
            sb_url.append("&uid=").append(uid);
            sb_url.append("&interval=3");
            sb_url.append("&alias=").append(alias);
            Log.i("JiGuangPush", "mapping: " + sb_url.toString());
            executeTask(sb_url.toString());
        }
    }

    public static void unmapping(Context context, String uid) {
        // Unlike mapping, this sends for any uid without checking the device list or the account.
        StringBuilder sb_url = new StringBuilder(TPNSManager.PUSH_SERVER_HTTPS);
        sb_url.append("/tpns?");
        sb_url.append("cmd=rm_mapping");
        sb_url.append("&os=jiguang");
        sb_url.append("&appid=").append("YOUR_APP_ID");
        sb_url.append("&udid=").append(TPNSManager.getUDID(context));
        sb_url.append("&uid=").append(uid);
        Log.i("JiGuangPush", "unmapping: " + sb_url.toString());
        executeTask(sb_url.toString());
    }

    public static void syncMapping(Context context) {
        if (DeviceManager.getDeviceManager() == null) {
            return;
        }

        for (MyCamera myCamera : DeviceManager.getDeviceManager().getDevices()) {
            if ("admin".equals(myCamera.getViewAccount())) {
                JiGuangPush.mapping(context, myCamera.getUID(), myCamera.getDeviceName());
            } else {
                JiGuangPush.unmapping(context, myCamera.getUID());
            }
            // The 500 ms pause spaces the requests out, so ten devices take about five seconds; an
            // interrupt cuts short only the current pause, and the loop goes on.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void unmappingAll(Context context) {
        if (DeviceManager.getDeviceManager() == null) {
            return;
        }

        // There is no pause here, so one unmapping request per device is queued at once.
        for (MyCamera myCamera : DeviceManager.getDeviceManager().getDevices()) {
            JiGuangPush.unmapping(context, myCamera.getUID());
        }
    }
}
