/*
 * Lets the user choose how the device's point track runs: off, one cruise or always cruise. The
 * current mode comes from a shared ControlManager's device info. Tapping off sends a request at
 * once, using the hour range cached from the device. The other two modes first open a popup with
 * two 24-hour wheels, and only its confirm button sends the request. The set result comes back
 * through a ControlManager listener as a handler message, which re-reads device info and re-checks
 * the radio button matching the device's actual mode.
 */
package com.peltanix.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.pl.wheelview.WheelView;
import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.FuncFlagBean;
import com.nordavik.Library.util.ScreenUtils;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.view.PerfectPopupWindow;

import io.zendavel.joylite.R;

import java.util.ArrayList;

public class PointTrackCountActivity extends BaseActivity implements View.OnTouchListener {
	private RadioButton closeRadio, oneCruiseRadio, alwaysCruiseRadio;
	private PerfectPopupWindow popupWindow;
	private WheelView startTimeWheel, endTimeWheel;
	private Button confirmButton, cancelButton;
	private ControlManager controlManager;
	private DevBasicInfo devInfo;
	private View popupView;
	private int deviceIndex;
	/**
	 * 25 is outside the 0–23 hour range and means no range has been read from the device yet. The
	 * off option sends nothing while either hour is still 25, and the popup shows any value of 24
	 * or more as hour 00.
	 */
	private int startHour = 25, endHour = 25;
	private int trackMode;//存储新设置的

	@Override
	protected void findViewById() {
		findViewById(R.id.img_title_back).setOnClickListener(this);
		closeRadio = (RadioButton) findViewById(R.id.radio_close_cruise);
		oneCruiseRadio = (RadioButton) findViewById(R.id.radio_one_cruise);
		alwaysCruiseRadio = (RadioButton) findViewById(R.id.radio_always_cruise);
		closeRadio.setOnClickListener(this);
		oneCruiseRadio.setOnClickListener(this);
		alwaysCruiseRadio.setOnClickListener(this);
	}


	@Override
	protected int bindLayout() {
		return R.layout.activity_point_track_count;
	}

