/*
 * Turns a list of integer point states into grid cells whose image shows whether each point is
 * picked. The list belongs to the caller: initSelectState writes into it and getView reads it on
 * every bind, so any change shows only after the caller refreshes the grid.
 */
package com.peltanix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import io.zendavel.joylite.R;

import java.util.List;

/**
 * 3x3 grid of cross-line end points; 1 = picked, 0 = not.
 */
public class CrossLineAdapter extends BaseAdapter {

    private Context context;
    private int layoutResId;
    private List<Integer> pointStates;

    public CrossLineAdapter(Context context, int layoutResId, List<Integer> pointStates) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.pointStates = pointStates;
    }

    /**
     * Clears every point in the caller's list; the caller refreshes the grid.
     */
    public void initSelectState() {
        // Sets each existing slot to 0 in place; the list keeps its size and no entry is added or
        // removed.
        for (int i = 0; i < pointStates.size(); i++) {
            pointStates.set(i, 0);
        }
    }

    @Override
    public int getCount() {
        return pointStates.size();
    }

    @Override
    public Object getItem(int position) {
        return pointStates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PointHolder pointHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            pointHolder = new PointHolder();
            pointHolder.pointView = (ImageView) convertView.findViewById(R.id.img_cross_point);
            convertView.setTag(pointHolder);
        } else {
            pointHolder = (PointHolder) convertView.getTag();
        }
        // Only the value 1 counts as picked, and any other value shows the default image. Both
        // branches set the image because a recycled cell still holds the image of the point it
        // showed before.
        if (pointStates.get(position) == 1) {
            pointHolder.pointView.setImageResource(R.drawable.cross_line_point_selected);
        } else {
            pointHolder.pointView.setImageResource(R.drawable.cross_line_point_default);
        }
        return convertView;
    }

    private class PointHolder {
        ImageView pointView;
    }

}
