/*
 * Lists event type names with the same row layout and selection flags as SelectDeviceAdapter,
 * reading each item as a String.
 */
package com.peltanix.ui.adapter;

import android.content.Context;

import java.util.List;

/**
 * 事件类型选择列表适配器(单选), on the same row layout as SelectDeviceAdapter.
 */
public class SelectEventAdapter extends SelectDeviceAdapter {

    public SelectEventAdapter(Context context, int layoutResId, List<String> eventTypes) {
        super(layoutResId, context, eventTypes);
    }

    @Override
    protected String nameAt(int position) {
        return (String) getItem(position);
    }
}
