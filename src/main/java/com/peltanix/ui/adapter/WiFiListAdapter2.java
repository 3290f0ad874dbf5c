package com.peltanix.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Wi-Fi list from the phone's own scan; one SSID per row.
 */
public class WiFiListAdapter2 extends WiFiListAdapter {

    public WiFiListAdapter2(Context context, List<ScanResult> scanResults, int layoutResId) {
        super(layoutResId, context, scanResults);
    }

    @Override
    protected String ssidAt(int position) {
        // ScanResult already holds the SSID as a String, so no byte conversion is needed.
        return ((ScanResult) getItem(position)).SSID;
    }
}
