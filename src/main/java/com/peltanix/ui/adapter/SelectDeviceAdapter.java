/*
 * Lists names with a selected mark, one row per position, and keeps one flag per position in a map
 * that callers read and change through getIsSelected. Each row gets its name from nameAt, which
 * reads BindDeviceInfo names here and is overridden by SelectEventAdapter for strings. The map is
 * keyed by position, not by item, so after a list change the flags are rebuilt with
 * initSelectState before the next redraw.
 */
package com.peltanix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltanix.ui.bean.BindDeviceInfo;

import io.zendavel.joylite.R;

import java.util.HashMap;
import java.util.List;

/**
 * 摄像机选择列表适配器(单选)
 */
public class SelectDeviceAdapter extends BaseAdapter {

    private Context context;
    private int layoutResId;
    /**
     * Held as List<?> so that the package-private constructor can take lists of other item types;
     * nameAt decides how each item is read.
     */
    private List<?> devices;
    private HashMap<Integer, Boolean> selectStates;

    public SelectDeviceAdapter(Context context, int layoutResId, List<BindDeviceInfo> devices) {
        this(layoutResId, context, devices);
    }

    SelectDeviceAdapter(int layoutResId, Context context, List<?> devices) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.devices = devices;
        selectStates = new HashMap<Integer, Boolean>();
        initSelectState();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    /**
     * Returns the live map, not a copy, so changes made by a caller show on the next redraw.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        return this.selectStates;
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
        final SelectHolder holder;
        if (convertView == null) {
            // The given layout must contain txt_select_name and img_select_state.
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);

            holder = new SelectHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_select_name);
            holder.stateView = (ImageView) convertView.findViewById(R.id.img_select_state);
            convertView.setTag(holder);
        } else {
            holder = (SelectHolder) convertView.getTag();
        }

        holder.nameView.setText(nameAt(position));

        // Callers run initSelectState after every list change, so each row has a flag.
        boolean selected = getIsSelected().get(position);
        // A selected row gets the selected state on its name and a visible mark; INVISIBLE keeps
        // the mark's space, so the names stay aligned.
        holder.nameView.setSelected(selected);
        holder.stateView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    protected String nameAt(int position) {
        return ((BindDeviceInfo) devices.get(position)).getmName();
    }

    /**
     * 初始设置选择状态
     */
    public void initSelectState() {
        // Puts false for positions 0 to size minus 1; keys beyond the current size stay in the
        // map.
        for (int i = 0; i < devices.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    /**
     * 重新设置设备列表; call initSelectState and notifyDataSetChanged afterwards.
     */
    public void resetDeviceNameList(List<BindDeviceInfo> list) {
        devices = list;
    }

    private class SelectHolder {
        TextView nameView;
        ImageView stateView;
    }
}
