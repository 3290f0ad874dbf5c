/*
 * Walks the user through resetting a camera and picking the next add step. initAction turns on
 * Wi-Fi, plays a voice prompt chosen by device and bind type, and registers a DeviceManager
 * listener and a network observer. findViewById sets which hint texts and image to show. The
 * confirm button first needs location permission; permissionResult repeats the same routing once a
 * grant arrives. The wired QR path adds the device directly with a 45-second timeout, and the
 * other paths open further screens. Listener results come back as handler messages 65607 (success)
 * and 65608 (failure or timeout), which handleMessage turns into UI changes and navigation.
 */
package com.peltanix.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavik.Library.callback.IAddDeviceListen;
import com.nordavik.Library.callback.NetworkChangeCallback;
import com.nordavik.Library.callback.NetworkObserver;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.manager.MyWiFiManager;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.NetUtils;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.activity.apmode.AddCameraConnectM301ApActivity;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.utils.Constants;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;

public class AddCamConfigResetActivity extends BaseActivity {
    /**
     * Raw "QR_RESULT" extra, forwarded unchanged in every bundle this screen builds; camUid is the
     * part before the first underscore.
     */
    private String qrResult;
    private String camUid = "";
    private MyWiFiManager wifiManager;
    protected static final String TAG = "AddCamConfigReset";
    private LinearLayout waitNetworkLayout;
    private DeviceManager deviceManager;
    private MediaPlayer mediaPlayer;
    /**
     * Refreshed on network change, on resume and on failure; only read again for the success log.
     */
    private String currentSsid = "";
    /**
     * Set true only by the success message and reset on failure; navigateAfterAdd uses it to pick
     * the next screen.
     */
    private boolean addCamFlag = false;
    /**
     * Kept so showMessageDialog can close an earlier dialog before opening a new one.
     */
    private CamAlertDialog.Builder alertDialog = null;

    @Override
    public int bindLayout() {
        return R.layout.activity_config_reset;
    }

    @Override
    public void getParams(Bundle intent) {
        // With no extras, qrResult stays null and camUid stays "", so the wired QR path later does
        // nothing.
        if (intent == null) return;
        qrResult = intent.getString("QR_RESULT");
        if (!TextUtils.isEmpty(qrResult)) {
            // For example "ABC123_xyz" splits to ["ABC123", "xyz"] and camUid becomes "ABC123"; a
            // string with no underscore is used whole.
            String[] arr = qrResult.split("_");
            camUid = arr[0];
        }

    }

    /**
     * Needs wifiManager from initAction, so it must not run before initAction.
     */
    private String getConnectedSsid() {
        L.i(TAG, "checkConnectedWiFi....");
        String currSsid = wifiManager.getWifiInfo().getSSID();
        L.i(TAG, "currSsid =" + currSsid);
        return currSsid;
    }

