/*
 * Lists a device's alarm events with the device name, the event time in the device's time zone,
 * and a checkbox. Selection is kept in a map keyed by row index, separate from the event list.
 * setIsSelectedMode only shows or hides the checkboxes, and setSelectState shifts every stored
 * state down one row. Because the list and the map are updated by separate calls, callers keep
 * them the same length.
 */
package com.peltanix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.EventMsg;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;

import java.util.HashMap;
import java.util.List;

/**
 * 告警消息适配器
 */
public class MessageAdapter extends BaseAdapter {

	private List<EventMsg> events;
	private Context context;  
	private int layoutResId;
	private DevBasicInfo devInfo;
	private boolean selectMode = false;
	private HashMap<Integer, Boolean> selectStates;

	
	public MessageAdapter(Context context, int layoutResId, List<EventMsg> events, DevBasicInfo devInfo) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.events = events;
		this.devInfo = devInfo;
		selectStates = new HashMap<Integer, Boolean>();
		initSelectState();
	}
	
	public void allSelectState(){
		// Marks every current event selected but does not redraw; the caller triggers the refresh.
		for (int i = 0; i < events.size(); i++) {
			getIsSelected().put(i, true);
		}
	}

	@Override
	public int getCount() {
		return events.size();
	}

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
		final MessageHolder messageHolder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);

			messageHolder = new MessageHolder();
			messageHolder.nameView = (TextView)convertView.findViewById(R.id.txt_device_name);
			messageHolder.timeView = (TextView)convertView.findViewById(R.id.txt_message_time);
			messageHolder.checkBox = (ImageView)convertView.findViewById(R.id.img_checkbox_delete);
			ImageView typeImage = (ImageView)convertView.findViewById(R.id.img_event_type);
			TextView typeText = (TextView)convertView.findViewById(R.id.txt_message_type);
			
			convertView.setTag(messageHolder);
		}else{
			messageHolder = (MessageHolder) convertView.getTag();
		}
		
		messageHolder.nameView.setText(devInfo.devName);
		// The event time is parsed as seconds and multiplied by 1000 for milliseconds. For
		// example, "60" becomes 60000 before formatting in devInfo.timeZone.
		String time = Util.getFormatDateWithTimezone(Long.valueOf(events.get(position).getmEventTime())*1000L, "yyyy-MM-dd HH:mm:ss", devInfo.timeZone);
		messageHolder.timeView.setText(time);
		
		if(selectMode){
			messageHolder.checkBox.setVisibility(View.VISIBLE);
		}else{
			messageHolder.checkBox.setVisibility(View.GONE);
		}

		// Every position must have an entry in the map, which initSelectState or setSelectState
		// provides.
		if(getIsSelected().get(position)){
			messageHolder.checkBox.setSelected(true);
		}else{
			messageHolder.checkBox.setSelected(false);
		}
        
		return convertView;
	}
	
	/**
	 * 初始设置选择状态
	 */
	public void initSelectState() {
		for (int i = 0; i < events.size(); i++) {
			getIsSelected().put(i, false);
		}
	}
	
	/**
	 * 重新设置列表大小
	 * @param list 消息列表
	 */
	public void resetEventMessageListSize(List<EventMsg> list){
		// Only swaps the list; it neither extends the select states nor redraws.
		events = list;
	}

	/**
	 * 显示/隐藏 checkbox
	 * @param isSelected true-显示
	 */
	public void setIsSelectedMode(boolean isSelected) {
		selectMode = isSelected;
		notifyDataSetChanged();
	}
	
	/**
	 * 选择状态整体后移一位，并将指定位置设为未选中
	 * @param selectPosition 指定位置
	 */
	public void setSelectState(int selectPosition){
		// Adds a slot at index events.size(), then moves each state one index up and clears
		// selectPosition. For example, [T,F,T] with position 0 becomes [F,T,F,T].
		int lastPosition = events.size();
		getIsSelected().put(lastPosition, false);

		// The loop walks downward so each state is copied before its own slot is overwritten.
		for(int i = lastPosition; i > 0; i--){
			Boolean lastSelectStatus = getIsSelected().get(i-1);
			getIsSelected().put(i, lastSelectStatus);
		}
		getIsSelected().put(selectPosition, false);

	}
	
	private class MessageHolder {
		TextView nameView;
		TextView timeView;
		ImageView checkBox;
	}

}
