/*
 * Adds a camera through a YSX_IPC Wi-Fi network and then opens a Wi-Fi setup screen. Each onResume
 * on such an SSID without a connected socket shows the wait layout, posts a 40 s timeout and
 * spawns a thread that opens a TCP socket to Constants.apHotspotAddress(). A second thread then
 * finds the UID, closes the socket and asks DeviceManager to bind. Results arrive through
 * IAddDeviceListen as handler messages: success stores the UID and opens AddApSetWifiActivity
 * once, while failure, or a timeout with no UID, stays here and shows a dialog or toast. The
 * socket is also closed on onStop and on leaving the YSX_IPC network.
 */
package com.peltanix.ui.activity.apmode;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;
import com.nordavik.Library.callback.IAddDeviceListen;
import com.nordavik.Library.callback.NetworkChangeCallback;
import com.nordavik.Library.callback.NetworkObserver;
import com.nordavik.Library.manager.ApModePreManager;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.manager.MyWiFiManager;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.activity.AddApSetWifiActivity;
import com.peltanix.ui.activity.BaseActivity;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.utils.Constants;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class AddCameraConnectM301ApActivity extends BaseActivity {
	/**
	 * These are the codes handleMessage switches on. WAIT_TIMEOUT is posted 40 s after an attempt
	 * starts and removed once binding begins; the failure code is posted 45 s after a bind
	 * request.
	 */
	private final int HANDLER_MESSAGE_ADD_DEVICE_SUCCESS = 0x10047;
	private final int HANDLER_MESSAGE_ADD_DEVICE_FAILED = 0x10048;
	private final int WAIT_TIMEOUT = 0x10070;

	private MyWiFiManager wifiManager;

	private DeviceManager deviceManager;
	private LinearLayout waitLayout;
	private Button nextButton;
	private TextView curNetworkText;
	private ApModePreManager apModeManager;
	private List<ScanResult> scanResults;
	private Socket connSocket;
	private String curNetwork = "";
	private String devUid = "";
	private String apSsid = "";
	private boolean sendWiFiInfoSuccess = false;
	private boolean addDevSuccess = false;
	private String qrResult = "";

	/**
	 * Forwards NetworkChangeCallback notifications to onNetworkChange; it is registered in
	 * initAction and removed in onDestroy.
	 */
	private NetworkObserver networkObserver = new NetworkObserver() {
		@Override
		public void notifyNetworkChange(int wifiStatus) {
			AddCameraConnectM301ApActivity.this.onNetworkChange(wifiStatus);
		}
	};

	/**
	 * Retries Camera.SearchLAN up to 10 times until it returns non-null. It returns a UID only
	 * when exactly one device answered; zero or several answers return "", and binding is then
	 * skipped.
	 */
	private String searchLanUid(){
		L.i("ApHotspot", "startScanUid...");

		List<String> resultUid = new ArrayList<String>();

		st_LanSearchInfo[] arrayLanSearchs = null;
		for (int i = 0; i < 10; i++) {
			L.i("ApHotspot", "startScanUid count=" + i);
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

		L.i("ApHotspot", "startScanUid ressult uid=" + resultUidStr);

		return resultUidStr;
	}

	@Override
	protected void findViewById() {
		findViewById(R.id.img_title_back).setOnClickListener(this);

		nextButton = (Button) findViewById(R.id.btn_net_connect_next);
		nextButton.setOnClickListener(this);
		waitLayout = (LinearLayout) findViewById(R.id.ly_wait_network_connect);
		curNetworkText = (TextView)findViewById(R.id.text_cur_network);
		waitLayout.setOnClickListener(this);

		ImageView stepImageView= (ImageView) findViewById(R.id.img_step_tips);
		Glide.with(this)
				.load(R.drawable.add_ap_gif)
				.asGif()
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.skipMemoryCache(true)
				.into(stepImageView);
	}

	/**
	 * "ABC_123" splits into two parts and sets devUid to "ABC"; any other part count leaves devUid
	 * empty so the LAN search supplies it.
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
				// Hides the wait layout, commits devUid into the DEVICE_BIND_UID preferences,
				// clears the failed-UID value and initialises the device by UID before the
				// one-time jump to Wi-Fi setup.
				waitLayout.setVisibility(View.GONE);
				Log.i("ApHotspot", "handleMessage: HANDLER_MESSAGE_ADD_DEVICE_SUCCESS");
				addDevSuccess = true;
				getSharedPreferences("DEVICE_BIND_UID", 0).edit().putString(devUid, "admin").commit();
				L.i("ApHotspot", "add device success=" + curNetwork);
				Util.putStringToSharedPreferences(AddCameraConnectM301ApActivity.this, Constants.APP_BIND_FAIL_UID, "");
				deviceManager.initDevByUid(devUid);
				jumpToSetWifi();
				break;

			case HANDLER_MESSAGE_ADD_DEVICE_FAILED:
				Log.i("ApHotspot", "handleMessage: HANDLER_MESSAGE_ADD_DEVICE_FAILED");
				// Stops the bind and cancels the wait timeout so no second message follows.
				deviceManager.interruptBind();
				addDevSuccess = false;
				mHandler.removeMessages(WAIT_TIMEOUT);
				waitLayout.setVisibility(View.GONE);
				// Re-reads the SSID. A non-empty SSID outside YSX_IPC gets the switch-network
				// dialog; a YSX_IPC or empty SSID gets the add_dev_ap_find_fail toast.
				curNetwork = getCurrentSsid();
				if (!TextUtils.isEmpty(curNetwork) && !curNetwork.startsWith("YSX_IPC")) {
					showMessageDialog(String.format(getString(R.string.addcamera_ap_switch_fail),apSsid));
				} else {
					ToastUtils.showLong(this, R.string.add_dev_ap_find_fail);
				}
				break;

			case WAIT_TIMEOUT:
				// Acts only when no UID turned up within 40 s, because once a UID is known
				// addDevice3 has already removed this message.
				if (TextUtils.isEmpty(devUid)) {
					waitLayout.setVisibility(View.GONE);
					Log.i("ApHotspot", "WAIT_TIMEOUT: " + apSsid);
					showMessageDialog(String.format(getString(R.string.addcamera_ap_switch_fail),apSsid));
				}
				break;
		}
	}

	@Override
	protected void initAction() {
		wifiManager = new MyWiFiManager(getApplicationContext());
		deviceManager = DeviceManager.getDeviceManager();
		// Each result first drops the pending 45 s failure, so it cannot fire after a real result;
		// a reported failure is reposted for immediate handling.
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
		// Back is ignored while the wait layout shows an attempt in progress.
		if (waitLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkChangeCallback.getInstance().deleteObserver(networkObserver);
		// Also releases the shared ApModePreManager. Clearing the listener and both delayed
		// messages keeps results and timeouts from reaching the destroyed activity.
		releaseApManager();
		closeConnSocket();
		if (wifiManager != null) {
			wifiManager = null;
		}
		if (scanResults != null) {
			scanResults = null;
		}

		deviceManager.setAddDeviceListen(null);
		mHandler.removeMessages(WAIT_TIMEOUT);
		mHandler.removeMessages(HANDLER_MESSAGE_ADD_DEVICE_FAILED);
	}

	public void onNetworkChange(int wifiStatus) {
		// Only status 1 is acted on. Leaving a YSX_IPC network closes the socket, so the next
		// onResume on such a network sees no socket and starts again.
		if (wifiStatus == 1) {
			curNetwork  = getCurrentSsid();
			Log.i("ApHotspot", "onNetworkChange>>>mCurNetwork: " + curNetwork + ", sendWiFiInfoSuccess: " + sendWiFiInfoSuccess);
			if (!curNetwork.startsWith("YSX_IPC")) {
				closeConnSocket();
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
				// Opens system Wi-Fi settings; the second setAction replaces the first.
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
		L.i("ApHotspot", "onstop releaseSocket: ");
		// Closing here means that on return from Wi-Fi settings connSocket is null, so onResume
		// can start a new attempt.
		closeConnSocket();
		super.onStop();
	}

	@Override
	protected int bindLayout() {
		return R.layout.activity_connect_m301_ap;
		
	}

	private String getCurrentSsid() {
		return wifiManager.getWifiInfo().getSSID();
	}

	private void startApConnect() {
		if (addDevSuccess) {
			return;
		}

		if (curNetwork.startsWith("YSX_IPC")) {
			// No started flag is kept. Every onResume on a YSX_IPC network without a connected
			// socket starts a thread and posts another 40 s timeout.
			if (connSocket == null || !connSocket.isConnected()) {
				curNetworkText.setText(String.format("%s%s",getString(R.string.addcamera_ap_cur_network),curNetwork));
				waitLayout.setVisibility(View.VISIBLE);
				Log.i("ApHotspot", "onNetworkChange>>>mConnSocket: " + connSocket);
				mHandler.sendEmptyMessageDelayed(WAIT_TIMEOUT,40*1000);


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
	 * Runs on a worker thread with a 25 s connect timeout, and a failed connect is only logged.
	 * The inner thread searches the LAN, closes the socket before binding, and binds only when a
	 * UID is known.
	 */
	private void  connectSocketAndBind() {
		connSocket = new Socket();
		InetSocketAddress remoteAddr = Constants.apHotspotAddress();
		try {
			connSocket.connect(remoteAddr, 25000);
		} catch (IOException e) {
			Log.i("ApHotspot", "connectServerWithTCPSocket: " + e.toString());
		}
		Log.i("ApHotspot", "connectServerWithTCPSocket: mConnSocket: " + connSocket);

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(devUid)) {
					devUid = searchLanUid();
				}
				closeConnSocket();
				Log.i("ApHotspot", "initApManager: mDevUid: " + devUid);

				if (!TextUtils.isEmpty(devUid)) {
					addDevice3(devUid, "admin");
				}
			}
		}).start();
	}

	/**
	 * Holds the current dialog so showMessageDialog can dismiss it before showing another.
	 */
	private CamAlertDialog.Builder alertDialog = null;
	private void dismissAlertDialog() {
		if (alertDialog != null) {
			if (alertDialog.isShowing()) {
				alertDialog.dismiss();
			}
			alertDialog = null;
		}
	}


	/**
	 * Fetches the ApModePreManager instance and releases it if one exists.
	 */
	private void  releaseApManager() {
		apModeManager = ApModePreManager.getApModePreManager();

		if (apModeManager != null) {
			apModeManager.releaseManager();
		}
	}

	private void closeConnSocket() {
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
	 * The success message can arrive more than once, and this flag makes jumpToSetWifi navigate
	 * only once.
	 */
	private boolean jumped = false;

	private void jumpToSetWifi() {
		if (jumped) {
			return;
		}

		jumped = true;
		Bundle bundle = new Bundle();
		bundle.putBoolean("add_cam_flag",addDevSuccess);
		bundle.putString("cam_uid",devUid);
		Log.i("ApHotspot", "startIntent:" + devUid);
		// Marks the target screen's bundle with lost_uid_ap true alongside the UID and success
		// flag.
		bundle.putBoolean("lost_uid_ap",true);
		startActivity(AddApSetWifiActivity.class,bundle);
	}

	/**
	 * Runs once a UID is known, so the 40 s wait is cancelled and the 45 s failure fallback takes
	 * over.
	 */
	private void addDevice3(String uid, String userName) {
		mHandler.removeMessages(WAIT_TIMEOUT);
		mHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_ADD_DEVICE_FAILED,45*1000);
		
		String typeName = getString(R.string.addcamera_cameratype1);

		// Chooses the label by mCurDevType: 0 or 8 give cameratype1, 1 gives cameratype2 and 6
		// gives cameratype5. Any other value keeps the cameratype1 default.
		if (mCurDevType == 0 || 8 == mCurDevType) {
			typeName = getString(R.string.addcamera_cameratype1);
		} else if (1 == mCurDevType) {
			typeName = getString(R.string.addcamera_cameratype2);
		} else if ( 6 == mCurDevType) {
			typeName = getString(R.string.addcamera_cameratype5);
		}

		boolean flag = deviceManager.addDevByHost(typeName, uid, userName);

		// A false return from addDevByHost shows the addcamera_already toast.
		if (!flag) {
			ToastUtils.showLong(this, R.string.addcamera_already);
		}
	}

	private void showMessageDialog(String message) {
		// Dismissing first keeps a single dialog; it cannot be cancelled, so only OK closes it.
		dismissAlertDialog();
		alertDialog = new CamAlertDialog.Builder(this);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.setCancelable(false);
		alertDialog.show();
	}
}
