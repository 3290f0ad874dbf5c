/*
 * Shows the camera's network SSID, IP and MAC. getParams reuses the shared ControlManager, or
 * creates one for the device index, and reads the device info. initAction registers a listener and
 * requests FLAG_DEV_NETWORK_GET. When the listener reports that command, it posts 65633, and
 * handleMessage re-reads the device info and fills the three text views.
 */
package com.peltanix.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.manager.MyWiFiManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.FuncFlagBean;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;

/**
 * 查看网络信息
 * 
 *
 */
public class NetworkInfoActivity extends BaseActivity {

    /** 索引 */
    private int deviceIndex;

    /** 设备信息 */
    private DevBasicInfo devInfo;

    /** ssid */
    private TextView ssidText;

    /** IP */
    private TextView ipText;

    /** MAC */
    private TextView macText;

    private ControlManager controlManage;

    private MyWiFiManager wifiManager;

    protected int bindLayout() {
        return R.layout.activity_network_info;
    }

    protected void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        this.ssidText = (TextView) findViewById(R.id.text_network_ssid);
        this.ipText = (TextView) findViewById(R.id.text_network_ip);
        this.macText = (TextView) findViewById(R.id.text_network_mac);
    }

    protected void getParams(Bundle bundle) {
        if (bundle == null)
            return;
        // Defaults to -1 when the extra is missing.
        this.deviceIndex = bundle.getInt("index", -1);
        controlManage = ControlManager.getControlManager();

        // Creates a manager for this device only when no shared instance exists.
        if (controlManage == null) {
            controlManage = new ControlManager(deviceIndex, this);
        }

        devInfo = controlManage.prepareDevice();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 65633:
                devInfo = controlManage.prepareDevice();//返回数据以在devinfo中
                showNetworkInfo();
                break;
        }

    }

    /**
     * 显示网络信息
     */
    private void showNetworkInfo() {
        String ssid = "";
        String Ip = "";
        String Mac = "";

        Ip = Util.byteToString(devInfo.devWiFiInfo.getDevIp());
        Mac = Util.byteToString(devInfo.devWiFiInfo.getDevMac());
        ssid = Util.byteToString(devInfo.devWiFiInfo.getDevSsid());


        // An empty SSID with an IP and MAC present is treated as a wired connection. The phone's
        // current SSID is shown instead only if it starts with "YSX_IPC"; otherwise the wired
        // label is shown.
        if(ssid.equals("")&&!Ip.equals("")&&!Mac.equals("")){
            ssid = getCurrentSsid();
            if(TextUtils.isEmpty(ssid) || !ssid.startsWith("YSX_IPC"))
                ssid = getString(R.string.setting_network_wired);
        }
        Log.i("luyu", "ssid: " + ssid + ", ip: " + Ip + ", mac: " + Mac);

        this.ssidText.setText(ssid);
        this.ipText.setText(Ip);
        this.macText.setText(Mac);
    }

    private String getCurrentSsid() {
        // wifiManager is created in initAction, so this works only after initAction has run.
        return wifiManager.getWifiInfo().getSSID();
    }

    protected void initAction() {
        wifiManager = new MyWiFiManager(getApplicationContext());

        controlManage.setSetDeviceListen(new ControlManager.ISetDeviceListen() {

            @Override
            public void setDevice(int cmdType, boolean success) {
                // The refresh is posted whatever the value of success, so the views are filled
                // from whatever data the device info holds.
                switch (cmdType) {
                    case ControlManager.FLAG_DEV_NETWORK_GET:
                        mHandler.sendEmptyMessage(65633);
                        break;
                }
            }

            @Override
            public void setDevice(int cmdType, boolean success, FuncFlagBean.FuncFlag flag) {
            }
        });

        controlManage.controlFunction(ControlManager.FLAG_DEV_NETWORK_GET, "");
    }

    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                return;
        }
    }
}
