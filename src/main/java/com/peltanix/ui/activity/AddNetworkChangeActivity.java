/*
 * Lets the user pick a Wi-Fi network from the phone's scan list, then sends a command through
 * ControlManager telling a camera to switch to that network, and waits for the outcome. On start
 * it asks the device for its network state. On resume it adds the device's hotspot network to the
 * phone and starts a scan; the scan broadcast fills a list sorted by signal strength, with empty
 * and hotspot entries removed. Picking an encrypted network opens a password popup whose text is
 * saved per SSID in preferences, while an open network is sent at once. After sending, a
 * 120-second timeout is queued and a polling runnable watches for the device coming online; either
 * outcome ends in navigateAfterSwitch.
 */
package com.peltanix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.nordavik.Library.util.ScreenUtils;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.adapter.WiFiListAdapter2;
import com.peltanix.ui.view.PerfectPopupWindow;
import com.peltanix.utils.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.zendavel.joylite.R;

/**
 * Taps on the scan list arrive in onItemClick, and clicks on views registered with
 * setOnClickListener(this) are handled in onSingleClick.
 */
public class AddNetworkChangeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Override
    protected int bindLayout() {
        return R.layout.activity_add_network_change;
    }

    private LinearLayout waitNetworkLayout;
    private LinearLayout wifiListWaitLayout;
    private boolean switchingByDevice;
    /**
     * Polls left for checkNetworkRunnable: 27 polls at 4 s each is about 108 s, inside the 120 s
     * timeout. It is reset to 27 when the device acknowledges a switch and set to 0 in onDestroy,
     * so a run that is already queued does nothing.
     */
    private int retryCountdown = 27;
    /**
     * SSID the phone is currently on, compared with hotspotSsid to decide whether the phone has
     * left the device hotspot; refreshed on resume, on Wi-Fi changes and on timeout.
     */
    private String currentSsid = "";
    private ListView wifiListView;
    private String camUid = "";
    /**
     * Result of the switch, passed on as "add_cam_flag" by navigateAfterSwitch.
     */
    private boolean switchSucceeded = false;
    /**
     * Counts scan broadcasts that came back empty; the receiver rescans while it is below 5 and
     * resets it once a list is shown.
     */
    private int scanRetryCount = 0;
    private DevBasicInfo devBasicInfo;

    private List<ScanResult> scanResults;
    private MyWiFiManager wifiManager;
    ScanResultReceiver scanReceiver;
    /**
     * Stays empty until onResume builds it from camUid.
     */
    private String hotspotSsid = "";

    private byte[] ssidBytes = new byte[32];        //SSID
    private byte[] passwordBytes = new byte[32];    //密码
    private byte switchMode;                        //切换模式
    /**
     * 1 for an open network and 9 for an encrypted one, as chosen in checkSelectedNetwork;
     * isOpenNetwork tests for 1.
     */
    private byte wifiAuthType;

    private DeviceManager deviceManager;
    private ControlManager controlManager;

    //保存在本地的wifi-SSID password
    private Map<String, String> savedWifiInfo = new HashMap<>();
    private EditText passwordEdit;
    private String selectedSsid;
    private TextView positiveButton;
    private TextView negativeButton;
    private ImageView showPasswordIcon;
    /**
     * Null until showPasswordDialog runs; the confirm button dismisses it and sets it back to
     * null.
     */
    private PerfectPopupWindow passwordPopup;

    @Override
    protected void getParams(Bundle bundle) {
        // With no bundle, camUid stays empty and both managers stay null.
        if (null == bundle) {
            return;
        }
        camUid = bundle.getString("cam_uid");
        Log.i("AddNetworkChange", "add network getParams uid:" + camUid);
        deviceManager = DeviceManager.getDeviceManager();
        controlManager = ControlManager.getControlManager();
        // A new ControlManager bound to camUid is made only when no shared instance exists; an
        // existing one is reused as it is.
        if (controlManager == null)
            controlManager = new ControlManager(camUid, this);
    }

    @Override
    protected void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        waitNetworkLayout = (LinearLayout) findViewById(R.id.ly_wait_network_connect);
        waitNetworkLayout.setOnClickListener(this);
        wifiListWaitLayout = (LinearLayout) findViewById(R.id.ly_wait_wifi_list);
        // Shown until the first scan broadcast hides it.
        wifiListWaitLayout.setVisibility(View.VISIBLE);
        wifiListView = (ListView) findViewById(R.id.lv_wifi_list);
        wifiListView.setOnItemClickListener(this);
        findViewById(R.id.img_list_fresh).setOnClickListener(this);
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            //切换网络超时
            case 65648:
                L.i("AddNetworkChange", "switch wifi timeout");
                mHandler.removeCallbacks(checkNetworkRunnable);
                if (NetUtils.getNetworkStatus(AddNetworkChangeActivity.this) == ConnectivityManager.TYPE_WIFI) {
                    currentSsid = getCurrentSsid();
                }
                L.i("AddNetworkChange", "switch wifi timeout current nt=" + currentSsid);
                switchSucceeded = false;
                navigateAfterSwitch();
                break;

            //切换网络成功
            case 65635:
                L.i("AddNetworkChange", "switch wifi ok");
                mHandler.removeCallbacks(checkNetworkRunnable);
                // The pending timeout is dropped here as well, so it cannot fire later and
                // navigate a second time.
                mHandler.removeMessages(65648);
                switchSucceeded = true;
                navigateAfterSwitch();
                break;

            // The device has reported its network state; its basic info is refreshed and the user
            // is told the list is being searched.
            case 65633:
                L.i("AddNetworkChange", "get dev wifi connect ok");
                devBasicInfo = controlManager.prepareDevice();
                ToastUtils.showShort(AddNetworkChangeActivity.this, R.string.setting_network_searching_wifi_list);
                break;
            default:
                break;
        }
    }

    public void hideSoftKeyboard(View view) {
        // A null view is ignored; otherwise the keyboard is hidden using the view's window token.
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void initAction() {
        NetworkChangeCallback.getInstance().addObserver(networkObserver);
        wifiManager = new MyWiFiManager(getApplicationContext());
        scanReceiver = new ScanResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(scanReceiver, filter);
        // The listener is set before the controlFunction call below, so the reply to that request
        // has somewhere to go.
        controlManager.setSetDeviceListen(new ControlManager.ISetDeviceListen() {
            @Override
            public void setDevice(int cmd, boolean result) {
                switch (cmd) {
                    // Device callbacks are turned into handler messages and handled in
                    // handleMessage.
                    case ControlManager.FLAG_DEV_NETWORK_GET:
                        mHandler.sendEmptyMessage(65633);
                        break;
                    case ControlManager.FLAG_DEV_NETWORK_LIST:
                        mHandler.sendEmptyMessage(65634);
                        break;
                    // The device accepted the switch. After 5 s the countdown is reset and polling
                    // starts 4 s later, so the first check comes about 9 s after the
                    // acknowledgement. Nothing is scheduled when deviceManager is null.
                    case ControlManager.FLAG_DEV_NETWORK_SWITCH:
                        L.i("AddNetworkChange", "dev rec switch command, phone switch wifi");
                        switchingByDevice = true;
                        if (deviceManager != null) {
                            deviceManager.getDeviceByUidFromList(camUid);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    retryCountdown = 27;
                                    mHandler.postDelayed(checkNetworkRunnable, 4000);
                                }
                            }, 5000);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void setDevice(int cmd, boolean result, FuncFlagBean.FuncFlag flag) {
            }
        });
        // Asks the device for its current network state; the reply comes back as
        // FLAG_DEV_NETWORK_GET.
        controlManager.controlFunction(ControlManager.FLAG_DEV_NETWORK_GET, "");
        L.i("AddNetworkChange", "initaction...");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling and zeroes both counters, then unregisters the receiver and observer that
        // initAction registered.
        mHandler.removeCallbacks(checkNetworkRunnable);
        retryCountdown = 0;
        scanRetryCount = 0;
        unregisterReceiver(scanReceiver);
        if (wifiManager != null) {
            wifiManager = null;
        }
        if (scanResults != null) {
            scanResults = null;
        }
        NetworkChangeCallback.getInstance().deleteObserver(networkObserver);
    }

    Runnable checkNetworkRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run uses up one poll; from 27 the last run is the one that takes the count to
            // 0, after which nothing is reposted.
            if (retryCountdown > 0) {
                retryCountdown--;
                devBasicInfo = controlManager.prepareDevice();
                // Success means the device reports online and the phone is no longer on the
                // hotspot.
                if (devBasicInfo.isOnLine && !currentSsid.equals(hotspotSsid)) {
                    L.i("AddNetworkChange", "switch network success,curnetwork=" + currentSsid + ",hot=" + hotspotSsid);
                    mHandler.sendEmptyMessage(65635);
                }
                // The success message is queued before this repost, so the success handler's
                // removeCallbacks drops the reposted run.
                mHandler.postDelayed(checkNetworkRunnable, 4000);
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is looked up in scanResults, the list that was passed to the adapter after
        // sorting and filtering.
        selectedSsid = scanResults.get(position).SSID;
        L.i("AddNetworkChange", "onitem select ssid=" + selectedSsid);
        checkSelectedNetwork();
    }

    /**
     * Registered in initAction and removed in onDestroy; forwards every change to onNetworkChange.
     */
    private NetworkObserver networkObserver = new NetworkObserver() {

        @Override
        public void notifyNetworkChange(int input) {
            onNetworkChange(input);

        }
    };

    public void onNetworkChange(int args) {
        L.i("AddNetworkChange", "onNetworkChange ok,connect...");
        // Only Wi-Fi changes update currentSsid; other network types keep the last value.
        if (args == ConnectivityManager.TYPE_WIFI) {
            currentSsid = getCurrentSsid();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (NetUtils.getNetworkStatus(AddNetworkChangeActivity.this) == ConnectivityManager.TYPE_WIFI) {
            currentSsid = getCurrentSsid();
        }
        if (!TextUtils.isEmpty(camUid)) {
            // For example, a uid starting "ABCDEF" gives the prefix followed by "ABCDEF".
            hotspotSsid = "YSX_IPC" + camUid.substring(0, 6);
        }

        if (!TextUtils.isEmpty(currentSsid)) {
            if (!TextUtils.isEmpty(hotspotSsid)) {
                // When the phone is on some Wi-Fi other than the hotspot, a configuration for the
                // hotspot with an empty password is added.
                if (!currentSsid.equals(hotspotSsid)) {
                    wifiManager.addNetWork(wifiManager.createWifiInfo(hotspotSsid, "", 1));
                }
            }
        }
        // A scan starts on every resume; its results arrive in ScanResultReceiver.
        wifiManager.beginScan();
    }

    @Override
    public void onSingleClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("cam_uid", camUid);
        switch (v.getId()) {
            case R.id.img_title_back:
                this.onBackPressed();
                break;

            //刷新wifi列表
            case R.id.img_list_fresh:
                L.i("AddNetworkChange", "get wifi list...");
                // Shows the wait overlay again until the next scan broadcast hides it.
                wifiListWaitLayout.setVisibility(View.VISIBLE);
                wifiManager.beginScan();
                break;
            case R.id.positive_btn:
                // The popup is closed before the password is checked and the command is sent.
                hideSoftKeyboard(positiveButton);
                if (passwordPopup != null && passwordPopup.isShowing()) {
                    passwordPopup.dismiss();
                    passwordPopup = null;
                }
                sendSwitchWifiCommand();
                break;
            case R.id.img_show_password:
                // Shows or hides the password typed in the popup.
                togglePasswordVisible(passwordEdit);
                break;
            case R.id.negative_btn:
                if (passwordPopup != null && passwordPopup.isShowing())
                    passwordPopup.dismiss();
                break;
            default:
                break;
        }
    }

    private void showPasswordDialog() {
        // Builds a popup 4/5 of the real screen width, for example 864 px on a 1080 px screen. It
        // reassigns positiveButton, passwordEdit and showPasswordIcon, which onSingleClick and
        // sendSwitchWifiCommand read later.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_edit_view, null);
        TextView tvTitle = contentView.findViewById(R.id.popup_title);
        TextView tvDesc = contentView.findViewById(R.id.popup_edit_desc);
        positiveButton = contentView.findViewById(R.id.positive_btn);
        negativeButton = contentView.findViewById(R.id.negative_btn);
        passwordEdit = contentView.findViewById(R.id.edit_password);
        passwordEdit.setTypeface(Typeface.DEFAULT);

        showPasswordIcon = contentView.findViewById(R.id.img_show_password);
        int screenWidth = ScreenUtils.getScreenRealMetrics(this).widthPixels;
        passwordPopup = new PerfectPopupWindow(contentView, screenWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvTitle.setText(R.string.addcamera_inputwifipass);
        tvDesc.setText(String.format(getString(R.string.add_ble_wifi_list_wifi_password), selectedSsid));
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        // The saved password is loaded before the watcher is added, so filling the field does not
        // write it back.
        loadSavedPassword(selectedSsid, passwordEdit);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit stores the current text under selectedSsid and highlights the confirm
                // button.
                savePassword(selectedSsid, s.toString());
                positiveButton.setTextColor(Color.parseColor("#4D95FF"));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Touches outside do not close the popup, so it only closes through its buttons.
        passwordPopup.setTouchOutsideDismiss(false);

        View deviceView = LayoutInflater.from(this).inflate(R.layout.activity_add_network_change, null);
        passwordPopup.showAtLocation(deviceView, Gravity.CENTER, 0, 0);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The activity window is dimmed to 0.8 while the popup shows; the dismiss listener
        // restores it to 1.
        params.alpha = 0.8f;
        getWindow().setAttributes(params);
        passwordPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = AddNetworkChangeActivity.this.getWindow().getAttributes();
                params.alpha = 1f;
                AddNetworkChangeActivity.this.getWindow().setAttributes(params);
            }
        });
    }

    private void navigateAfterSwitch() {
        // Removing the timeout here means a success cannot be followed by a timeout.
        mHandler.removeMessages(65648);
        Bundle bundle = new Bundle();
        bundle.putBoolean("add_cam_flag", switchSucceeded);
        bundle.putString("cam_uid", camUid);
        waitNetworkLayout.setVisibility(View.GONE);
        if (switchSucceeded) {
            startActivity(YsxMainActivity.class, bundle);
        } else {
            // On failure the device entry for camUid is deleted before the connection-state screen
            // opens.
            deviceManager.deleteDevice(camUid);
            startActivity(AddCamConnectStateActivity.class, bundle);
        }
    }

    /**
     * wifi扫描结果接收类
     */
    class ScanResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The list is sorted strongest first, then filtered in place.
            scanResults = wifiManager.getScanResults();
            Log.i("AddNetworkChange", "receive scan result1=" + scanResults.size());
            sortByLevel(scanResults);
            filterHotspots(scanResults);
            scanRetryCount++;
            // An empty list triggers a rescan while the counter is below 5. For example, if the
            // 1st to 4th broadcasts are empty they each rescan, and the 5th is shown even if it is
            // empty.
            if (scanResults != null && scanResults.size() == 0 && scanRetryCount < 5) {
                wifiManager.beginScan();
            } else {
                wifiListWaitLayout.setVisibility(View.GONE);
                scanRetryCount = 0;

                WiFiListAdapter2 adapter = new WiFiListAdapter2(AddNetworkChangeActivity.this, scanResults, R.layout.adapter_wifi_list);
                wifiListView.setAdapter(adapter);
                Log.i("AddNetworkChange", "receive scan result2=" + scanResults.size());
            }
        }
    }

    /**
     * 检查选择的wifi
     */
    private void checkSelectedNetwork() {
        // Only the first scan result whose SSID, with quotes removed, matches the selection is
        // used.
        for (ScanResult scanResult : scanResults) {
            if (!scanResult.SSID.equals("")
                    && scanResult.SSID.replace("\"", "").equals(selectedSsid)) {
                int encryptMode = NetUtils.getAuth(scanResult.capabilities);
                ssidBytes = encodeSsid(selectedSsid);

                L.i("AddNetworkChange", "wifi encrypt=" + encryptMode);
                // A nonzero auth value from the capabilities string is treated as encrypted: auth
                // type 9 and the password popup. Otherwise auth type 1 and the command is sent
                // with no password.
                if (encryptMode != 0) {
                    wifiAuthType = 9;

                    showPasswordDialog();
                } else {
                    wifiAuthType = 1;
                    sendSwitchWifiCommand();
                }
                break;
            }
        }
    }

    private byte[] encodeSsid(String selectedSsid) {
        byte[] ssid;
        // String.getBytes uses the platform default charset, which is UTF-8 on Android.
        ssid = selectedSsid.getBytes();
        return ssid;
    }

    /**
     * 发送切换wif的命令
     */
    private void sendSwitchWifiCommand() {
        String inputPwd = "";
        // Encrypted networks need a password of 8 to 32 bytes inclusive. Bytes are counted, not
        // characters: "abcdefg" (7) is rejected, and four Chinese characters (12 bytes in UTF-8)
        // pass. Open networks send an empty password.
        if (!isOpenNetwork(wifiAuthType)) {
            inputPwd = passwordEdit.getText().toString();
            Log.i("AddNetworkChange", "send pwd length=" + inputPwd.length());
            if (inputPwd.getBytes().length < 8) {
                ToastUtils.showShort(this, R.string.setting_network_pwd_too_short);
                return;
            } else if (inputPwd.getBytes().length > 32) {
                ToastUtils.showShort(this, R.string.setting_network_pwd_too_long);
                return;
            }
        }
        //显示等待切换网络界面
        waitNetworkLayout.setVisibility(View.VISIBLE);

        //切换网络超时定时
        mHandler.sendEmptyMessageDelayed(65648, 120 * 1000);

        passwordBytes = encodePassword(inputPwd);
        // The switch mode is always 1 here.
        switchMode = 1;
        controlManager.controlFunction(ControlManager.FLAG_DEV_NETWORK_SWITCH, ssidBytes, passwordBytes, switchMode, wifiAuthType);
        Log.i("AddNetworkChange", "send switch wifi ok");
    }

    private byte[] encodePassword(String password) {
        byte[] passwd;
        passwd = password.getBytes();
        return passwd;
    }

    /**
     * 加载已被保存的密码
     */
    private void loadSavedPassword(String selectedSsid, EditText passwordEdit) {
        String mapssid = selectedSsid;
        Log.i("AddNetworkChange", "readPwd>>>mapssid: " + mapssid);
        // Reads the map stored for this SSID in the "WIFI_INFO" preferences.
        savedWifiInfo = Util.readDataFromPreferences(this, "WIFI_INFO", selectedSsid);
        String mapPwd = savedWifiInfo.get("wifipwd");
        Log.i("AddNetworkChange", "readPwd>>>mapPwd saved: " + !TextUtils.isEmpty(mapPwd));
        // A missing or empty password clears the field. A stored one fills the field and
        // highlights the confirm button if it exists.
        if (mapPwd == null || mapPwd.equals("")) {
            setPasswordText(passwordEdit, "");
        } else {
            setPasswordText(passwordEdit, mapPwd);
            if (positiveButton != null)
                positiveButton.setTextColor(Color.parseColor("#4D95FF"));
        }

    }

    private void setPasswordText(EditText editText, String password) {
        editText.setText(password);
        // Puts the cursor at the end of the text.
        editText.setSelection(password.length());
    }

    /**
     * 过滤空SSID和设备的热点
     */
    private List<ScanResult> filterHotspots(List<ScanResult> results) {
        // Removes entries in place, and after a removal i is stepped back so the entry shifted
        // into slot i is checked too. For example ["", "", "Home"]: both empty entries are removed
        // at index 0 and "Home" is kept. Empty SSIDs and the three device hotspot prefixes are
        // removed.
        for (int i = 0; i < results.size(); i++) {
            String ssid = results.get(i).SSID;
            if (TextUtils.isEmpty(ssid)) {
                results.remove(i);
                i--;
                continue;
            } else if (ssid.startsWith("YSX_IPC") ||
                    ssid.startsWith("YSX-888888") ||
                    ssid.startsWith("Ysx-888888")) {
                results.remove(i);
                i--;
            }
        }
        return results;
    }

    /**
     * 保存用户输入的密码和ssid
     */
    private void savePassword(String selectedSsid, String inputPassword) {
        L.i("AddNetworkChange", "saveInputPwd ssid=" + selectedSsid);
        // Both branches write under the SSID key, so clearing the field also clears the stored
        // password.
        if (!TextUtils.isEmpty(inputPassword)) {
            Util.writeDataToPreferences(this, "WIFI_INFO", selectedSsid, inputPassword);
        } else
            Util.writeDataToPreferences(this, "WIFI_INFO", selectedSsid, "");
    }


    private String getCurrentSsid() {
        String ssid;
        ssid = wifiManager.getWifiInfo().getSSID();
        return ssid;
    }

    private void togglePasswordVisible(EditText editText) {
        // The icon's selected state tracks whether the password is visible; the cursor is put back
        // at the end after each change.
        if (showPasswordIcon.isSelected()) {
            showPasswordIcon.setSelected(false);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            editText.setSelection(editText.getText().toString().length());
        } else {
            showPasswordIcon.setSelected(true);
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            editText.setSelection(editText.getText().toString().length());
        }
    }


    private void sortByLevel(List<ScanResult> list) {
        Collections.sort(list, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult arg0, ScanResult arg1) {
                // Sorts by level in descending order: for levels -40 and -70 it returns -70 -
                // (-40) = -30, so the -40 network comes first.
                return arg1.level - arg0.level;
            }
        });
    }

    private boolean isOpenNetwork(byte authtype) {
        // 1 is the value checkSelectedNetwork assigns when the capabilities show no encryption.
        return authtype == 1;
    }
}
