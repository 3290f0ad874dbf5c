/*
 * Turns a list of Wi-Fi entries into rows that show one SSID each, reusing rows through a holder
 * kept as the row's tag. The item type is open: the public constructor takes the camera's SWifiAp
 * records, and subclasses pass other lists through the package-private constructor and override
 * ssidAt to read the name.
 */
package com.peltanix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltanix.utils.Util;
import com.tutk.IOTC.AVIOCTRLDEFs;

import io.zendavel.joylite.R;

import java.util.List;

/**
 * Wi-Fi list reported by the camera; one SSID per row.
 */
public class WiFiListAdapter extends BaseAdapter {

    private Context context;
    private List<?> wifiList;
    private int layoutResId;

    public WiFiListAdapter(Context context, List<AVIOCTRLDEFs.SWifiAp> wifiList, int layoutResId) {
        this(layoutResId, context, wifiList);
    }

    WiFiListAdapter(int layoutResId, Context context, List<?> wifiList) {
        this.context = context;
        this.wifiList = wifiList;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no row is ever asked for.
        return wifiList == null ? 0 : wifiList.size();
    }

    @Override
    public Object getItem(int position) {
        return wifiList.get(position);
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
        wifiHolder.ssidView.setText(ssidAt(position));
        return convertView;
    }

    /**
     * The camera reports the SSID as a zero-padded byte array.
     */
    protected String ssidAt(int position) {
        // The cast holds only for lists given through the public constructor; a subclass with
        // other items overrides this method.
        return Util.byteToString(((AVIOCTRLDEFs.SWifiAp) wifiList.get(position)).ssid);
    }

    private class WifiHolder {
        TextView ssidView;
    }

}
