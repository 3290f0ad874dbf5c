/*
 * Lists the user's cameras so one can be chosen for cloud storage, with a numeric state per device
 * and at most one selected row. The constructor seeds preliminary states from DeviceManager.
 * getUnknownStateDevices yields the devices still to be asked about, and setDeviceState applies
 * one answer. updateData merges a server device list and appends devices known only to the cloud.
 * setModel and updateCloudServiceState change data without redrawing.
 */
package com.peltanix.ui.adapter.cloud;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordavik.Library.cloud.bean.CloudDeviceInfo;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.ScreenUtils;
import com.peltanix.ui.view.CamAlertDialog;

import io.zendavel.joylite.R;

import java.util.ArrayList;
import java.util.List;

public class CloudSelectDeviceAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private Context context;
	private boolean selectMode = false;
	/**
	 * Index into devices, or -1 for no selection. updateData only appends, so a stored index keeps
	 * pointing at the same device.
	 */
	private int selectedPosition = -1;

	/**
	 * One row's data. otherAccount is filled only for state 0.
	 */
	public static class LocalDevice {
		public String UID;
		public String name;
		public String otherAccount;
		/**
		 * -1 : 状态未知
		 * 0 : 已被其他账号开通云存储
		 * 1 : 设备不在线
		 * 2 : 共享账号，无法查询
		 * 3 : 已开通云存储
		 * 4 : 可以开通云存储
		 * 5 : 设备未插入SD卡，无法使用
		 */
		public int stateFlag = -1;

		public LocalDevice(String UID, String name, int flag) {
			this.UID = UID;
			this.name = name;
			this.stateFlag = flag;
		}
	}

	private static final class CloudSelectDeviceHolder {
		TextView tvDevice;// 设备名
		ImageView ivCheck;// 选中
		View viewLine;// 线
		TextView tvAdded;// 显示：已获得 
		ProgressBar pbLoading;
	}

	private List<LocalDevice> devices = new ArrayList<LocalDevice>();

	public CloudSelectDeviceAdapter(Context context) {
		this.context = context;
		List<MyCamera> dvs = DeviceManager.getDeviceManager().getDevices();
		for (int i = 0; i < dvs.size(); i++) {
			MyCamera m = null;
			try {
				m = dvs.get(i);
			} catch (Exception e) {
				continue;
			}
			// Online admin-account devices start at -1 so they can be queried later, offline ones
			// start at 1, and any other account gets 2, which setDeviceState never changes.
			int devLoginState = -1;
			// 共享账号无法查询设备信息，此处设为不可开通
			if (m.getViewAccount().equals("admin")) {
				if (m.isOnLine()) {
					devLoginState = -1;
				} else {
					devLoginState = 1;
				}
			} else {
				devLoginState = 2;
			}
			devices.add(new LocalDevice(m.getUID(), m.getDeviceName(), devLoginState));
		}
	}

	// 合并云端的设备信息到本地
	private void mergeDeviceInfo(CloudDeviceInfo cloudDeviceInfo, List<LocalDevice> cloudDeviceList) {
		// A matching local UID is updated in place and the method returns. The first action's
		// allowed flag picks 3 or 4, and a device with no actions becomes 4 even if it was in
		// state 2.
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).UID.equals(cloudDeviceInfo.uid)) {
				if (cloudDeviceInfo.actions != null) {
					if (devices.get(i).stateFlag != 2) {
						devices.get(i).stateFlag = cloudDeviceInfo.actions.get(0).allowed ? 3 : 4;
					}
				}else {
					devices.get(i).stateFlag = 4;
				}
				return;
			}
		}
		// 本地列表中没有的云端设备，加入新列表
		String name = "摄像机";
		// If the last attribute whose value equals the checked literal exists, its name replaces
		// the default.
		for (int i = 0; i < cloudDeviceInfo.attributes.size(); i++) {
			if (cloudDeviceInfo.attributes.get(i).value.equals("nordavik")) {
				name = cloudDeviceInfo.attributes.get(i).name;
			}
		}
		// Added to the separate list, so later cloud entries are matched only against local
		// cameras; two entries with the same new UID are both added.
		cloudDeviceList.add(new LocalDevice(cloudDeviceInfo.uid, name, cloudDeviceInfo.actions != null && cloudDeviceInfo.actions.get(0).allowed ? 3 : 4));
	}

	/**
	 * True when any device can still be opened (state 4); an empty list gives false.
	 */
	public boolean checkDeviceCloudService() {
		if (devices.size() == 0) {
			return false;
		}
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).stateFlag == 4) {
				return true;
			}
		}
		return false;
	}

	public void deviceOffLine() {
		for (int i = 0; i < devices.size(); i++) {
			devices.get(i).stateFlag = 1;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	/**
	 * Returns an empty string when no row is selected.
	 */
	public String getJoinCloudServiceDevices() {
		if (selectedPosition != -1) {
			return devices.get(selectedPosition).UID;
		} else {
			return "";
		}
	}

	public String getJoinCloudServiceDevicesName() {
		if (selectedPosition != -1) {
			return devices.get(selectedPosition).name;
		} else {
			return "";
		}
	}

	/**
	 * Right after construction, these are exactly the online admin devices.
	 */
	public List<String> getUnknownStateDevices() {
		List<String> uids = new ArrayList<String>();
		for (int i = 0; i < devices.size(); i++) {
			LocalDevice d = devices.get(i);
			if (d.stateFlag == -1) {
				uids.add(d.UID);
			}
		}
		return uids;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CloudSelectDeviceHolder holder = null;
		if (convertView == null) {
			holder = new CloudSelectDeviceHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_cloud_select_device, parent, false);
			holder.tvDevice = (TextView) convertView.findViewById(R.id.tv_device);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.viewLine = convertView.findViewById(R.id.view_line);
			holder.tvAdded = (TextView) convertView.findViewById(R.id.tv_added);
			holder.pbLoading = (ProgressBar) convertView.findViewById(R.id.pb_loading);
			convertView.setTag(holder);
		} else {
			holder = (CloudSelectDeviceHolder) convertView.getTag();
		}
		holder.tvDevice.setText(devices.get(position).name);
		// Each case sets check, label and spinner together; case -1 only clears the label text.
		switch (devices.get(position).stateFlag) {
		case -1: {// 正在查看是否已开通
			holder.tvAdded.setText("");
			break;
		}
		case 0: {// 已被其它账户开通
			holder.ivCheck.setVisibility(View.INVISIBLE);
			holder.tvAdded.setVisibility(View.VISIBLE);
			holder.tvAdded.setText(String.format(context.getString(R.string.setting_open_cloud_beopenbuyother_tips), devices.get(position).otherAccount));
			holder.pbLoading.setVisibility(View.GONE);
			break;
		}
		case 1: {// 设备不在线，无法开通
			holder.ivCheck.setVisibility(View.INVISIBLE);
			holder.tvAdded.setVisibility(View.VISIBLE);
			holder.tvAdded.setText(context.getString(R.string.setting_open_cloud_service_offline));
			holder.pbLoading.setVisibility(View.GONE);
			break;
		}
		case 2: {// 不支持共享用户查询，无法开通
			holder.ivCheck.setVisibility(View.INVISIBLE);
			holder.tvAdded.setVisibility(View.VISIBLE);
			holder.tvAdded.setText(context.getString(R.string.setting_no_sputtort_share_tips));
			holder.pbLoading.setVisibility(View.GONE);
			break;
		}
		case 3: {// 已开通，无法再开通
			holder.ivCheck.setVisibility(View.INVISIBLE);
			holder.tvAdded.setVisibility(View.VISIBLE);
			holder.tvAdded.setText(context.getString(R.string.setting_open_cloud_service_opened));
			holder.pbLoading.setVisibility(View.GONE);
			break;
		}
		case 4: {// 可以开通
			holder.ivCheck.setVisibility(View.VISIBLE);
			holder.tvAdded.setVisibility(View.GONE);
			holder.pbLoading.setVisibility(View.GONE);
			break;
		}
		case 5: {//设备未插SD卡，无法开通
			holder.ivCheck.setVisibility(View.INVISIBLE);
			holder.tvAdded.setVisibility(View.VISIBLE);
			holder.tvAdded.setText(context.getString(R.string.setting_no_cloud_functions_tips));
			holder.pbLoading.setVisibility(View.GONE);
			break;
		}
		}

		// Outside select mode the check is hidden on every row. Inside it, the selected state
		// marks the chosen row, and visibility still comes from the switch above.
		if (selectMode) {
			holder.ivCheck.findViewById(R.id.iv_check).setSelected(selectedPosition == position);
		} else {
			holder.ivCheck.setVisibility(View.INVISIBLE);
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.viewLine.getLayoutParams();
		// The last divider spans the full width. Others are inset by a twentieth of the screen
		// width on each side, e.g. 54 px on a 1080 px screen.
		if (position == devices.size() - 1) {
			params.setMargins(0, 0, 0, 0);
		} else {
			int margins = ScreenUtils.getScreenWidth(context) / 20;
			params.setMargins(margins, 0, margins, 0);
		}
		holder.viewLine.setLayoutParams(params);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the selected row clears it and updates only that view. Tapping another row
		// redraws everything so the previous check clears.
		if (selectedPosition == position) {
			selectedPosition = -1;
			view.findViewById(R.id.iv_check).setSelected(false);
		} else {
			selectedPosition = position;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Devices in state 2 are skipped. With isStartSerivceOther and isAdmin false and an empty msg,
	 * code 404001 gives 5 and code 404 gives 1. Otherwise the state is 3 if isStartSerivceOther is
	 * set, but 0 with otherAccount stored when isAdmin is false; else it is 4.
	 */
	public void setDeviceState(String UID, boolean isStartSerivceOther, boolean isAdmin, String msg, int code, String otherAccount) {
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).UID.equals(UID)) {
				if (devices.get(i).stateFlag == 2) {
					break;
				}
				else {
					if (!isStartSerivceOther && !isAdmin && TextUtils.isEmpty(msg) && code == 404001)  {//设备未插SD卡，无法开通
						devices.get(i).stateFlag = 5;
						break;
					}
					else if (!isStartSerivceOther && !isAdmin && TextUtils.isEmpty(msg) && code == 404)  {// 设备不在线，无法开通
						devices.get(i).stateFlag = 1;
						break;
					} else {
						devices.get(i).stateFlag = isStartSerivceOther ? 3 : 4;
						if (isStartSerivceOther && !isAdmin){
							devices.get(i).stateFlag = 0;	//被其他账号开通
							devices.get(i).otherAccount = otherAccount;
						}
					}
				}
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Clears the selection on every switch; the caller must refresh.
	 */
	public void setModel(boolean selectMode) {
		selectedPosition = -1;
		this.selectMode = selectMode;
	}

	public void showDialog(String message) {

		//弹出窗
		CamAlertDialog.Builder builder = new CamAlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.setting_cloud_have_free_tips_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
		});
		builder.show();
	}

	/**
	 * Sets the selected device to 3.
	 */
	public void updateCloudServiceState() {
		for (int i = 0; i < devices.size(); i++) {
			if(getJoinCloudServiceDevices().equals(devices.get(i).UID)){
				devices.get(i).stateFlag = 3;
				return;
			}
		}
	}

	/**
	 * Merges all server entries first, then appends cloud-only devices after the local ones and
	 * redraws once.
	 */
	public void updateData(List<CloudDeviceInfo> list) {
		List<LocalDevice> cloudDevices = new ArrayList<LocalDevice>();
		for (int i = 0; i < list.size(); i++) {
			mergeDeviceInfo(list.get(i), cloudDevices);
		}
		devices.addAll(cloudDevices);
		notifyDataSetChanged();
	}

}
