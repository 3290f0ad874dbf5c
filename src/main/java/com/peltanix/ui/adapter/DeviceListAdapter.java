/*
 * Builds the rows of the camera list. Each row shows a snapshot, the camera name with an online or
 * offline icon, and a connection-state line, plus share, cloud, playback and settings controls.
 * getView reads each MyCamera's status once and may drop its AP-direct preference entry. It then
 * sets every control's visibility and enabled state from that status, whether the view account is
 * admin, and two per-user preference files keyed by UID. All clickable views share one listener
 * and carry their row position as their tag, and a selection map keyed by row index hides the
 * names of selected rows.
 */
package com.peltanix.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavik.Library.manager.MyWiFiManager;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.ImageUtils;
import com.nordavik.Library.util.ScreenUtils;
import com.peltanix.utils.FileUtil;
import com.peltanix.utils.PathUtil;
import com.peltanix.utils.PrefUtil;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;
import io.zendavel.joylite.YsxCamApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 摄像机界面，设备列表适配器
 */
public class DeviceListAdapter extends BaseAdapter {

	private Context					    context;
	private MyWiFiManager 				wifiManager;
	private List<MyCamera>	cameras						= new ArrayList<MyCamera>();
	/**
	 * Keyed by row index; initSelectState fills 0..size-1 with false but never removes higher
	 * keys, so after the list shrinks, stale entries can remain.
	 */
	private HashMap<Integer, Boolean>	selectStates				= new HashMap<Integer, Boolean>();
	/**
	 * cloudBindPrefs stores an int per UID, and only a stored 200 counts as bound; apDirectPrefs
	 * is only checked for whether a UID key exists.
	 */
	private SharedPreferences 			cloudBindPrefs,apDirectPrefs;
	/**
	 * One listener serves every clickable view in every row; it tells rows apart by the position
	 * stored in each view's tag.
	 */
	private View.OnClickListener 		clickListener;
	
	/**
	 * initSelectState runs before the preference files are loaded and calls cameras.size(), so
	 * cameraList must be non-null here even though getCount tolerates null.
	 */
	public DeviceListAdapter(Context context, View.OnClickListener listener, List<MyCamera> cameraList) {
		this.context = context;
		this.clickListener = listener;
		this.cameras = cameraList;
		this.wifiManager = new MyWiFiManager(context);
		initSelectState();
		
		cloudBindPrefs = PrefUtil.readPreferencesFromUserFile(context, "CloudUidBindInfo");
		apDirectPrefs = PrefUtil.readPreferencesFromUserFile(context, "AP_DIRECT_WIFI");
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of an exception.
		return cameras == null ? 0 : cameras.size();
	}
	
	/**
	 * Returns the live map, so callers that change selection write straight into the state getView
	 * reads.
	 */
	public HashMap<Integer, Boolean> getIsSelected() {
		return this.selectStates;
	}

