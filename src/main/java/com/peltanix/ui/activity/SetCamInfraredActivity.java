/*
 * Lets the user pick a camera's night-vision mode from three radio buttons and sends the choice to
 * the device through ControlManager. getParams resolves the ControlManager and cached device info
 * before findViewById and initAction run, since initAction reads devInfo to relabel and check the
 * buttons. Codes 0, 1 and 2 are the basic auto, off and always-on modes, and 10, 11 and 12 are the
 * matching double-light modes; currentLightMode decides which range a click uses. A click sends
 * the code at once. The listener then caches the code and posts a success toast, or posts a
 * message that re-checks the cached mode.
 */
package com.peltanix.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.FuncFlagBean;
import com.nordavik.Library.util.ToastUtils;

import io.zendavel.joylite.R;

/**
 * 夜视模式
 *
 */
public class SetCamInfraredActivity extends BaseActivity {
	private RadioButton autoButton;
	private RadioButton closeButton;
	private RadioButton openButton;
	private TextView descText;
	private TextView titleText;
	/**
	 * Mode code sent by the last click; the success callback writes this value into the cached
	 * device parameters, so it is set before controlFunction is called.
	 */
	private int currentMode;
	private int deviceIndex;
	private ControlManager controlManager;
	private DevBasicInfo devInfo;
	private String camUid;
	/**
	 * Holds one of the two lightModes entries; showInfraredLabels picks it and onSingleClick
	 * compares against it to choose the 0-2 or the 10-12 code range.
	 */
	private String currentLightMode;
	/**
	 * Index 0 marks the basic label set and index 1 the double-light set; the strings are only
	 * compared with equals.
	 */
	private String[] lightModes;

	public SetCamInfraredActivity() {
		String[] strings = new String[2];
		strings[0] = "BASE_TYPE";
		strings[1] = "DOUBLE_LIGHT";
		lightModes = strings;
		camUid = "";
	}

	public int bindLayout() {
		return R.layout.activity_set_cam_infrared;
	}

	/**
	 * Relabels the title, the description and all three buttons for the family of the mode code.
	 * Codes 0-2 give the night-vision texts and 10-12 the full-color, normal and smart light
	 * texts; any other code leaves the labels and currentLightMode as they were.
	 */
	private void showInfraredLabels(int infraredMode) {
		if ((infraredMode != 0) && (infraredMode != 1) && (infraredMode != 2)) {
			switch (infraredMode) {
			case 10:
			case 11:
			case 12:
				this.currentLightMode = this.lightModes[1];
				this.titleText.setText(R.string.setting_infrared_night_vision_smart);
				this.descText.setText(R.string.setting_infrared_night_vision_instructions_smart);
				this.openButton.setText(R.string.list_fullcolor_light_mode);
				this.closeButton.setText(R.string.list_normal_light_mode);
				this.autoButton.setText(R.string.list_smartcolor_light_mode);
				break;
			default:
				break;
			}
		} else {
			this.currentLightMode = this.lightModes[0];
			this.titleText.setText(R.string.setting_infrared_night_vision);
			this.descText.setText(R.string.setting_infrared_night_vision_instructions);
			this.openButton.setText(R.string.setting_always_open_night_vision_mode);
			this.closeButton.setText(R.string.setting_closing_night_vision_mode);
			this.autoButton.setText(R.string.setting_automatically_switch_to_night_vision_mode);
		}
	}

	public void getParams(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		// -1 means no index was passed; it selects the uid-based constructor below.
		this.deviceIndex = bundle.getInt("index", -1);
		this.camUid = bundle.getString("cam_uid");
		// Reuses a ControlManager returned by getControlManager and builds one only when none
		// exists, by index when known and by uid otherwise.
		this.controlManager = ControlManager.getControlManager();
		if (this.controlManager == null) {
			if (this.deviceIndex != -1) {
				this.controlManager = new ControlManager(this.deviceIndex, this);
			} else {
				this.controlManager = new ControlManager(this.camUid, this);
			}
		}
		this.devInfo = this.controlManager.prepareDevice();
		// When the caller passed no uid, the uid of the prepared device is used.
		if (TextUtils.isEmpty(this.camUid)) {
			this.camUid = this.devInfo.uid;
		}
	}

	/**
	 * 65620 is posted after a confirmed change and 65621 after a rejected one. The rejection path
	 * never wrote the new code into the cache, so re-checking devInfo.infraredMode returns the
	 * radio group to the last confirmed mode.
	 */
	protected void handleMessage(Message message) {
		switch (message.what) {
		case 65620:
			ToastUtils.showShort(this, R.string.setting_set_success);
			break;
		case 65621:
			checkInfraredMode(this.devInfo.infraredMode);
			break;
		}
	}

