/*
 * Shows a camera's point-track cruise mode and its daily time window, and opens
 * PointTrackCountActivity, with the same extras, when the switch row is tapped. initAction
 * registers a listener and requests FLAG_DEV_PTZ_STATUS. Successful GET replies for location or
 * point track post 65543 or 4099; both re-read the device info and call refreshTrackUi, which also
 * runs on every resume.
 */
package com.peltanix.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.FuncFlagBean;

import io.zendavel.joylite.R;

/** 
 * 设置轨迹扫描时间
 *
 */
public class PointTrackActivity extends BaseActivity {
    private int deviceIndex;
    private DevBasicInfo devInfo;
    private ControlManager controlManager;

    private LinearLayout switchLayout;
    private TextView switchText;
    private TextView timeRangeText;

    /**
     * Index 0 is off, 1 is one pass and 2 is always, chosen in refreshTrackUi.
     */
    private int[] trackModeLabels ={R.string.list_cruise_close,
            R.string.list_cruise_one_time,
            R.string.list_cruise_always};

    /**
     * 25 lies outside the 0–24 hour range and means no time is set; beginTime and endTime keep
     * this value until the device supplies a range.
     */
    private int beginTime = 25;

    private int endTime = 25;

    protected int bindLayout() {
        return R.layout.activity_point_track;
    }

    protected void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        this.switchLayout = ((LinearLayout) findViewById(R.id.ly_point_track_switch));
        this.switchText = ((TextView) findViewById(R.id.text_switch));
        this.timeRangeText = ((TextView) findViewById(R.id.text_set_time_range));

        switchLayout.setOnClickListener(this);
    }

    protected void getParams(Bundle bundle) {
        if (bundle == null)
            return;
        this.deviceIndex = bundle.getInt("index", -1);
        controlManager = ControlManager.getControlManager();

        if (controlManager == null){
            controlManager = new ControlManager(deviceIndex, this);
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 4099:
                devInfo = controlManager.prepareDevice();
                refreshTrackUi();
                break;
            case 65543:
                devInfo = controlManager.prepareDevice();
                refreshTrackUi();
                break;
        }
    }

    protected void initAction() {
        controlManager.setSetDeviceListen(new ControlManager.ISetDeviceListen() {

            @Override
            public void setDevice(int cmdType, boolean success) {

            }

            @Override
            public void setDevice(int cmdType, boolean success, FuncFlagBean.FuncFlag flag) {
                // Failed replies and replies other than GET are ignored.
                if (!success)
                    return;
                switch (cmdType) {
                    case ControlManager.FLAG_DEV_LOCATION:
                        if (FuncFlagBean.FuncFlag.FUNC_GET == flag) {
                            if(success)
                            mHandler.sendEmptyMessage(65543);
                        }
                        break;
                    case ControlManager.FLAG_DEV_POINT_TRACK:
                        if (FuncFlagBean.FuncFlag.FUNC_GET == flag) {
                            if(success)
                            mHandler.sendEmptyMessage(4099);
                        }
                        break;
                }
            }
        });

        controlManager.controlFunction(ControlManager.FLAG_DEV_PTZ_STATUS, "");
    }

    public void onBackPressed() {
        // Drops any pending 65632 messages before leaving.
        mHandler.removeMessages(65632);
        super.onBackPressed();
    }

    protected void onResume() {
        super.onResume();
        refreshTrackUi();
    }

    public void onSingleClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.ly_point_track_switch:
                Bundle localBundle = getIntent().getExtras();
                startActivity(PointTrackCountActivity.class, localBundle);
                break;
            case R.id.img_title_back:
                onBackPressed();
                break;
        }
    }

    /**UI显示*/
    private void refreshTrackUi(){
        // The device info is read again on each refresh, so the view follows the manager's latest
        // data.
        this.devInfo = controlManager.prepareDevice();//devInfo为控制管理中的设备信息

        // The first entry is the begin hour and the second the end hour; if the array is null, the
        // previous values are kept.
        int times[] = devInfo.pTrackTimeRange;
        if (times != null) {
            beginTime = times[0];
            endTime = times[1];
        }

        // Shows off when either pTrackTimes or location is 0, one pass when pTrackTimes is 1, and
        // always for any other value.
        switchText.setText(
                (devInfo.pTrackTimes == 0 || devInfo.location == 0) ? trackModeLabels[0]:
                        devInfo.pTrackTimes == 1 ? trackModeLabels[1] : trackModeLabels[2]);

        // Example: begin 8 and end 20 shows "08:00-20:00"; 0–24 or equal hours such as 5–5 show
        // all day; a 25 on either side shows that no time is set.
        if (beginTime == 25 || endTime == 25) {
            timeRangeText.setText(R.string.list_cruise_no_time);
        }
        else {
            if (Math.abs(endTime - beginTime) == 0 || Math.abs(endTime - beginTime) == 24)
                timeRangeText.setText(R.string.setting_leave_all_day);
            else
                timeRangeText.setText(formatHour(beginTime) + "-" + formatHour(endTime));
        }

    }

    /**将hour设为00：00*/
    private String formatHour(int hour) {
        // Pads the hour to two digits, so 7 becomes "07:00".
        return String.format("%02d", new Object[] {Integer.valueOf(hour)}) + ":00";
    }
}
