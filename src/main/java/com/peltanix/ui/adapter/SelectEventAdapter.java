package com.peltanix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.zendavel.joylite.R;

import java.util.HashMap;
import java.util.List;

/**
 * 事件类型选择列表适配器(单选)
 */
public class SelectEventAdapter extends BaseAdapter {

    private Context context;
    private int layoutResId;
    private List<String> eventTypes;
    private HashMap<Integer, Boolean> selectStates;

    public SelectEventAdapter(Context context, int layoutResId, List<String> eventTypes) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.eventTypes = eventTypes;
        selectStates = new HashMap<Integer, Boolean>();
        initSelectState();
    }

    @Override
    public int getCount() {
        return eventTypes.size();
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return this.selectStates;
    }

    @Override
    public Object getItem(int position) {
        return eventTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SelectHolder holder;
        if (convertView == null) {
            // Same row layout as SelectDeviceAdapter: txt_select_name and img_select_state.
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);

            holder = new SelectHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.txt_select_name);
            holder.stateView = (ImageView) convertView.findViewById(R.id.img_select_state);
            convertView.setTag(holder);
        } else {
            holder = (SelectHolder) convertView.getTag();
        }

        holder.nameView.setText(eventTypes.get(position));

        boolean selected = getIsSelected().get(position);
        holder.nameView.setSelected(selected);
        holder.stateView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    /**
     * 初始设置选择状态
     */
    public void initSelectState() {
        for (int i = 0; i < eventTypes.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    private class SelectHolder {
        TextView nameView;
        ImageView stateView;
    }
}
