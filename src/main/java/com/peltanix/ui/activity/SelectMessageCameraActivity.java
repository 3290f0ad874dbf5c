/*
 * Lists host cameras from the shared DeviceManager so the user can pick one whose messages to
 * view. On each resume, if the phone is on Wi-Fi whose SSID starts with the given prefix, every
 * entry of the "AP_DIRECT_WIFI" preferences is handed to the adapter with that SSID. Item taps are
 * limited to one per second and open MessageActivity with the row position as "index". Leaving by
 * back clears the shared new-message flag.
 */
package com.peltanix.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.manager.MyWiFiManager;
import com.peltanix.ui.adapter.HostCamSelectAdapter;
import com.peltanix.utils.Constants;

import io.zendavel.joylite.R;

import java.util.Map;

public class SelectMessageCameraActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
    private MyWiFiManager wifiManager;
    private ListView cameraListView;
    private HostCamSelectAdapter cameraAdapter;
    /**
     * Holds the time of the last accepted tap only, because ignored taps do not move it.
     */
    private long lastItemClickTime = 0;

    private void loadApDirectDevices(Context context) {
        String ssid = wifiManager.getWifiInfo().getSSID();
        // With no SSID, or one without this prefix, the adapter keeps just its host list.
        if (TextUtils.isEmpty(ssid) || !ssid.startsWith("YSX-888888")) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(
                "AP_DIRECT_WIFI", Context.MODE_PRIVATE);
        Map dataMap = sp.getAll();
        getAdapter().setData(dataMap, ssid);
    }

    @Override
    public void findViewById() {
        this.findViewById(R.id.img_title_back).setOnClickListener(this);
        cameraListView = (ListView) findViewById(R.id.lv_cam_select);
        cameraListView.setEmptyView(findViewById(R.id.txt_list_hint));
        cameraListView.setOnItemClickListener(this);
    }

    public HostCamSelectAdapter getAdapter() {
        return cameraAdapter;
    }

    @Override
    public void initAction() {
        wifiManager = new MyWiFiManager(this);
        DeviceManager deviceManager=DeviceManager.getDeviceManager();
        // The adapter is created only when a DeviceManager exists.
        if(deviceManager!=null){
            cameraAdapter = new HostCamSelectAdapter(
                    this,
                    R.layout.adapter_select_cam_list,
                    deviceManager.getHostDeviceBasicInfo());
            cameraListView.setAdapter(cameraAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        Constants.hasNewMessage = false;
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        long time = SystemClock.elapsedRealtime();
        // Taps less than 1 s after the last accepted one are dropped. For example, with an
        // accepted tap at 5000 ms, one at 5600 is ignored and one at 6100 opens.
        if (time - lastItemClickTime < 1L * 1000) {
            return;
        }
        lastItemClickTime = time;
        Bundle b = new Bundle();
        b.putInt("index", position);
        startActivity(MessageActivity.class, b);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Direct-connect devices are reloaded on every resume, and the list is invalidated so it
        // redraws with them.
        loadApDirectDevices(this);
        cameraAdapter.notifyDataSetInvalidated();
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()){
            case R.id.img_title_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_select_message_camera;
    }

    @Override
    public void getParams(Bundle bundle) {

    }
}
