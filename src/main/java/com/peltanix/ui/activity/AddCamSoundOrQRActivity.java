/*
 * Shows a QR code built from the Wi-Fi name and password in the intent extras and plays a voice
 * prompt. It then either binds the camera named by QR_RESULT or moves on to a LAN search. Binding
 * splits QR_RESULT on "_" into uidParts, calls addDevByHost and arms a 60-second 0x10048 message
 * on mHandler. The add-device callback cancels that message and posts 0x10047 on success or
 * 0x10048 on failure, so whichever comes first decides the outcome. Success saves bind records and
 * runs finishBinding, which reads the camera's MAC on a worker thread and opens the main screen.
 * Failure records the UID as failed and opens the connection-state screen.
 */
package com.peltanix.ui.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordavik.Library.callback.IAddDeviceListen;
import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.DevWiFiInfo;
import com.nordavik.Library.util.ImageUtils;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.ToastUtils;
import com.nordavik.Library.util.VoicePlayer;
import com.peltanix.ui.view.PerfectPopupWindow;
import com.peltanix.utils.Constants;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;

import java.util.Locale;

public class AddCamSoundOrQRActivity extends BaseActivity {

    private ImageView qrCodeImage;
    private Button confirmButton;
    private TextView unconnectedHelpText;
    /**
     * Both start empty; initAction replaces them from the WIFI_NAME: and WIFI_PWD: extras before
     * showQrCode encodes them.
     */
    private String wifiName = "";
    private String wifiPassword = "";
    private VoicePlayer voicePlayer;
    /**
     * Built on the first showHelpPopup call and reused after that; the popup* views below belong
     * to its inflated layout.
     */
    private PerfectPopupWindow helpPopup;
    private View popupView;
    private TextView popupTitleText;
    private TextView popupDescriptionText;
    private ImageView popupGuideImage;
    private ImageView popupGuideOffView;
    /**
     * Expected as two parts joined by "_". startAddDevice splits it into uidParts, whose index 0
     * is used as the camera UID throughout and index 1 is passed as addDevByHost's third argument.
     */
    private String qrResult;
    private String[] uidParts;
    private LinearLayout waitNetworkLayout;
    private DeviceManager deviceManager;
    /**
     * Written by the 0x10047 and 0x10048 handlers and read later on finishBinding's worker thread
     * to fill add_cam_flag and send_cloud_env.
     */
    private boolean bindSucceeded = false;
    private ControlManager controlManager;

    /**
     * Stops any prompt already playing before loading the qrcode raw resource, so repeated calls
     * do not overlap; playback runs on its own thread.
     */
    private void playQrVoice() {
        voicePlayer.stopVoice();
        voicePlayer.initVoice(getResources().openRawResource(R.raw.qrcode));
        new Thread(voicePlayer.getPlayWav()).start();
    }

