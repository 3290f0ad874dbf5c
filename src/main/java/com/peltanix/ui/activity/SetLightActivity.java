/*
 * Light settings for a camera: it shows the current night-vision mode as text, opens
 * SetCamInfraredActivity to change it, and switches the indicator lamp. Each onResume installs the
 * lamp listener again and rereads devInfo from ControlManager, so a mode changed on the
 * night-vision screen shows on return. Switching the lamp sends the new state at once; the
 * listener caches it and posts a success toast message.
 */
package com.peltanix.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.FuncFlagBean;
import com.nordavik.Library.util.ToastUtils;

import io.zendavel.joylite.R;

public class SetLightActivity extends BaseActivity {
	private LinearLayout infraredModeLayout;
	private TextView infraredModeText;
	private LinearLayout cueLightLayout;
	private ToggleButton cueLightToggle;
	/**
	 * Labels for the basic codes 0, 1 and 2, indexed by the code itself.
	 */
	private int[] infraredModeNames;
	/**
	 * Labels for codes 10, 11 and 12, indexed by the code minus 10.
	 */
	private int[] smartInfraredModeNames;
	private TextView titleInfraredText;
	private ControlManager controlManager;
	private DevBasicInfo devInfo;
	private int deviceIndex;
	private String camUid;

	public SetLightActivity() {
		int[] iArr = new int[3];
		iArr[0] = R.string.setting_auto;
		iArr[1] = R.string.setting_close;
		iArr[2] = R.string.setting_open_all;
		infraredModeNames = iArr;
		int[] iArr2 = new int[3];
		iArr2[0] = R.string.list_smartcolor_light_mode;
		iArr2[1] = R.string.list_normal_light_mode;
		iArr2[2] = R.string.list_fullcolor_light_mode;
		smartInfraredModeNames = iArr2;
		camUid = "";
	}

	protected int bindLayout() {
		return R.layout.activity_set_light;
	}

	@Override
	protected void initAction() {
	}

	protected void getParams(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		this.deviceIndex = bundle.getInt("index", -1);
		this.camUid = bundle.getString("cam_uid");
		this.controlManager = ControlManager.getControlManager();
		// Reuses a shared ControlManager when one exists; otherwise one is built by index, or by
		// uid when the index is -1.
		if (controlManager == null) {
			if (deviceIndex != -1) {
				controlManager = new ControlManager(deviceIndex, this);
			} else {
				controlManager = new ControlManager(this.camUid, this);
			}
		}
	}

	protected void findViewById() {
		findViewById(R.id.img_title_back).setOnClickListener(this);
		infraredModeLayout = (LinearLayout) findViewById(R.id.ly_infrared_mode_set);
		cueLightLayout = (LinearLayout) findViewById(R.id.ly_cam_cue_light);
		titleInfraredText = (TextView) findViewById(R.id.title_infrared_mode);
		infraredModeText = (TextView) findViewById(R.id.txt_infrared_mode);
		cueLightToggle = (ToggleButton) findViewById(R.id.toggle_btn_cam_cue_light);
		infraredModeLayout.setOnClickListener(this);
		cueLightToggle.setOnClickListener(this);
	}

