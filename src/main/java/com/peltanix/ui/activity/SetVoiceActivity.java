/*
 * Audio settings for one camera: microphone, voice prompt and speaker volume. getParams gets the
 * shared ControlManager or builds one from the camera index, or from the camera UID when no index
 * was passed. onResume loads device info and sets the toggles and seek bar from it. Toggle taps
 * and the end of a seek-bar drag send the new value to the device. When the device accepts, the
 * listener writes that value into the manager's local parameters and posts a message that reloads
 * device info and shows a toast.
 */
package com.peltanix.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.FuncFlagBean;
import com.nordavik.Library.util.ToastUtils;

import io.zendavel.joylite.R;

/**
 * 音频设置页
 */
public class SetVoiceActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    private LinearLayout volumeBarLayout;
    private LinearLayout voicePromptLayout;
    private ToggleButton microphoneToggle;
    private ToggleButton voicePromptToggle;
    private SeekBar volumeSeekBar;

    /**
     * Last seek-bar progress; it follows every progress change, including the one
     * refreshDeviceState makes, and is the value sent and stored for volume.
     */
    private int volume;
    private int camIndex;
    private String camUid = "";
    private DevBasicInfo devInfo;

    /**
     * 设备连接控制管理对象
     */
    private ControlManager controlManager;

    @Override
    protected void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);

        volumeBarLayout = (LinearLayout) findViewById(R.id.ly_cam_volume_bar);
        LinearLayout microphoneLayout = (LinearLayout) findViewById(R.id.ly_cam_microphone);
        voicePromptLayout = (LinearLayout) findViewById(R.id.ly_cam_voice_prompt);
        microphoneToggle = (ToggleButton) findViewById(R.id.toggle_btn_cam_microphone);
        voicePromptToggle = (ToggleButton) findViewById(R.id.toggle_btn_cam_voice_prompt);
        volumeSeekBar = (SeekBar) findViewById(R.id.seekbar_cam_voice);


        microphoneToggle.setOnClickListener(this);
        voicePromptToggle.setOnClickListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void getParams(Bundle paramsBundle) {
        if (paramsBundle == null) return;
        camIndex = paramsBundle.getInt("index", -1);
        camUid = paramsBundle.getString("cam_uid");

        // 创建控制对象
        controlManager = ControlManager.getControlManager();
        if (controlManager == null) {
            // The index takes precedence; the UID is used only when the index is -1, the default
            // when the bundle lacks it.
            if (camIndex != -1) {
                controlManager = new ControlManager(camIndex, this);
            } else {
                controlManager = new ControlManager(camUid, this);
            }
        }

    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            //参数设置成功返回，要进行一次获取最新的参数信息
            case 65620:
                // Reloads after the listener has adjusted the local parameters, so devInfo matches
                // the new setting.
                devInfo = controlManager.prepareDevice();
                ToastUtils.showShort(this, R.string.setting_set_success);
                break;
        }
    }

    @Override
    protected void initAction() {
        // Only the two-argument callback is used here; the three-argument form does nothing.
        controlManager.setSetDeviceListen(new ControlManager.ISetDeviceListen() {
            @Override
            public void setDevice(int paramsType, boolean isSuccess) {
                // Once the device accepts, the new value is written into local parameters from the
                // current widget state, not from the device reply.
                if (!isSuccess) return;
                switch (paramsType) {
                    case ControlManager.FLAG_DEV_MICROPHONE:
                        controlManager.adjustParameter(ControlManager.FLAG_DEV_MICROPHONE, microphoneToggle.isChecked());
                        mHandler.sendEmptyMessage(65620);
                        break;
                    case ControlManager.FLAG_DEV_VOICE:
                        controlManager.adjustParameter(ControlManager.FLAG_DEV_VOICE, voicePromptToggle.isChecked());
                        mHandler.sendEmptyMessage(65620);
                        break;
                    case ControlManager.FLAG_DEV_VOLUME:
                        controlManager.adjustParameter(ControlManager.FLAG_DEV_VOLUME, volume);
                        mHandler.sendEmptyMessage(65620);
                        break;
                }
            }

            @Override
            public void setDevice(int paramsType, boolean isSuccess, FuncFlagBean.FuncFlag flag) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        devInfo = controlManager.prepareDevice();
        refreshDeviceState();
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;
            case R.id.toggle_btn_cam_microphone:
                // A ToggleButton has already flipped when its click is delivered, so isChecked is
                // the requested state.
                if (microphoneToggle.isChecked()) {
                    controlManager.controlFunction(ControlManager.FLAG_DEV_MICROPHONE, true);
                } else {
                    controlManager.controlFunction(ControlManager.FLAG_DEV_MICROPHONE, false);
                }
                break;

            case R.id.toggle_btn_cam_voice_prompt:
                if (voicePromptToggle.isChecked()) {
                    controlManager.controlFunction(ControlManager.FLAG_DEV_VOICE, true);
                } else {
                    controlManager.controlFunction(ControlManager.FLAG_DEV_VOICE, false);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stores progress for both user drags and programmatic changes, since fromUser is not
        // checked; nothing is sent here.
        volume = progress;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the end of a drag sends a command, so a drag from 20 to 60 sends one request with
        // 60 rather than one per step.
        controlManager.controlFunction(ControlManager.FLAG_DEV_VOLUME, volume);
    }


    private void refreshDeviceState() {
        microphoneToggle.setChecked(devInfo.micStatus);
        voicePromptToggle.setChecked(devInfo.voicePrompt);
        volumeSeekBar.setProgress(devInfo.voiceNum);
        Log.i(BaseActivity.TAG, "setDeviceInfoToActivity: " + devInfo.voiceNum);

        //按设备类型和机型决定是否显示音量
        switch (devInfo.devType) {
            // Device types 0 and 1 show the volume bar, 2 hides it, and any other type leaves its
            // visibility unchanged.
            case 0:
            case 1:
                volumeBarLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                volumeBarLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // These models hide both voice prompt and volume after the type check, so a type-1 device
        // of model M103 first gets the bar shown and then hidden.
        if ("G208".equals(devInfo.devModel) || "M103".equals(devInfo.devModel) ||
                "M216".equals(devInfo.devModel) || "M213".equals(devInfo.devModel)
                || "M214".equals(devInfo.devModel)) {
            voicePromptLayout.setVisibility(View.GONE);
            volumeBarLayout.setVisibility(View.GONE);
        }

    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_set_voice;
    }
}