	public void initAction() {
		String devModel = this.devInfo.devModel;
		// For these three models the auto option is hidden and off is pre-checked; the
		// checkInfraredMode call below then checks a button again from the cached mode.
		if ("M103".equals(devModel) || "M213".equals(devModel) || "M214".equals(devModel)) {
			this.autoButton.setVisibility(View.GONE);
			this.closeButton.setChecked(true);
		}

		showInfraredLabels(this.devInfo.infraredMode);
		checkInfraredMode(this.devInfo.infraredMode);
		// Only results for FLAG_DEV_INFRARED are handled. On success the sent currentMode is
		// written into the cached parameters before the toast message is posted; on failure
		// nothing is cached.
		this.controlManager.setSetDeviceListen(new ControlManager.ISetDeviceListen() {
			@Override
			public void setDevice(int controlID, boolean isSuc) {
				if (controlID == ControlManager.FLAG_DEV_INFRARED) {
					if (isSuc) {
						SetCamInfraredActivity.this.controlManager.adjustParameter(ControlManager.FLAG_DEV_INFRARED, currentMode);
						SetCamInfraredActivity.this.mHandler.sendEmptyMessage(65620);
					} else {
						SetCamInfraredActivity.this.mHandler.sendEmptyMessage(65621);
					}
				}
			}

			// This screen ignores the variant that carries a FuncFlag.
			@Override
			public void setDevice(int controlID, boolean isSuc, FuncFlagBean.FuncFlag flag) {

			}
		});
	}

	public void onSingleClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		default:
			return;
		case R.id.img_title_back:
			onBackPressed();
			return;
		case R.id.radio_btn_open_infrared:
			// Open maps to 2 in the basic family and 12 in the double-light family. The button is
			// checked before the command is sent, so the selection shows before the device
			// answers.
			if (this.currentLightMode.equals(this.lightModes[0])) {
				currentMode = 2;
			} else {
				currentMode = 12;
			}
			checkInfraredMode(currentMode);
			this.controlManager.controlFunction(ControlManager.FLAG_DEV_INFRARED, currentMode);
			return;
		case R.id.radio_btn_close_infrared:
			// Close maps to 1 or 11, chosen the same way.
			if (this.currentLightMode.equals(this.lightModes[0])) {
				currentMode = 1;
			} else {
				currentMode = 11;
			}
			checkInfraredMode(currentMode);
			this.controlManager.controlFunction(ControlManager.FLAG_DEV_INFRARED, currentMode);
			return;
		case R.id.radio_btn_auto_infrared:
			// Auto maps to 0 or 10, chosen the same way.
			if (this.currentLightMode.equals(this.lightModes[0])) {
				currentMode = 0;
			} else {
				currentMode = 10;
			}
			checkInfraredMode(currentMode);
			this.controlManager.controlFunction(ControlManager.FLAG_DEV_INFRARED, currentMode);
			return;
		}
	}

	public void findViewById() {
		this.titleText = (TextView) findViewById(R.id.text_title_name);
		this.descText = (TextView) findViewById(R.id.text_infrared_desc);
		this.openButton = (RadioButton) findViewById(R.id.radio_btn_open_infrared);
		this.closeButton = (RadioButton) findViewById(R.id.radio_btn_close_infrared);
		this.autoButton = (RadioButton) findViewById(R.id.radio_btn_auto_infrared);
		this.openButton.setOnClickListener(this);
		this.closeButton.setOnClickListener(this);
		this.autoButton.setOnClickListener(this);
		// autoButton is made visible here and initAction may hide it again for certain models, so
		// this method has to run before initAction.
		this.autoButton.setVisibility(View.VISIBLE);
		findViewById(R.id.img_title_back).setOnClickListener(this);
		// The per-option description texts are hidden; only the shared descText set by
		// showInfraredLabels is shown.
		findViewById(R.id.text_open_infrared_desc).setVisibility(View.GONE);
		findViewById(R.id.text_close_infrared_desc).setVisibility(View.GONE);
		findViewById(R.id.text_auto_infrared_desc).setVisibility(View.GONE);
	}

	/**
	 * Checks the button that matches a mode code. Codes 0 and 10 fall through to the auto line, 1
	 * and 11 check close, 2 and 12 check open, and any other code checks nothing. For example, 11
	 * reaches the switch, checks closeButton and returns before the auto line.
	 */
	private void checkInfraredMode(int mode) {
		if (mode != 0) {
			if (mode == 1) {
				this.closeButton.setChecked(true);
				return;
			} else if (mode == 2) {
				this.openButton.setChecked(true);
				return;
			} else {
				switch (mode) {
				default:
					return;
				case 10:
					break;
				case 11:
					this.closeButton.setChecked(true);
					return;
				case 12:
					this.openButton.setChecked(true);
					return;
				}
			}
		}
		this.autoButton.setChecked(true);
	}
}