    private void showQrCode() {
        playQrVoice();

        // The image view has no size until it is laid out, so the QR side is computed inside a
        // global-layout listener rather than right away.
        qrCodeImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The side is three quarters of the smaller dimension: an 800×600 view takes the
                // height branch, giving 600*3/4 = 450 pixels.
                int width;
                if (qrCodeImage.getHeight() < qrCodeImage.getWidth()) {
                    width = qrCodeImage.getHeight() * 3 / 4;
                } else {
                    width = qrCodeImage.getWidth() * 3 / 4;
                }
                // mHandler is passed along; handleMessage's 0x15 case is where a Bitmap sent to
                // that handler is placed in qrCodeImage.
                com.nordavik.Library.util.QRUtils.EncodeQRCode(BuildMessage(wifiName, wifiPassword, ""), width, mHandler);
            }
        });
    }

    /**
     * Builds the QR payload. SSID and password each get a two-digit byte-length prefix, that pair
     * is Base64-encoded, and the DNS value with its own prefix goes in front as plain text. For
     * ssid "Home", password "pass1234" and dns "", the flags are "04", "08" and "00", temp is
     * "04Home08pass1234", and the result is "00" followed by the Base64 of temp. Lengths count
     * bytes in the platform charset, not characters, and a length of 100 or more prints with three
     * digits.
     */
    public String BuildMessage(String ssid, String password, String dns) {
        String result = "";
        String temp = "";
        String ssidFlag = "";
        String pwdFlag = "";
        String dnsFlag = "";
        ssidFlag = String.format(Locale.ENGLISH, "%02d", ssid.getBytes().length);
        pwdFlag = String.format(Locale.ENGLISH, "%02d", password.getBytes().length);
        dnsFlag = String.format(Locale.ENGLISH, "%02d", dns.getBytes().length);
        temp = ssidFlag + ssid + pwdFlag + password;
        byte[] s = temp.getBytes();
        // Base64.DEFAULT wraps long output and ends it with a newline, and that newline stays in
        // the returned payload.
        String s2 = Base64.encodeToString(s, Base64.DEFAULT);
        result = dnsFlag + dns + s2;
        return result;
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_sound_or_qr;
    }

    @Override
    public void findViewById() {
        qrCodeImage = (ImageView) findViewById(R.id.img_qr_code);
        unconnectedHelpText = (TextView) findViewById(R.id.txt_unconnected_help);
        // Underlines the help text so it reads as a link.
        unconnectedHelpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        confirmButton = (Button) findViewById(R.id.btn_cam_connect_ok);
        unconnectedHelpText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        waitNetworkLayout = (LinearLayout) findViewById(R.id.ly_wait_network_connect);
        waitNetworkLayout.setOnClickListener(this);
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
        // 0x10047 and 0x10048 are posted by the add-device listener set in initAction; 0x10048 is
        // also the delayed timeout armed in startAddDevice.
        switch (msg.what) {
            case 0x15:
                qrCodeImage.setImageBitmap((Bitmap) msg.obj);
                break;
            case 0x10047:
                bindSucceeded = true;
                // commit() writes synchronously, so these entries are saved before finishBinding
                // starts its worker thread.
                Util.putStringToSharedPreferences(AddCamSoundOrQRActivity.this,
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
                // Reached either from a failed callback or when 60 seconds pass with no answer.
                // interruptBind stops the attempt before the connection-state screen opens with
                // this UID.
                bindSucceeded = false;
                Util.putStringToSharedPreferences(AddCamSoundOrQRActivity.this,
                        Constants.APP_BIND_FAIL_UID, uidParts[0]);
                deviceManager.interruptBind();
                openConnectState();
                break;
        }
    }

    @Override
    public void initAction() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // These keys include a trailing colon and must match the sender's keys exactly.
            wifiName = bundle.getString("WIFI_NAME:");
            wifiPassword = bundle.getString("WIFI_PWD:");
        }
        // The player has to exist before showQrCode, which starts the voice prompt at once.
        voicePlayer = new VoicePlayer();
        showQrCode();
        deviceManager = DeviceManager.getDeviceManager();
        // Each result first removes any pending 0x10048, so the 60-second timeout cannot fire
        // after an answer; on failure a fresh 0x10048 is posted immediately instead.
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
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the prompt whenever the screen leaves the foreground.
        voicePlayer.stopVoice();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 60-second timeout, so it cannot fail a bind for a screen that is gone.
        mHandler.removeMessages(0x10048);
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cam_connect_ok:
                // isFromQR is inherited. When true, the confirm button binds the scanned camera
                // here; when false, it goes to LAN search, which needs fine location first.
                if (isFromQR) {
                    startAddDevice();
                } else {
                    // When hasPermission returns false, nothing more happens here;
                    // permissionResult opens the same screen if a location grant comes back true.
                    if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        return;
                    }
                    startActivity(AddCamLanSearchActivity.class);
                }
                break;
            case R.id.txt_unconnected_help:
                // Index 2 is the only case showHelpPopup fills in.
                showHelpPopup(2);
                break;
            case R.id.img_title_back:
                finish();
                break;
            // This id belongs to the popup's close image, which gets this listener in
            // showHelpPopup.
            case R.id.img_guide_off:
                if (helpPopup != null && helpPopup.isShowing()) {
                    helpPopup.dismiss();
                }
                break;
        }
    }

    @Override
    public void permissionResult(String permission, boolean result) {
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                // A denial only shows a toast and the user stays on this screen.
                if (!result) {
                    ToastUtils.showLong(this, R.string.addcamera_to_open_location_author_title);
                    return;
                }
                startActivity(AddCamLanSearchActivity.class);
                break;
        }
    }

    private void startAddDevice() {
        if (!TextUtils.isEmpty(qrResult)) {
            uidParts = qrResult.split("_");
        }
        L.i(TAG, "addDevice: " + uidParts.length);

        // Anything other than exactly two parts, such as "ABC" or "A_B_C", is rejected: a toast is
        // shown and onBackPressed leaves the screen.
        if (uidParts.length != 2) {
            ToastUtils.showLong(this, getString(R.string.addcamera_into_the_qr_code_information_is_wrong));
            onBackPressed();
            return;
        }
        // The overlay is shown and the timeout armed before the bind call, so a callback that
        // arrives quickly still finds the timeout to remove.
        waitNetworkLayout.setVisibility(View.VISIBLE);
        mHandler.sendEmptyMessageDelayed(0x10048, 60 * 1000);

        String devName = getString(R.string.addcamera_camera);
        // mCurDevType values 0, 1 and 6 pick specific names; any other value keeps the generic
        // camera name.
        if (BaseActivity.mCurDevType == 0) {
            devName = getString(R.string.addcamera_cameratype1);
        } else if (1 == BaseActivity.mCurDevType) {
            devName = getString(R.string.addcamera_cameratype2);
        } else if (6 == BaseActivity.mCurDevType) {
            devName = getString(R.string.addcamera_cameratype5);

        }
        // A false return only shows a toast; the timeout stays armed, so 0x10048 still fires after
        // 60 seconds unless a callback arrives first.
        if (!deviceManager.addDevByHost(devName, uidParts[0], uidParts[1])) {
            ToastUtils.showLong(this, R.string.addcamera_already);
        }

    }

    private void openConnectState() {
        // Hides the waiting overlay, then passes uidParts[0] as cam_uid to the connection-state
        // screen.
        waitNetworkLayout.setVisibility(View.GONE);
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
        // Only the manager reset and the ControlManager creation run on the calling thread;
        // polling and navigation run on the new thread below.
        if (instance != null) {
            instance.clearDeviceStatus();
        }

        instance.initDevByUid(uidParts[0]);

        // Any existing ControlManager is released before a new one is made for this UID, so later
        // commands go to the newly bound camera.
        if (ControlManager.getControlManager() != null) {
            ControlManager.getControlManager().releaseManager();
        }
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
                    // Command 24 is tried up to 6 times, 500 ms apart, so this waits at most about 3 s. It
                    // runs on a worker thread, so the screen stays responsive.
                    flag = controlManager.controlFunction(ControlManager.FLAG_DEV_NETWORK_GET, "");
                    Log.i("hktest", "controlFunction ret =" + flag);
                    if (flag) {
                        break;
                    }
                }

                controlManager.prepareDevice();
                //get mac from camera
                for (int i = 0; i < 50; i++) {

                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The poll tries 50 times, 200 ms apart (about 10 s), and stops at the first
                    // non-null devWiFiInfo.
                    DevWiFiInfo devWiFiInfo = controlManager.prepareDevice().devWiFiInfo;

                    if (devWiFiInfo == null) {
                        continue;
                    }
                    String devMac = Util.byteToString(devWiFiInfo.getDevMac());
                    // An empty MAC is not stored, but it still ends the loop through the break
                    // below.
                    if (!TextUtils.isEmpty(devMac) && !TextUtils.isEmpty(uidParts[0])) {
                        getSharedPreferences("DEV_UID_MAC", MODE_PRIVATE)
                                .edit().putString(uidParts[0], devMac).commit();
                    }
                    break;

                }

                // The incoming extras are reused, so whatever this screen was started with reaches
                // the main screen along with the bind results.
                Bundle bundle = getIntent().getExtras();

                if (bundle == null)
                    bundle = new Bundle();

                bundle.putBoolean("add_cam_flag", bindSucceeded);
                bundle.putBoolean("send_cloud_env", bindSucceeded);
                bundle.putString("cam_uid", uidParts[0]);
                final Bundle mainBundle = bundle;
                // View changes and starting an activity must happen on the UI thread, not on this
                // worker.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        waitNetworkLayout.setVisibility(View.GONE);
                        startActivity(YsxMainActivity.class, mainBundle);
                    }
                });
            }
        }).start();
    }

    private void showHelpPopup(int index) {
        if (helpPopup == null) {
            popupView = LayoutInflater.from(this)
                    .inflate(R.layout.popupwindow_guide_help, null);
            popupTitleText = (TextView) popupView.findViewById(R.id.txt_title);
            popupDescriptionText = (TextView) popupView.findViewById(R.id.txt_description);
            popupGuideImage = (ImageView) popupView.findViewById(R.id.img_guide);
            popupGuideOffView = (ImageView) popupView.findViewById(R.id.img_guide_off);
            // The popup is 4/5 of mScreenRealWidth wide and wraps its height.
            helpPopup = new PerfectPopupWindow(
                    popupView,
                    mScreenRealWidth * 4 / 5,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupGuideOffView.setOnClickListener(this);
        switch (index) {
            case 2:
                // Only types 0 and 1 set a guide image; other types keep whatever image the view
                // already holds.
                switch (BaseActivity.mCurDevType) {
                    case 0: {//cube
                        popupGuideImage.setImageResource(R.drawable.cam_mini_cube_qr_help);
                    }
                    break;
                    case 1: {
                        popupGuideImage.setImageResource(R.drawable.cam_pan_tilt_qr_help);
                    }
                    break;

                }
                popupTitleText.setText(R.string.addcamera_seewarning);
                popupDescriptionText.setText(R.string.addcamera_codewarning_tips);
                popupGuideImage.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Outside taps do not close the popup; the close image (img_guide_off) handled in
        // onSingleClick dismisses it.
        helpPopup.setTouchOutsideDismiss(false);
        View rootView = LayoutInflater.from(this).
                inflate(R.layout.activity_sound_or_qr, null);
        helpPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is dimmed to alpha 0.8 while the popup is up, and the dismiss listener below
        // restores 1.
        params.alpha = 0.8f;
        getWindow().setAttributes(params);
        helpPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

}
