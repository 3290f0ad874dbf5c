/*
 * Turns a list of MyCamera objects into rows that show each device name. getView inflates the
 * caller's row layout only when the list has no view to recycle, keeps the row's TextView in a
 * CamHolder stored as the view's tag, and rebinds only the text for the position.
 */
package com.peltanix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordavik.Library.model.MyCamera;

import io.zendavel.joylite.R;

import java.util.List;

/**
 * Camera list of every device, for choosing which one to set.
 */
public class AllCamSelectAdapter extends BaseAdapter {

    private Context context;
    private int layoutResId;
    /**
     * The device manager's own list, so invalidating the adapter shows its current content.
     */
    private List<MyCamera> devices;

    public AllCamSelectAdapter(Context context, int layoutResId, List<MyCamera> devices) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView are never asked for a position.
        return devices == null ? 0 : devices.size();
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
        final CamHolder camHolder;
        if (convertView == null) {
            // Inflating with parent and false takes the layout parameters from the list without
            // adding the row to it, because the list adds the row itself.
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            camHolder = new CamHolder();
            camHolder.nameView = (TextView) convertView.findViewById(R.id.txt_device_name);
            convertView.setTag(camHolder);
        } else {
            camHolder = (CamHolder) convertView.getTag();
        }
        camHolder.nameView.setText(devices.get(position).getDeviceName());
        return convertView;
    }

    private class CamHolder {
        TextView nameView;
    }

}
