/*
 * Adds a camera through a Wi-Fi network whose SSID starts with YSX_IPC. Each onResume reads the
 * SSID, and on a match startApConnect spawns a thread that opens a TCP socket to
 * Constants.apHotspotAddress(), finds the UID (from the QR bundle or a LAN search) and asks
 * DeviceManager to bind it. The bind result returns through IAddDeviceListen as a handler message,
 * racing a 40 s wait timeout and a 45 s failure timeout. handleMessage stores the outcome in
 * preferences, and startNextPage leaves only once.
 */
package com.peltanix.ui.activity.apmode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.nordavik.Library.callback.IAddDeviceListen;
import com.nordavik.Library.callback.NetworkChangeCallback;
import com.nordavik.Library.callback.NetworkObserver;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.manager.MyWiFiManager;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.activity.AddCamConnectStateActivity;
import com.peltanix.ui.activity.BaseActivity;
import com.peltanix.ui.activity.YsxMainActivity;
import com.peltanix.ui.view.PerfectPopupWindow;
import com.peltanix.utils.Constants;
import com.peltanix.utils.PrefUtil;

import io.zendavel.joylite.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class AddCameraConnectM103ApActivity extends BaseActivity {
	/**
	 * These are the codes handleMessage switches on. WAIT_TIMEOUT fires 40 s after an attempt
	 * starts, and the failure code fires 45 s after a bind request unless a result arrives first.
	 */
	private final int HANDLER_MESSAGE_ADD_DEVICE_SUCCESS = 0x10047;
	private final int HANDLER_MESSAGE_ADD_DEVICE_FAILED = 0x10048;
	private final int WAIT_TIMEOUT = 0x10070;

	private MyWiFiManager wifiManager;

	private DeviceManager deviceManager;
	private TextView waitSearchText;
	private Button nextButton;
	private TextView curNetworkText;
	private PerfectPopupWindow popupWindow;
	private Socket connSocket;
	/**
	 * Set when an attempt starts and cleared only when the SSID stops matching YSX_IPC, so
	 * repeated onResume calls on the same network start just one attempt.
	 */
	private boolean apConnectStarted = false;
	private String curNetwork = "";
	private String devUid = "";
	private boolean addDevSuccess = false;
	private String qrResult = "";

	private NetworkObserver networkObserver = new NetworkObserver() {
		@Override
		public void notifyNetworkChange(int wifiStatus) {
			AddCameraConnectM103ApActivity.this.onNetworkChange(wifiStatus);
		}
	};

	/**
	 * Nulling the field lets the null check in startApConnect see no connection; a close error is
	 * only printed.
	 */
	private void closeConnSocket () {
		if (connSocket != null) {
			try {
				connSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			connSocket = null;
		}
	}

	/**
	 * The success, failure and timeout paths can each reach startNextPage, and this flag makes
	 * only the first one navigate.
	 */
	private boolean jumped = false;

	private void startNextPage() {
		if (jumped) {
			return;
		}

		jumped = true;

		// Cancels the pending 40 s timeout so it cannot act after navigation.
		mHandler.removeMessages(WAIT_TIMEOUT);

		Bundle bundle = new Bundle();
		bundle.putBoolean("add_cam_flag",addDevSuccess);
		bundle.putString("cam_uid",devUid);
		if (addDevSuccess) {
			startActivity(YsxMainActivity.class,bundle);
		} else {
			startActivity(AddCamConnectStateActivity.class,bundle);
		}
	}

	/**
	 * Retries Camera.SearchLAN up to 20 times until it returns non-null, and builds each UID
	 * string character by character. It returns a UID only when exactly one device answered; zero
	 * or, say, two answers give "", which leaves devUid empty and skips binding.
	 */
	private String searchLanUid(){
		List<String> resultUid = new ArrayList<String>();

		st_LanSearchInfo[] arrayLanSearchs = null;
		for (int i = 0; i < 20; i++) {
			arrayLanSearchs = Camera.SearchLAN();
			if (arrayLanSearchs != null) {
				break;
			}
		}

		if (arrayLanSearchs != null) {
			for (st_LanSearchInfo obj : arrayLanSearchs) {
				StringBuilder strUID = new StringBuilder();

				for (int i = 0; i < obj.UID.length; i++) {
					strUID.append(String.format("%c", obj.UID[i]));
				}
				resultUid.add(strUID.toString());
			}
		}

		String resultUidStr = "";
		if (resultUid.size() == 1) {
			resultUidStr = resultUid.get(0);
		}

		return resultUidStr;
	}

	@Override
	protected void findViewById() {
		findViewById(R.id.img_title_back).setOnClickListener(this);

		nextButton = (Button) findViewById(R.id.btn_net_connect_next);
		nextButton.setOnClickListener(this);
		waitSearchText = (TextView)findViewById(R.id.text_wait_search_device);
		curNetworkText = (TextView)findViewById(R.id.text_cur_network);
		waitSearchText.setOnClickListener(this);

		ImageView stepImageView= (ImageView) findViewById(R.id.img_step_tips);
		Glide.with(this)
				.load(R.drawable.add_ap_gif)
				.asGif()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.skipMemoryCache(true)
				.into(stepImageView);
	}

	/**
	 * Only a two-part value is used: "ABC_123" sets devUid to "ABC", while "ABC" or "A_B_C" leave
	 * it empty so the LAN search supplies it later.
	 */
	@Override
	protected void getParams(Bundle bundle) {
		if (bundle == null) {
			return;
		}

		qrResult = bundle.getString("QR_RESULT","");
		String[] results = qrResult.split("_");
		if (results.length == 2) {
			devUid = results[0];
		}
	}

	@Override
	protected void handleMessage(Message inputMessage) {
		switch (inputMessage.what) {
			//添加成功
			case HANDLER_MESSAGE_ADD_DEVICE_SUCCESS:
				// Records devUid as bound, clears the failed-UID value and writes devUid with the
				// current SSID to AP_DIRECT_WIFI before closing the socket and moving on.
				L.i("ApHotspot", "add device success=" + curNetwork);
				addDevSuccess = true;
				//保存成功的uid
				PrefUtil.writeStringToUserFile(AddCameraConnectM103ApActivity.this, "DEVICE_BIND_UID", devUid, "admin");
				PrefUtil.writeStringToDefault(AddCameraConnectM103ApActivity.this, Constants.APP_BIND_FAIL_UID, "");
				PrefUtil.writeStringToUserFile(AddCameraConnectM103ApActivity.this, "AP_DIRECT_WIFI", devUid, curNetwork);
				dismissAndClose();
				startNextPage();
				break;

			case HANDLER_MESSAGE_ADD_DEVICE_FAILED:
				// Stops the pending bind and saves devUid as the failed UID, so the next screen
				// gets addDevSuccess false.
				deviceManager.interruptBind();
				addDevSuccess = false;
				PrefUtil.writeStringToDefault(AddCameraConnectM103ApActivity.this, Constants.APP_BIND_FAIL_UID, devUid);
				dismissAndClose();
				startNextPage();
				break;

			case WAIT_TIMEOUT:
				// With a UID known, the timeout only hides the wait text and the 45 s failure
				// message decides the outcome; with no UID yet, the attempt ends as a failure.
				waitSearchText.setVisibility(View.GONE);
				if (TextUtils.isEmpty(devUid)) {
					addDevSuccess = false;
					dismissAndClose();
					startNextPage();
				}
				break;
		}
	}

	@Override
	protected void initAction() {
		wifiManager = new MyWiFiManager(getApplicationContext());
		deviceManager = DeviceManager.getDeviceManager();
		// Each result first drops any pending delayed failure, so the 45 s fallback from
		// addDevice2 cannot fire after a real result; a reported failure is then reposted for
		// immediate handling.
		deviceManager.setAddDeviceListen(new IAddDeviceListen() {
			@Override
			public void addDevice(boolean isSuccess) {
				if (isSuccess) {
					mHandler.removeMessages(HANDLER_MESSAGE_ADD_DEVICE_FAILED);
					mHandler.sendEmptyMessage(HANDLER_MESSAGE_ADD_DEVICE_SUCCESS);
				} else {
					mHandler.removeMessages(HANDLER_MESSAGE_ADD_DEVICE_FAILED);
					mHandler.sendEmptyMessage(HANDLER_MESSAGE_ADD_DEVICE_FAILED);
				}
			}
		});

		NetworkChangeCallback.getInstance().addObserver(networkObserver);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the wait text shows an attempt in progress.
		if (waitSearchText.getVisibility() == View.VISIBLE) {
					return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkChangeCallback.getInstance().deleteObserver(networkObserver);
		closeConnSocket();

		// Clearing the listener stops later bind results from reaching this destroyed activity.
		deviceManager.setAddDeviceListen(null);
	}

	public void onNetworkChange(int wifiStatus) {
		// Only status 1 is acted on. Leaving a YSX_IPC network closes the socket and resets
		// apConnectStarted, so the next onResume on such a network can start afresh.
		if (wifiStatus == 1) {
			curNetwork  = getCurrentSsid();
			Log.i("ApHotspot", "onNetworkChange>>>mCurNetwork: " + curNetwork);
			if (!curNetwork.startsWith("YSX_IPC")) {
				closeConnSocket();
				apConnectStarted = false;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-reading here picks up a network chosen in system settings before deciding whether to
		// start.
		curNetwork  = getCurrentSsid();
		curNetworkText.setText(String.format("%s%s",getString(R.string.addcamera_ap_cur_network),curNetwork));

		startApConnect();
	}
	
	@Override
	public void onSingleClick(View view) {
		switch (view.getId()) {
			case R.id.btn_net_connect_next:
				// Opens system Wi-Fi settings so the user can join the YSX_IPC network; the second
				// setAction replaces the first.
				Intent intent1 = new Intent();
				intent1.setAction("android.net.wifi.PICK_WIFI_NETWORK");
				intent1.setAction("android.settings.WIFI_SETTINGS");
				startActivity(intent1);
				break;
			case R.id.img_title_back:
				onBackPressed();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	@Override
	protected int bindLayout() {
		return R.layout.activity_connect_ap_m103;
		
	}

	private String getCurrentSsid() {
		return wifiManager.getWifiInfo().getSSID();
	}

	/**
	 * Only starts when the SSID has the YSX_IPC prefix, no connected socket exists and no attempt
	 * has started since the last YSX_IPC network was left. It never starts again after a
	 * successful add.
	 */
	private void startApConnect() {
		if (addDevSuccess) {
			return;
		}

		if (curNetwork.startsWith("YSX_IPC")) {
			if (!apConnectStarted && (connSocket == null || !connSocket.isConnected())) {
				apConnectStarted = true;
				// Removing before re-posting keeps at most one pending WAIT_TIMEOUT.
				mHandler.removeMessages(WAIT_TIMEOUT);
				curNetworkText.setText(String.format("%s%s",getString(R.string.addcamera_ap_cur_network),curNetwork));
				waitSearchText.setVisibility(View.VISIBLE);
				Log.i("ApHotspot", "onNetworkChange>>>mConnSocket: " + connSocket);
				mHandler.sendEmptyMessageDelayed(WAIT_TIMEOUT,40*1000);
				// The 30 s connect and the LAN search block, so they run off the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						connectSocketAndBind();
					}
				}).start();
			}
		}
	}

	/**
	 * A failed connect is only logged, and the UID search and bind still proceed; binding is
	 * skipped only when no UID is known.
	 */
	private void  connectSocketAndBind() {
		connSocket = new Socket();
		InetSocketAddress remoteAddr = Constants.apHotspotAddress();
		try {
			connSocket.connect(remoteAddr, 30000);
		} catch (IOException e) {
			Log.i("ApHotspot", "connectServerWithTCPSocket: " + e.toString());
		}
		Log.i("ApHotspot", "connectServerWithTCPSocket: mConnSocket: " + connSocket);

		//如果没有二维码, 先搜索UID
		if (TextUtils.isEmpty(devUid)) {
			devUid = searchLanUid();
		}
		Log.i("ApHotspot", "initApManager: mDevUid: " + devUid);

		if (!TextUtils.isEmpty(devUid)) {
			addDevice2(devUid, "admin");
		}
	}

	private void dismissAndClose() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		closeConnSocket();
	}


	/**
	 * Posts the 45 s failure fallback before asking DeviceManager to bind uid as the first camera
	 * type; a false return shows the addcamera_already toast.
	 */
	private void addDevice2(String uid, String userName) {
		mHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_ADD_DEVICE_FAILED,45*1000);
		
		String typeName = getString(R.string.addcamera_cameratype1);

		boolean flag = deviceManager.addDevByHost(typeName, uid, userName);

		if (!flag) {
			ToastUtils.showLong(this, R.string.addcamera_already);
		}
	}
}
