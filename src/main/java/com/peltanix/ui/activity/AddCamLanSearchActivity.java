/*
 * Searches the local network for cameras, lists what it finds, and adds the row the user taps to
 * the account. startSearch runs searchLan on a worker thread, which asks Camera.SearchLAN for
 * results up to five times, one second apart, drops repeats with the same uid, IP and port, and
 * posts message 200 so that switchUI shows the list on the main thread. Tapping a row stores its
 * uid in selectedUid, shows the wait layout and asks DeviceManager to add it. The add listener set
 * in initAction turns the outcome into message 65607 or 65608. On success handleMessage records
 * the binding and bindDevice queries the device before opening YsxMainActivity; on failure the
 * bind is interrupted and AddCamConnectStateActivity opens.
 */
package com.peltanix.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.nordavik.Library.callback.IAddDeviceListen;
import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.DevWiFiInfo;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.utils.Constants;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;

import java.util.ArrayList;
import java.util.List;

public class AddCamLanSearchActivity extends BaseActivity implements  OnItemClickListener {

	private RelativeLayout searchingLayout = null;
	private ListView listView = null;
	private TextView titleText;
	private ImageView backButton = null;
	private SearchResultListAdapter adapter = null;

	/**
	 * Read by the adapter on the main thread; the search thread replaces the whole list rather
	 * than filling it, and the new list is drawn when switchUI calls notifyDataSetChanged.
	 */
	private List<SearchResult> results = new ArrayList<SearchResult>();
	private boolean addSucceeded = false;
	/**
	 * Uid of the device being added, set when a row is tapped and read afterwards by
	 * handleMessage, bindDevice and showConnectState; empty until the first tap.
	 */
	private String selectedUid = "";
	/**
	 * Taken from the "wired_lost_uid" extra; it only changes the title text.
	 */
	private boolean wiredLostUid = false;

	private int maxSearchRetries = 5;
	/**
	 * Counted down by searchLan; stopSearch sets it to zero, which ends the search loop at its
	 * next check.
	 */
	private int searchRetriesLeft = maxSearchRetries;
	/**
	 * Written by the search thread and read by switchUI to decide whether the list is shown.
	 */
	private int resultCount = 0;
	private int disabledPosition = -1;


	private LinearLayout waitLayout;
	private DeviceManager deviceManager;

	private ControlManager controlManager;
	
	@Override
	protected void getParams(Bundle bundle) {
		// With no extras, wiredLostUid keeps its default of false.
		if (bundle == null) {
			return;
		}
		wiredLostUid = bundle.getBoolean("wired_lost_uid");
	}

	@Override
	protected void handleMessage(Message paramMessage) {
		switch (paramMessage.what) {
		// Posted by the worker in startSearch once searchLan returns.
		case 200:
			switchUI();
			break;
		case 65607:// 添加用户成功的回调
			// Clears the stored failed uid, marks selectedUid as bound with the role "admin" and
			// removes any AP_DIRECT_WIFI entry for it; commit writes synchronously, so these are
			// saved before bindDevice starts its thread.
			addSucceeded = true;
			Util.putStringToSharedPreferences(AddCamLanSearchActivity.this, Constants.APP_BIND_FAIL_UID, "");
			SharedPreferences sp = getSharedPreferences("DEVICE_BIND_UID", Context.MODE_PRIVATE);
			sp.edit().putString(selectedUid, "admin").commit();
			SharedPreferences apSp = getSharedPreferences("AP_DIRECT_WIFI", Context.MODE_PRIVATE);
			if (apSp != null && apSp.contains(selectedUid)) {
				apSp.edit().remove(selectedUid).commit();
			}
			bindDevice();

			break;
		// Sent by the add listener, which first drops the 60-second timeout armed in
		// showMessageDialog, or by that timeout.
		case 65608:// 添加用户失败的回调

			// Records selectedUid as the failed bind, stops the bind in DeviceManager and moves to
			// the connect-state screen.
			addSucceeded = false;
			Util.putStringToSharedPreferences(AddCamLanSearchActivity.this, Constants.APP_BIND_FAIL_UID, selectedUid);
			deviceManager.interruptBind();
			showConnectState();
			break;

		default:
			break;
		}
	}

	@Override
	public void findViewById() {
		titleText = (TextView) findViewById(R.id.tv_lan_search_title);
		if (wiredLostUid) {
			titleText.setText(R.string.bind_dev_lostuid_wired_step2);
		}
		searchingLayout = (RelativeLayout) findViewById(R.id.rl_searching);
		listView = (ListView) findViewById(R.id.lv);

		backButton = (ImageView) findViewById(R.id.img_title_back);
		backButton.setOnClickListener(this);

		listView.setOnItemClickListener(this);

		findViewById(R.id.img_title_fresh).setOnClickListener(this);
		
		waitLayout = (LinearLayout) findViewById(R.id.ly_wait_network_connect);
		// onSingleClick has no case for this view, so a click on the wait layout falls to the
		// default branch and does nothing.
		waitLayout.setOnClickListener(this);
	}

