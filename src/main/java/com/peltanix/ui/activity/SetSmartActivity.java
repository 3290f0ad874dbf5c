/*
 * Shows and changes the device's move-tracking switch. getParams gets or creates the shared
 * ControlManager, onResume loads device info and sets the toggle from it, and a tap sends the
 * toggle's new state to the device. On a successful set the listener posts two messages in order:
 * the first reloads device info and shows a toast, and the second redraws the toggle from that
 * fresh info.
 */
package com.peltanix.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.FuncFlagBean;
import com.nordavik.Library.util.ToastUtils;

import io.zendavel.joylite.R;

/**
 * 智能跟踪设置页
 */
public class SetSmartActivity extends BaseActivity {

    private ToggleButton moveTrackToggle;
    private DevBasicInfo devInfo;
    private int camIndex;

    /**
     * 设备连接控制管理对象
     */
    private ControlManager controlManager;

    private void updateMoveTrackState() {
        Log.i("trackdev", "moveTrack: " + devInfo.moveTrack);
        // Only a moveTrack of exactly 1 shows the toggle on; 0 or any other value shows it off.
        moveTrackToggle.setChecked(devInfo.moveTrack == 1);
    }

    @Override
    protected void findViewById() {
        moveTrackToggle = (ToggleButton) findViewById(R.id.toggle_btn_move_track);

        findViewById(R.id.img_title_back).setOnClickListener(this);

        moveTrackToggle.setOnClickListener(this);
    }

    @Override
    protected void getParams(Bundle paramsBundle) {
        if (paramsBundle == null) return;
        camIndex = paramsBundle.getInt("index", -1);

        // 创建控制对象
        controlManager = ControlManager.getControlManager();
        // When no shared manager exists, one is built with the passed index, which is -1 if the
        // bundle lacked it.
        if (controlManager == null) {
            controlManager = new ControlManager(camIndex, this);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 65620:
                devInfo = controlManager.prepareDevice();
                ToastUtils.showShort(this, R.string.setting_set_success);
                break;

            case 21:
                updateMoveTrackState();
                break;

            default:
                break;
        }
    }

    @Override
    protected void initAction() {
        controlManager.setSetDeviceListen(new ControlManager.ISetDeviceListen() {
            @Override
            public void setDevice(int paramsType, boolean isSuccess) {

            }

            @Override
            public void setDevice(int paramsType, boolean isResultSuccess, FuncFlagBean.FuncFlag flag) {
                // Only set results for move tracking count; a failed set posts nothing, so the
                // toggle keeps its tapped state until the next onResume reloads it.
                if (paramsType == ControlManager.FLAG_DEV_MOVE_TRACK && FuncFlagBean.FuncFlag.FUNC_SET == flag) {
                    if (isResultSuccess) {
                        // Handler messages sent like this are handled in the order sent, so the
                        // reload for 65620 runs before the 21 case reads devInfo.
                        mHandler.sendEmptyMessage(65620);
                        mHandler.sendEmptyMessage(21);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        devInfo = controlManager.prepareDevice();
        updateMoveTrackState();
    }

    @Override
    public void onSingleClick(View v) {
        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;

            case R.id.toggle_btn_move_track:
                // A ToggleButton has already flipped when its click is delivered, so isChecked is
                // the requested state.
                if (moveTrackToggle.isChecked()) {
                    Log.i("trackdev", "onClick: 开");
                    controlManager.controlFunction(ControlManager.FLAG_DEV_MOVE_TRACK, true);
                } else {
                    Log.i("trackdev", "onClick: 关");
                    controlManager.controlFunction(ControlManager.FLAG_DEV_MOVE_TRACK, false);
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_set_smart;
    }
}
