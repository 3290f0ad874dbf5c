/*
 * Lets the user pick a Wi-Fi network from a phone scan, enter its password and send both to a
 * camera through ControlManager so the camera joins that network. Tapping the list row starts a
 * scan, ScanReceiver filters and sorts the results into a dropdown, and onItemClick fills the
 * password from per-SSID preferences. The confirm button validates input and sends the switch
 * command; the device callback then moves the phone to the same network and starts
 * switchCheckTask. Either MSG_SWITCH_OK or the 120 s TASK_SWITCH_TIMEOUT message ends in
 * finishSwitch, which opens the next screen.
 */
package com.peltanix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nordavik.Library.callback.NetworkChangeCallback;
import com.nordavik.Library.callback.NetworkObserver;
import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.manager.MyWiFiManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.FuncFlagBean;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.NetUtils;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.adapter.WiFiListAdapter2;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.PerfectPopupWindow;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives clicks from the Wi-Fi dropdown through onItemClick, and view clicks through
 * onSingleClick on the BaseActivity listener passed to setOnClickListener(this).
 */
public class AddApSetWifiActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ImageView showPasswordButton;
    private EditText passwordInput;
    private TextView wifiNameView;
    private TextView titleView;
    private LinearLayout passwordLayout;
    private CheckBox rememberPasswordBox;
    private LinearLayout rememberPasswordLayout;
    private LinearLayout wifiListLayout;
    /**
     * Set back to null when dismissed, so each showWifiListPopup after a dismissal inflates a new
     * popup and list view.
     */
    private PerfectPopupWindow wifiListPopup;
    private View wifiListContent;
    private PerfectPopupWindow tipsPopup;
    /**
     * Registered in initAction and unregistered in onDestroy, so onDestroy expects initAction to
     * have run.
     */
    ScanReceiver scanReceiver;
    private ListView wifiListView;
    private TextView tipsTitle;
    private ImageView tipsCloseButton;
    private TextView tipsView;
    private DeviceManager deviceManager;
    private CamAlertDialog.Builder dialogBuilder = null;
    /**
     * Holds the last preference read for one SSID; the keys "wifiname" and "wifipwd" are read back
     * in switchPhoneWifi and onWifiSelected.
     */
    Map<String, String> wifiInfoMap = new HashMap<>();
    private static final String TAG = "AddApSetWifiActivity";
    /**
     * Filled only by ScanReceiver and filtered in place; onItemClick indexes it by list position,
     * so it must stay the same list the adapter was built from.
     */
    private List<ScanResult> scanResults;
    /**
     * Scanned SSID chosen in the dropdown; an empty value makes the confirm button do nothing.
     */
    private String selectedSsid;
    private InputMethodManager inputMethodManager;
    private ControlManager controlManager;
    private LinearLayout waitConnectLayout;
    private LinearLayout waitWifiListLayout;
    private MyWiFiManager wifiManager;
    /**
     * Built in onResume from the camera UID and compared with currentSsid to tell whether the
     * phone is still on the camera's own hotspot.
     */
    private String hotspotSsid = "";
    private String currentSsid = "";
    /**
     * Message what codes for the handler; they only need to differ from each other and from other
     * messages sent to mHandler.
     */
    private static final int TASK_SWITCH_TIMEOUT = 65648;
    private static final int MSG_SWITCH_OK = 65635;
    private String camUid = "";
    /**
     * 1 for an open network and 9 otherwise, set by updateSelectedAuth and sent with the switch
     * command.
     */
    private byte authType;
    /**
     * Counts scan broadcasts that returned nothing in a row; ScanReceiver resets it once a list is
     * shown.
     */
    private int scanRetryCount = 0;
    /**
     * Most number of polls switchCheckTask makes before it stops; reset to 27 each time the device
     * confirms the switch command.
     */
    private int switchCountdown = 27;
    private byte[] ssidBytes = new byte[32];
    private byte[] passwordBytes = new byte[32];
    private byte commandType;
    private boolean switchSuccess = false;
    private DevBasicInfo devInfo;
    /**
     * Set from the bundle in getParams and read in findViewById to choose the title text.
     */
    private boolean lostUidAp = false;
    /**
     * Gates ScanReceiver so scan broadcasts the user did not ask for are ignored.
     */
    private boolean scanPending = false;

    @Override
    public int bindLayout() {
        return R.layout.activity_ap_set_wifi;
    }

    @Override
    public void findViewById() {
        titleView = (TextView) findViewById(R.id.select_wifi_title);
        // Only the lost-UID flow replaces the title; otherwise the layout's own text stays.
        if (lostUidAp) {
            titleView.setText(R.string.bind_dev_lostuid_step3);
        }
        showPasswordButton = (ImageView) findViewById(R.id.img_show_password);
        passwordInput = (EditText) findViewById(R.id.edit_password_input);
        wifiNameView = (TextView) findViewById(R.id.txt_wifi_name);
        ImageView wifiImage = (ImageView) findViewById(R.id.img_wifi_level);
        passwordLayout = (LinearLayout) findViewById(R.id.ly_password_input);
        wifiListLayout = (LinearLayout) findViewById(R.id.ly_show_wifi_list);
        // Plain text with the password variation masks the input, and the default typeface keeps
        // the dots from switching to a monospace font.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTypeface(Typeface.DEFAULT);
        tipsView = (TextView) findViewById(R.id.text_wifi_tips);
        SpannableString wifiTips = new SpannableString(getString(R.string.addcamera_wifi_tips));
        wifiTips.setSpan(new UnderlineSpan(), 0, wifiTips.length(), 0);
        tipsView.setText(wifiTips);
        rememberPasswordLayout = (LinearLayout) findViewById(R.id.ly_rem_pwd);
        rememberPasswordBox = (CheckBox) findViewById(R.id.cb_rem_pwd);
        TextView rememberPasswordText = (TextView) findViewById(R.id.text_rem_pwd);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        findViewById(R.id.btn_wifi_sure).setOnClickListener(this);
        showPasswordButton.setOnClickListener(this);
        rememberPasswordText.setOnClickListener(this);
        rememberPasswordBox.setOnClickListener(this);
        tipsView.setOnClickListener(this);
        wifiListLayout.setOnClickListener(this);
        // Saves on every keystroke, so the stored password follows the field while the remember
        // box is checked.
        passwordInput.addTextChangedListener(passwordWatcher);
        waitConnectLayout = (LinearLayout) findViewById(R.id.ly_wait_network_connect);
        waitConnectLayout.setOnClickListener(this);
        waitWifiListLayout = (LinearLayout) findViewById(R.id.ly_wait_wifi_list);
        waitWifiListLayout.setOnClickListener(this);
    }

    @Override
    public void getParams(Bundle bundle) {
        // With no bundle, camUid stays "" and controlManager stays null, and later calls on
        // controlManager need it.
        if (bundle == null) {
            return;
        }
        camUid = bundle.getString("cam_uid");
        lostUidAp = bundle.getBoolean("lost_uid_ap", false);
        deviceManager = DeviceManager.getDeviceManager();
        controlManager = ControlManager.getControlManager();
        // Falls back to a new manager bound to this camera when no shared instance exists yet.
        if (controlManager == null) {
            controlManager = new ControlManager(camUid, this);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SWITCH_OK:
                L.i(TAG, "switch wifi ok");
                // Stops the polling loop and the pending timeout, so only one of the two outcomes
                // reaches finishSwitch.
                mHandler.removeCallbacks(switchCheckTask);
                mHandler.removeMessages(TASK_SWITCH_TIMEOUT);
                switchSuccess = true;
                finishSwitch();
                break;
            case TASK_SWITCH_TIMEOUT:
                L.i(TAG, "switch wifi timeout");
                mHandler.removeCallbacks(switchCheckTask);
                // When the status is 1, currentSsid is refreshed so the log shows which network
                // the phone ended up on.
                int netStatus = NetUtils.getNetworkStatus(this);
                if (netStatus == 1) {
                    currentSsid = getCurrentSsid();
                }
                L.i(TAG, "switch wifi timeout current nt=" + currentSsid);
                switchSuccess = false;
                finishSwitch();
                break;
        }
    }

    @Override
    public void onSingleClick(View view) {
        // Both values are read before the switch because the remember-password cases check them.
        String wifiName = wifiNameView.getText().toString();
        String password = passwordInput.getText().toString();
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.btn_wifi_sure:
                if (TextUtils.isEmpty(selectedSsid)) {
                    return;
                }
                // Runs in order: nothing selected, bad characters, then the 5 GHz check; only a
                // network that passes all three is sent to the camera.
                if (!isPasswordValid(password)) {
                    ToastUtils.showShort(this, "The password contains illegal characters");
                    return;
                }
                if (is5GHzWIFI()) {
                    show5GWarning();
                    return;
                }
                sendSwitchWifiCommand();
                break;
            case R.id.img_show_password:
                togglePasswordVisible();
                break;
            case R.id.ly_show_wifi_list:
                // Only starts the scan; the list appears when ScanReceiver gets the results
                // broadcast while scanPending is true.
                wifiManager.beginScan();
                scanPending = true;
                waitWifiListLayout.setVisibility(View.VISIBLE);
                hideKeyboard();
                break;
            case R.id.text_wifi_tips:
                showWifiTips();
                break;
            case R.id.img_guide_off:
                if (tipsPopup != null && tipsPopup.isShowing()) {
                    tipsPopup.dismiss();
                }
                break;
            case R.id.text_rem_pwd:
                // The text label toggles the box itself, and does nothing if either the name or
                // the password is empty.
                if (!isPasswordValid(password)) {
                    ToastUtils.showShort(this, "The password contains illegal characters");
                    return;
                }
                if (wifiName.length() == 0 || password.length() == 0) {
                    return;
                }
                if (!rememberPasswordBox.isChecked()) {
                    rememberPasswordBox.setChecked(true);
                } else {
                    rememberPasswordBox.setChecked(false);
                }
                // Writes the password when the box is now checked, or an empty password when it
                // was just unchecked.
                saveWifiInfo(wifiName, password);
                break;
            case R.id.cb_rem_pwd:
                if (!isPasswordValid(password)) {
                    ToastUtils.showShort(this, "The password contains illegal characters");
                    return;
                }
                if (wifiName.length() == 0 || password.length() == 0) {
                    // The checkbox has already toggled itself on click; with an empty name or
                    // password it is forced off, so only an empty password is saved.
                    rememberPasswordBox.setChecked(false);
                }
                saveWifiInfo(wifiName, password);
                break;
        }
    }

    private void switchPhoneWifi() {
        // Joins only the network whose saved entry matches the selected SSID; with no matching
        // entry the phone stays on its current network.
        wifiInfoMap = Util.readDataFromPreferences(this, "WIFI_INFO", selectedSsid);
        String savedSsid = wifiInfoMap.get("wifiname");
        String savedPwd = wifiInfoMap.get("wifipwd");
        L.i(TAG, "phoneWifiSwitch selectssid=" + selectedSsid + ",mapssid=" + savedSsid
                + ",pw set=" + !TextUtils.isEmpty(savedPwd));
        // Entries are written by saveWifiInfo, keyed by the SSID shown in wifiNameView.
        if (savedSsid == null || savedSsid.equals("") || !savedSsid.equals(selectedSsid)) {
            return;
        }
        if (savedPwd == null || savedPwd.equals("")) {
            L.i(TAG, "open wifi network");
            // Network setup goes through MyWiFiManager on a worker thread; type 1 is passed for an
            // empty password and type 3 for a saved one.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    WifiConfiguration config = wifiManager.createWifiInfo(savedSsid, "", 1);
                    wifiManager.addNetWork(config);
                }
            }).start();
            return;
        }
        L.i(TAG, "pwd wifi network");
        new Thread(new Runnable() {
            @Override
            public void run() {
                WifiConfiguration config = wifiManager.createWifiInfo(savedSsid, savedPwd, 3);
                wifiManager.addNetWork(config);
            }
        }).start();
    }

    private void sendSwitchWifiCommand() {
        String password = "";
        // Open networks skip the password checks and send an empty password.
        if (!isAuthNone(authType)) {
            password = passwordInput.getText().toString();
            Log.i(TAG, "send pwd length=" + password.length());
            // Limits are on the encoded byte length, not the character count; e.g. "abc" is 3
            // bytes and is rejected as too short, while an empty password passes both checks.
            if (!TextUtils.isEmpty(password) && password.getBytes().length < 8) {
                ToastUtils.showShort(this, R.string.setting_network_pwd_too_short);
                return;
            } else if (!TextUtils.isEmpty(password) && password.getBytes().length > 32) {
                ToastUtils.showShort(this, R.string.setting_network_pwd_too_long);
                return;
            }
        }
        hideKeyboard();
        waitConnectLayout.setVisibility(View.VISIBLE);
        // The timeout is queued before the command is sent, so the 120 s limit covers the device
        // answer, the phone switch and the polling.
        mHandler.sendEmptyMessageDelayed(TASK_SWITCH_TIMEOUT, 120000);
        passwordBytes = toBytes(password);
        ssidBytes = toBytes(selectedSsid);
        commandType = 1;
        // The device answers through the ISetDeviceListen set in initAction, which starts the
        // phone switch.
        controlManager.controlFunction(ControlManager.FLAG_DEV_NETWORK_SWITCH, ssidBytes, passwordBytes, commandType, authType);
        Log.i(TAG, "send switch wifi ok");
    }

    @Override
    protected void onResume() {
        super.onResume();
        int netStatus = NetUtils.getNetworkStatus(this);
        // Status 1 is the case in which currentSsid is read from the Wi-Fi connection.
        if (netStatus == 1) {
            currentSsid = getCurrentSsid();
        }
        if (!TextUtils.isEmpty(camUid)) {
            // Needs camUid to hold at least six characters, or substring throws
            // StringIndexOutOfBoundsException; e.g. a UID starting "ABC123" gives "YSX_IPCABC123".
            hotspotSsid = "YSX_IPC" + camUid.substring(0, 6);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the observer first so no network change reaches a destroyed activity.
        NetworkChangeCallback.getInstance().deleteObserver(networkObserver);
        if (wifiManager != null) {
            wifiManager = null;
        }
        if (inputMethodManager != null) {
            inputMethodManager = null;
        }
        // Clears the device listener so a late answer from the camera cannot call back into this
        // activity.
        controlManager.setSetDeviceListen(null);
        unregisterReceiver(scanReceiver);
    }

    @Override
    public void initAction() {
        // Needs controlManager from getParams; it is used below with no null check.
        NetworkChangeCallback.getInstance().addObserver(networkObserver);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        wifiManager = new MyWiFiManager(getApplicationContext());
        scanReceiver = new ScanReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(scanReceiver, filter);
        controlManager.setSetDeviceListen(new ControlManager.ISetDeviceListen() {
            @Override
            public void setDevice(int type, boolean result) {
                // Only the network-switch answer is handled; the result flag is not checked.
                if (type == ControlManager.FLAG_DEV_NETWORK_SWITCH) {
                    L.i(TAG, "dev rec switch command, phone switch wifi");
                    switchPhoneWifi();
                    if (deviceManager != null) {
                        deviceManager.getDeviceByUidFromList(camUid);
                        // Waits 5 s after the device answers, then resets the countdown and starts
                        // the first poll 4 s later, so the first check comes about 9 s after the
                        // answer.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                switchCountdown = 27;
                                mHandler.postDelayed(switchCheckTask, 4000);
                            }
                        }, 5000);
                    }
                }
            }

            @Override
            public void setDevice(int type, boolean result, FuncFlagBean.FuncFlag flag) {
            }
        });
        L.i(TAG, "initAction...");
    }

    // Polls the device every 4 s until it is online and the phone has left the camera hotspot
    Runnable switchCheckTask = new Runnable() {

        // Each run with a nonzero countdown polls once and posts itself again; from 27 there are
        // 27 polls at most, about 108 s, and the run that finds 0 stops.
        @Override
        public void run() {
            if (switchCountdown > 0) {
                switchCountdown--;
                devInfo = controlManager.prepareDevice();
                // An online device alone is not enough; the phone must also have left the camera
                // hotspot, judged by currentSsid.
                if (devInfo.isOnLine == true) {
                    if (!currentSsid.equals(hotspotSsid)) {
                        L.i(TAG, "switch network success,curnetwork=" + currentSsid + ",hot=" + hotspotSsid);
                        mHandler.sendEmptyMessage(MSG_SWITCH_OK);
                    }
                }
                mHandler.postDelayed(switchCheckTask, 4000);
            }
        }
    };

    /**
     * Space between the bottom of the list row and the screen bottom; e.g. a 1920 px tall screen
     * with the row ending at 600 gives 1320.
     */
    private int getBottomSpace() {
        Rect rect = new Rect();
        wifiListLayout.getGlobalVisibleRect(rect);
        int screenHeight = wifiListLayout.getResources().getDisplayMetrics().heightPixels;
        return screenHeight - rect.bottom;
    }

    private void updateSelectedAuth() {
        // Quotes are stripped from each scanned SSID before comparing it with selectedSsid; the
        // first match decides and the loop ends.
        for (ScanResult result : scanResults) {
            if (!result.SSID.equals("") && result.SSID.replace("\"", "").equals(selectedSsid)) {
                int auth = NetUtils.getAuth(result.capabilities);
                // Auth 0 hides the password and remember rows, so onWifiSelected then clears the
                // password.
                passwordLayout.setVisibility(auth == 0 ? View.GONE : View.VISIBLE);
                rememberPasswordLayout.setVisibility(auth == 0 ? View.GONE : View.VISIBLE);
                authType = (byte) (auth != 0 ? 9 : 1);
                if (auth != 4) {
                    int authShow = getVisibilityForAuth(auth);
                    wifiNameView.setTextColor(Color.parseColor("#333333"));
                    // Any open alert from dialogBuilder is closed once a network other than auth 4
                    // is chosen.
                    if (dialogBuilder != null && dialogBuilder.isShowing()) {
                        dialogBuilder.dismiss();
                    }
                }
                break;
            }
        }
    }

    private void show5GWarning() {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(getString(R.string.addcamera_wifi_5g));
        builder.setPositiveButton(R.string.addcamera_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Device types 6 and 7 only dismiss the warning; the others also open the system
                // Wi-Fi settings.
                if (mCurDevType != 7 && mCurDevType != 6) {
                    Intent intent = new Intent();
                    intent.setAction(WifiManager.ACTION_PICK_WIFI_NETWORK);
                    // The second setAction replaces the first, so the intent opens the Wi-Fi
                    // settings screen.
                    intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                }
            }
        });
        builder.show();
    }

    private void togglePasswordVisible() {
        // The button's selected state records whether the password is shown; each branch moves the
        // cursor to the end because changing the transformation resets it.
        if (showPasswordButton.isSelected()) {
            showPasswordButton.setSelected(false);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.getText().toString().length());
        } else {
            showPasswordButton.setSelected(true);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.getText().toString().length());
        }
    }

    private void showWifiTips() {
        // The popup is built once and reused; its size is a share of the usable screen, e.g. a
        // 1080 px width gives 1080 * 14 / 15 = 1008.
        if (tipsPopup == null) {
            View tipsView = LayoutInflater.from(this).inflate(R.layout.popupwindow_wifi_tips, null);
            tipsTitle = (TextView) tipsView.findViewById(R.id.txt_title);
            tipsCloseButton = (ImageView) tipsView.findViewById(R.id.img_guide_off);
            tipsPopup = new PerfectPopupWindow(tipsView, mScreenAvailableWidth * 14 / 15, mScreenAvailableHeight * 12 / 15);
        }
        // The close button sends its clicks to onSingleClick under img_guide_off.
        tipsCloseButton.setOnClickListener(this);
        tipsTitle.setText(R.string.addcamera_connectwireless);
        tipsPopup.setTouchOutsideDismiss(false);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_set_wifi, null);
        tipsPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Dims the window to 0.8 while the tips show; the dismiss listener sets it back to 1.
        params.alpha = 0.8f;
        getWindow().setAttributes(params);
        tipsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params1 = getWindow().getAttributes();
                params1.alpha = 1f;
                getWindow().setAttributes(params1);
            }
        });
    }

    /**
     * Runs for every scan-results broadcast while registered, but only a scan the user started is
     * shown.
     */
    class ScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (scanPending) {
                scanResults = wifiManager.getScanResults();

                Log.i(TAG, "receive scan result1=" + scanResults.size());
                // Sorts by signal and removes duplicates in place; the returned list is the same
                // object, so the result is not stored.
                sortScanResultsByLevel(scanResults);
                removeDuplicateResults(scanResults);
                scanRetryCount++;
                // An empty scan triggers another scan until the counter reaches 5; the fifth empty
                // result is shown as an empty list.
                if (scanResults != null && (scanResults.size() == 0 && scanRetryCount < 5)) {
                    wifiManager.beginScan();
                    return;
                }
                waitWifiListLayout.setVisibility(View.GONE);
                scanRetryCount = 0;
                showWifiListPopup();
                refreshWifiList();
                // Cleared last, so a broadcast arriving during a retry is still handled as part of
                // the same request.
                scanPending = false;
                Log.i(TAG, "receive scan result2=" + scanResults.size());
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The popup takes the width of the list row and drops 2 px below it.
     */
    private void showWifiListPopup() {
        if (wifiListPopup == null) {
            wifiListContent = LayoutInflater.from(this).inflate(R.layout.popup_wifi_list, null);
            wifiListView = (ListView) wifiListContent.findViewById(R.id.pop_wifi_list);
            int bottomSpace = getBottomSpace();
            // getBottomSpace is computed here but the height is WRAP_CONTENT.
            wifiListPopup = new PerfectPopupWindow(wifiListContent, wifiListLayout.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        wifiListPopup.setTouchOutsideDismiss(true);
        wifiListView.setOnItemClickListener(this);
        wifiListPopup.showAsDropDown(wifiListLayout, 0, 2);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1f;
        getWindow().setAttributes(params);
        wifiListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params1 = getWindow().getAttributes();
                params1.alpha = 1f;
                getWindow().setAttributes(params1);
                // Nulling the popup forces showWifiListPopup to inflate a new one and find its
                // list view again on the next scan.
                wifiListPopup = null;
            }
        });
    }

    private void finishSwitch() {
        // Removes the timeout again because the success path can reach here from MSG_SWITCH_OK
        // with no timeout handling of its own.
        mHandler.removeMessages(TASK_SWITCH_TIMEOUT);
        Bundle bundle = new Bundle();
        bundle.putBoolean("add_cam_flag", switchSuccess);
        bundle.putString("cam_uid", camUid);
        waitConnectLayout.setVisibility(View.GONE);
        // Both screens get the outcome in "add_cam_flag" and the camera UID.
        if (switchSuccess) {
            startActivity(YsxMainActivity.class, bundle);
        } else {
            // On failure the control manager is released and the camera is deleted from the device
            // list before moving on.
            releaseControlManager();
            deviceManager.deleteDevice(camUid);
            startActivity(AddCamConnectStateActivity.class, bundle);
        }
    }

    private void refreshWifiList() {
        // Sorts strongest first, then filters, so the adapter gets the final order shown in the
        // dropdown.
        sortScanResults(scanResults);
        scanResults = removeDuplicateResults(scanResults);
        WiFiListAdapter2 adapter = new WiFiListAdapter2(this, scanResults, R.layout.adapter_wifi_list);
        wifiListView.setAdapter(adapter);
    }

    // Drops empty SSIDs and camera hotspots; of duplicate SSIDs the lower-frequency entry is kept
    private List<ScanResult> removeDuplicateResults(List<ScanResult> scanResults) {
        // After any removal i is stepped back, so the loop checks the entry now at that index
        // again; e.g. two "Home" entries at 2412 and 5180 MHz keep only the 2412 one.
        for (int i = 0; i < scanResults.size(); i++) {
            String ssid = scanResults.get(i).SSID;
            if (TextUtils.isEmpty(ssid)) {
                scanResults.remove(i);
                i--;
                continue;
            }
            if (ssid.contains("YSX_IPC")) {
                scanResults.remove(i);
                i--;
                continue;
            }
            for (int j = i + 1; j < scanResults.size(); j++) {
                if (ssid.equals(scanResults.get(j).SSID)) {
                    if (scanResults.get(j).frequency > scanResults.get(i).frequency) {
                        scanResults.remove(j);
                    } else {
                        scanResults.remove(i);
                    }
                    i--;
                    break;
                }
            }
        }
        return scanResults;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The SSID is set before updateSelectedAuth, which matches scan results on it.
        selectedSsid = scanResults.get(position).SSID;
        updateSelectedAuth();
        // Runs after updateSelectedAuth so the password row's visibility is already decided for
        // the final check in onWifiSelected.
        onWifiSelected(selectedSsid);
        if (wifiListPopup != null && wifiListPopup.isShowing()) {
            wifiListPopup.dismiss();
        }
    }

    private void onWifiSelected(String wifiName) {
        wifiNameView.setText(wifiName);
        wifiInfoMap = Util.readDataFromPreferences(this, "WIFI_INFO", wifiName);
        String mapWifiName = wifiInfoMap.get("wifiname");
        String mapPwd = wifiInfoMap.get("wifipwd");
        // A saved password is filled in and the box checked only when the stored name equals the
        // chosen SSID and the password is not empty.
        if (mapWifiName != null && !mapWifiName.equals("") && mapWifiName.equals(wifiName)) {
            if (mapPwd != null && !mapPwd.equals("")) {
                rememberPasswordBox.setChecked(true);
                setEditTextValue(passwordInput, mapPwd);
            } else {
                rememberPasswordBox.setChecked(false);
                setEditTextValue(passwordInput, "");
            }
        } else {
            rememberPasswordBox.setChecked(false);
            setEditTextValue(passwordInput, "");
        }
        // For an open network the password and remember state are always cleared, whatever was
        // saved.
        if (passwordLayout.getVisibility() != View.VISIBLE) {
            rememberPasswordBox.setChecked(false);
            setEditTextValue(passwordInput, "");
        }
    }

    private String getCurrentSsid() {
        // The SSID read here is compared with hotspotSsid by switchCheckTask.
        MyWiFiManager connectionInfo = wifiManager.getWifiInfo();
        return connectionInfo.getSSID();
    }

    private void setEditTextValue(EditText text, String value) {
        text.setText(value);
        // Puts the cursor after the new text.
        text.setSelection(value.length());
    }

    TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // An emptied field unchecks the box first, so saveWifiInfo then stores an empty
            // password.
            if (s.toString().length() == 0) {
                rememberPasswordBox.setChecked(false);
            }
            saveWifiInfo(wifiNameView.getText().toString(), s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void saveWifiInfo(String wifiName, String password) {
        // Each SSID has one stored password; an unchecked box overwrites it with "".
        if (rememberPasswordBox.isChecked()) {
            Util.writeDataToPreferences(this, "WIFI_INFO", wifiName, password);
        } else {
            Util.writeDataToPreferences(this, "WIFI_INFO", wifiName, "");
        }
    }

    /**
     * Returns false at the first character outside the 0x20 to 0x126 bounds; an empty password
     * counts as valid.
     */
    private boolean isPasswordValid(String password) {
        boolean isValid = true;
        for (int index = 0; index < password.length(); index++) {
            char characterOfPassword = password.charAt(index);
            if (characterOfPassword < 0x20 || characterOfPassword > 0x126) {
                isValid = false;
                break;
            }
        }
        return isValid;
    }

    private byte[] toBytes(String text) {
        // Uses the platform default charset, so the byte lengths checked before sending match the
        // bytes sent.
        return text.getBytes();
    }

    private void sortScanResults(List<ScanResult> scanResults) {
        // Sorts by level in descending order, e.g. -40 dBm before -70 dBm; subtraction does not
        // overflow for dBm values.
        Collections.sort(scanResults, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult o1, ScanResult o2) {
                return o2.level - o1.level;
            }
        });
    }

    private void sortScanResultsByLevel(List<ScanResult> scanResults) {
        // Same ordering as sortScanResults, used by ScanReceiver before filtering.
        Collections.sort(scanResults, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult o1, ScanResult o2) {
                return o2.level - o1.level;
            }
        });
    }

    private NetworkObserver networkObserver = new NetworkObserver() {

        @Override
        public void notifyNetworkChange(int state) {
            AddApSetWifiActivity.this.onNetworkChange(state);
        }

    };

    public void onNetworkChange(int newNetwork) {
        L.i(TAG, "onNetworkChange ok,connect...");
        // Only network state 1 refreshes currentSsid, which the polling loop reads to decide
        // success.
        if (newNetwork == 1) {
            currentSsid = getCurrentSsid();
        }
    }

    private void hideKeyboard() {
        try {
            // Both fields can be null before initAction or after onDestroy; any exception from the
            // input service is caught and logged.
            if (inputMethodManager != null && passwordInput != null) {
                inputMethodManager.hideSoftInputFromWindow(passwordInput.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean is5GHzWIFI() {
        int freq = -1;
        boolean is5GHz = false;
        String ssid = wifiNameView.getText().toString();
        // Names of two characters or fewer skip the lookup and count as not 5 GHz.
        if (ssid == null || ssid.length() <= 2) {
            freq = -1;
        } else {
            // Uses the first scan result whose SSID matches the shown name; with no match freq
            // stays -1 and the result is false.
            for (ScanResult scanResult : scanResults) {
                if (scanResult.SSID.equals(ssid)) {
                    freq = scanResult.frequency;
                    break;
                }
            }
        }
        // Frequencies strictly between 4900 and 5900 MHz count as 5 GHz, e.g. 5180 gives true and
        // 2437 gives false.
        if (freq > 4900 && freq < 5900) {
            is5GHz = true;
        }
        return is5GHz;
    }

    private void releaseControlManager() {
        // Uses the shared instance, not the field, so only a manager held by ControlManager is
        // released.
        ControlManager controlManager = ControlManager.getControlManager();
        if (controlManager != null) {
            controlManager.releaseManager();
        }
    }

    private boolean isAuthNone(byte auth) {
        // Matches the value updateSelectedAuth stores for open networks.
        return auth == 1;
    }

    private int getVisibilityForAuth(int auth) {
        // Maps auth 1 to 5, auth 2 or 3 to 8 and any other value to 0.
        return auth == 1 ? 5 : auth != 2 && auth != 3 ? 0 : 8;
    }
}
