/*
 * Screen settings for a camera: image rotation and automatic bitrate. initAction installs a
 * listener and then asks the device for its auto-bitrate state; a successful reply posts message
 * 72, which shows the auto-resolution row and sets its toggle. Switching rotation or bitrate sends
 * the new state at once. onResume rereads devInfo and sets the rotation toggle from it, and
 * message 65620 rereads devInfo after a confirmed change before showing the toast.
 */
package com.peltanix.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.FuncFlagBean;
import com.nordavik.Library.util.ToastUtils;

import io.zendavel.joylite.R;

public class SetScreenActivity extends BaseActivity {
	private ToggleButton rotateToggle;
	private LinearLayout autoResolutionLayout;
	private ToggleButton autoBitrateToggle;
	private int deviceIndex;
	private ControlManager controlManager;
	private DevBasicInfo devInfo;
	private String camUid;

	public SetScreenActivity() {
		// Stays -1 only when no bundle is passed; getParams replaces it otherwise.
		deviceIndex = -1;
		camUid = "";
	}

	protected int bindLayout() {
		return R.layout.activity_set_screen;
	}

	protected void getParams(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		this.deviceIndex = bundle.getInt("index");
		this.camUid = bundle.getString("cam_uid");
		this.controlManager = ControlManager.getControlManager();
		// Reuses the shared manager; otherwise one is built by index, or by uid when the index is
		// -1.
		if (this.controlManager == null) {
			if (deviceIndex != -1) {
				controlManager = new ControlManager(deviceIndex, this);
			} else {
				controlManager = new ControlManager(camUid, this);
			}
		}
	}

	protected void findViewById() {
		rotateToggle = (ToggleButton) findViewById(R.id.toggle_btn_rotate);
		findViewById(R.id.img_title_back).setOnClickListener(this);
		rotateToggle.setOnClickListener(this);
		autoBitrateToggle = (ToggleButton) findViewById(R.id.toggle_auto_bitrate);
		autoBitrateToggle.setOnClickListener(this);
		autoResolutionLayout = (LinearLayout) findViewById(R.id.ly_auto_resolution);
	}

	protected void handleMessage(Message message) {
		switch (message.what) {
		case 72:
			// An autoBitrate of -1 leaves the row's visibility unchanged. A value of 1 checks the
			// toggle, and any other value clears it.
			if (devInfo.autoBitrate == -1) {
				break;
			}
			autoResolutionLayout.setVisibility(View.VISIBLE);
			autoBitrateToggle.setChecked(devInfo.autoBitrate == 1);
			break;
		case 65620:
			devInfo = this.controlManager.prepareDevice();
			ToastUtils.showShort(this, R.string.setting_set_success);
			break;
		}
	}

	protected void initAction() {
		// Control 4 is rotation. The cached value is taken from the toggle state once the
		// result flag reports success.
		controlManager.setSetDeviceListen(new ControlManager.ISetDeviceListen() {
			@Override
			public void setDevice(int flag, boolean success) {
				if (flag == ControlManager.FLAG_DEV_ROTATE && success) {
					controlManager.adjustParameter(ControlManager.FLAG_DEV_ROTATE, rotateToggle.isChecked());
					mHandler.sendEmptyMessage(65620);
				}
			}

			@Override
			public void setDevice(int flag, boolean success, FuncFlagBean.FuncFlag funcFlag) {
				// devInfo is refreshed before 72 is posted, so the handler reads the value just
				// reported. A successful FUNC_GET reply only updates the row; any other successful
				// reply also posts the toast, and failed replies post nothing.
				devInfo = controlManager.prepareDevice();
				if (flag == ControlManager.FLAG_DEV_AUTO_BITRATE_CONTROL) {
					if (FuncFlagBean.FuncFlag.FUNC_GET == funcFlag) {
						if (success) {
							mHandler.sendEmptyMessage(72);
						}
					} else if (success) {
						mHandler.sendEmptyMessage(72);
						mHandler.sendEmptyMessage(65620);
					}
				}
			}
		});
		// Issued after the listener is set, so its reply can reach the three-argument callback
		// above.
		controlManager.controlFunction(ControlManager.FLAG_DEV_AUTO_BITRATE_CONTROL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		devInfo = controlManager.prepareDevice();
		refreshRotate();
	}

	public void onSingleClick(View view) {
		int viewId = view.getId();
		if (viewId != R.id.img_title_back) {
			if (viewId != R.id.toggle_auto_bitrate) {
				if (viewId == R.id.toggle_btn_rotate) {
					// The toggle has flipped before onClick runs, so its checked state is the
					// requested rotation; the cache changes only when the listener reports
					// success.
					if (rotateToggle.isChecked()) {
						controlManager.controlFunction(ControlManager.FLAG_DEV_ROTATE, true);
					} else {
						controlManager.controlFunction(ControlManager.FLAG_DEV_ROTATE, false);
					}
				}
			} else if (autoBitrateToggle.isChecked()) {
				controlManager.controlFunction(ControlManager.FLAG_DEV_AUTO_BITRATE_CONTROL, true);
			} else {
				controlManager.controlFunction(ControlManager.FLAG_DEV_AUTO_BITRATE_CONTROL, false);
			}
		} else {
			onBackPressed();
		}
	}

	/**
	 * Called from onResume; the toggle shows the cached rotate flag, which changes only after a
	 * confirmed rotation.
	 */
	private void refreshRotate() {
		rotateToggle.setChecked(devInfo.rotate);
	}
}