	@Override
	public Object getItem(int position) {
		return cameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DeviceHolder deviceHolder;

		// Sizes are computed only when a row is inflated, so a recycled row keeps the width the
		// parent had at inflation time.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_device_list, parent, false);

			deviceHolder = new DeviceHolder();
			deviceHolder.llDeviceType = (LinearLayout) convertView.findViewById(R.id.ll_device_type);
			deviceHolder.lyNewControl = (LinearLayout) convertView.findViewById(R.id.ly_new_control);
			deviceHolder.flDevice = (FrameLayout) convertView.findViewById(R.id.fl_device);
			deviceHolder.rlDevice = (RelativeLayout) convertView.findViewById(R.id.rl_device);
			deviceHolder.lineStateIcon = (ImageView) convertView.findViewById(R.id.img_line_state);
			deviceHolder.lineStateText = (TextView) convertView.findViewById(R.id.txt_line_state);

			deviceHolder.lineStateApText = (TextView) convertView.findViewById(R.id.txt_line_state_ap);
			
			deviceHolder.liveVideoImage = (ImageView) convertView.findViewById(R.id.img_live_video);
			deviceHolder.camNameText = (TextView) convertView.findViewById(R.id.txt_cam_name);
			deviceHolder.shareIcon = (ImageView) convertView.findViewById(R.id.ly_camera_share);

			deviceHolder.cloudText = (TextView) convertView.findViewById(R.id.ly_camera_cloud);
			deviceHolder.playbackText = (TextView) convertView.findViewById(R.id.ly_sd_playback);
			deviceHolder.camSetText = (TextView) convertView.findViewById(R.id.ly_cam_set);
			
            // Row content is the parent width minus 30 times the density factor, at 16:9. For
            // example, a parent 1080 wide with a density of 3 gives 1080 - 90 = 990, and a height
            // of 990 * 9 / 16 = 556 after integer division.
            int width = parent.getWidth() - 30 * ScreenUtils.getScreenDensity(context);
            int height = width * 9 / 16;

            // 设备类型
            RelativeLayout.LayoutParams flParams0 = new RelativeLayout.LayoutParams(width, 45 * ScreenUtils.getScreenDensity(context));
            // The device-type strip spans the content width and is 45 density units tall; the
            // video frame sits below it and the control row sits below view_div_bar, all centred
            // horizontally.
            deviceHolder.llDeviceType.setLayoutParams(flParams0);
            ((RelativeLayout.LayoutParams) deviceHolder.llDeviceType.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

            RelativeLayout.LayoutParams flParams = new RelativeLayout.LayoutParams(width, height);
            deviceHolder.flDevice.setLayoutParams(flParams);
            ((RelativeLayout.LayoutParams) deviceHolder.flDevice.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.ll_device_type);
            ((RelativeLayout.LayoutParams) deviceHolder.flDevice.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

            // 新按钮
            RelativeLayout.LayoutParams flParams2 = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            deviceHolder.lyNewControl.setLayoutParams(flParams2);
            ((RelativeLayout.LayoutParams) deviceHolder.lyNewControl.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.view_div_bar);
            ((RelativeLayout.LayoutParams) deviceHolder.lyNewControl.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

            // The snapshot image matches the frame exactly, so the bitmap background fills the
            // 16:9 box.
            FrameLayout.LayoutParams flParams1 = new FrameLayout.LayoutParams(width, height);
            deviceHolder.liveVideoImage.setLayoutParams(flParams1);

            AbsListView.LayoutParams alParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            deviceHolder.rlDevice.setLayoutParams(alParams);

			convertView.setTag(deviceHolder);
		
		}else{
			deviceHolder = (DeviceHolder) convertView.getTag();
		}
		
		// Tags are rewritten on every bind because recycled views would otherwise report the
		// position of the row they were first bound to.
		deviceHolder.liveVideoImage.setTag(position);
		deviceHolder.shareIcon.setTag(position);
		deviceHolder.cloudText.setTag(position);
		deviceHolder.playbackText.setTag(position);
		deviceHolder.camSetText.setTag(position);	
		
		final MyCamera camera = cameras.get(position);
		final String uid = camera.getUID();
		// 0-连接中 1-掉线 2-在线 3-密码错误
		final int status = camera.getCameraStatus();
		
		// The AP-direct entry is dropped once the camera is online while the phone is not on a
		// direct-connection network. This happens before hasApDirectEntry reads apDirectPrefs
		// below.
		if(status == MyCamera.CAMERA_STATUS_ONLINE && !isOnApWifi()){		
			PrefUtil.removeData(context, "AP_DIRECT_WIFI", uid);
		}
		
		boolean hasAPEntry = hasApDirectEntry(uid);	
		// The match is case-insensitive, so "Admin" and "ADMIN" also count as admin.
		boolean isAdmin = camera.getViewAccount().equalsIgnoreCase("admin");
		
		// Both texts are made visible first, because a recycled row may still carry INVISIBLE from
		// an earlier camera; the checks below hide them again where needed.
		deviceHolder.cloudText.setVisibility(View.VISIBLE);			
		deviceHolder.playbackText.setVisibility(View.VISIBLE);
		
		// Playback is enabled and share is shown only when the account is admin and the camera is
		// online; otherwise playback is greyed out and disabled.
		if(isAdmin && status == MyCamera.CAMERA_STATUS_ONLINE){
			deviceHolder.shareIcon.setVisibility(View.VISIBLE);
			deviceHolder.playbackText.setEnabled(true);
			deviceHolder.playbackText.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
		}else{
			deviceHolder.shareIcon.setVisibility(View.INVISIBLE);
			deviceHolder.playbackText.setEnabled(false);
			deviceHolder.playbackText.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
		}
		
		// Non-admin accounts never see playback, whatever the status.
		if(!isAdmin){
			deviceHolder.playbackText.setVisibility(View.INVISIBLE);
		}
		
		// The cloud entry is shown only to admins whose UID maps to 200 in cloudBindPrefs, and
		// only while the cloud service is enabled application-wide.
		if(isAdmin && cloudBindPrefs.contains(uid) && cloudBindPrefs.getInt(uid, 200) == 200
				&& YsxCamApplication.enableCloudService){
			deviceHolder.cloudText.setVisibility(View.VISIBLE);
			deviceHolder.cloudText.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
		}else{
			deviceHolder.cloudText.setVisibility(View.INVISIBLE);
		}
		
		// A bound camera's cloud entry is disabled only when it is online and also has an
		// AP-direct entry; in every other bound case it stays enabled.
		if(cloudBindPrefs.contains(uid) && cloudBindPrefs.getInt(uid, 200) == 200
				&& YsxCamApplication.enableCloudService){
			if(status == MyCamera.CAMERA_STATUS_ONLINE){
				deviceHolder.cloudText.setEnabled(hasAPEntry? false : true);
			}else{
				deviceHolder.cloudText.setEnabled(true);
			}
		}	
		
		// The AP marker appears only when the camera is online and reached through an AP-direct
		// entry; otherwise it is GONE and takes no space.
		deviceHolder.lineStateApText.setVisibility(status == MyCamera.CAMERA_STATUS_ONLINE && hasAPEntry
				? View.VISIBLE : View.GONE);
		
		// With an AP-direct entry, the share slot shows the Wi-Fi icon instead of the share icon.
		if(hasAPEntry){
			deviceHolder.shareIcon.setImageResource(R.drawable.add_wifi_icon);
		}else{
			deviceHolder.shareIcon.setImageResource(R.drawable.home_share_default);
		}
		
		camera.getDevTypeFlag();
		int imageid;
		
		if(status == MyCamera.CAMERA_STATUS_ONLINE){
			imageid = R.drawable.list_icon_home_camera_online;
		}else{
			imageid = R.drawable.list_icon_home_camera_offline;
		}
		
		deviceHolder.camNameText.setCompoundDrawablesWithIntrinsicBounds(imageid, 0, 0, 0);		
		deviceHolder.camNameText.setText(camera.getDeviceName());
	    // Runs on every bind, so a moved snapshot is migrated the first time its row is drawn.
	    updateSnapshot(deviceHolder, camera);

		// A zero toggle means the camera is switched off, and that overrides every connection
		// status. For the other states, only ONLINE enables share; CONNECTING, OFFLINE and PWD_ERR
		// disable both share and playback.
		if(camera.isCamToggle() != 0){
			switch(status){
				case MyCamera.CAMERA_STATUS_CONNECTING:
					setConnectingState(deviceHolder.lineStateIcon, deviceHolder.lineStateText);		
					deviceHolder.shareIcon.setEnabled(false);
					deviceHolder.playbackText.setEnabled(false);
					break;
		
				case MyCamera.CAMERA_STATUS_ONLINE:
					setOnlineState(deviceHolder.lineStateIcon, deviceHolder.lineStateText);	
					deviceHolder.shareIcon.setEnabled(true);
					break;
					
				case MyCamera.CAMERA_STATUS_OFFLINE:
					setOfflineState(deviceHolder.lineStateIcon, deviceHolder.lineStateText);
					deviceHolder.shareIcon.setEnabled(false);
					deviceHolder.playbackText.setEnabled(false);
					break;
					
				case MyCamera.CAMERA_STATUS_PWD_ERR:
					setWrongPasswordState(deviceHolder.lineStateIcon, deviceHolder.lineStateText);
					deviceHolder.shareIcon.setEnabled(false);
					deviceHolder.playbackText.setEnabled(false);
					break;
			}
		}else{
			setCloseState(deviceHolder.lineStateIcon, deviceHolder.lineStateText);		//摄像机已关闭
			deviceHolder.shareIcon.setEnabled(false);
			deviceHolder.playbackText.setEnabled(false);
		}

		// The map is consulted only once it holds at least getCount() entries. For example, 3
		// cameras with 2 entries yields false for every row.
		boolean isSelect = getIsSelected().size() >= getCount() ? getIsSelected().get(position) : false;	
		deviceHolder.camNameText.setVisibility(isSelect ? View.INVISIBLE : View.VISIBLE);
		
		deviceHolder.liveVideoImage.setOnClickListener(clickListener);
		deviceHolder.shareIcon.setOnClickListener(clickListener);
		deviceHolder.playbackText.setOnClickListener(clickListener);
		deviceHolder.camSetText.setOnClickListener(clickListener);
		deviceHolder.cloudText.setOnClickListener(clickListener);
		
		return convertView;
	}
	
	/**
	 * Caches the row's views in the convertView tag so recycled rows skip findViewById.
	 */
	private static class DeviceHolder {      
		LinearLayout llDeviceType;        
		LinearLayout lyNewControl;      
	    FrameLayout flDevice;    
	    RelativeLayout rlDevice;           
	    ImageView lineStateIcon;
	    TextView lineStateText, lineStateApText, camNameText; 
	    ImageView liveVideoImage, shareIcon;      
	    TextView playbackText, camSetText, cloudText;
	}


    /**
     * 初始化 摄像机选择状态hashMap
     */
    public void initSelectState() {
		// Sets one false entry per current camera, then redraws the list.
		for (int i = 0; i < cameras.size(); i++) {
			getIsSelected().put(i, false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * 设备列表更新
	 * @param deviceList
	 */
	public void refreshDeviceList(List<MyCamera> deviceList){
		// Only replaces the list reference; it neither rebuilds the select states nor notifies the
		// view.
		cameras = deviceList;
	}
	
	/**
	 * 设置连接摄像机中状态
	 * @param lineStateImage
	 * @param lineStateTV
	 */
	private void setConnectingState(ImageView lineStateImage, TextView lineStateTV){
		lineStateImage.setImageResource(R.drawable.line_state_red_dot);	
		lineStateTV.setText(R.string.list_onconnecting);
	}
	
	/**
	 * 设置摄像机关闭状态
	 * @param lineStateImage
	 * @param lineStateTV
	 */
	private void setCloseState(ImageView lineStateImage, TextView lineStateTV){
		lineStateImage.setImageResource(R.drawable.line_state_red_dot);	
		lineStateTV.setText(R.string.list_close);
	}
	
	/**
	 * 设置摄像机掉线状态
	 * @param lineStateImage
	 * @param lineStateTV
	 */
	private void setOfflineState(ImageView lineStateImage, TextView lineStateTV){
		lineStateImage.setImageResource(R.drawable.line_state_red_dot);	
		lineStateTV.setText(R.string.list_offline);
	}
	
	/**
	 * 设置摄像机在线状态
	 * @param lineStateImage
	 * @param lineStateTV
	 */
	private void setOnlineState(ImageView lineStateImage, TextView lineStateTV){
		// Only the online state uses the green dot; connecting, closed, offline and wrong password
		// all use the red dot.
		lineStateImage.setImageResource(R.drawable.line_state_green_dot);	
		lineStateTV.setText(R.string.list_online);
	}
	
	/**
	 * 设置摄像机密码错误状态
	 * @param lineStateImage
	 * @param lineStateTV
	 */
	private void setWrongPasswordState(ImageView lineStateImage, TextView lineStateTV){
		lineStateImage.setImageResource(R.drawable.line_state_red_dot);	
		lineStateTV.setText(R.string.list_wrong_password);
	}
	
	/**
	 * Returns false when the preference file could not be read, so a missing file behaves like no
	 * entry.
	 */
	private boolean hasApDirectEntry(String uid){
		if (apDirectPrefs != null){
			return apDirectPrefs.contains(uid);
		}else{
			return false;
		}
	}
	
	private boolean isOnApWifi(){
		// Returns true when the current SSID starts with one of the hard-coded prefixes listed
		// below.
		String ssid = wifiManager.getWifiInfo().getSSID();
		
		if(!TextUtils.isEmpty(ssid) && ssid.startsWith("YSX_IPC")
				|| ssid.startsWith("YSX-888888") || ssid.startsWith("Ysx-888888")){
			return true;
		}else{
			return false;
		}
	}
	
	private void updateSnapshot(DeviceHolder deviceHolder, MyCamera camera){
		// The snapshot may still be stored at an older path. When that path is non-empty and
		// differs from the current one, the file is copied across.
		String oldPath = PathUtil.getSnapshotOldPath(context, camera.getUID());
		String path = PathUtil.getSnapshotPath(context, camera.getUID());

		if(oldPath != null && !oldPath.isEmpty() && !oldPath.equals(path)){
			// The old file is deleted only after copyFile returns 0, so a failed copy leaves it in
			// place to be retried on the next bind.
			if(Util.copyFile(oldPath, path) == 0){
				Util.delete(context, new File(oldPath));
			}
		}   
		
		// A null bitmap, such as when no snapshot exists yet, falls back to the default camera
		// image.
		Bitmap imageBitmap = ImageUtils.getBitmapFromPathForMain(path);
		
		if(imageBitmap == null){
			deviceHolder.liveVideoImage.setBackgroundResource(R.drawable.my_camera_default);
		}else{
			deviceHolder.liveVideoImage.setBackground(new BitmapDrawable(context.getResources(), imageBitmap));
		}
	}
	
}
