/*
 * Turns a list of integer flags into numbered grid cells and highlights each cell whose flag is 1
 * with a translucent colour. The list belongs to the caller, who changes the flags and refreshes
 * the grid; the adapter only reads them.
 */
package com.peltanix.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.zendavel.joylite.R;

import java.util.List;

/**
 * Motion-detection region grid; one cell per region, 1 = selected, 0 = not.
 */
public class RegionAdapter extends BaseAdapter {

    private Context context;
    private int layoutResId;
    private List<Integer> regionFlags;

    public RegionAdapter(Context context, int layoutResId, List<Integer> regionFlags) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.regionFlags = regionFlags;
    }

    @Override
    public int getCount() {
        // The cell count follows the list size; for example, nine flags give nine cells numbered 1
        // to 9.
        return regionFlags.size();
    }

    @Override
    public Object getItem(int position) {
        return regionFlags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RegionHolder regionHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            regionHolder = new RegionHolder();
            // The holder kept as the tag saves this lookup when the grid recycles a cell.
            regionHolder.numView = (TextView) convertView.findViewById(R.id.txt_region_num);
            convertView.setTag(regionHolder);
        } else {
            regionHolder = (RegionHolder) convertView.getTag();
        }
        // Regions are numbered from 1, as in the region summary text.
        regionHolder.numView.setText(String.valueOf(position + 1));
        // Any value other than 1 gives a transparent background. Both branches set the colour
        // because a recycled cell still carries the background of the region it showed before.
        if (regionFlags.get(position) == 1) {
            convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_804D95FF));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }
        return convertView;
    }

    private class RegionHolder {
        TextView numView;
    }

}
