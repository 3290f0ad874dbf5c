/*
 * Lists devices by name for choosing a camera. setData supplies a UID-to-value map and a reference
 * value, and any device whose UID maps to that value is reported as not enabled. isEnabled drives
 * both the list's own click handling and the enabled state of each row's select layout, so
 * disabled devices look and act unselectable.
 */
package com.peltanix.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavik.Library.model.DevBasicInfo;

import io.zendavel.joylite.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 摄像机选择列表适配器
 */
public class HostCamSelectAdapter extends BaseAdapter {

    private Context context;
    private int layoutResId;
    private List<DevBasicInfo> devices = new ArrayList<DevBasicInfo>();
    private String selectedValue;
    /**
     * Stays null until setData is called, and while it is null every row is enabled.
     */
    Map<String, String> selectedUids;

    public HostCamSelectAdapter(Context context, int layoutResId,
                                List<DevBasicInfo> devices) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.devices = devices;
        Log.i("XM HostCamSelectAdapter", "Device.size-->" + devices.size());

    }

    /**
     * The row is disabled when its UID is a key whose value equals selectedValue. For example,
     * with {A→X, B→Y} and selectedValue X, A is disabled while B and an absent C stay enabled. The
     * loop returns on the first matching key.
     */
    private boolean isUidDisabled(String uid) {
        if (selectedUids != null) {
            for (Map.Entry<String, String> entry : selectedUids.entrySet()) {
                if (entry.getKey().equals(uid)) {
                    return entry.getValue().equals(selectedValue);
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HostCamHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId,
                    parent, false);

            viewHolder = new HostCamHolder();
            viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.txt_device_name);
            viewHolder.selectLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_select_cam);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HostCamHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(devices.get(position).devName);
        // Repeats isEnabled on the row's layout so recycled rows pick up the current disabled
        // state.
        viewHolder.selectLayout.setEnabled(isEnabled(position));
        return convertView;
    }

    private class HostCamHolder {

        LinearLayout selectLayout;
        TextView nameView;
    }

    @Override
    public boolean isEnabled(int position) {

        if (isUidDisabled(devices.get(position).uid)) {
            return false;
        } else {
            return super.isEnabled(position);
        }

    }

    /**
     * Stores references only and does not redraw, so rows already on screen keep their old enabled
     * state until the list is refreshed.
     */
    public void setData(Map<String, String> selectedUid, String uid) {
        selectedUids = selectedUid;
        selectedValue = uid;
    }

}
