/*
 * Entry screen for a camera's storage options: SD card details, SD recording resolution and cloud
 * video. getParams reads whether a card and a cloud service exist, and findViewById shows or hides
 * the matching rows from those flags, so they must be read first. initAction gets or builds the
 * shared ControlManager, registers a listener and asks the device for its storage resolution. A
 * successful reply reveals the resolution row through the handler, and each row opens its own
 * screen with the camera index.
 */
package com.peltanix.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.FuncFlagBean;
import com.peltanix.ui.activity.cloud.CloudVideoActivity;

import io.zendavel.joylite.R;
import io.zendavel.joylite.YsxCamApplication;

/**
 * 存储卡信息
 */
public class SetStorageInfoActivity extends BaseActivity {

    /**
     * 是否有sd卡
     */
    private boolean haveSdCard = false;
    /**
     * 是否有云服务
     */
    private boolean haveCloudService = false;

    private int camIndex;

    private LinearLayout sdCardInfoLayout, cloudCardInfoLayout;
    private TextView sdcardBaseInfoView, sdcardResolutionView;

    /**
     * 设备连接控制管理对象
     */
    private ControlManager controlManager;

    private DevBasicInfo devInfo;

    @Override
    protected void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        sdCardInfoLayout = (LinearLayout) findViewById(R.id.ly_sd_card_info);
        cloudCardInfoLayout = (LinearLayout) findViewById(R.id.ly_cloud_card_info);
        sdcardBaseInfoView = (TextView) findViewById(R.id.tv_sdcard_base_info);
        sdcardResolutionView = (TextView) findViewById(R.id.tv_sdcard_resolution_info);

        // Only a shown SD row gets a click listener; a hidden one gets none.
        if (haveSdCard) {
            sdCardInfoLayout.setVisibility(View.VISIBLE);
            sdCardInfoLayout.setOnClickListener(this);
        } else {
            sdCardInfoLayout.setVisibility(View.GONE);
        }

        //是否登录过云服务
        CloudLoginRegister login = new CloudLoginRegister(this);
        boolean isLoginCloud = login.checkBeforeLogin();
        // 判断云服务能否用
        if (isLoginCloud && haveCloudService) {
            cloudCardInfoLayout.setVisibility(View.VISIBLE);
            cloudCardInfoLayout.setOnClickListener(this);
        } else {
            cloudCardInfoLayout.setVisibility(View.GONE);
        }

        if (!YsxCamApplication.enableCloudService) {
            cloudCardInfoLayout.setVisibility(View.GONE);
        }

        sdcardBaseInfoView.setOnClickListener(this);
        sdcardResolutionView.setOnClickListener(this);
    }


    @Override
    protected void getParams(Bundle paramsBundle) {
        if (paramsBundle == null) return;
        haveSdCard = paramsBundle.getBoolean("IS_HAVE_CARD");
        haveCloudService = paramsBundle.getBoolean("IS_HAVE_CLOUD_SERVICE");
        camIndex = paramsBundle.getInt("index", -1);

    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 65653:

                // devInfo was reloaded in the listener just before this message was posted; a
                // resolution of -1 or lower leaves the row as the layout set it.
                if (controlManager != null && devInfo.sdRecordResolution > -1) {
                    sdcardResolutionView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;

        }
    }

    @Override
    protected void initAction() {
        // 创建控制对象
        controlManager = ControlManager.getControlManager();
        if (controlManager == null) {
            controlManager = new ControlManager(camIndex, this);
        }

        controlManager.setSetDeviceListen(new ControlManager.ISetDeviceListen() {
            @Override
            public void setDevice(int paramsType, boolean isSuccess) {

            }

            @Override
            public void setDevice(int paramsType, boolean isResultSuccess, FuncFlagBean.FuncFlag flag) {
                // Device info is reloaded on every callback, whatever parameter it reports, so
                // devInfo is current before any message is posted.
                devInfo = controlManager.prepareDevice();

                switch (paramsType) {
                    case ControlManager.FLAG_DEV_STORAGE_RESOLUTION: {
                        // Only a successful get of the storage resolution posts the message; sets
                        // and other parameters are ignored.
                        if (isResultSuccess && FuncFlagBean.FuncFlag.FUNC_GET == flag) {
                            mHandler.sendEmptyMessage(65653);
                        }
                        break;
                    }
                }

            }

        });

        // The request is issued after the listener is in place, so its reply reaches the listener
        // above.
        controlManager.controlFunction(ControlManager.FLAG_DEV_STORAGE_RESOLUTION);
    }


    @Override
    public void onSingleClick(View v) {

        // Every target screen gets the camera index under "index"; the resolution screen also gets
        // the current value under "get_storage_resolution", which it applies on resume.
        Bundle bundle = new Bundle();
        bundle.putInt("index", camIndex);

        switch (v.getId()) {
            case R.id.img_title_back:
                onBackPressed();
                break;

            case R.id.tv_sdcard_resolution_info:
                bundle.putInt("get_storage_resolution", devInfo.sdRecordResolution);
                startActivity(SetSdcardResolutionActivity.class, bundle);
                break;

            case R.id.tv_sdcard_base_info:
                startActivity(SDCardInfoActivity.class, bundle);
                break;

            case R.id.ly_cloud_card_info:
                startActivity(CloudVideoActivity.class, bundle);
                break;

            default:
                break;
        }
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_set_storage_info;
    }

}
