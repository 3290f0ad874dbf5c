/*
 * Binds a camera while the user waits. The layout shows an animated progress image plus an LED
 * hint image and text chosen by mCurDevType. initAction registers the add-device listener and
 * immediately starts the bind from the "_"-joined QR_RESULT extra, arming a 60-second 0x10048
 * timeout. A callback replaces that timeout with 0x10047 on success or an immediate 0x10048 on
 * failure. Success records the UID and runs finishBinding, which caches the camera MAC on a worker
 * thread and opens the main screen. Failure or timeout records the UID as failed and opens the
 * connection-state screen.
 */
package com.peltanix.ui.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavik.Library.callback.IAddDeviceListen;
import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.DevWiFiInfo;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.utils.Constants;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;

public class AddCamWaitConnectActivity extends BaseActivity {

    /**
     * Split into uidParts by startAddDevice; index 0 is the camera UID and index 1 is passed as
     * addDevByHost's third argument.
     */
    private String qrResult;
    private DeviceManager deviceManager;
    private String[] uidParts;
    /**
     * Set by handleMessage and read on finishBinding's worker thread for add_cam_flag and
     * send_cloud_env.
     */
    private boolean bindSucceeded = false;
    private ControlManager controlManager;

    @Override
    public int bindLayout() {
        return R.layout.activity_wait_connect;
    }

