/*
 * Lets the user pick one of two SD-card recording resolutions for a camera and sends the choice to
 * the device through ControlManager. getParams reads the camera index and the starting resolution,
 * gets or builds the shared ControlManager and loads device info. findViewById then labels the
 * buttons from that info, so devInfo must already be set. A tap sends 1 or 2, and the set-result
 * listener posts handler messages that show a toast and, on success, reload device info and
 * re-check the matching button.
 */
package com.peltanix.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;

import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.FuncFlagBean;
import com.nordavik.Library.util.ToastUtils;

import io.zendavel.joylite.R;

public class SetSdcardResolutionActivity extends BaseActivity {

	/**
	 * 初始的sd卡分辨率
	 */
	private int storageResolution = -1;

	private int camIndex;

	private RadioButton radio_btn_res_low;
	private RadioButton radio_btn_res_high;

	/**
	 * 设备连接控制管理对象
	 */
	private ControlManager controlManager;

	private DevBasicInfo devInfo;

	private int selectedResolution;

	/**
	 * Maps a resolution value to a button: 0 and 1 both check the low button, 2 checks the high
	 * one, and any other value, such as the -1 default, changes nothing.
	 */
	private void selectResolution(int value) {
		switch (value) {
			case 0:
			case 1:
				radio_btn_res_low.setChecked(true);
				break;
			case 2:
				radio_btn_res_high.setChecked(true);
				break;
		}
	}

	@Override
	public void findViewById() {
		radio_btn_res_low = (RadioButton) findViewById(R.id.radio_btn_res_low);
		radio_btn_res_high = (RadioButton) findViewById(R.id.radio_btn_res_high);

		// The flags are tested in order and the first true one picks the label pair; with none set
		// the buttons read VGA and HD.
		if (devInfo.isUHD_VGA) {
			radio_btn_res_low.setText(R.string.list_record_resolution_HD);
			radio_btn_res_high.setText(R.string.list_record_resolution_UHD);
		} else if (devInfo.isFHD_VGA) {
			radio_btn_res_low.setText(R.string.list_record_resolution_VGA);
			radio_btn_res_high.setText(R.string.list_record_resolution_FHD);
		} else if (devInfo.isFHD_HD) {
			radio_btn_res_low.setText(R.string.list_record_resolution_HD);
			radio_btn_res_high.setText(R.string.list_record_resolution_FHD);
		} else {
			radio_btn_res_low.setText(R.string.list_record_resolution_VGA);
			radio_btn_res_high.setText(R.string.list_record_resolution_HD);
		}

		radio_btn_res_low.setOnClickListener(this);
		radio_btn_res_high.setOnClickListener(this);
		findViewById(R.id.img_title_back).setOnClickListener(this);
	}

	@Override
	public void getParams(Bundle paramsBundle) {
		if (paramsBundle == null) return;
		camIndex = paramsBundle.getInt("index", -1);
		// Without a default, getInt returns 0 for a missing key, so a caller that omits the
		// resolution gets the low button checked on resume.
		storageResolution = paramsBundle.getInt("get_storage_resolution");

		//创建控制对象
		controlManager = ControlManager.getControlManager();
		// A new ControlManager is built only when no shared one exists and a real index was
		// passed.
		if (controlManager == null && camIndex != -1) {
			controlManager = new ControlManager(camIndex, this);
		}
		devInfo = controlManager.prepareDevice();
	}

	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
			case 65620:
				ToastUtils.showShort(this, R.string.setting_set_success);
				break;

			case 65621:
				ToastUtils.showShort(this, R.string.setting_set_fail);
				break;
			// Reached only after a successful set; device info is fetched again so the checked
			// button shows what the device now reports.
			case 65653:

				devInfo = controlManager.prepareDevice();
				this.selectResolution(devInfo.sdRecordResolution);

				break;
		}
	}

	@Override
	public void initAction() {
		controlManager.setSetDeviceListen(new ControlManager.ISetDeviceListen() {
			@Override
			public void setDevice(int paramsType, boolean isSuccess) {

			}

			@Override
			public void setDevice(int paramsType, boolean isResultSuccess, FuncFlagBean.FuncFlag flag) {
				// Only results of a set on the storage-resolution parameter are handled; gets and
				// other parameters are ignored.
				if (paramsType == ControlManager.FLAG_DEV_STORAGE_RESOLUTION && FuncFlagBean.FuncFlag.FUNC_SET == flag) {
					if (isResultSuccess) {
						mHandler.sendEmptyMessage(65620);
						mHandler.sendEmptyMessage(65653);
					} else {
						mHandler.sendEmptyMessage(65621);
					}
				}
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();

		if (storageResolution > -1) {
			this.selectResolution(storageResolution);
		}
	}

	@Override
	public void onSingleClick(View v) {
		switch (v.getId()) {
			case R.id.img_title_back:
				onBackPressed();
				break;
			case R.id.radio_btn_res_high:
				// The button is checked and the command sent at once, before the device answers.
				selectedResolution = 2;
				selectResolution(selectedResolution);
				controlManager.controlFunction(ControlManager.FLAG_DEV_STORAGE_RESOLUTION, selectedResolution);
				break;
			case R.id.radio_btn_res_low:
				selectedResolution = 1;

				selectResolution(selectedResolution);
				controlManager.controlFunction(ControlManager.FLAG_DEV_STORAGE_RESOLUTION, selectedResolution);
				break;

		}

	}

	@Override
	public int bindLayout() {
		return R.layout.activity_set_sdcard_resolution;
	}
}