	@Override
	protected void getParams(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		// Defaults to -1 when the bundle has no "index". It is used only when no shared
		// ControlManager exists.
		deviceIndex = bundle.getInt("index", -1);
		controlManager = ControlManager.getControlManager();
		if (controlManager == null) {
			controlManager = new ControlManager(deviceIndex, this);
		}
		// devInfo is read here and again after each set result. onResume, cancel and both result
		// messages take the mode to show from its pTrackTimes.
		devInfo = controlManager.prepareDevice();
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		// Posted by the listener when a point-track set succeeds. Reloading the hours here means a
		// later off request carries the range the device now reports.
		case 65539:
			devInfo = controlManager.prepareDevice();//获取新的设备信息
			checkCruiseRadio(devInfo.pTrackTimes);
			loadTrackTimeRange();
			
			ToastUtils.showShort(this, R.string.setting_set_success);
			break;
		// On failure the radio goes back to the mode the device still reports, which undoes the
		// user's tap.
		case 65540:
			devInfo = controlManager.prepareDevice();//获取新的设备信息
			checkCruiseRadio(devInfo.pTrackTimes);
			ToastUtils.showShort(this, R.string.setting_set_fail);
			break;
		case 65632:
			// While either wheel is still scrolling, this message re-posts itself every 500 ms.
			// Confirm is enabled only once both wheels stop, so the hours sent match the hours
			// shown.
			if (startTimeWheel.isScrolling() || endTimeWheel.isScrolling()) {
				mHandler.sendEmptyMessageDelayed(65632, 500);
			} else {
				confirmButton.setEnabled(true);
			}
			break;
		}
	}

	@Override
	protected void initAction() {
		// The hours are cached before any click can arrive, so the off option can use them
		// straight away.
		loadTrackTimeRange();
		controlManager.setSetDeviceListen(new ControlManager.ISetDeviceListen() {
			@Override
			public void setDevice(int type,boolean result,FuncFlagBean.FuncFlag funcFlag) {
				// Only FUNC_SET callbacks for point track are handled. The result is passed
				// through mHandler, and handleMessage does the UI work.
				if(type== ControlManager.FLAG_DEV_POINT_TRACK){
					if(funcFlag== FuncFlagBean.FuncFlag.FUNC_SET){
						if(result) {
							mHandler.sendEmptyMessage(65539);
						}else{
							mHandler.sendEmptyMessage(65540);
						}

					}
				}
			}

			@Override
			public void setDevice(int type, boolean result) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen returns, the radio is synced to the mode stored in devInfo.
		checkCruiseRadio(devInfo.pTrackTimes);
	}

	@Override
	public void onSingleClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_back:
			onBackPressed();
			break;
		case R.id.radio_close_cruise:
			trackMode = 0;
			// The off request reuses the cached hours. For example, a range of 8 to 20 sends
			// {0,0,8,20}. While no range has been loaded (25), the tap leaves the device
			// unchanged.
			if(startHour!=25&&endHour!=25)
				controlManager.controlFunction(ControlManager.FLAG_DEV_POINT_TRACK, new int[]{0,trackMode,startHour,endHour});
			break;
		case R.id.radio_one_cruise:
			trackMode = 1;
			// One cruise and always cruise both need an hour range, so they only open the picker.
			// trackMode is sent later, by confirm.
			showTimePopup();
			break;
		case R.id.radio_always_cruise:
			trackMode = 2;
			showTimePopup();
			break;
		case R.id.btn_time_cancel:
			// The pending scroll check is removed so it cannot re-enable a hidden button.
			// Re-checking from devInfo puts the radio back on the device's current mode.
			popupWindow.dismiss();
			mHandler.removeMessages(65632);
			checkCruiseRadio(devInfo.pTrackTimes);
			break;
		case R.id.btn_time_sure:
			int starthour = 0, endhour = 0;
			// A selected index outside 0–23 falls back to hour 0. For example, -1 becomes 0.
			// Because the list runs from 00 to 23, the index equals the hour.
			if (startTimeWheel.getSelected() >= 0 && startTimeWheel.getSelected() < 24) {
				starthour = startTimeWheel.getSelected();
			}
			if (endTimeWheel.getSelected() >= 0 && endTimeWheel.getSelected() < 24) {
				endhour = endTimeWheel.getSelected();
			}
			// The request carries devInfo.location, the chosen mode and both hours. Its result
			// arrives through the listener as 65539 or 65540.
			controlManager.controlFunction(ControlManager.FLAG_DEV_POINT_TRACK, new int[]{devInfo.location,trackMode,starthour,endhour});
			popupWindow.dismiss();
			break;
		}
	}

	/**
	 * Values other than 0, 1 and 2 leave every radio button as it is.
	 */
	private void checkCruiseRadio(int type) {
		switch (type) {
		case 0:
			closeRadio.setChecked(true);
			break;
		case 1:
			oneCruiseRadio.setChecked(true);
			break;
		case 2:
			alwaysCruiseRadio.setChecked(true);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 滚动期间禁用确定按钮
			mHandler.removeMessages(65632);
			confirmButton.setEnabled(false);
			break;
		// Lifting the finger starts the polling loop in handleMessage, because a wheel can keep
		// moving after the touch ends.
		case MotionEvent.ACTION_UP:
			mHandler.sendEmptyMessage(65632);
			break;
		default:
			break;
		}
		// The event is still passed to the wheel's own handling, so the listener only watches
		// touches and scrolling keeps working.
		return v.onTouchEvent(event);
	}

	private void loadTrackTimeRange() {
		int[] timeRange = devInfo.pTrackTimeRange;
		// When the device has no range, the previous hours are kept, which at first are the 25
		// markers.
		if (timeRange != null) {
			startHour = timeRange[0];
			endHour = timeRange[1];
		}
	}

	/** 弹出时间选择菜单 */
	private void showTimePopup() {
		// The popup and its views are built only once and reused. Later calls only reset the data,
		// defaults and listeners.
		if (popupWindow == null) {
			popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_set_time, null);
			startTimeWheel = (WheelView) popupView.findViewById(R.id.wv_start_time);
			endTimeWheel = (WheelView) popupView.findViewById(R.id.wv_end_time);
			confirmButton = (Button) popupView.findViewById(R.id.btn_time_sure);
			cancelButton = (Button) popupView.findViewById(R.id.btn_time_cancel);
			popupWindow = new PerfectPopupWindow(popupView, ScreenUtils.getScreenWidth(this) * 4 / 5, LayoutParams.WRAP_CONTENT);
		}
		startTimeWheel.setData(buildHourList());
		startTimeWheel.setDefault(startHour >= 24 ? 0 : startHour);
		endTimeWheel.setData(buildHourList());
		endTimeWheel.setDefault(endHour >= 24 ? 0 : endHour);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// The button is re-enabled in case the last popup closed mid-scroll with it disabled.
		confirmButton.setEnabled(true);
		startTimeWheel.setOnTouchListener(this);
		endTimeWheel.setOnTouchListener(this);
		// Touching outside does not close the popup, so only confirm or cancel can close it, and
		// each of them handles the radio state.
		popupWindow.setTouchOutsideDismiss(false);
		View rootView = LayoutInflater.from(this).inflate(R.layout.activity_point_track, null);
		popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.8f;
		getWindow().setAttributes(lp); // 实现背景变暗的效果
		// Whichever button closes the popup, the window's alpha goes back to 1.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	private ArrayList<String> buildHourList() {
		ArrayList<String> hours = new ArrayList<String>();
		// Builds "00" to "23", so each list position equals its hour.
		for (int i = 0; i < 24; i++){
			hours.add(String.format("%02d", i)); // 转换为两位数字
			}
		return hours;
	}
}