    private void dismissAlertDialog() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
        }
    }

    /**
     * Checks only the GPS provider; network-based location being on does not count.
     */
    private boolean isGpsEnabled() {
        LocationManager locationManager
                = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void playTone() {
        // Reset first so the same player can be given a new data source each time this runs.
        mediaPlayer.reset();
        Uri uri = null;
        // Without a speaker no sound plays; type 6 gets pw_code for bind type 0 and ap_code
        // otherwise, and every other type gets ap_config_tips.
        if (!noSpeaker) {
            if (mCurDevType == 6) {
                if (mBindType == 0) {
                    uri = Uri.parse("android.resource://"
                            + getPackageName() + "/" + R.raw.pw_code);
                } else {
                    uri = Uri.parse("android.resource://"
                            + getPackageName() + "/" + R.raw.ap_code);
                }
            } else {
                uri = Uri.parse("android.resource://"
                        + getPackageName() + "/" + R.raw.ap_config_tips);
            }
            try {
                mediaPlayer.setDataSource(this, uri);
                // prepare() is synchronous, and any failure here is printed and ignored, so the
                // screen still works without sound.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        Button button = (Button) findViewById(R.id.btn_sure_listen_tone);
        ImageView imgPressReset = (ImageView) findViewById(R.id.img_press_reset);
        waitNetworkLayout = (LinearLayout) findViewById(R.id.ly_wait_network_connect);

        TextView toneText = (TextView) findViewById(R.id.tv_dev_speaker_tip);//提示音提示
        TextView led1Text = (TextView) findViewById(R.id.tv_dev_led1_tip);
        TextView led2Text = (TextView) findViewById(R.id.tv_dev_led2_tip);
        TextView wiredText = (TextView) findViewById(R.id.tv_dev_wirded_tip);//有线连接
        TextView connectText = (TextView) findViewById(R.id.tv_dev_connect_tip);
        TextView commText = (TextView) findViewById(R.id.tv_dev_common_tip);
        // These three tips start hidden, and the branches below turn on only the ones that apply.
        wiredText.setVisibility(View.GONE);
        connectText.setVisibility(View.GONE);
        commText.setVisibility(View.GONE);
        if (noSpeaker) {
            toneText.setVisibility(View.GONE);
            led1Text.setVisibility(View.VISIBLE);
            led2Text.setVisibility(View.VISIBLE);
            button.setText(R.string.btn_dev_ap_bind_led);
        } else {
            if (6 == mCurDevType) {
                toneText.setVisibility(View.VISIBLE);
                led1Text.setVisibility(View.GONE);
                led2Text.setVisibility(View.GONE);
                button.setText(R.string.btn_dev_ap_bind_speaker);
            } else {
                toneText.setVisibility(View.GONE);
                led1Text.setVisibility(View.GONE);
                led2Text.setVisibility(View.GONE);
                commText.setVisibility(View.VISIBLE);
                connectText.setVisibility(View.VISIBLE);
                button.setText(R.string.add_cam_reset_btn_next);
            }
            // Bind type 0 overrides the type-based choice above with the wired tip and a plain
            // next label, but only when the device has a speaker.
            if (mBindType == 0) {//有线提示
                wiredText.setVisibility(View.VISIBLE);
                toneText.setVisibility(View.GONE);
                led1Text.setVisibility(View.GONE);
                led2Text.setVisibility(View.GONE);
                button.setText(R.string.addcamera_next);
            }
        }
        //根据不同的设备显示不同的图片
        switch (mCurDevType) {
        case 6:
            imgPressReset.setImageResource(R.drawable.cam_mini_bullet_reset);
            break;
        case 0:
            imgPressReset.setImageResource(R.drawable.cam_mini_cube_reset);
            break;
        case 1:
            imgPressReset.setImageResource(R.drawable.cam_pan_tilt_reset);
            break;
        }
        button.setOnClickListener(this);
    }

    @Override
    public void initAction() {
        // Wi-Fi is switched on and a scan started before anything reads the connected SSID.
        wifiManager = new MyWiFiManager(getApplicationContext());
        if (!wifiManager.isTurnOn()) {
            wifiManager.turnOnWifi();
        }
        wifiManager.beginScan();
        // The player must exist before playTone, which calls reset on it.
        mediaPlayer = new MediaPlayer();
        playTone();
        deviceManager = DeviceManager.getDeviceManager();
        deviceManager.setAddDeviceListen(new IAddDeviceListen() {

            @Override public void addDevice(boolean rs) {
                if (rs) {
                    // Removing any pending 65608 cancels the 45-second timeout from
                    // startAddDevice, so the result is reported only once.
                    mHandler.removeMessages(65608);
                    mHandler.sendEmptyMessage(65607);
                } else {
                    mHandler.removeMessages(65608);
                    mHandler.sendEmptyMessage(65608);
                }
            }
        });
        NetworkChangeCallback.getInstance().addObserver(networkObserver);
    }

    @Override
    public void onSingleClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("QR_RESULT", qrResult);
        switch (v.getId()) {
        case R.id.img_title_back:
            onBackPressed();
            break;
        case R.id.btn_sure_listen_tone:
            // Without permission the click does nothing more; permissionResult runs the same
            // branches when the grant arrives.
            if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                return;
            }
            if (mBindType == 0) {//有线
                if (isFromQR) {//二维码扫描
                    // An empty camUid makes the button do nothing in this mode.
                    if (!TextUtils.isEmpty(camUid)) {
                        waitNetworkLayout.setVisibility(View.VISIBLE);
                        startAddDevice(camUid, "admin");
                    }
                } else {//有线搜索
                    // Flags the LAN search screen that no UID is known for this wired add.
                    bundle.putBoolean("wired_lost_uid", true);
                    startActivity(AddCamLanSearchActivity.class, bundle);
                }
            } else if (mBindType == 1) {//ap模式
                // AP mode needs GPS on; if it is off, a dialog replaces the navigation.
                if (!isGpsEnabled()) {
                    showMessageDialog(getString(R.string.power_location_and_open_gps));
                    return;
                }
                startActivity(AddCameraConnectM301ApActivity.class, bundle);
            } else {
                startActivity(AddCamSetWifiActivity.class, bundle);
            }

            break;

        default:
            break;
        }
    }

    /**
     * 启动添加设备
     *
     * @param uid      设备UID
     * @param userName 用户名
     */
    private void startAddDevice(String uid, String userName) {
        L.i(TAG, "addDevice: ");
        // The timeout is queued before the add starts, so 65608 fires after 45 s if the listener
        // never answers.
        mHandler.sendEmptyMessageDelayed(65608, 45000L);
        String devName = getString(R.string.addcamera_camera);
        // Types 0, 1 and 6 get their own names; any other type keeps the generic camera name.
        if (0 == mCurDevType) {
            devName = getString(R.string.addcamera_cameratype1);
        } else if (1 == mCurDevType) {
            devName = getString(R.string.addcamera_cameratype2);
        } else if (6 == mCurDevType) {
            devName = getString(R.string.addcamera_cameratype5);
        }

        // A false result shows the "already added" toast.
        if (!deviceManager.addDevByHost(devName, uid, userName)) {
            ToastUtils.showLong(AddCamConfigResetActivity.this, R.string.addcamera_already);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
        // Failure or timeout: hide the waiting layout, stop the bind, clear the flag, re-read the
        // SSID and tell the user.
        case 65608:
            waitNetworkLayout.setVisibility(View.GONE);
            deviceManager.interruptBind();
            addCamFlag = false;
            currentSsid = getConnectedSsid();
            ToastUtils.showLong(this, R.string.add_dev_ap_find_fail);
            break;
        case 65607:
            deviceManager.initDevByUid(camUid);
            addCamFlag = true;
            final SharedPreferences nameSpf = getSharedPreferences("DEVICE_BIND_UID", Activity.MODE_PRIVATE);
            // commit() writes synchronously, so the UID is stored before the next screen starts.
            nameSpf.edit().putString(camUid, "admin").commit();
            L.i(TAG, "add device success=" + currentSsid);
            // Clears any stored failed-bind UID now that this add worked.
            Util.putStringToSharedPreferences(this, Constants.APP_BIND_FAIL_UID, "");
            // addCamFlag was just set true, so this call takes the main-screen branch.
            navigateAfterAdd();
            break;
        default:
            break;
        }
    }

    @Override protected void onResume() {
        super.onResume();
        // Re-reads the network state, since changes made while paused may not have reached the
        // observer.
        onNetworkChange(NetUtils.getNetworkStatus(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops playback on pause; playTone resets the player before its next use.
        mediaPlayer.stop();
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the shared callback from reaching this activity after it is
        // destroyed.
        NetworkChangeCallback.getInstance().deleteObserver(networkObserver);
        mediaPlayer.release();
        // Drops all pending messages, including the 45-second timeout, so handleMessage cannot
        // touch views after destroy.
        mHandler.removeCallbacksAndMessages(null);
        if (wifiManager != null) {
            wifiManager = null;
        }
    }

    @Override
    public void permissionResult(String permission, boolean isGranted) {
        switch (permission) {
        // Mirrors the routing in onSingleClick; a denial only shows a toast asking for location
        // access.
        case Manifest.permission.ACCESS_FINE_LOCATION:
            Bundle bundle = new Bundle();
            bundle.putString("QR_RESULT", qrResult);
            if (isGranted) {
                if (mBindType == 0) {//有线
                    if (isFromQR) {//二维码扫描
                        if (!TextUtils.isEmpty(camUid)) {
                            waitNetworkLayout.setVisibility(View.VISIBLE);
                            startAddDevice(camUid, "admin");
                        }
                    } else {//有线搜索
                        bundle.putBoolean("wired_lost_uid", true);
                        startActivity(AddCamLanSearchActivity.class, bundle);
                    }
                } else if (mBindType == 1) {
                    if (!isGpsEnabled()) {
                        showMessageDialog(getString(R.string.power_location_and_open_gps));
                        return;
                    }
                    startActivity(AddCameraConnectM301ApActivity.class, bundle);
                } else {
                    startActivity(AddCamSetWifiActivity.class, bundle);
                }
            } else {
                ToastUtils.showLong(this, R.string.addcamera_to_open_location_author_title);
            }
            break;
        default:
            break;
        }
    }

    private NetworkObserver networkObserver = new NetworkObserver() {
        @Override
        public void notifyNetworkChange(int ntStatus) {
            onNetworkChange(ntStatus);
        }
    };

    public void onNetworkChange(int status) {
        L.i(TAG, "onNetworkChange ok,connect...");
        // Only status 1 refreshes the SSID; every other status is only logged.
        if (status == 1) {
            currentSsid = getConnectedSsid();
        }
    }

    private void showMessageDialog(final String msg) {
        // Closes any earlier dialog so only one shows at a time.
        dismissAlertDialog();
        alertDialog = new CamAlertDialog.Builder(this);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton(R.string.addcamera_I_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Not cancelable, so only the button closes it.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * 跳到下一个界面
     */
    private void navigateAfterAdd() {
        // Carries the flag and UID forward; on success it opens the main screen without finishing,
        // otherwise it hides the waiting layout, opens the connect-state screen and finishes.
        Bundle bundle = new Bundle();
        bundle.putBoolean("add_cam_flag", addCamFlag);
        bundle.putString("cam_uid", camUid);
        if (addCamFlag) {
            startActivity(YsxMainActivity.class, bundle);
        } else {
            waitNetworkLayout.setVisibility(View.GONE);
            startActivity(AddCamConnectStateActivity.class, bundle);
            finish();
        }
    }
}
