package com.peltanix.ui.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.zendavel.joylite.R;

import java.util.List;

/**
 * Wi-Fi list from the phone's own scan; one SSID per row.
 */
public class WiFiListAdapter2 extends BaseAdapter {

    private Context context;
    private List<ScanResult> scanResults;
    private int layoutResId;

    public WiFiListAdapter2(Context context, List<ScanResult> scanResults, int layoutResId) {
        this.context = context;
        this.scanResults = scanResults;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return scanResults == null ? 0 : scanResults.size();
    }

    @Override
    public Object getItem(int position) {
        return scanResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WifiHolder wifiHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            wifiHolder = new WifiHolder();
            wifiHolder.ssidView = (TextView) convertView.findViewById(R.id.txt_wifi_ssid);
            convertView.setTag(wifiHolder);
        } else {
            wifiHolder = (WifiHolder) convertView.getTag();
        }
        wifiHolder.ssidView.setText(scanResults.get(position).SSID);
        return convertView;
    }

    private class WifiHolder {
        TextView ssidView;
    }

}
