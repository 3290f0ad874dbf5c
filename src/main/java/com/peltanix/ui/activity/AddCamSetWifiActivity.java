/*
 * Lets the user pick a Wi-Fi network and enter its password before moving on to the next
 * camera-adding screen. On resume and on each network change, refreshCurrentWifi reads the
 * connected SSID and a fresh scan, and applySelectedSecurity sets the password views and minimum
 * length. loadSavedWifi then restores any remembered password. Opening the list rescans, sorts,
 * filters and shows a popup, and tapping an entry repeats the security and restore steps for that
 * SSID. The confirm button checks the password characters and the 5 GHz band, then proceedWithWifi
 * forwards the name, password and qrResult. The password watcher and the remember-password
 * controls write to the "WIFI_INFO" preferences, keyed by network name.
 */
package com.peltanix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.UnderlineSpan;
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
import com.nordavik.Library.util.NetUtils;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.adapter.WiFiListAdapter2;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.PerfectPopupWindow;
import com.peltanix.utils.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.zendavel.joylite.R;

/**
 * 输入WIFI密码界面
 *
 */
public class AddCamSetWifiActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Obtained in initAction and cleared in onDestroy; hideSoftInput checks it for null, so calls
     * before or after that window do nothing.
     */
    private InputMethodManager mInputMethodManager;

    private ImageView showPasswordToggle; //显示密码按钮
    private EditText passwordInput; //密码输入框
    private TextView wifiNameView; //当前WIFI名称
    /**
     * Its visibility is also read by loadSavedWifi: when it is hidden, any restored password is
     * cleared.
     */
    private LinearLayout passwordLayout; //无密码 隐藏密码框
    /**
     * Its width sets the list popup's width, and its on-screen bottom edge sets the popup's height
     * through getWifiListHeight.
     */
    private LinearLayout wifiListLayout; //点击弹出wifi列表，也是列表弹窗的锚点

    private LinearLayout rememberPasswordLayout; //是否显示记住密码
    private CheckBox rememberPasswordBox; //记住密码
    private TextView wifiTipsView; //设置WIFI提示

    //设置WIFI提示
    private PerfectPopupWindow guidePopup;
    private TextView guideTitleView; //提示窗口标题
    private ImageView guideCloseView;

    /**
     * Created lazily in showWifiListPopup and reset to null when it is dismissed, so each opening
     * rebuilds it and recomputes its size.
     */
    private PerfectPopupWindow wifiListPopup; //WIFI列表
    private ListView wifiListView;
    private View wifiListPopupView;

    /**
     * Read from the "QR_RESULT" extra and passed on unchanged to the next screen; it stays null
     * when no extras arrive.
     */
    private String qrResult; //二维码扫描后返回的字符串
    private WifiManager wifiManager;
    private WifiInfo connectionInfo;

    /**
     * Replaced on every rescan, and then by the filtered list that the adapter shows, so list
     * positions in onItemClick index this same list.
     */
    private List<ScanResult> scanResults;
    /**
     * SSID of the connected network with its quotes removed, or "" when there is none or Wi-Fi is
     * not the active network.
     */
    private String currentSsid = "";
    /**
     * SSID whose security settings applySelectedSecurity looks up: either the connected network or
     * the entry tapped in the list.
     */
    private String strSSID = "";

    /**
     * Minimum password length for the selected network, compared against the password in
     * proceedWithWifi; 0 means any length passes.
     */
    private int minPasswordAuth = 0;

    /**
     * Holds the error dialog currently shown, so showErrorDialog can close it before opening
     * another and applySelectedSecurity can close it once a matching network is found.
     */
    private CamAlertDialog.Builder alertDialogBuilder = null;

    /**
     * Replaced by each preferences read in loadSavedWifi; the values under "wifiname" and
     * "wifipwd" are compared with the requested name.
     */
    Map<String, String> wifiInfoMap = new HashMap<String, String>();

    //通过NetworkChangeCallback监听网络状态的改变
    private NetworkObserver networkObserver = new NetworkObserver() {
        @Override
        public void notifyNetworkChange(int type) {
            // The type is not used: onNetworkChange re-reads the whole connection state. The
            // observer is registered in initAction and removed in onDestroy.
            onNetworkChange(type);
        }
    };

    /**
     * Fires on every change to the password text, including the setText calls in loadSavedWifi, so
     * each restore or edit is saved again under the name currently displayed.
     */
    TextWatcher passwordWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // 判断密码是否为空，来取消保存密码状态
            if (s.toString().length() == 0) {
                // Unchecking before the save makes saveWifiInfo store "" for this network, so
                // clearing the field also forgets the remembered password.
                rememberPasswordBox.setChecked(false);
            }
            // Save the WIFI name and password information
            // 保存 WIFI名称和密码信息
            saveWifiInfo(wifiNameView.getText().toString(), s.toString());
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 当输入法打开的时候，如果点击其他布局，输入法一直弹出 , 所以进行需要做隐藏处理
     */
    private void hideSoftInput() {
        try {
            if ((mInputMethodManager != null) && (passwordInput != null)) {
                // Called from onPause and before the list opens; any exception is printed and not
                // rethrown.
                mInputMethodManager.hideSoftInputFromWindow(
                        passwordInput.getWindowToken(),
                        InputMethodManager.RESULT_UNCHANGED_SHOWN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置选择WIFI 列表高度 : 计算wifiListPopup的高度：wifiListLayout距底部的高度
     * @return
     */
    private int getWifiListHeight() {
        Rect rect = new Rect();
        //getGlobalVisibleRect : base on the all screen / 基于整个屏幕的
        wifiListLayout.getGlobalVisibleRect(rect);
        // The popup fills the space under the anchor. For example, on a 1920 px tall screen with
        // the anchor's bottom edge at 600 px, the list is 1320 px tall. It is only called after a
        // click, when the layout has already been measured.
        return wifiListLayout.getResources().getDisplayMetrics().heightPixels - rect.bottom;
    }

    /**
     * 设置选择的wifi
     */
    private void applySelectedSecurity() {
        //如果存在
        for (ScanResult result : scanResults) {
            //SSID不能为空字符串，
            if (!result.SSID.equals("")
                    //找到指定SSID即strSSID
                    && result.SSID.replace("\"", "").equals(strSSID)) {
                // Only the first scan entry whose quote-stripped, non-empty SSID equals strSSID is
                // used. If none matches, the views and minPasswordAuth keep their previous values.
                int type = NetUtils.getAuth(result.capabilities);

                //if password is empty, hide passwordLayout and save layout : type = 0 : none Authentication
                passwordLayout.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
                // Hiding the password row for type 0 also makes the next loadSavedWifi clear any
                // remembered password.
                rememberPasswordLayout.setVisibility(type == 0 ? View.GONE : View.VISIBLE);

                // For type 4 the minimum length, the name colour and any open error dialog are
                // left as they were.
                if (type != 4) {
                    minPasswordAuth = getMinPasswordLength(type);
                    wifiNameView.setTextColor(Color.parseColor("#333333"));
                    if (alertDialogBuilder != null && alertDialogBuilder.isShowing()) {
                        alertDialogBuilder.dismiss();
                    }
                }
                break;
            }
        }
    }

    /**
     * 5G提醒引导
     */
    private void showFiveGHintDialog() {
        // Reached only from the confirm button when is5GHzWIFI is true; in that case the forward
        // to the next screen is skipped.
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(getString(R.string.addcamera_wifi_5g));
        builder.setPositiveButton(R.string.addcamera_ok,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Except for device types 7 and 6, pressing OK opens the system Wi-Fi
                        // settings. The second setAction replaces the first, so the intent carries
                        // android.settings.WIFI_SETTINGS.
                        if (mCurDevType != 7 && mCurDevType != 6){
                            Intent wifiSettingsIntent = new Intent();
                            wifiSettingsIntent
                                    .setAction("android.net.wifi.PICK_WIFI_NETWORK");
                            wifiSettingsIntent
                                    .setAction("android.settings.WIFI_SETTINGS");
                            startActivity(wifiSettingsIntent);
                        }
                    }
                });
        builder.show();
    }

    /**
     * 是否显示密码
     */
    private void togglePasswordVisibility() {
        //showPasswordToggle.isSelected：开始为false ，和isSelected()方法配套的。 :设置图片的选中状态。true：选中；false：未选中
        if (showPasswordToggle.isSelected()) {
            // Both branches put the cursor back at the end of the text after switching the
            // transformation method. The selected state of the toggle tracks whether the password
            // is visible.
            showPasswordToggle.setSelected(false);
            //如果已选中，隐藏密码
            passwordInput.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            passwordInput.setSelection(passwordInput.getText().toString()
                    .length());
        } else {
            //如果没有选中，使用HideReturnsTransformationMethod显示密码
            showPasswordToggle.setSelected(true);
            passwordInput
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
            passwordInput.setSelection(passwordInput.getText().toString()
                    .length());
        }
    }

    /**
     * 显示设置WIFI提示
     */
    private void showWifiTipsPopup() {
        // Built once and then reused. It is sized from the base-class available screen size: for
        // example, an available width of 1080 gives a popup 1008 px wide.
        if (guidePopup == null) {
            View popupView = LayoutInflater.from(this).inflate(
                    R.layout.popupwindow_wifi_tips, null);
            guideTitleView = (TextView) popupView.findViewById(R.id.txt_title);
            guideCloseView = (ImageView) popupView
                    .findViewById(R.id.img_guide_off);
            guidePopup = new PerfectPopupWindow(popupView, mScreenAvailableWidth * 14 / 15,
                    mScreenAvailableHeight * 12 / 15);
        }

        // The close listener and title are set again on every show; the close icon is routed to
        // the img_guide_off case in onSingleClick.
        guideCloseView.setOnClickListener(this);
        guideTitleView.setText(R.string.addcamera_connectwireless);
        // Outside touches are ignored, so the close icon is the only way to dismiss this popup.
        guidePopup.setTouchOutsideDismiss(false);
        guidePopup.showAtLocation(LayoutInflater.from(this).inflate(
                R.layout.activity_set_wifi, null), Gravity.CENTER, 0, 0);

        // 设置背景处于半透明状态
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the window to 0.8 while the tips are shown; the dismiss listener below restores
        // full opacity.
        lp.alpha = 0.8f;
        getWindow().setAttributes(lp);

        guidePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 显示选择WIFI列表
     */
    private void showWifiListPopup() {
        // wifiListView is only assigned here, so refreshWifiList must run after this method.
        if (wifiListPopup == null) {
            wifiListPopupView = LayoutInflater.from(this).inflate(
                    R.layout.popup_wifi_list, null);
            wifiListView = (ListView) wifiListPopupView
                    .findViewById(R.id.pop_wifi_list);
            int listHeight = getWifiListHeight();
            wifiListPopup = new PerfectPopupWindow(wifiListPopupView,
                    wifiListLayout.getWidth(), listHeight);
        }

        // 单击窗口外部关闭窗口
        wifiListPopup.setTouchOutsideDismiss(true);
        wifiListView.setOnItemClickListener(this);
        // Drops 2 px below the anchor, and a tap outside closes it.
        wifiListPopup.showAsDropDown(wifiListLayout, 0, 2);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        // Unlike the tips popup, the list does not dim the window.
        getWindow().setAttributes(lp);

        wifiListPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                // Forces the next opening to inflate the popup again and recompute its height.
                wifiListPopup = null;
            }
        });

    }

    /**
     * 刷新WIFI列表值
     */
    private void refreshWifiList() {
        // 将搜索结果信号强度由高到低排序
        sortByLevel(scanResults);
        // filterScanResults edits the sorted list in place and returns it; reassigning it keeps
        // onItemClick positions aligned with the adapter rows.
        List<ScanResult> scanResultList = filterScanResults(scanResults);
        scanResults = scanResultList;

        WiFiListAdapter2 adapter2 = new WiFiListAdapter2(this,
                scanResults, R.layout.adapter_wifi_list);

        wifiListView.setAdapter(adapter2);

    }

    @Override
    public void findViewById() {

        showPasswordToggle = (ImageView) findViewById(R.id.img_show_password);
        passwordInput = (EditText) findViewById(R.id.edit_password_input);
        wifiNameView = (TextView) findViewById(R.id.txt_wifi_name);
        ImageView wifiLevelView = (ImageView) findViewById(R.id.img_wifi_level);
        passwordLayout = (LinearLayout) findViewById(R.id.ly_password_input);
        wifiListLayout = (LinearLayout) findViewById(R.id.ly_show_wifi_list);

        // Starts masked, which matches the toggle's initial unselected state. The typeface is then
        // reset to the default instead of the one the password input type applies.
        passwordInput.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setTypeface(Typeface.DEFAULT);

        wifiTipsView = (TextView) findViewById(R.id.text_wifi_tips);
        SpannableString content = new SpannableString(
                getString(R.string.addcamera_wifi_tips));
        // The span covers the whole tip text, so all of it is underlined.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        wifiTipsView.setText(content);

        rememberPasswordLayout = (LinearLayout) findViewById(R.id.ly_rem_pwd);
        rememberPasswordBox = (CheckBox) findViewById(R.id.cb_rem_pwd);
        TextView rememberPasswordTextView = (TextView) findViewById(R.id.text_rem_pwd);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        findViewById(R.id.btn_wifi_sure).setOnClickListener(this);
        showPasswordToggle.setOnClickListener(this);
        rememberPasswordTextView.setOnClickListener(this);
        rememberPasswordBox.setOnClickListener(this);
        wifiTipsView.setOnClickListener(this);
        wifiListLayout.setOnClickListener(this);
        // The watcher is attached last, once rememberPasswordBox and wifiNameView are bound,
        // because its callback uses both.
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    @Override
    public void getParams(Bundle extras) {
        // With no extras, qrResult stays null and is forwarded as null.
        if (extras == null) {
            return;
        }
        // 二维码扫描返回的字符串
        qrResult = extras.getString("QR_RESULT");
    }

    /**
     * 初始化操作
     */
    @Override
    public void initAction() {
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The observer stays registered until onDestroy removes it.
        NetworkChangeCallback.getInstance().addObserver(networkObserver);
    }

    /**
     * 判断WiFi名称长度大于2时，该wifi的频率是否处于5GHz区间
     *
     * @return true :5GHz频段;否则false
     */
    public boolean is5GHzWIFI() {
        // frequency stays -1, giving false, when the displayed name is two characters or shorter
        // or no scan entry has exactly that SSID. ScanResult.frequency is in MHz: 5180 gives true,
        // 2437 gives false.
        int frequency = -1;
        String wifiName = wifiNameView.getText().toString();// 获取Wifi名称赋值name
        if (wifiName != null && wifiName.length() > 2) {
            for (ScanResult scanResult : scanResults) {
                if (scanResult.SSID.equals(wifiName)) {
                    frequency = scanResult.frequency;
                    break;
                }
            }
        }

        return frequency > 4900 && frequency < 5900;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wifiManager = null;
        if (mInputMethodManager != null) {
            mInputMethodManager = null;
        }
        // Removing the observer stops network changes from reaching this finished activity.
        NetworkChangeCallback.getInstance().deleteObserver(networkObserver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Security is applied before loadSavedWifi, so passwordLayout already shows the new
        // network's state when loadSavedWifi decides whether to clear the password.
        strSSID = scanResults.get(position).SSID;
        applySelectedSecurity();
        loadSavedWifi(strSSID);

        if (wifiListPopup != null && wifiListPopup.isShowing()) {
            wifiListPopup.dismiss();
        }
    }

    /**
     * Re-reads the connection and restores that network's saved password, discarding whatever was
     * selected from the list.
     */
    public void onNetworkChange(int type) {
        refreshCurrentWifi();
        loadSavedWifi(currentSsid);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        hideSoftInput();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume re-reads the connected network, which also covers returning from the system
        // Wi-Fi settings.
        refreshCurrentWifi();
        loadSavedWifi(currentSsid);
    }

    @Override
    public void onSingleClick(View view) {
        // The name comes from the label and the password from the field, both read before the
        // switch; the cases below use them.
        String wifiName = wifiNameView.getText().toString();
        String wifiPassword = passwordInput.getText().toString();

        Bundle mBundle = new Bundle();
        mBundle.putString("QR_RESULT", qrResult);

        final int viewId = view.getId();

        switch (viewId) {
            case R.id.img_title_back:
                finish();
                break;

            //是否显示密码
            case R.id.img_show_password:
                togglePasswordVisibility();
                break;
            case R.id.text_wifi_tips: // Set the WIFI tips
                showWifiTipsPopup();
                break;
            case R.id.img_guide_off: // Close the WIFI tips to set the pop window
                if (guidePopup != null && guidePopup.isShowing()) {
                    guidePopup.dismiss();
                }
                break;
            case R.id.ly_show_wifi_list:
                hideSoftInput();
                // 重新扫描并显示wifi列表
                wifiManager.startScan();
                scanResults = wifiManager.getScanResults();
                showWifiListPopup();
                // Must follow showWifiListPopup, which creates wifiListView.
                refreshWifiList();
                break;
            case R.id.text_rem_pwd:
                // Rejected characters stop the toggle and the save, and show a short toast.
                if (!showMessageDialog(wifiPassword)) {
                    ToastUtils.showShort(this,
                            "The password contains illegal characters");
                    return;
                }

                // With an empty name or password, the label click leaves the box unchanged.
                if (wifiName.length() == 0 || wifiPassword.length() == 0) {
                    return;
                }
                // Toggles the box, then saves the password or "" according to its new state.
                if (rememberPasswordBox.isChecked()) {
                    rememberPasswordBox.setChecked(false);
                } else {
                    rememberPasswordBox.setChecked(true);
                }
                saveWifiInfo(wifiName, wifiPassword);
                break;
            case R.id.btn_wifi_sure:
                // Order of checks: characters first, then the 5 GHz warning, then the forward. The
                // forward happens only when mBindType is 4; otherwise the button does nothing
                // more.
                if (!showMessageDialog(wifiPassword)) {
                    ToastUtils.showShort(this,
                            "The password contains illegal characters");
                    return;
                }
                if (is5GHzWIFI()) {
                    showFiveGHintDialog();
                    return;
                }
                if (mBindType == 4) {
                    proceedWithWifi(wifiName, wifiPassword);
                }
                break;
            case R.id.cb_rem_pwd:
                // By this point the checkbox has already toggled itself. An empty name or password
                // forces it back off, so "" is saved.
                if (!showMessageDialog(wifiPassword)) {
                    ToastUtils.showShort(this,
                            "The password contains illegal characters");
                    return;
                }
                if (wifiName.length() == 0 || wifiPassword.length() == 0) {
                    rememberPasswordBox.setChecked(false);
                }
                saveWifiInfo(wifiName, wifiPassword);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * 读取保存的wifi信息
     *
     * @param wifiName  the wifi name want to query
     */
    private void loadSavedWifi(String wifiName) {
        // The name label is set first because the setText calls below fire passwordWatcher, which
        // saves under the name shown in the label.
        wifiNameView.setText(wifiName);

        wifiInfoMap = Util.readDataFromPreferences(this, "WIFI_INFO", wifiName
        );

        String savedWifiName = wifiInfoMap.get("wifiname");
        String savedWifiPwd = wifiInfoMap.get("wifipwd");

        // A record is used only if its stored name equals the requested name exactly; a missing or
        // empty record clears the field and unchecks the box.
        if (savedWifiName == null || savedWifiName.equals("")
                || !savedWifiName.equals(wifiName)) {
            // Unchecking before clearing makes the watcher store "" for this name.
            rememberPasswordBox.setChecked(false);
            setTextToEnd(passwordInput, "");

        } else if (savedWifiPwd == null || savedWifiPwd.equals("")) {
            rememberPasswordBox.setChecked(false);
            setTextToEnd(passwordInput, "");

        } else {
            // Checking the box before setting the text makes the watcher save the restored
            // password again instead of overwriting it with "".
            rememberPasswordBox.setChecked(true);
            setTextToEnd(passwordInput, savedWifiPwd);
        }

        // Runs last, so an open network always ends with an empty field and an unchecked box,
        // whatever was stored.
        if (passwordLayout.getVisibility() != View.VISIBLE) {    // 没有密码 删除缓存的密码记录
            rememberPasswordBox.setChecked(false);
            setTextToEnd(passwordInput, "");
        }

    }

    /**
     * 设置密码输入框中的密码(已存储的密码) , 光标移动到结尾
     *
     * @param editText
     * @param value
     */
    private void setTextToEnd(EditText editText, String value) {
        editText.setText(value);
        // Puts the cursor after the last character; value must not be null.
        editText.setSelection(value.length());
    }

    /**
     * Set the current connection WIFI SSID message
     * 设置当前连接WIFI SSID信息
     */
    private void refreshCurrentWifi() {//getApplicationContext:获取有效的全局上下文环境
        // Uses the application context for WifiManager, not the activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        connectionInfo = wifiManager.getConnectionInfo();

        if (connectionInfo != null && connectionInfo.getSSID() != null) {
            // getSSID returns the name in quotes; for example "\"Home\"" becomes Home.
            currentSsid = connectionInfo.getSSID().replace("\"", "");
        } else {
            currentSsid = "";
        }

        int networkType = NetUtils.getNetworkStatus(this);
        // A network status other than 1, or an empty SSID, shows a dialog that leaves the activity
        // open; strSSID is cleared so no security lookup happens.
        if (networkType != 1 || currentSsid == null || currentSsid.equals("")) {

            currentSsid = "";
            strSSID = currentSsid;
            showErrorDialog(getString(R.string.addcamera_nowifi_tips), false);
        } else {

            wifiManager.startScan();
            scanResults = wifiManager.getScanResults();

            // An empty scan shows a dialog that finishes the activity when OK is pressed; the
            // return skips applySelectedSecurity.
            if (scanResults == null || scanResults.size() == 0) {
                currentSsid = "";
                strSSID = currentSsid;
                String display = getString(R.string.power_location_and_open_gps);
                showErrorDialog(display, true);
                return;
            }
            //拿到所有的wifi连接之后，获取当前scanResults中的ssid
            strSSID = currentSsid;
            // The connected network's security then sets the password views and minPasswordAuth.
            applySelectedSecurity();
        }
    }

    /**
     * save wifi name / pwd
     *
     * @param wifiName
     * @param wifiPwd
     */
    private void saveWifiInfo(String wifiName, String wifiPwd) {
        // Preferences file "WIFI_INFO", with the network name as key and either the password or ""
        // as value, depending on the remember box.
        if (rememberPasswordBox.isChecked()) {
            Util.writeDataToPreferences(this, "WIFI_INFO", wifiName, wifiPwd);
        } else {
            Util.writeDataToPreferences(this, "WIFI_INFO", wifiName, "");
        }

    }

    /**
     * Also drops the reference, so the null checks elsewhere treat the dialog as gone.
     */
    private void dismissAlertDialog() {
        if (alertDialogBuilder != null) {
            if (alertDialogBuilder.isShowing()) {
                alertDialogBuilder.dismiss();
            }
            alertDialogBuilder = null;
        }
    }

    private void showErrorDialog(String message, final boolean finish) {
        dismissAlertDialog();

        // Not cancelable, so the button is the only way out; with finish true, the button also
        // closes the activity.
        alertDialogBuilder = new CamAlertDialog.Builder(this);
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton(R.string.addcamera_I_know,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (finish) {
                            finish();
                        }
                    }
                });

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }


    /**
     * Filter out entries whose SSID is empty or contains "YSX_IPC"; if an SSID appears more than once,
     * keep only the entry with the lower frequency.
     * <p/>
     * 过滤掉SSID为空或包含"YSX_IPC"的项；同一SSID出现多次时，保留频率较低的一项
     *
     * @param list
     * @return
     */
    private List<ScanResult> filterScanResults(List<ScanResult> list) {
        // Edits the list in place. After each removal, i is stepped back so the element shifted
        // into that slot is checked too. For a duplicate SSID the entry with the higher frequency
        // is removed; on equal frequencies the earlier one is removed. For example, [A@2412, B,
        // A@5180] becomes [A@2412, B].
        for (int i = 0; i < list.size(); i++) {
            String ssid = list.get(i).SSID;

            if (TextUtils.isEmpty(ssid)) {
                list.remove(i--);
                continue;
            }

            if (ssid.contains("YSX_IPC")) {
                list.remove(i--);
                continue;
            }

            for (int j = i + 1; j < list.size(); j++) {
                if (ssid.equals(list.get(j).SSID)) {
                    if (list.get(j).frequency > list.get(i).frequency) {
                        list.remove(j);
                    } else {
                        list.remove(i);
                    }
                    // 重新检查当前位置
                    i = i - 1;
                    break;
                }
            }
        }
        return list;
    }

    /**
     * 点击进入下一步
     * <p/>
     * WIFI pwd : Add equipment interface to set WiFi name and the password
     * Input the wifi to the wifi name and password is correct, hints wifi exception
     *
     * @param wifiName
     * @param wifiPwd
     */
    private void proceedWithWifi(String wifiName, String wifiPwd) {
        // Requires a non-empty name and a password at least minPasswordAuth long: with a minimum
        // of 8, a 7-character password shows the correction toast instead.
        if (!TextUtils.isEmpty(wifiName)
                && wifiPwd.length() >= minPasswordAuth) {

            hideSoftInput();
            Bundle mBundle = new Bundle();
            mBundle.putString("WIFI_NAME:", wifiName);
            mBundle.putString("WIFI_PWD:", wifiPwd);
            mBundle.putString("QR_RESULT", qrResult);

            // The bundle keys are "WIFI_NAME:" and "WIFI_PWD:", colons included, plus "QR_RESULT".
            startActivity(AddCamSoundOrQRActivity.class, mBundle);
        } else {
            ToastUtils.showShort(this, getString(R.string.addcamera_correctwifi));
        }
    }

    /**
     * Determine the password character legality
     * <p/>
     * 判断密码字符合法性
     *
     * @param msg
     * @return
     */
    private boolean showMessageDialog(String msg) {// 要检查的字符串
        // Fails on the first character below a space or above 294; an empty string passes.
        for (int i = 0; i < msg.length(); i++) {
            char ch0 = msg.charAt(i);
            if (ch0 < ' ' || ch0 > 294) {
                return false;
            }
        }
        return true;
    }

    /**
     * 按信号强度从大到小排序
     *
     * @param scanResults
     */
    private void sortByLevel(List<ScanResult> scanResults) {
        Collections.sort(scanResults, new Comparator<ScanResult>() {
            public int compare(ScanResult a, ScanResult b) {
                //从大到小排序
                return b.level - a.level;
            }
        });
    }

    /**
     * 获取最小密码长度
     *
     * @param auth
     * @return
     */
    private int getMinPasswordLength(int auth) {
        // Type 1 needs 5 characters, types 2 and 3 need 8, and any other type needs 0, which
        // accepts any password length.
        int ret = 0;
        if (auth == 1) {
            ret = 5;
        } else if (auth == 2 || auth == 3) {
            ret = 8;
        }
        return ret;
    }


    @Override
    public int bindLayout() {
        // The same layout is also inflated in showWifiTipsPopup, where it only serves as the
        // parent view passed to showAtLocation.
        return R.layout.activity_set_wifi;
    }

}