	@Override
	public void initAction() {
		// The adapter must exist before startSearch, which calls notifyDataSetChanged on it.
		adapter = new SearchResultListAdapter();
		listView.setAdapter(adapter);
		
		startSearch();
		
		deviceManager=DeviceManager.getDeviceManager();
		deviceManager.setAddDeviceListen(new IAddDeviceListen() {
			@Override
			public void addDevice(boolean success) {
				if(success){
					// 成功后取消超时的失败消息
					mHandler.removeMessages(65608);
					mHandler.sendEmptyMessage(65607);
				}else{
					// The failure branch also drops the pending timeout, so a failure reported
					// here is not followed by a second one when the 60 seconds run out.
					mHandler.removeMessages(65608);
					mHandler.sendEmptyMessage(65608);
				}
			}
		});
		
	}
	
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are in the same order as results, since the adapter reads the same list.
		selectedUid = results.get(position).uid;
		showMessageDialog(selectedUid);
	}
	@Override
	public void onSingleClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_back:
			finish();
			break;
		case R.id.img_title_fresh:
			startSearch();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Zeroes the retry count and hides the searching layout.
		stopSearch();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending 60 s timeout, so it cannot fail a bind for a screen that is gone.
		mHandler.removeMessages(65608);
	}

	/**
	 * Hides the searching layout in every case; when the search found nothing, for example
	 * resultCount 0, the list is hidden too and the screen shows neither.
	 */
	public void switchUI() {
		searchingLayout.setVisibility(View.GONE);
		if(resultCount<=0){
			listView.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Waits on a worker thread up to 6 × 500 ms for controlFunction(ControlManager.FLAG_DEV_NETWORK_GET) and up to 50 ×
	 * 200 ms for the Wi-Fi info, about 13 s at most.
	 */
	private void bindDevice() {
		DeviceManager devMgr = DeviceManager.getDeviceManager();
		if (devMgr != null) {
			devMgr.clearDeviceStatus();
		}

		devMgr.initDevByUid(selectedUid);

		// Any earlier ControlManager is released before one is built for selectedUid.
		if (ControlManager.getControlManager() != null) {
			ControlManager.getControlManager().releaseManager();
		}
		controlManager = new ControlManager(selectedUid, this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Up to six tries; the loop stops at the first true result, and if none succeeds
				// the steps below still run.
				for (int i = 0; i < 6; i++) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					boolean ret=controlManager.controlFunction(ControlManager.FLAG_DEV_NETWORK_GET,"");
					Log.i("hktest","controlFunction ret ="+ret);
					if(ret){
						break;
					}
				}

				controlManager.prepareDevice();
				// Takes the first non-null Wi-Fi info and then stops, whether or not a MAC was
				// saved; after 50 null polls it gives up and carries on.
				for (int i = 0; i < 50; i++) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					DevWiFiInfo devWiFiInfo = controlManager.prepareDevice().devWiFiInfo;
					if (devWiFiInfo == null) {
						continue;

					}
					String devMac = Util.byteToString(devWiFiInfo.getDevMac());
					// The MAC is stored under DEV_UID_MAC, keyed by uid, only when both values are
					// non-empty.
					if (!TextUtils.isEmpty(devMac) && !TextUtils.isEmpty(selectedUid)) {
						SharedPreferences sp = getSharedPreferences("DEV_UID_MAC", Context.MODE_PRIVATE);
						sp.edit().putString(selectedUid, devMac).commit();
					}
					break;
				}

				// Reuses the incoming extras so they pass through to the main screen; add_cam_flag
				// and send_cloud_env both copy addSucceeded.
				Bundle bundle = getIntent().getExtras();
				if (bundle == null)
					bundle = new Bundle();
				bundle.putBoolean("add_cam_flag", addSucceeded);
				bundle.putBoolean("send_cloud_env", addSucceeded);
				bundle.putString("cam_uid", selectedUid);
				final Bundle mainBundle = bundle;
				// Hiding the layout and starting the activity must run on the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						waitLayout.setVisibility(View.GONE);
						startActivity(YsxMainActivity.class, mainBundle);
					}
				});
			}
		}).start();
	}
	private void stopSearch() {
		searchRetriesLeft = 0;
		switchUI();
	}

	/**
	 * Shows the searching layout and empties the list before the worker starts, so old rows are
	 * not shown during a new search.
	 */
	private void startSearch() {
		searchingLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		results.clear();
		adapter.notifyDataSetChanged();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				results = searchLan();
				resultCount = results.size();
				mHandler.sendEmptyMessage(200);
			}
		}).start();
	}

	/**
	 * With no answer at all, SearchLAN is called five times with a one-second sleep after each,
	 * about 5 s, and an empty list is returned.
	 */
	private List<SearchResult> searchLan() {
		resultCount = 0;
		st_LanSearchInfo[] searchResult = null;
		List<SearchResult> currentResults = new ArrayList<SearchResult>();
		searchRetriesLeft = maxSearchRetries;

		while (searchRetriesLeft > 0) {
			searchResult = Camera.SearchLAN();
			if (searchResult != null) {
				searchRetriesLeft = 0;
				break;
			} else {
				try {
					Thread.sleep(1000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				searchRetriesLeft--;
			}
		}

		// Example: two entries with the same UID, IP and port give one row; the same UID on
		// another port gives two rows.
		if (searchResult != null) {
			for (st_LanSearchInfo info : searchResult) {
				boolean addFlag = true;

				if (currentResults.size() > 0) {
					for (int i = 0; i < currentResults.size(); i++) {
						SearchResult searchResult_Dev = currentResults.get(i);

						// UID and IP bytes are turned into trimmed strings, the same form stored
						// in SearchResult, so the comparison matches like with like.
						if (searchResult_Dev.uid.equals(new String(info.UID).trim())
								&& searchResult_Dev.ip.equals(new String(info.IP).trim())
								&& searchResult_Dev.port == info.port) {
							addFlag = false;
							break;
						}
					}
				}

				if (addFlag) {
					currentResults.add(new SearchResult(new String(info.UID).trim(), new String(info.IP).trim(),
							info.port));
				}
			}
		}
		return currentResults;
	}

	/**
	 * Reads the results field on each call, so it always shows whichever list the field currently
	 * holds.
	 */
	private class SearchResultListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchResult sr = (SearchResult) getItem(position);
			ViewHolder holder;
			// Inflates a row only when there is no view to reuse; a reused row keeps its holder in
			// the tag.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.adapter_search_device_result, null);
				holder = new ViewHolder();
				holder.uid = (TextView) convertView.findViewById(R.id.uid);
				holder.ip = (TextView) convertView.findViewById(R.id.ip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.uid.setText(sr.uid);
			holder.ip.setText(sr.ip);

			// Both texts are enabled again on every bind, since rows are reused.
			holder.uid.setEnabled(true);
			holder.ip.setEnabled(true);

			return convertView;
		}
		
		@Override
		public boolean isEnabled(int position) {
			if (position == disabledPosition) {
				return false;
			}
			return super.isEnabled(position);
		}

		public final class ViewHolder {
			public TextView uid;
			public TextView ip;
		}

	}

	/**
	 * One search hit; uid and ip hold the trimmed strings.
	 */
	private class SearchResult {
		public String uid;
		public String ip;
		public int port;

		public SearchResult(String uid, String ip, int port) {
			this.uid = uid;
			this.ip = ip;
			this.port = port;
		}
	}
	
	
	

	/**
	 * 展示连接状态页面
	 */
	private void showConnectState(){
		// Only cam_uid is passed to the connect-state screen.
		waitLayout.setVisibility(View.GONE);
		Bundle bundle = new Bundle();
		bundle.putString("cam_uid", selectedUid);
		startActivity(AddCamConnectStateActivity.class, bundle);

	}
	/**
	 * Shows the wait layout, arms a 60-second failure message, and picks the name by mCurDevType
	 * (0, 1 and 6 each have their own string, anything else uses the generic name) before asking
	 * for the device to be added with "admin". A false return only shows a toast.
	 */
	private void showMessageDialog(String uid) {
		waitLayout.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessageDelayed(65608, 60000);
		String devName = getString(R.string.addcamera_camera);
		if(BaseActivity.mCurDevType==0){
			devName = getString(R.string.addcamera_cameratype1);
		}else if(1==BaseActivity.mCurDevType){
			devName = getString(R.string.addcamera_cameratype2);
		}else if(6==BaseActivity.mCurDevType){
			devName = getString(R.string.addcamera_cameratype5);
		}
		boolean ret = deviceManager.addDevByHost(devName, uid, "admin");
		if(!ret){
			ToastUtils.showLong(this, R.string.addcamera_already);
		}
	}

	@Override
	public int bindLayout() {
		return R.layout.activity_lan_serch;
	}
	
	
	
}
