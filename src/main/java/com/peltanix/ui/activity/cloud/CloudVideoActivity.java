/*
 * Shows the cloud state of one camera and a toggle for automatic recording on motion. The camera
 * is looked up by an index passed in the launch bundle. Its uid then sets up a control manager,
 * which reports device config results, and a device manager, which receives cloud answers in
 * CloudAccessDelegate. Opening asks for the camera's access data; that answer sets the toggle and
 * the state text. Switching the toggle pushes the new value to the cloud. The push result is shown
 * to the user, and a failure reported by the device switches the setting back.
 */
package com.peltanix.ui.activity.cloud;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nordavik.Library.cloud.api.CloudDeviceManager;
import com.nordavik.Library.cloud.bean.CloudDeviceAction;
import com.nordavik.Library.cloud.bean.CloudDeviceAttribute;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.cloud.manager.CloudControlManager;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.ScreenUtils;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.activity.BaseActivity;

import io.zendavel.joylite.R;

import java.util.List;

public class CloudVideoActivity extends BaseActivity {

    private TextView cloudStateView;
    private TextView cloudInfoView;
    private ToggleButton leaveHomeToggle;
    private CloudControlManager cloudControlManager;
    private CloudDeviceManager cloudDeviceManager;
    private DeviceManager deviceManager;
    private CloudAccessDelegate accessDelegate = new CloudAccessDelegate();
    private DeviceCloudConfigListener configListener = new DeviceCloudConfigListener();
    private String cameraUid;
    /**
     * Holds the value last requested through the toggle; the result handlers use it to pick
     * messages and to revert.
     */
    private boolean autoRecordEnabled = false;
    private int cameraIndex;

    @Override
    protected void findViewById() {
        findViewById(R.id.rl_title_bar).setOnClickListener(this);
        findViewById(R.id.rl_cloud).setOnClickListener(this);
        cloudInfoView = findViewById(R.id.tv_get_cloud_info);
        LinearLayout llTip =  findViewById(R.id.ll_detail_info);
        leaveHomeToggle = findViewById(R.id.toggle_btn_leave_home_mode);
        leaveHomeToggle.setOnClickListener(this);
        cloudStateView = findViewById(R.id.tv_cloud_state);
        adjustCloudLayout();
    }

    @Override
    protected void getParams(Bundle bundle) {
        if (bundle == null) return;
        // Bundle.getInt gives 0 when "index" is absent, and a null bundle also leaves the index at
        // 0.
        cameraIndex = bundle.getInt("index");
    }

    @Override
    protected void initAction() {
        deviceManager = DeviceManager.getDeviceManager();
        // The index must lie within the device list, or get throws.
        MyCamera camera = deviceManager.getDevices().get(cameraIndex);
        cameraUid = camera.getUID();
        //初始化控制
        cloudControlManager = new CloudControlManager(cameraUid, this, configListener);
        cloudDeviceManager = new CloudDeviceManager(this, accessDelegate);
        cloudDeviceManager.getCloudDeviceAccess(cameraUid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cloudDeviceManager.setCloudServiceResponseListener(null);
        // Released here, because this screen created the control manager in initAction.
        cloudControlManager.releaseManager();
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.toggle_btn_leave_home_mode: {
                // The toggle has already changed state by the time of the click, so its checked
                // value is the value to request.
                autoRecordEnabled = leaveHomeToggle.isChecked();
                cloudDeviceManager.cloudServicePushControl(autoRecordEnabled, cameraUid);
                break;
            }
            default:
                break;
        }
    }

    private void handleRecordSwitchResult(CloudDeviceAction action, int retCode) {
        // On success the device is told to refresh its cloud info; on failure the toggle is set
        // back to the opposite of the value requested.
        if(retCode == 200 ) {
            cloudControlManager.letDeviceUpdateCloudInfo();
            ToastUtils.showShort(CloudVideoActivity.this, getString(autoRecordEnabled ? R.string.setting_cloud_auto_recoder_opensuccess_tips : R.string.setting_cloud_auto_recoder_closesuccess_tips));
        } else {
            ToastUtils.showShort(CloudVideoActivity.this, getString(autoRecordEnabled ? R.string.setting_cloud_auto_recoder_openfail_tips : R.string.setting_cloud_auto_recoder_closefail_tips));
            leaveHomeToggle.setChecked(!autoRecordEnabled);
        }
    }


    private void adjustCloudLayout() {
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // A 16:9 area: width 1080 gives 1080*9/16 = 607 in integer math. The icon inside is then
        // 607*8/9 = 539 wide and 607/2 = 303 high, centred.
        int cloudHeight = screenWidth * 9 / 16;
        findViewById(R.id.rl_cloud).setLayoutParams(new LinearLayout.LayoutParams(screenWidth, cloudHeight));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(cloudHeight * 8 / 9, cloudHeight / 2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        findViewById(R.id.iv_cloud).setLayoutParams(params);
    }

    private void handleAccessResult(CloudDeviceAction action, int retCode) {
        if (retCode == 200 && action != null) {
            // The info view is hidden only when access is allowed, but the state text below is set
            // whenever the result is 200.
            if (action == null ||action.allowed) {
                cloudInfoView.setVisibility(View.INVISIBLE);
            }

            if (action.attributes != null) {

                // This local variable hides the field of the same name, so an access answer
                // changes the toggle but not the field.
                boolean autoRecordEnabled = false;
                List<CloudDeviceAttribute> attributes = action.attributes;
                if (attributes != null) {
                    for (int i = 0; i < action.attributes.size(); i++) {
                        if (action.attributes.get(i).name.equals("motion_event")) {
                            autoRecordEnabled = Boolean.valueOf(action.attributes.get(i).value);
                            break;
                        }
                    }
                }
                
                if (autoRecordEnabled) {
                    //auto recoder
                    leaveHomeToggle.setChecked(true);
                } else {
                    leaveHomeToggle.setChecked(false);
                }
            }
            cloudStateView.setText(getString(R.string.setting_cloud_have_open_cloud_tips));
        } else {
            ToastUtils.showShort(this, getString(R.string.setting_cloud_check_network_tips));

        }
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_cloud_video;
    }


    private class CloudAccessDelegate extends CloudServiceResponseDelegate {
        @Override
        public void cloudServiceAccessOnResponse(CloudDeviceAction action, int req, int retCode) {
            // For 500 and 999999 only a generic error toast is shown; neither handler runs, so the
            // toggle keeps whatever it currently shows.
            if(retCode == 500  || retCode == 999999) {
                ToastUtils.showShort(CloudVideoActivity.this,getString(R.string.setting_cloud_login_nuknow_error));
                return;
            }
            switch (req) {
                case CloudDeviceManager.FLAG_CLOUD_SERVICE_PUSH:
                    //handle set auto record service
                    handleRecordSwitchResult(action, retCode);
                    break;
                case CloudDeviceManager.FLAG_CLOUD_SERVICE_ACCESS:
                    //handle access result
                    handleAccessResult(action,retCode);
                    break;
            }
        }
    }

    private class DeviceCloudConfigListener implements CloudControlManager.IDeviceCloudConfig {
        @Override
        public void onSetCloudConfigListener(int resultCode) {
            // A non-zero result means the device did not apply the config. The cloud setting and
            // the toggle are then switched back to the inverse of the toggle's current state.
            if(resultCode != 0) {
                autoRecordEnabled = !leaveHomeToggle.isChecked();
                leaveHomeToggle.setChecked(autoRecordEnabled);
                cloudDeviceManager.cloudServicePushControl(autoRecordEnabled, cameraUid);
            }
        }
    }
}
