package com.peltanix.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nordavik.Library.util.ScreenUtils;
import com.peltanix.ui.bean.EventInfo;

import io.zendavel.joylite.R;

import java.util.HashMap;
import java.util.List;

/**
 * 本地快照/录像网格适配器
 */
public class DeviceEventAdapter extends BaseAdapter {

    private Context context;
    private int layoutResId;
    private List<EventInfo> events;
    private boolean selectMode = false;
    private HashMap<Integer, Boolean> selectStates;

    public DeviceEventAdapter(Context context, int layoutResId, List<EventInfo> events) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.events = events;
        // Flags keyed by position; every event starts with a false flag.
        selectStates = new HashMap<Integer, Boolean>();
        initSelectState();
    }

    /**
     * Marks every row. Nothing here calls notifyDataSetChanged, so the caller redraws the grid.
     */
    public void allSelectState() {
        for (int i = 0; i < events.size(); i++) {
            getIsSelected().put(i, true);
        }
    }

    @Override
    public int getCount() {
        return events.size();
    }

    /**
     * Returns the live map, not a copy. Keys are row positions, and any change the caller makes
     * shows on the next redraw.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        return this.selectStates;
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EventHolder holder;
        if (convertView == null) {
            // The given layout must contain img_event_thumb, img_event_play, txt_event_time and
            // img_checkbox_delete.
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);

            holder = new EventHolder();
            holder.thumbView = (ImageView) convertView.findViewById(R.id.img_event_thumb);
            holder.playView = (ImageView) convertView.findViewById(R.id.img_event_play);
            holder.timeView = (TextView) convertView.findViewById(R.id.txt_event_time);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.img_checkbox_delete);
            convertView.setTag(holder);
        } else {
            holder = (EventHolder) convertView.getTag();
        }

        // Two columns, 16:9. The grid has 10 dp padding on both sides and 10 dp spacing, so the
        // cells share the screen width minus 30 dp.
        int itemWidth = (ScreenUtils.getScreenWidth(context) - 30 * ScreenUtils.getScreenDensity(context)) / 2;
        ViewGroup.LayoutParams params = holder.thumbView.getLayoutParams();
        params.width = itemWidth;
        // Example: a 1080 px screen at density 3 gives a width of (1080 - 90) / 2 = 495 and a
        // height of 495 * 9 / 16 = 278 after integer division.
        params.height = itemWidth * 9 / 16;
        holder.thumbView.setLayoutParams(params);

        EventInfo info = events.get(position);
        // 65554: snapshot, the file itself is the picture; 65555: record, shown by its .thumb
        // file, or by a frame of the video when no thumbnail was found.
        String imagePath = info.getmPath();
        if (info.getmType() == 65555) {
            holder.playView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(info.getRecordThumbPath())) {
                imagePath = info.getRecordThumbPath();
            }
        } else {
            // A recycled row may come from a record, so the play icon is hidden explicitly.
            holder.playView.setVisibility(View.GONE);
        }
        // dontAnimate stops a recycled cell from fading over its previous picture. centerCrop
        // fills the 16:9 cell and cuts off whatever does not fit.
        Glide.with(context).load(imagePath).dontAnimate().centerCrop().into(holder.thumbView);

        holder.timeView.setText(info.getmTime());

        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // A position with no flag, for example after the list grew without initSelectState, shows
        // as unchecked.
        Boolean selected = getIsSelected().get(position);
        holder.checkBox.setSelected(selected != null && selected);

        return convertView;
    }

    /**
     * 初始设置选择状态
     */
    public void initSelectState() {
        // Puts only keys 0..size-1; keys left from a longer earlier list keep their old value, but
        // they are never read for a row.
        for (int i = 0; i < events.size(); i++) {
            getIsSelected().put(i, false);
        }
    }

    /**
     * 显示/隐藏 checkbox
     * @param isSelected true-显示
     */
    public void setIsSelectedMode(boolean isSelected) {
        // Selection flags are kept when the mode changes.
        selectMode = isSelected;
        notifyDataSetChanged();
    }

    /**
     * 重置事件列表
     */
    public void setEventInfoList(List<EventInfo> list) {
        // The caller refreshes nothing itself after this, and reads the flags with an unboxing
        // cast, so the flags are rebuilt for the new size and the grid redrawn here.
        events = list;
        initSelectState();
        notifyDataSetChanged();
    }

    private class EventHolder {
        ImageView thumbView;
        ImageView playView;
        TextView timeView;
        ImageView checkBox;
    }
}
