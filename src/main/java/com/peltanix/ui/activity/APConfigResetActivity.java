/*
 * Binds a camera that the phone reaches over the camera's own Wi-Fi hotspot. When the current SSID
 * starts with "YSX-888888", onResume opens a TCP connection on a worker thread, sets tcpConnected
 * and posts message 909090 after 1.1 s. That message shows a progress popup, finds the UID by LAN
 * search if none is known, and asks DeviceManager to add it. The add listener answers with 65607
 * (success) or 65608 (failure, also posted by a 60 s timeout); either one schedules 909091, which
 * opens the main screen or the failure dialog. UI and worker threads share the flags resumed,
 * searching, tcpConnected and deviceAdded, and these decide which step runs next.
 */
package com.peltanix.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.nordavik.Library.callback.IAddDeviceListen;
import com.nordavik.Library.callback.NetworkChangeCallback;
import com.nordavik.Library.callback.NetworkObserver;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.manager.MyWiFiManager;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.NetUtils;
import com.nordavik.Library.util.ToastUtils;
import com.nordavik.Library.util.VoicePlayer;
import com.peltanix.ui.view.PerfectPopupWindow;
import com.peltanix.utils.Constants;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class APConfigResetActivity extends BaseActivity {
    /**
     * True only between onResume and onPause or onStop; popups are shown only while it is set, so
     * a result that arrives in the background skips showAtLocation.
     */
    private boolean resumed = false;
    /**
     * Read from the launch bundle in getParams before initAction uses it to choose whether to play
     * the reset prompt; while it is true, onResume does not show the connect dialog, and
     * confirming that dialog clears it.
     */
    private boolean danjiReset = false;
    private ImageView guideOffImage;
    private AlertDialog bindFailDialog;
    private DeviceManager deviceManager;
    private PerfectPopupWindow bindFailPopup;
    /**
     * Opened on a worker thread in connectServerWithTcpSocket and closed only through
     * releaseSocket, which onDestroy calls.
     */
    private Socket connectSocket;
    /**
     * Set after a connect attempt returns, even a failed one; message 909090 resets it, so one
     * completed attempt starts at most one bind run.
     */
    private boolean tcpConnected = false;
    /**
     * Stops onResume from starting a second connect thread while a connect, search or add is still
     * running.
     */
    private boolean searching = false;
    /**
     * Empty means no camera is known yet; searchCameraUid fills it on the worker thread, and later
     * attempts and the result handlers reuse it.
     */
    private String uid = "";
    private PerfectPopupWindow bindProgressPopup;
    private MyWiFiManager wifiManager;
    /**
     * Refreshed on each onResume and emptied when the active network is not Wi-Fi.
     */
    private String currentSsid = "";
    private AlertDialog connectDanjiDialog;
    /**
     * Read by gotoMainActivity to choose between the main screen and the failure dialog.
     */
    private boolean deviceAdded = false;
    private VoicePlayer voicePlayer;
    /**
     * Registered in initAction and removed in onDestroy; each change goes to onNetworkChange,
     * which only logs it.
     */
    private NetworkObserver networkObserver = new NetworkObserver() {
        @Override
        public void notifyNetworkChange(int networkType) {
            onNetworkChange(networkType);
        }
    };

    /**
     * Builds the failure guide popup once, at 14/15 of the available width and 13/15 of the height
     * (a 1080 px width gives 1008 px). It also caches guideOffImage, which showBindFailPopup
     * dereferences, so this call must come first.
     */
    private PerfectPopupWindow createBindFailPopup() {
        if (bindFailPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_ap_bind_fail, null);
            guideOffImage = (ImageView) contentView.findViewById(R.id.img_guide_off);
            int width = mScreenAvailableWidth * 14 / 15;
            int height = mScreenAvailableHeight * 13 / 15;
            bindFailPopup = new PerfectPopupWindow(contentView, width, height);
        }
        return bindFailPopup;
    }

    private void showBindFailPopup() {
        PerfectPopupWindow popup = createBindFailPopup();
        guideOffImage.setOnClickListener(this);
        popup.setTouchOutsideDismiss(false);
        // A freshly inflated copy of the activity layout is used only as the anchor for
        // showAtLocation.
        View contentView = LayoutInflater.from(APConfigResetActivity.this).inflate(R.layout.activity_ap_config_reset, null);

        if (resumed) {
            popup.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        }
        // Dims the activity window to 0.8 alpha; the dismiss listener sets it back to 1.
        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.8f;
        getWindow().setAttributes(layoutParams);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams dismissParams = getWindow().getAttributes();
                dismissParams.alpha = 1f;
                getWindow().setAttributes(dismissParams);
            }

        });
    }

    public void onNetworkChange(int networkType) {
        L.i("addcam", "onNetworkChange start...");
    }

    /**
     * Runs for message 909091: hides the progress popup and hands the outcome and UID to
     * gotoMainActivity.
     */
    private void finishBinding() {
        dismissBindProgressPopup();

        Bundle b = new Bundle();
        b.putBoolean("add_cam_flag", deviceAdded);
        b.putString("cam_uid", uid);
        gotoMainActivity(b);
    }

    /**
     * On success it opens YsxMainActivity with add_cam_flag and cam_uid. Otherwise it closes any
     * visible guide popup and shows the failure dialog, and the bundle goes unused.
     */
    private void gotoMainActivity(Bundle bundle) {
        if (deviceAdded) {
            startActivity(YsxMainActivity.class,bundle);
        } else {
            if (bindFailPopup != null && bindFailPopup.isShowing()) {
                bindFailPopup.dismiss();
            }
            showBindFailDialog();
        }
    }

    /**
     * Blocks its caller, so it runs on the worker thread. It calls Camera.SearchLAN up to five
     * times and sleeps 2 s after each null result, about 10 s in all if nothing answers. Each UID
     * array is turned into a string one character at a time.
     */
    private String searchCameraUid() {
        searching = true;
        List<String> listUid = new ArrayList<String>();
        st_LanSearchInfo[] lanSearchInfos = null;
        for (int i = 0; i < 5; i++) {
            lanSearchInfos = Camera.SearchLAN();
            if (lanSearchInfos != null) {
                break;
            }
            try {
                Thread.sleep(2 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (lanSearchInfos != null) {
            for (st_LanSearchInfo obj : lanSearchInfos) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < obj.UID.length; i++) {
                    builder.append(String.format("%c", obj.UID[i]));
                }
                listUid.add(builder.toString());
            }
        }
        // Only a single responder counts. Zero or several devices return "", and the caller then
        // shows the search toast.
        if (listUid.size() == 1) {
            return listUid.get(0);
        }
        return "";
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_ap_config_reset;
    }

    @Override
    public void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        Button btnSureNext = (Button) findViewById(R.id.btn_sure_ap_next);
        btnSureNext.setOnClickListener(this);
    }

    @Override
    public void getParams(Bundle paramsBundle) {
        if (null == paramsBundle) {
            return;
        }
        // A missing key reads as false.
        danjiReset = paramsBundle.getBoolean("start_danji_reset");
    }

    @Override
    protected void handleMessage(Message msg) {
        L.i("addcam", "handleMessage=" + msg.what);
        switch (msg.what) {
        // Success: marks the device as added, initialises it in DeviceManager and stores the UID
        // with value "admin" in DEVICE_BIND_UID. With a hotspot SSID it also maps the UID to that
        // SSID in AP_DIRECT_WIFI. The stored failure UID is cleared, and the finish step follows
        // 10 s later.
        case 65607:
            deviceAdded = true;
            deviceManager.initDevByUid(uid);
            SharedPreferences preferences = getSharedPreferences("DEVICE_BIND_UID", MODE_PRIVATE);
            preferences.edit().putString(uid, "admin").commit();
            L.i("addcam", "add device success=" + currentSsid);
            if (!TextUtils.isEmpty(currentSsid) && currentSsid.startsWith("YSX-888888")) {
                L.i("addcam", "add device ap");
                preferences = getSharedPreferences("AP_DIRECT_WIFI", MODE_PRIVATE);
                preferences.edit().putString(uid, currentSsid).apply();
            }
            Util.putStringToSharedPreferences(APConfigResetActivity.this, Constants.APP_BIND_FAIL_UID, "");
            mHandler.sendEmptyMessageDelayed(909091, 10000L);
            break;
        // Failure or the 60 s timeout: removes any timeout still pending, interrupts the bind,
        // stores this UID as the failed one and schedules the same finish step 10 s later.
        case 65608:
            mHandler.removeMessages(65608);
            deviceManager.interruptBind();
            deviceAdded = false;
            Util.putStringToSharedPreferences(APConfigResetActivity.this, Constants.APP_BIND_FAIL_UID, uid);
            mHandler.sendEmptyMessageDelayed(909091, 10000L);
            break;
        case 909091:
            finishBinding();
            break;
        // Posted 1.1 s after the connect thread ends. Resetting tcpConnected before anything else
        // means a duplicate message cannot start a second worker. The search and add run off the
        // UI thread because searchCameraUid sleeps between tries.
        case 909090:
            if (tcpConnected) {
                tcpConnected = false;
                showBindProgressPopup();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        if (uid.equals("")) {
                            uid = searchCameraUid();
                        }
                        if (!uid.equals("")) {
                            searching = true;
                            L.i("addcam", "uids=" + uid);
                            addCameraByHost(uid, "admin");
                        } else {
                            searching = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissBindProgressPopup();
                                    ToastUtils.showShort(APConfigResetActivity.this, R.string.addcamera_ap_search_device);
                                }
                            });
                        }
                    }
                }).start();
            } else {
                // No completed connect attempt means no bind; releasing searching lets onResume
                // try again.
                searching = false;
            }
            break;
        }
    }

    @Override
    public void initAction() {
        // Sets up the Wi-Fi helper, and plays the raw reset prompt on its own thread only when
        // launched with start_danji_reset.
        wifiManager = new MyWiFiManager(getApplicationContext());
        voicePlayer = new VoicePlayer();
        if (voicePlayer != null) {
            InputStream inputStream;
            if (danjiReset) {
                inputStream = getResources().openRawResource(R.raw.danjireset);
                voicePlayer.initVoice(inputStream);
                new Thread(voicePlayer.getPlayWav()).start();
            }
        }
        deviceManager = DeviceManager.getDeviceManager();
        // Turns the add callback into handler messages; a success also cancels the pending 60 s
        // failure message.
        deviceManager.setAddDeviceListen(new IAddDeviceListen() {
            @Override
            public void addDevice(boolean isSuccess) {
                if (isSuccess) {
                    mHandler.removeMessages(65608);
                    mHandler.sendEmptyMessage(65607);
                } else {
                    mHandler.sendEmptyMessage(65608);
                }
            }
        });
        NetworkChangeCallback.getInstance().addObserver(networkObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the observer, closes the socket, dismisses every visible dialog or popup,
        // drops the pending failure message and detaches the listener that initAction set.
        NetworkChangeCallback.getInstance().deleteObserver(networkObserver);
        resumed = false;
        danjiReset = false;
        releaseSocket();
        if (bindFailDialog != null && bindFailDialog.isShowing()) {
            bindFailDialog.dismiss();
            bindFailDialog = null;
        }
        if (bindProgressPopup != null && bindProgressPopup.isShowing()) {
            bindProgressPopup.dismiss();
            bindProgressPopup = null;
        }

        if (bindFailPopup != null && bindFailPopup.isShowing()) {
            bindFailPopup.dismiss();
            bindFailPopup = null;
        }

        if (connectDanjiDialog != null && connectDanjiDialog.isShowing()) {
            connectDanjiDialog.dismiss();
            connectDanjiDialog = null;
        }
        mHandler.removeMessages(65608);
        deviceManager.setAddDeviceListen(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if (voicePlayer != null) {
            // Playback of the prompt stops whenever the activity leaves the foreground.
            voicePlayer.stopVoice();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        L.i("addcam", "onresume check network");
        // On each return the network is read again; anything other than Wi-Fi clears both the SSID
        // and the connection flag.
        if (NetUtils.getNetworkStatus(APConfigResetActivity.this) == 1) {//wifi连接
            currentSsid = getCurrentWifiSsid();
        } else {
            tcpConnected = false;
            currentSsid = "";
        }
        // Starts the hotspot flow only while on the device's hotspot and when no attempt is
        // running. The worker sets tcpConnected whether or not the connect succeeded, then posts
        // 909090.
        if (currentSsid.startsWith("YSX-888888") && !tcpConnected && !searching) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    searching = true;
                    connectServerWithTcpSocket();
                    tcpConnected = true;
                    mHandler.sendEmptyMessageDelayed(909090, 1100);
                }
            }).start();
        }

        // Off the hotspot and outside reset-prompt mode, the user is asked to switch Wi-Fi.
        if (!danjiReset && !currentSsid.startsWith("YSX-888888")) {
            showConnectDanjiDialog();
        }
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
        case R.id.img_title_back:
            onBackPressed();
            break;
        case R.id.btn_sure_ap_next:
            showConnectDanjiDialog();
            break;
        // The guide's close image returns the user to the failure dialog.
        case R.id.img_guide_off:
            if (bindFailPopup != null && bindFailPopup.isShowing()) {
                bindFailPopup.dismiss();
            }
            showBindFailDialog();
            break;
        }
    }

    @Override
    protected void onStop() {
        // Each visible popup or dialog is dismissed and its field cleared, so the next show builds
        // a new one; createBindFailPopup rebuilds the guide popup for the same reason.
        super.onStop();
        resumed = false;
        if (bindProgressPopup != null && bindProgressPopup.isShowing()) {
            bindProgressPopup.dismiss();
            bindProgressPopup = null;
        }
        if (bindFailDialog != null && bindFailDialog.isShowing()) {
            bindFailDialog.dismiss();
            bindFailDialog = null;
        }
        if (bindFailPopup != null && bindFailPopup.isShowing()) {
            bindFailPopup.dismiss();
            bindFailPopup = null;
        }
        if (connectDanjiDialog != null && connectDanjiDialog.isShowing()) {
            connectDanjiDialog.dismiss();
            connectDanjiDialog = null;
        }
    }

    /**
     * Closes the socket if one exists, logging close errors, and clears tcpConnected in every
     * case.
     */
    private void releaseSocket() {
        L.i("addcam", "releaseSocket....");
        if (connectSocket != null) {
            try {
                connectSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            connectSocket = null;
        }
        tcpConnected = false;
    }

    /**
     * Builds a new non-cancelable dialog on every call and stores it in bindFailDialog, which its
     * button handlers dismiss. Confirm opens the main screen, and "more" opens the guide popup. If
     * show throws, the field is set back to null.
     */
    private void showBindFailDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View convertView = View.inflate(this, R.layout.popup_bind_fail_dialog, null);
        Button btnConfirm = (Button) convertView.findViewById(R.id.tv_dialog_confirm);
        Button btnMore = (Button) convertView.findViewById(R.id.tv_dialog_more);
        builder.setView(convertView);
        builder.setCancelable(false);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(YsxMainActivity.class);
                bindFailDialog.dismiss();
            }
        });
        btnMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showBindFailPopup();
                bindFailDialog.dismiss();
            }
        });
        bindFailDialog = builder.create();
        try {
            bindFailDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            bindFailDialog = null;
        }
    }

    /**
     * Built once at 14/15 of the width and a quarter of the height. It is focusable so its key
     * listener receives key events, and an outside touch does not dismiss it. It is shown only
     * while resumed, with the same dim and restore as the guide popup.
     */
    private void showBindProgressPopup() {
        if (bindProgressPopup == null) {
            View contentView = LayoutInflater.from(APConfigResetActivity.this).inflate(R.layout.popupwindow_ap_bind_progress, null);
            int width = mScreenAvailableWidth * 14 / 15;
            int height = mScreenAvailableHeight / 4;
            bindProgressPopup = new PerfectPopupWindow(contentView, width, height);
            // Swallow the back and menu keys while binding is in progress
            contentView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    L.i("addcam11", "get back1:" + i);
                    if (i == 4 || i == 82) {
                        return true;
                    }
                    return false;
                }
            });
        }
        bindProgressPopup.setFocusable(true);
        bindProgressPopup.setTouchOutsideDismiss(false);
        View contentView = LayoutInflater.from(APConfigResetActivity.this).inflate(R.layout.activity_ap_config_reset, null);

        if (resumed) {
            bindProgressPopup.showAtLocation(contentView, Gravity.CENTER, 0, 0);
        }
        final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.8f;
        getWindow().setAttributes(layoutParams);
        bindProgressPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams dismissParams = getWindow().getAttributes();
                dismissParams.alpha = 1f;
                getWindow().setAttributes(dismissParams);
            }

        });
    }

    /**
     * Creates a new dialog on every call and sizes it to 7/9 of the available width and height
     * after show.
     */
    private void showConnectDanjiDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        View convertView = View.inflate(this, R.layout.popup_connect_danji_dialog, null);
        TextView confirmTextView = (TextView) convertView.findViewById(R.id.tv_dialog_confirm);
        builder.setView(convertView);
        builder.setCancelable(false);
        connectDanjiDialog = builder.create();
        connectDanjiDialog.show();
        connectDanjiDialog.getWindow().setLayout(mScreenAvailableWidth * 7 / 9, mScreenAvailableHeight * 7 / 9);
        confirmTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent wifiIntent = new Intent();
                wifiIntent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                // This second setAction replaces the first one, so the intent opens the system
                // Wi-Fi settings.
                wifiIntent.setAction(Settings.ACTION_WIFI_SETTINGS);
                startActivity(wifiIntent);
                connectDanjiDialog.dismiss();
                // Clearing the flag lets the next onResume ask again if the phone is still off the
                // hotspot.
                danjiReset = false;
            }
        });
        convertView.findViewById(R.id.iv_cancel_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectDanjiDialog.dismiss();
            }
        });
    }

    /**
     * Blocking; runs only on the connect thread that onResume starts. Each call replaces the
     * socket field. Nothing is returned, so the caller cannot tell whether the connection
     * succeeded.
     */
    private void connectServerWithTcpSocket() {
        L.i("addcam", "connectServerWithTCPSocket start...");
        connectSocket = new Socket();
        // Address and port of the device while the phone is on its hotspot. The connect
        // waits up to 30 s and errors are only logged.
        InetSocketAddress socketAddr = Constants.apHotspotAddress();
        try {
            connectSocket.connect(socketAddr, 30000);
        } catch (IOException e) {
            L.i(TAG, "connectServerWithTCPSocket: " + e.toString());
        }
        L.i(TAG, "connectServerWithTCPSocket: mConnSocket: " + connectSocket);
    }

    private void dismissBindProgressPopup() {
        if (bindProgressPopup != null && bindProgressPopup.isShowing()) {
            bindProgressPopup.dismiss();
        }
    }

    /**
     * Returns the SSID from the platform WifiInfo, which onResume compares with the hotspot
     * prefix.
     */
    private String getCurrentWifiSsid() {
        L.i("addcam", "checkConnectedWiFi....");
        String currSsid = wifiManager.getWifiInfo().getSSID();
        L.i("addcam", "currSsid =" + currSsid);
        return currSsid;
    }

    /**
     * Runs on the worker thread. Device types 0, 1 and 6 get type-specific names, and any other
     * type keeps the generic camera name. A false return from addDevByHost shows the "already
     * added" toast.
     */
    private void addCameraByHost(String addCamUid, String name) {
        // A 60 s timeout posts failure unless a success or failure result removes it first.
        mHandler.sendEmptyMessageDelayed(65608, 60000L);

        String devName = getString(R.string.addcamera_camera);
        if (0 == mCurDevType) {
            devName = getString(R.string.addcamera_cameratype1);
        } else if (1 == mCurDevType) {
            devName = getString(R.string.addcamera_cameratype2);
        } else if (6 == mCurDevType) {
            devName = getString(R.string.addcamera_cameratype5);
        }
        boolean result = deviceManager.addDevByHost(devName, addCamUid, name);
        if (!result) {
            ToastUtils.showLong(APConfigResetActivity.this, R.string.addcamera_already);
        }
        // Cleared once the request has been handed off, so onResume may start another attempt.
        searching = false;
    }
}
