/*
 * Moves a camera device to a different Wi‑Fi network. It loads the device's current network, shows
 * a popup list of networks, collects a password and can remember it, then sends a switch command
 * and waits for the result. For the models that set is5GModel, the list comes from the phone's own
 * scan through ScanResultReceiver and scanResults; for other models it is requested from the
 * device through ControlManager and read from devInfo.wifiList. ControlManager callbacks,
 * registered in initAction, are turned into handler messages, and handleMessage makes the UI
 * changes. Both findViewById and initAction read devInfo or controlManager, which getParams sets
 * up.
 */
package com.peltanix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.manager.MyWiFiManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.FuncFlagBean;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.NetUtils;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.adapter.WiFiListAdapter;
import com.peltanix.ui.adapter.WiFiListAdapter2;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.PerfectPopupWindow;
import com.peltanix.utils.PrefUtil;
import com.peltanix.utils.Util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.zendavel.joylite.R;

public class NetworkChangeActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private LinearLayout passwordLayout;

    private TextView ssidText;
    private TextView remPwdText;
    private EditText pwdEdit;
    private ImageView showPasswordIcon;
    private CheckBox rememberPwdCheckBox;
    private Button sureButton;
    private LinearLayout waitConnectLayout;
    private TextView waitConnectText;
    /**
     * Holds the last preferences read for one SSID; loadSavedWifi and switchPhoneWifi read its
     * "wifiname" and "wifipwd" keys.
     */
    private Map<String, String> wifiInfoMap = new HashMap<String, String>();
    /**
     * Number of polls pollDeviceTask has left. It is reset to 10 after the device reconnects, so
     * polling ends after ten runs, about 50 seconds at 5‑second spacing.
     */
    private int connectRetry = 10;
    /**
     * Set when the timeout message is handled. The switch-result callback checks it, so a late
     * result cannot post a success or failure message after the screen has already timed out.
     */
    private boolean timedOut = false;
    private MyWiFiManager wifiManager;
    /**
     * SSID the phone is connected to. onResume refreshes it only when NetUtils.getNetworkStatus
     * returns 1; otherwise it keeps its previous value, starting from the empty string.
     */
    private String phoneSsid = "";
    private ProgressBar wifiListProgress;
    private LinearLayout wifiListLayout;
    private PerfectPopupWindow wifiPopup;
    private ListView popupListView;
    private View popupView;
    private DeviceManager deviceManager;
    private int deviceIndex;
    /**
     * Counter shared by both list paths: the device path requests the list at most six times, and
     * the phone path rescans until the count reaches 5. It is reset to 0 once a list is shown.
     */
    private int scanCount = 0;
    /**
     * True from a user-started phone scan until a result is shown, so scan broadcasts that arrive
     * at other times are ignored.
     */
    private boolean scanPending = false;
    /**
     * Set in findViewById for the listed models; it switches list building, item selection and the
     * Sure checks to the phone-scan path.
     */
    private boolean is5GModel = false;
    /**
     * Tracks whether the activity is resumed, so a device Wi‑Fi list that arrives late does not
     * open a popup over a paused screen.
     */
    private boolean isResumed = false;
    /**
     * Raw SSID bytes sent with the switch command. They come from the picked device-list item, or,
     * for 5G models, are encoded from selectedSsid when Sure is pressed.
     */
    private byte[] ssidBytes = new byte[32];
    private byte[] pwdBytes = new byte[32];
    private ControlManager controlManager;
    private DevBasicInfo devInfo;

    /**
     * On every change to the password text, an empty field unchecks the remember box. The text is
     * then saved for selectedSsid, and saveWifiInfo stores an empty password when the box is
     * unchecked. Calls to setText in this class also fire this watcher.
     */
    TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() == 0) {
                rememberPwdCheckBox.setChecked(false);
            }
            saveWifiInfo(selectedSsid, s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Each run uses up one retry and refreshes devInfo. When the device reports online, it asks
     * ControlManager for the switch result. It reposts itself 5 seconds later until connectRetry
     * reaches 0, and it stops early only through removeCallbacks in handleMessage or onDestroy.
     */
    Runnable pollDeviceTask = new Runnable() {

        @Override
        public void run() {
            if (connectRetry > 0) {
                connectRetry--;
                devInfo = controlManager.prepareDevice();
                if (devInfo.isOnLine) {
                    controlManager.controlFunction(ControlManager.FLAG_DEV_NETWORK_SWITCH_RESULT, "");
                }
                mHandler.postDelayed(pollDeviceTask, 5 * 1000);
            }
        }
    };

    /**
     * Requests the device's Wi‑Fi list and reposts itself every 2 seconds while scanCount is 0 to
     * 5, so it sends at most six requests before scanCount is reset.
     */
    Runnable scanWifiTask = new Runnable() {

        @Override
        public void run() {
            L.i(TAG, "thread get wifi count=" + scanCount);
            if (scanCount >= 0 && scanCount < 6) {
                scanCount++;
                controlManager.controlFunction(ControlManager.FLAG_DEV_NETWORK_LIST, "");
                mHandler.postDelayed(scanWifiTask, 2 * 1000);
            }
        }
    };
    /**
     * Returns the screen height below ssidText minus a 50‑pixel margin; for example, a 1920‑pixel
     * display with ssidText ending at 600 gives 1270.
     */
    private int computePopupHeight() {
        Rect rect = new Rect();
        ssidText.getGlobalVisibleRect(rect);
        return ssidText.getResources().getDisplayMetrics().heightPixels - rect.bottom - 50;
    }

    /**
     * 根据存储的wifi信息加载密码
     */
    private void loadSavedWifi(String ssid) {
        // Setting the checkbox before the text matters, because pwdWatcher runs on setText and
        // saves according to the checkbox state at that moment.
        ssidText.setText(ssid);
        wifiInfoMap = Util.readDataFromPreferences(NetworkChangeActivity.this, "WIFI_INFO",
                ssid);
        String savedWifiName = wifiInfoMap.get("wifiname");
        String savedWifiPassword = wifiInfoMap.get("wifipwd");
        // No record, or a record saved under a different name, clears the field. A record with a
        // password fills it in and checks the box. A record with an empty password also clears the
        // field.
        if (savedWifiName == null || savedWifiName.equals("") || !savedWifiName.equals(ssid)) {
            rememberPwdCheckBox.setChecked(false);
            pwdEdit.setText("");
            pwdEdit.setSelection(pwdEdit.getText().toString().length());
        } else if (savedWifiPassword != null && !savedWifiPassword.equals("")) {
            rememberPwdCheckBox.setChecked(true);
            pwdEdit.setText(savedWifiPassword);
            pwdEdit.setSelection(pwdEdit.getText().toString().length());
        } else {
            rememberPwdCheckBox.setChecked(false);
            pwdEdit.setText("");
            pwdEdit.setSelection(pwdEdit.getText().toString().length());
        }

    }

    private void setSureEnabled(boolean enabled) {
        /*-------控制sure按钮是否可用  ------*/
        sureButton.setEnabled(enabled);
    }

    /**
     * Sorts strongest first: signal 80 comes before 45 because 45 - 80 is negative for that pair.
     */
    private void sortBySignal(List<AVIOCTRLDEFs.SWifiAp> wifiList) {
        Collections.sort(wifiList, new Comparator<AVIOCTRLDEFs.SWifiAp>() {
            @Override
            public int compare(AVIOCTRLDEFs.SWifiAp lhs, AVIOCTRLDEFs.SWifiAp rhs) {
                return rhs.signal - lhs.signal;
            }
        });
    }

    /**
     * Edits the given list in place and returns that same list. It drops entries with status 1
     * when the device is not wired, entries whose SSID has either listed prefix, and the weaker
     * entry of each duplicate SSID. Decrementing listCount after a removal makes the loop recheck
     * the same index. For example, [A 50, B 40, A 30] becomes [A 50, B 40]: the match at index 2
     * is removed, listCount goes to -1, and the loop restarts at A.
     */
    private List<AVIOCTRLDEFs.SWifiAp> filterWifiList(List<AVIOCTRLDEFs.SWifiAp> list) {
        List<AVIOCTRLDEFs.SWifiAp> tempList = list;
        String itemSsid;
        for (int listCount = 0; listCount < tempList.size(); listCount++) { //去掉无线时状态为1的、摄像头热点以及重复SSID中信号弱的
            itemSsid = Util.byteToString(tempList.get(listCount).ssid);

            if (isWiredNetwork()) //有线
            {

            } else { //无线
                if (tempList.get(listCount).status == 1) {
                    tempList.remove(listCount--);
                    continue;
                }
            }
            if (itemSsid.startsWith("YSX_IPC") || itemSsid.startsWith("YSX-888888")) {
                tempList.remove(listCount--);
                continue;
            }
            for (int j = listCount + 1; j < tempList.size(); j++) {    //存在SSID相同的则把信号强度弱的删除掉，并重新检查当前项
                // SSIDs are compared byte by byte after castByteArr, not as decoded strings.
                if (Arrays.equals(Util.castByteArr(tempList.get(listCount).ssid), Util.castByteArr(tempList.get(j).ssid))) {
                    if (tempList.get(j).signal < tempList.get(listCount).signal) {
                        tempList.remove(j);
                        listCount--;
                    } else {
                        tempList.remove(listCount--);
                    }
                    break;
                }
            }
        }

        return list;
    }

    /**
     * Uses the same in-place removal pattern as filterWifiList, but for phone scan results. It
     * drops empty SSIDs and names that contain the hotspot marker, and for duplicate names it
     * keeps the lower-frequency entry. For example, "Home" at 5180 followed by "Home" at 2437
     * leaves only the 2437 entry. When frequencies are equal, the later entry wins.
     */
    private List<ScanResult> filterScanResults(List<ScanResult> results) {
        List<ScanResult> result = results;
        String itemSsid;
        for (int listCount = 0; listCount < result.size(); listCount++) { //去掉空SSID、摄像头热点以及重复SSID中频率高的
            itemSsid = result.get(listCount).SSID;
            if (TextUtils.isEmpty(itemSsid)) {
                result.remove(listCount--);
                continue;
            }

            if (itemSsid.contains("YSX_IPC")) {
                result.remove(listCount--);
                continue;
            }
            for (int j = listCount + 1; j < result.size(); j++) {    //存在SSID相同的则把频率高的删除掉，并重新检查当前项
                if (itemSsid.equals(result.get(j).SSID)) {
                    if (result.get(j).frequency > result.get(listCount).frequency) {
                        result.remove(j);
                        listCount--;
                    } else {
                        result.remove(listCount--);
                    }
                    break;
                }
            }

        }

        return result;
    }

    /**
     * Makes the device's current SSID, or the wired label, both the original and the selected
     * network. This keeps Sure disabled and the password hidden until onItemClick picks a network.
     */
    private void loadDeviceWifi() {
        originalSsid = resolveSsidName(Util.byteToString(devInfo.devWiFiInfo.getDevSsid()));
        encType = devInfo.devWiFiInfo.getDevEnctype();
        selectedSsid = originalSsid; //（刚进此界面）当前wifi的名称和连接的wifi一致
        if (isOpenNetwork(encType)) {
            rememberPwdCheckBox.setChecked(false);
            pwdEdit.setText("");
        }
        setSureEnabled(false);
        setPasswordLayoutVisible(false); //当前wifi和选择wifi一致隐藏输入密码框
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_network_change;
    }

    @Override
    protected void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        passwordLayout = (LinearLayout) findViewById(R.id.ly_password);
        ssidText = (TextView) findViewById(R.id.text_network_ssid);
        remPwdText = (TextView) findViewById(R.id.text_rem_pwd);
        pwdEdit = (EditText) findViewById(R.id.edit_network_pwd);
        showPasswordIcon = (ImageView) findViewById(R.id.img_show_password);
        rememberPwdCheckBox = (CheckBox) findViewById(R.id.cb_rem_pwd);
        sureButton = (Button) findViewById(R.id.btn_wifi_sure);
        waitConnectLayout = (LinearLayout) findViewById(R.id.ly_wait_network_connect);
        waitConnectText = (TextView) findViewById(R.id.text_wait_network_connect);

        // A password input type can switch the field to a monospace font; resetting the typeface
        // afterwards keeps the normal font.
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdEdit.setTypeface(Typeface.DEFAULT);

        ssidText.setOnClickListener(this);
        remPwdText.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        rememberPwdCheckBox.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        waitConnectLayout.setOnClickListener(this);

        TextView summaryTextView1 = (TextView) findViewById(R.id.tv_network_change_summary);
        TextView summaryTextView2 = (TextView) findViewById(R.id.tv_network_change_summary2);
        TextView summaryTextView3 = (TextView) findViewById(R.id.tv_network_change_summary3);

        // Only these model strings enable phone-side scanning and replace the three summary texts.
        String devModel = devInfo.devModel;
        if ("M103".equals(devModel)
                || "M213".equals(devModel)
                || "M214".equals(devModel)
                || "M216".equals(devModel)) {
            is5GModel = true;
            summaryTextView1.setText(getString(R.string.network_change_text_summary1));
            summaryTextView2.setText(getString(R.string.network_change_text_summary2));
            summaryTextView3.setText(getString(R.string.network_change_text_summary3));
        }

        wifiListProgress = (ProgressBar) findViewById(R.id.pb_wait_wifilist);
        wifiListLayout = (LinearLayout) findViewById(R.id.ly_show_wifi_list);
        wifiListLayout.setOnClickListener(this);

    }

    @Override
    protected void getParams(Bundle savedInstanceState) {
        // deviceIndex, the managers and devInfo are set only when a bundle is present, and the
        // rest of the activity reads them from here.
        if (savedInstanceState == null) return;
        // -1 is used when no index was stored.
        deviceIndex = savedInstanceState.getInt("index", -1);

        deviceManager = DeviceManager.getDeviceManager();
        // Reuses the shared ControlManager if one exists; otherwise it creates one for this device
        // index and activity.
        controlManager = ControlManager.getControlManager();
        if (controlManager == null) {
            controlManager = new ControlManager(deviceIndex, this);
        }
        devInfo = controlManager.prepareDevice();
    }

    private String getPhoneSsid() {
        return wifiManager.getWifiInfo().getSSID();
    }

    /**
     * 手机wifi切换由连接的摄像头到输入密码的网络
     */
    private void switchPhoneWifi() {
        // Acts only when a remembered record exists for selectedSsid. It then adds that network to
        // the phone on a new thread: with the saved password and type 3 when a password is stored,
        // or with an empty password and type 1 when it is not.
        wifiInfoMap = Util.readDataFromPreferences(NetworkChangeActivity.this, "WIFI_INFO", selectedSsid);
        final String savedWifiName = wifiInfoMap.get("wifiname");
        final String savedWifiPassword = wifiInfoMap.get("wifipwd");
        L.i(TAG, "phoneWifiSwitch selectssid=" + selectedSsid + ",mapssid=" + savedWifiName);
        if (savedWifiName == null || savedWifiName.equals("") || !savedWifiName.equals(selectedSsid)) {
            return;
        }
        if (savedWifiPassword != null && !savedWifiPassword.equals("")) {
            L.i(TAG, "pwd wifi network");
            new Thread(new Runnable() {
                public void run() {
                    wifiManager.addNetWork(wifiManager.createWifiInfo(savedWifiName, savedWifiPassword, 3));
                }
            }).start();
        } else {

            L.i(TAG, "open wifi network");
            new Thread(new Runnable() {
                public void run() {
                    wifiManager.addNetWork(wifiManager.createWifiInfo(savedWifiName, "", 1));
                }
            }).start();
        }
    }

    private void setPasswordLayoutVisible(boolean visible) {
        passwordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The icon's selected state records whether the password is shown, and onSingleClick toggles
     * it from that state. The cursor is put back at the end of the text.
     */
    private void setPasswordVisible(boolean visible) {
        if (!visible) {
            showPasswordIcon.setSelected(false);
            pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            showPasswordIcon.setSelected(true);
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        pwdEdit.setSelection(pwdEdit.getText().toString().length());

    }

    /**
     * An empty device SSID with a non-empty IP and MAC is shown as the wired-network label, so the
     * same label can later be compared with selectedSsid.
     */
    private String resolveSsidName(String nameString) {
        String tempSsidName = nameString;
        String ipString = Util.byteToString(devInfo.devWiFiInfo.getDevIp());
        String macString = Util.byteToString(devInfo.devWiFiInfo.getDevMac());
        if (tempSsidName.equals("") && !ipString.equals("") && !macString.equals("")) {
            tempSsidName = getString(R.string.setting_network_wired);
        }
        return tempSsidName;
    }

    /**
     * Encryption type 1 is the open case; updateSecurityForSsid sets 1 when a scan result has no
     * authentication.
     */
    private boolean isOpenNetwork(byte encrypt) {
        return encrypt == 1;
    }

    /**
     * String.getBytes uses the platform default charset, the same encoding the Sure handler uses
     * to measure the password length.
     */
    private byte[] ssidToBytes(String ssid) {
        return ssid.getBytes();
    }

    private byte[] passwordToBytes(String password) {
        return password.getBytes();
    }

    /**
     * Selection state sent with the switch command. onItemClick sets all three, and loadDeviceWifi
     * also sets encType and selectedSsid.
     */
    private byte wifiMode;
    private byte encType;
    private String selectedSsid;

    ScanResultReceiver scanReceiver;

    /**
     * Handles phone scan broadcasts only while scanPending is set. It sorts by level, filters, and
     * either rescans on an empty list or shows the popup with the list and clears scanPending.
     */
    class ScanResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (scanPending) {
                scanResults = wifiManager.getScanResults();
                Log.i(TAG, "receive scan result1=" + scanResults.size());
                sortScanResults(scanResults);
                scanResults = filterScanResults(scanResults);
                scanCount++;
                // Rescans only while the list is empty and fewer than five results have been
                // handled; on the fifth empty result, the popup opens with the empty list.
                if (scanResults != null && scanResults.size() == 0 && scanCount < 5) {
                    wifiManager.beginScan();
                } else {
                    wifiListProgress.setVisibility(View.GONE);
                    scanCount = 0;
                    showWifiPopup();
                    showScanResultList();
                    scanPending = false;
                    Log.i(TAG, "receive scan result2=" + scanResults.size());
                }
            }
        }
    }

    /**
     * Scan levels are negative dBm values, so descending order puts -40 before -70.
     */
    private void sortScanResults(List<ScanResult> scanResults2) {
        Collections.sort(scanResults2, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                return rhs.level - lhs.level;
            }
        });
    }

    private void setTextAndCursor(EditText et, String s)
    {
        et.setText(s);
        et.setSelection(s.length());
    }
    /**
     * Stores the pair in the "WIFI_INFO" preferences. An unchecked box stores an empty password,
     * which loadSavedWifi and switchPhoneWifi treat as nothing remembered.
     */
    private void saveWifiInfo(String ssid, String pwd) {
        if (rememberPwdCheckBox.isChecked()) {
            Util.writeDataToPreferences(NetworkChangeActivity.this, "WIFI_INFO", ssid, pwd);
        } else {
            Util.writeDataToPreferences(NetworkChangeActivity.this, "WIFI_INFO", ssid, "");
        }

    }

    /**
     * Requires popupListView, which showWifiPopup creates; the receiver calls that first.
     */
    private void showScanResultList() {
        WiFiListAdapter2 adapter2 = new WiFiListAdapter2(this, scanResults, R.layout.adapter_wifi_list);
        popupListView.setAdapter(adapter2);
    }

    /**
     * Sorts and then filters devInfo.wifiList in place, so the adapter positions match the indexes
     * onItemClick reads.
     */
    private void showDeviceWifiList() {
        sortBySignal(devInfo.wifiList);
        List<AVIOCTRLDEFs.SWifiAp> tempWList = devInfo.wifiList;
        filterWifiList(tempWList);
        devInfo.wifiList = tempWList;
        WiFiListAdapter adapter = new WiFiListAdapter(this, devInfo.wifiList, R.layout.adapter_wifi_list);
        popupListView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the waiting overlay is shown; the result handlers hide the overlay
        // before calling onBackPressed so that they can leave the screen.
        if (waitConnectLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void handleMessage(Message msg) {
        // Message 65648 is posted 70 seconds after Sure is pressed. The success and failure cases
        // remove it, and each of these three cases stops the polling task.
        switch (msg.what) {
        case 65648: //修改wifi超时
            waitConnectLayout.setVisibility(View.GONE);
            mHandler.removeCallbacks(pollDeviceTask);
            timedOut = true;
            ToastUtils.showShort(this, R.string.setting_network_change_timeout);
            onBackPressed();
            break;
        case 65633: //获取到设备信息
            devInfo = controlManager.prepareDevice();
            loadDeviceWifi();
            break;
        case 65636: //修改wifi失败
            mHandler.removeCallbacks(pollDeviceTask);
            mHandler.removeMessages(65648);
            devInfo = controlManager.prepareDevice();
            waitConnectLayout.setVisibility(View.GONE);
            // Records the picked SSID as the current one before leaving the screen.
            originalSsid = selectedSsid; //修改模块中当前wifi
            ToastUtils.showShort(this, R.string.setting_network_change_failed);
            onBackPressed();
            break;
        case 65635: //修改wifi成功
            mHandler.removeCallbacks(pollDeviceTask);
            mHandler.removeMessages(65648);
            waitConnectLayout.setVisibility(View.GONE);
            ToastUtils.showShort(this, R.string.setting_network_change_success);
            // Removes the "AP_DIRECT_WIFI" entry stored under this device's uid once the switch
            // succeeds.
            PrefUtil.removeData(this, "AP_DIRECT_WIFI", devInfo.uid); //修改时wifi完成连接后需要删除
            onBackPressed();
            break;
        case 65634: //获取到设备的wifi列表
            // Refreshes devInfo and retries in 2 seconds on an empty list while scanCount is below
            // 6. Otherwise it stops scanWifiTask, resets the counter and, if resumed, shows the
            // dimmed popup with the filtered list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    devInfo = controlManager.prepareDevice();
                    L.i(TAG, "dev return wifi size =" + devInfo.wifiList.size());
                    /*-- wifi列表为空时2秒后重新获取，最多6次 --*/
                    if (devInfo.wifiList.size() == 0 && scanCount < 6) {
                        L.i(TAG, "dev return wifi size 0, re-search wifi list");
                        mHandler.postDelayed(scanWifiTask, 2 * 1000);
                        return;
                    }
                    /*---  获取到wifi列表后停止获取任务  ---*/
                    mHandler.removeCallbacks(scanWifiTask);
                    scanCount = 0;
                    wifiListProgress.setVisibility(View.GONE);
                    if (isResumed) {
                        showWifiPopupDimmed();
                        showDeviceWifiList();
                    }
                }
            });

            break;
        default:
            break;
        }
    }

    /**
     * Anchors the popup under wifiListLayout at full window opacity and reuses it while it is
     * open. Dismissal clears wifiPopup, so the next call inflates a new view and list.
     */
    private void showWifiPopup() {
        if (wifiPopup == null) {
            popupView = LayoutInflater.from(NetworkChangeActivity.this).inflate(R.layout.popup_wifi_list, null);
            popupListView = (ListView) popupView.findViewById(R.id.pop_wifi_list);
            computePopupHeight();
            wifiPopup = new PerfectPopupWindow(popupView, wifiListLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        wifiPopup.setTouchOutsideDismiss(true);
        popupListView.setOnItemClickListener(this);
        wifiPopup.showAsDropDown(wifiListLayout, 0, 2);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = 1.0f;
        getWindow().setAttributes(wl);
        wifiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                wl.alpha = 1.0f;
                getWindow().setAttributes(wl);
                wifiPopup = null;
            }
        });
    }

    /**
     * Anchors the popup under ssidText, as wide as that view and as tall as computePopupHeight
     * returns, and dims the window to 0.8. Dismissal restores 1.0 and clears the reference.
     */
    private void showWifiPopupDimmed() {
        if (wifiPopup == null) {
            popupView = LayoutInflater.from(NetworkChangeActivity.this).inflate(R.layout.popup_wifi_list, null);
            popupListView = (ListView) popupView.findViewById(R.id.pop_wifi_list);
            int popupHeight = computePopupHeight();
            wifiPopup = new PerfectPopupWindow(popupView, ssidText.getWidth(), popupHeight);
        }
        wifiPopup.setTouchOutsideDismiss(true);
        popupListView.setOnItemClickListener(this);
        wifiPopup.showAsDropDown(ssidText, 0, 2);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.alpha = 0.8f;
        getWindow().setAttributes(wl);
        wifiPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                wl.alpha = 1.0f;
                getWindow().setAttributes(wl);
                wifiPopup = null;

            }
        });
    }
    /**
     * Looks up the shown SSID in scanResults and takes the first match's frequency. For example,
     * 5180 gives true and 2437 gives false. Names of two characters or fewer, or names with no
     * match, leave -1 and give false. Because filterScanResults keeps the lower-frequency
     * duplicate, a name broadcast on both bands is found at its 2.4 GHz entry.
     */
    public boolean is5GHzWIFI() {
        int frequency = -1;
        String strSSID = ssidText.getText().toString();
        if (strSSID != null && strSSID.length() > 2) {
            for (ScanResult sr : scanResults) {
                if (sr.SSID.equals(strSSID)) {
                    frequency = sr.frequency;
                    break;
                }
            }
        }

        return (frequency > 4900) && (frequency < 5900);
    }

    private void show5GWarning() {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(NetworkChangeActivity.this);
        builder.setMessage(getString(R.string.addcamera_wifi_5g));
        builder.setPositiveButton(R.string.addcamera_ok, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onSingleClick(View v) { //onClick
        // inputPassword is read before the switch, so each case works with the current field text.
        Bundle tempBundle = new Bundle();
        tempBundle.putInt("index", deviceIndex);
        inputPassword = pwdEdit.getText().toString();
        switch (v.getId()) {
        case R.id.img_title_back: //返回
            onBackPressed();
            break;
        case R.id.text_network_ssid:
        case R.id.ly_show_wifi_list: //选择
            // 5G models scan on the phone and wait for the broadcast; other models reset scanCount
            // and ask the device, whose callback leads to message 65634.
            if (is5GModel) { //直接在手机端进行wifi查询
                scanPending = true;
                wifiManager.beginScan();
                wifiListProgress.setVisibility(View.VISIBLE);
            } else {
                scanCount = 0;
                wifiListProgress.setVisibility(View.VISIBLE);
                controlManager.controlFunction(ControlManager.FLAG_DEV_NETWORK_LIST, "");
            }
            break;
        case R.id.text_rem_pwd:
            // Toggles the box only when both an SSID and a password are present, then saves
            // according to the new state.
            if (selectedSsid.length() == 0 || inputPassword.length() == 0) {
                return;
            }
            if (rememberPwdCheckBox.isChecked()) {
                rememberPwdCheckBox.setChecked(false);
            } else {
                rememberPwdCheckBox.setChecked(true);
            }
            saveWifiInfo(selectedSsid, inputPassword);
            break;
        case R.id.cb_rem_pwd:
            // The CheckBox has already toggled itself when this click arrives; it is forced off
            // when there is nothing to remember.
            if (selectedSsid.length() == 0 || inputPassword.length() == 0) {
                rememberPwdCheckBox.setChecked(false);
            }
            saveWifiInfo(selectedSsid, inputPassword);
            break;
        case R.id.btn_wifi_sure: //修改
            // A 5 GHz pick on these models shows a warning and sends nothing.
            if (is5GModel && is5GHzWIFI()) {
                show5GWarning();
                return;
            }
            // For non-open networks, the password must be 8 to 32 bytes. For example, "abc12345"
            // passes at 8 bytes, and multi-byte characters count as more than one.
            if (!isOpenNetwork(encType)) { //密码验证
                if (inputPassword.getBytes().length < 8) {
                    ToastUtils.showShort(this, R.string.setting_network_pwd_too_short);
                    return;
                } else if (inputPassword.getBytes().length > 32) {
                    ToastUtils.showShort(this, R.string.setting_network_pwd_too_long);
                    return;
                }
            }
            timedOut = false;
            waitConnectLayout.setVisibility(View.VISIBLE);
            // The extra waiting text appears only when the device is on a wired network.
            waitConnectText.setVisibility(isWiredNetwork() ? View.VISIBLE : View.GONE);
            // Starts the 70‑second timeout before sending, so the wait always ends even when no
            // result arrives.
            mHandler.sendEmptyMessageDelayed(65648, 70 * 1000);
            // For 5G models, the SSID bytes and mode 1 are set here. For other models, ssidBytes
            // and wifiMode keep the values onItemClick took from the list item.
            if (is5GModel) { //使用手机端扫描到的SSID
                ssidBytes = ssidToBytes(selectedSsid);
                wifiMode = 1;
            }
            pwdBytes = passwordToBytes(inputPassword);
            controlManager.controlFunction(ControlManager.FLAG_DEV_NETWORK_SWITCH, ssidBytes, pwdBytes, wifiMode, encType);
            break;
        case R.id.img_show_password:
            setPasswordVisible(!showPasswordIcon.isSelected());
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes devInfo.wifiList on the device path and scanResults on the phone
        // path; each is the same list given to the adapter.
        if (!is5GModel) {
            selectedSsid = Util.byteToString(devInfo.wifiList.get(position).ssid);
            ssidBytes = devInfo.wifiList.get(position).ssid;
            wifiMode = devInfo.wifiList.get(position).mode;
            encType = devInfo.wifiList.get(position).enctype;
        } else {
            selectedSsid = scanResults.get(position).SSID;
            updateSecurityForSsid();
        }
        loadSavedWifi(selectedSsid);
        if (wifiPopup != null && wifiPopup.isShowing()) {
            wifiPopup.dismiss();
        }
        // Open networks never keep a remembered password in the field.
        if (isOpenNetwork(encType)) {
            rememberPwdCheckBox.setChecked(false);
            setTextAndCursor(pwdEdit, "");
        }
        setSureEnabled(true);
        // The password row is hidden when the picked network is the current one or is open; Sure
        // is still enabled.
        if (selectedSsid.equals(originalSsid) || isOpenNetwork(encType)) { //和当前连接的wifi一致或为开放网络时隐藏密码输入框
            setPasswordLayoutVisible(false);
        } else {
            setPasswordLayoutVisible(true);
        }
    }

    /**
     * Takes the first scan result whose SSID, with quotes removed, equals selectedSsid. A non-zero
     * NetUtils.getAuth value sets encType to 9, and zero sets it to 1. With no match, encType is
     * left unchanged.
     */
    private void updateSecurityForSsid() {
        for (ScanResult scanResult : scanResults) {
            if (scanResult.SSID.equals("")) {
            } else {
                if (scanResult.SSID.replace("\"", "").equals(selectedSsid)) {
                    String auth = scanResult.capabilities;
                    int iAuth = NetUtils.getAuth(auth);
                    if (iAuth != 0) {
                        encType = 9;
                    } else {
                        encType = 1;
                    }
                    return;
                }
            }
        }
    }
    /**
     * Refreshes devInfo on each call. A phone connected to a hotspot-prefixed SSID counts as
     * wireless; otherwise, an empty SSID with a non-empty IP and MAC counts as wired.
     */
    private boolean isWiredNetwork() {
        devInfo = controlManager.prepareDevice();
        String ssidString = Util.byteToString(devInfo.devWiFiInfo.getDevSsid());
        String ipString = Util.byteToString(devInfo.devWiFiInfo.getDevIp());
        String macString = Util.byteToString(devInfo.devWiFiInfo.getDevMac());
        if (!TextUtils.isEmpty(phoneSsid) && phoneSsid.startsWith("YSX_IPC")) { //手机直接连接摄像头热点
            return false; //认为是无线
        }
        if (ssidString.equals("") && !ipString.equals("") && !macString.equals("")) {
            return true; //表示是接入网线的网络
        }
        return false;
    }
    private String inputPassword;
    private String originalSsid;
    private List<ScanResult> scanResults;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isResumed = false;
        // Removes both self-reposting tasks and unregisters the receiver that initAction
        // registered.
        mHandler.removeCallbacks(pollDeviceTask);
        mHandler.removeCallbacks(scanWifiTask);
        unregisterReceiver(scanReceiver);
    }

    @Override
    protected void initAction() {
        // Registers the scan receiver, the password watcher and the device listener, then requests
        // the current network. That request's callback leads to message 65633 and loadDeviceWifi.
        wifiManager = new MyWiFiManager(getApplicationContext());
        scanReceiver = new ScanResultReceiver();
        IntentFilter scanFilter = new IntentFilter();

        scanFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(scanReceiver, scanFilter);
        pwdEdit.addTextChangedListener(pwdWatcher); //密码输入监测
        controlManager.setSetDeviceListen(new ControlManager.ISetDeviceListen() {

            @Override
            public void setDevice(int setType, boolean result, FuncFlagBean.FuncFlag flagResult) {

            }

            @Override
            public void setDevice(int setType, boolean result) {
                switch (setType) {
                case ControlManager.FLAG_DEV_NETWORK_SWITCH_RESULT: { //修改wifi
                    // Once timed out, later switch results are ignored.
                    if (timedOut) { //不重复操作
                        return;
                    }
                    if (result) {
                        mHandler.sendEmptyMessage(65635);
                    } else { //失败后重新获取设备信息
                        devInfo = controlManager.prepareDevice();
                        // On a false result, only switchWiFiResult 1 counts as a failure; any
                        // other value keeps the screen waiting for the next poll or for the
                        // timeout.
                        if (devInfo.switchWiFiResult == 1) {
                            mHandler.sendEmptyMessage(65636);
                        }
                    }
                    break;
                }
                case ControlManager.FLAG_DEV_NETWORK_LIST: //获取可用wifi
                    mHandler.sendEmptyMessage(65634);

                    break;
                case ControlManager.FLAG_DEV_NETWORK_GET:
                    mHandler.sendEmptyMessage(65633);
                    break;
                case ControlManager.FLAG_DEV_NETWORK_SWITCH:
                    L.i(TAG, "dev rec switch command, phone switch wifi");
                    // When the phone is connected to the camera hotspot, it is moved to the
                    // remembered target network.
                    if (!TextUtils.isEmpty(phoneSsid) && phoneSsid.startsWith("YSX_IPC")) {
                        switchPhoneWifi();
                    }
                    // Drops the connection and reconnects 20 seconds later; it then resets the
                    // retries and starts polling 5 seconds after that.
                    if (deviceManager != null) {
                        deviceManager.disconnect(deviceIndex);
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                deviceManager.connectDevice(deviceIndex);
                                connectRetry = 10;
                                mHandler.postDelayed(pollDeviceTask, 5 * 1000);
                            }
                        }, 20 * 1000);
                    }
                    break;
                default:
                    break;
                }
            }

        });
        controlManager.controlFunction(ControlManager.FLAG_DEV_NETWORK_GET, "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Refreshes phoneSsid so that isWiredNetwork and the switch callback see the phone's
        // current network.
        if (NetUtils.getNetworkStatus(this) == 1) {
            phoneSsid = getPhoneSsid();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isResumed = false;
    }

}