	/**
	 * Message 3 rereads the device and maps its mode to a label. Codes 0-2 index infraredModeNames
	 * directly, and codes 10-12 subtract 10, so 11 gives smartInfraredModeNames[1]; any other code
	 * clears the text.
	 */
	protected void handleMessage(Message message) {
		switch (message.what) {
		case 3:
			devInfo = this.controlManager.prepareDevice();
			int infraredMode = devInfo.infraredMode;
			if ((infraredMode >= 0) && (infraredMode <= 2)) {
				infraredModeText.setText(this.infraredModeNames[infraredMode]);
			} else {
				infraredMode = devInfo.infraredMode;
				if ((infraredMode >= 10) && (infraredMode <= 12)) {
					infraredModeText.setText(this.smartInfraredModeNames[(infraredMode - 10)]);
				} else {
					infraredModeText.setText("");
				}
			}
			break;
		case 65620:
			ToastUtils.showShort(this, R.string.setting_set_success);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		controlManager.setSetDeviceListen(listener);
		devInfo = controlManager.prepareDevice();
		refreshTitleText();
		refreshInfraredView();
	}

	public void onSingleClick(View view) {
		int viewId = view.getId();
		if (viewId != R.id.img_title_back) {
			if (viewId != R.id.ly_infrared_mode_set) {
				if (viewId == R.id.toggle_btn_cam_cue_light) {
					// A ToggleButton flips before its click listener runs, so isChecked already
					// holds the requested lamp state.
					if (cueLightToggle.isChecked()) {
						this.controlManager.controlFunction(ControlManager.FLAG_DEV_LAMP, true);
					} else {
						this.controlManager.controlFunction(ControlManager.FLAG_DEV_LAMP, false);
					}
				}
			} else {
				// Passes the index and the cached uid, so the night-vision screen can build its
				// own ControlManager when none is shared.
				Bundle bundle = new Bundle();
				bundle.putInt("index", deviceIndex);
				bundle.putString("cam_uid", devInfo.uid);
				startActivity(SetCamInfraredActivity.class, bundle);
			}
		} else {
			onBackPressed();
		}
	}

	/**
	 * Control 7 is the indicator light. The cached value is taken from the toggle state only when
	 * isSuc is true.
	 */
	ControlManager.ISetDeviceListen listener = new ControlManager.ISetDeviceListen() {
		@Override
		public void setDevice(int controlID, boolean isSuc) {
			// Failed results are ignored: nothing is cached and the toggle keeps its new state.
			if (controlID == ControlManager.FLAG_DEV_LAMP && isSuc) {
				controlManager.adjustParameter(ControlManager.FLAG_DEV_LAMP, cueLightToggle.isChecked());
				mHandler.sendEmptyMessage(65620);
			}
		}

		@Override
		public void setDevice(int flag, boolean success, FuncFlagBean.FuncFlag funcFlag) {

		}
	};

	/**
	 * Sets the mode label like message 3 but leaves the text unchanged for unknown codes. It then
	 * hides the lamp row for device types 5 and 6 or for devices without a lamp, and hides the
	 * mode row when the device has no infrared mode.
	 */
	private void refreshInfraredView() {
		int i = 0;
		switch (devInfo.infraredMode) {
		case 0:
			infraredModeText.setText(infraredModeNames[0]);
			break;
		case 1:
			infraredModeText.setText(infraredModeNames[1]);
			break;
		case 2:
			infraredModeText.setText(infraredModeNames[2]);
			break;
		case 10:
			infraredModeText.setText(smartInfraredModeNames[0]);
			break;
		case 11:
			infraredModeText.setText(smartInfraredModeNames[1]);
			break;
		case 12:
			infraredModeText.setText(smartInfraredModeNames[2]);
			break;
		}
		cueLightLayout.setVisibility((devInfo.devType == 5 || devInfo.devType == 6 || !devInfo.haveLight) ? View.GONE : View.VISIBLE);
		if (devInfo.haveLight) {
			cueLightToggle.setChecked(devInfo.light);
		}
		// i stays 0, which equals View.VISIBLE, unless the device lacks an infrared mode.
		LinearLayout linearLayout = infraredModeLayout;
		if (!devInfo.haveInfraredMode) {
			i = View.GONE;
		}
		linearLayout.setVisibility(i);
	}

	/**
	 * Picks the basic or smart title by mode family; any other code keeps the title from the
	 * layout.
	 */
	private void refreshTitleText() {
		switch (devInfo.infraredMode) {
		case 0:
		case 1:
		case 2:
			titleInfraredText.setText(R.string.setting_infrared_night_vision);
			break;
		case 10:
		case 11:
		case 12:
			titleInfraredText.setText(R.string.setting_infrared_night_vision_smart);
			break;
		}
	}
}