    @Override
    public void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        ImageView progressBar = (ImageView) findViewById(R.id.img_wait_connect_progressbar);
        // The image's drawable must be an AnimationDrawable, or this cast throws; start() runs its
        // frames.
        AnimationDrawable animationDrawable = (AnimationDrawable) progressBar.getDrawable();
        animationDrawable.start();
        TextView connectHintTextView = (TextView) findViewById(R.id.text_connect_wait_hint);
        ImageView ledHintImageView = (ImageView) findViewById(R.id.img_blue_led_hint);
        // Type 0 changes only the image and keeps the layout's default hint text; types other than
        // 0, 1 and 6 change neither.
        switch (BaseActivity.mCurDevType) {
            case 1:
                ledHintImageView.setImageResource(R.drawable.cam_binding_pan_tilt_succeed);
                connectHintTextView.setText(R.string.addcamera_wait_device_online1);
                break;
            case 0:
                ledHintImageView.setImageResource(R.drawable.cam_binding_mini_cube_succeed);
                break;
            case 6:
                ledHintImageView.setImageResource(R.drawable.cam_binding_bullet_succeed);
                connectHintTextView.setText(R.string.addcamera_wait_device_online_sound);
                break;
        }
    }

    @Override
    public void getParams(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        qrResult = bundle.getString("QR_RESULT");
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 0x10047:
                bindSucceeded = true;
                Util.putStringToSharedPreferences(AddCamWaitConnectActivity.this,
                        Constants.APP_BIND_FAIL_UID, "");
                getSharedPreferences("DEVICE_BIND_UID", MODE_PRIVATE)
                        .edit().putString(uidParts[0], "admin").commit();
                SharedPreferences sharedPreferences = getSharedPreferences("AP_DIRECT_WIFI", MODE_PRIVATE);
                if (null != sharedPreferences && sharedPreferences.contains(uidParts[0])) {
                    sharedPreferences.edit().remove(uidParts[0]).commit();
                }
                finishBinding();
                break;
            case 0x10048:
                // Reached from a failed callback or from the 60-second timeout. interruptBind
                // stops the attempt before the connection-state screen opens.
                bindSucceeded = false;
                Util.putStringToSharedPreferences(AddCamWaitConnectActivity.this,
                        Constants.APP_BIND_FAIL_UID, uidParts[0]);
                deviceManager.interruptBind();
                openConnectState();
                break;

        }
    }

    @Override
    public void initAction() {
        deviceManager = DeviceManager.getDeviceManager();
        // Each result removes the pending 0x10048 first, so the timeout cannot fire after an
        // answer; on failure a fresh 0x10048 is posted at once.
        deviceManager.setAddDeviceListen(new IAddDeviceListen() {
            @Override
            public void addDevice(boolean result) {
                if (result) {
                    mHandler.removeMessages(0x10048);
                    mHandler.sendEmptyMessage(0x10047);
                } else {
                    mHandler.removeMessages(0x10048);
                    mHandler.sendEmptyMessage(0x10048);
                }
            }
        });
        // Binding starts only after the listener is in place, so an early result is not missed.
        startAddDevice();
    }

    @Override
    public void onBackPressed() {
        // Both the title-bar back and the system back stop any bind in progress before leaving.
        // The rejected-QR path in startAddDevice also comes through here.
        deviceManager.interruptBind();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeMessages(0x10048);
        // Clearing the listener keeps later results from posting to this destroyed screen's
        // handler.
        deviceManager.setAddDeviceListen(null);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;
        }
    }

    private void startAddDevice() {
        if (!TextUtils.isEmpty(qrResult)) {
            uidParts = qrResult.split("_");
        }
        L.i(TAG, "addDevice: " + uidParts.length);

        // Exactly two parts are required: "A_B_C" splits into three and is rejected with a toast
        // before any bind starts.
        if (uidParts.length != 2) {
            ToastUtils.showLong(this, getString(R.string.addcamera_into_the_qr_code_information_is_wrong));
            onBackPressed();
            return;
        }
        // The timeout is armed before the bind call, so a fast callback still finds it to remove.
        mHandler.sendEmptyMessageDelayed(0x10048, 60 * 1000);

        String devName = getString(R.string.addcamera_camera);
        if (BaseActivity.mCurDevType == 0) {
            devName = getString(R.string.addcamera_cameratype1);
        } else if (1 == BaseActivity.mCurDevType) {
            devName = getString(R.string.addcamera_cameratype2);
        } else if (6 == BaseActivity.mCurDevType) {
            devName = getString(R.string.addcamera_cameratype5);
        }
        // A false return only shows a toast; the timeout stays armed and fires after 60 seconds
        // unless a callback arrives first.
        if (!deviceManager.addDevByHost(devName, uidParts[0], uidParts[1])) {
            ToastUtils.showLong(this, R.string.addcamera_already);
        }
    }

    private void openConnectState() {
        Bundle bundle = new Bundle();
        bundle.putString("cam_uid", uidParts[0]);
        startActivity(AddCamConnectStateActivity.class, bundle);
    }

    /**
     * FINISH BINDING
     */
    private void finishBinding() {
        // reset the device state, cache the camera's MAC, then open the main screen
        DeviceManager instance = DeviceManager.getDeviceManager();
        if (instance != null) {
            instance.clearDeviceStatus();
        }

        instance.initDevByUid(uidParts[0]);

        if (ControlManager.getControlManager() != null) {
            ControlManager.getControlManager().releaseManager();
        }
        // Command 24 is retried up to 6 times, 500 ms apart, on a worker thread so that the
        // handler thread is not blocked.
        controlManager = new ControlManager(uidParts[0], this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean flag = false;
                // retry the control command until the device accepts it
                for (int i = 0; i < 6; i++) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    flag = controlManager.controlFunction(ControlManager.FLAG_DEV_NETWORK_GET, "");
                    Log.i("hktest", "controlFunction ret =" + flag);
                    if (flag) {
                        break;
                    }
                }

                // The MAC poll below tries 50 times, 200 ms apart (about 10 s), stopping at the
                // first non-null devWiFiInfo even if its MAC is empty.
                controlManager.prepareDevice();
                //get mac from camera
                for (int i = 0; i < 50; i++) {

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    DevWiFiInfo devWiFiInfo = controlManager.prepareDevice().devWiFiInfo;

                    if (devWiFiInfo == null) {
                        continue;
                    }
                    String devMac = Util.byteToString(devWiFiInfo.getDevMac());
                    if (!TextUtils.isEmpty(devMac) && !TextUtils.isEmpty(uidParts[0])) {
                        getSharedPreferences("DEV_UID_MAC", MODE_PRIVATE)
                                .edit().putString(uidParts[0], devMac).commit();
                    }
                    break;
                }

                // The incoming extras are reused, so they reach the main screen together with the
                // bind results and cam_uid.
                Bundle bundle = getIntent().getExtras();
                if (bundle == null)
                    bundle = new Bundle();
                bundle.putBoolean("add_cam_flag", bindSucceeded);
                bundle.putBoolean("send_cloud_env", bindSucceeded);
                bundle.putString("cam_uid", uidParts[0]);
                final Bundle mainBundle = bundle;
                // Starting an activity from this worker thread is routed through the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(YsxMainActivity.class, mainBundle);
                    }
                });
            }
        }).start();
    }

}
