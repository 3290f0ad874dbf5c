/*
 * Drives a camera's settings screen: it shows or hides setting rows based on device state, opens
 * sub-screens for the chosen device, and runs the delete-device flow. Device and SD-card replies
 * arrive through a ControlManager listener registered in initAction. That listener only posts
 * message codes to mHandler, so every row visibility change happens in handleMessage. Deleting
 * starts from a popup, may pass through a cloud-account check chain in CloudResponseHandler (bind
 * info, then push control, then cloud removal), then goes through revokeShareOrUnbind and ends in
 * unbindDevice, which clears local data and returns to the main screen. initAction uses the
 * controlManager that getParams sets up, so getParams has to run first.
 */
package com.peltanix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tutk.TPNS.PushControl;
import com.nordavik.Library.callback.IShareDeviceListen;
import com.nordavik.Library.cloud.api.CloudDeviceManager;
import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.nordavik.Library.cloud.bean.CloudDeviceAction;
import com.nordavik.Library.cloud.bean.CloudDeviceBindInfo;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.manager.MessageManager;
import com.nordavik.Library.manager.MyWiFiManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.FuncFlagBean;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.NetUtils;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.activity.cloud.CloudLoginActivity;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.CamProgressDialog;
import com.peltanix.ui.view.PerfectPopupWindow;
import com.peltanix.utils.FileUtil;
import com.peltanix.utils.PrefUtil;

import io.zendavel.joylite.R;

public class SetCamActivity extends BaseActivity {

    private DeviceManager deviceManager;
    private ControlManager controlManager;
    private CloudDeviceManager cloudDeviceManager;
    private CloudLoginRegister cloudLoginRegister;

    /**
     * Position of the device in DeviceManager's list, read from the "index" extra (-1 when
     * absent); it is passed to every sub-screen and used for UID lookup and deletion.
     */
    private int deviceIndex;
    /**
     * Counts taps on the confirm button while the popup is open; only the first tap checks whether
     * the device is offline, and the popup's dismiss listener resets it to 0.
     */
    private int deleteClickCount = 0;
    /**
     * Number of share-revoke calls already made by the 1049680 message loop; once it reaches 3 the
     * next pass unbinds without waiting for a reply.
     */
    private int revokeRetryCount = 0;

    /**
     * Set from the SD-card reply; together with hasCloudService it decides whether the storage row
     * shows, and both are passed on to the storage screen.
     */
    private boolean hasSdCard = false;
    private boolean hasCloudService = false;
    /**
     * UID saved when the bound cloud account matches the logged-in one, so the push-control reply
     * can remove that same device from the cloud.
     */
    private String cloudDeviceUid = "";
    /**
     * Receives every cloud reply for cloudDeviceManager; it is created with the activity, so it
     * exists before getParams hands it to the manager.
     */
    private CloudResponseHandler responseDelegate = new CloudResponseHandler();

    private PerfectPopupWindow unbindPopup;
    private TextView dialogContent;
    /**
     * Shared by the confirm tap and showDeletingProgress; message 65605 and the cloud reply paths
     * hide it.
     */
    private CamProgressDialog progressDialog;
    private DevBasicInfo devInfo;
    private LinearLayout storageSetLayout;
    private LinearLayout leaveHomeModeLayout;
    private LinearLayout camUnbindLayout;
    private View unbindView;
    private Button sureDeleteButton;
    private Button cancelDeleteButton;
    private LinearLayout networkSetLayout;
    private LinearLayout funcLayout;
    private LinearLayout basicSetLayout;
    private LinearLayout screenSetLayout;
    private LinearLayout voiceSetLayout;
    private LinearLayout smartSetLayout;
    private LinearLayout lightSetLayout;

    @Override
    public void findViewById() {
        funcLayout = findViewById(R.id.some_func_layout);
        basicSetLayout = findViewById(R.id.ly_basic_set);
        smartSetLayout = findViewById(R.id.ly_smart_set);
        screenSetLayout = findViewById(R.id.ly_screen_set);
        voiceSetLayout = findViewById(R.id.ly_voice_set);
        lightSetLayout = findViewById(R.id.ly_light_set);
        networkSetLayout = (LinearLayout) findViewById(R.id.ly_network_set);
        storageSetLayout = (LinearLayout) findViewById(R.id.ly_storage_set);
        leaveHomeModeLayout = (LinearLayout) findViewById(R.id.ly_leave_home_mode);
        camUnbindLayout = (LinearLayout) findViewById(R.id.ly_cam_unbind);
        // Rows that depend on device replies start hidden and are shown later by handleMessage or
        // the cloud access reply; all rows and the back button use this activity as click handler,
        // routed in onSingleClick.
        funcLayout.setVisibility(View.GONE);
        lightSetLayout.setVisibility(View.GONE);
        smartSetLayout.setVisibility(View.GONE);
        networkSetLayout.setVisibility(View.GONE);
        storageSetLayout.setVisibility(View.GONE);
        findViewById(R.id.img_title_back).setOnClickListener(this);
        basicSetLayout.setOnClickListener(this);
        smartSetLayout.setOnClickListener(this);
        screenSetLayout.setOnClickListener(this);
        voiceSetLayout.setOnClickListener(this);
        lightSetLayout.setOnClickListener(this);
        networkSetLayout.setOnClickListener(this);
        storageSetLayout.setOnClickListener(this);
        leaveHomeModeLayout.setOnClickListener(this);
        camUnbindLayout.setOnClickListener(this);
    }

    @Override
    public void getParams(Bundle bundle) {
        // Without extras none of the managers are set up.
        if (bundle == null) return;
        deviceIndex = bundle.getInt("index", -1);
        deviceManager = DeviceManager.getDeviceManager();

        //初始化控制管理
        controlManager = ControlManager.getControlManager();
        // Reuses an existing shared ControlManager and builds one for this device index only when
        // none is returned.
        if (controlManager == null) {
            controlManager = new ControlManager(deviceIndex, this);
        }

        //已登录云账号时查询设备的云服务权限
        cloudDeviceManager = new CloudDeviceManager(SetCamActivity.this, responseDelegate);
        // The access reply for this UID arrives in CloudResponseHandler and may set
        // hasCloudService and show the storage row.
        if (new CloudLoginRegister(this).checkBeforeLogin()) {
            cloudDeviceManager.getCloudDeviceAccess(deviceManager.getDevices().get(deviceIndex).getUID());
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Codes come from the ControlManager listener in initAction and from the delete flow. Most
        // cases re-read the device via prepareDevice, but 65625 relies on devInfo set by an
        // earlier case or by onResume.
        switch (msg.what) {
            case 65633:
                // 接收网络模式设置
                networkSetLayout.setVisibility(View.VISIBLE);
                break;
            case 65623:
                // 接收SD卡数据
                devInfo = controlManager.prepareDevice();
                // A card counts as present only with a positive total that is not below the free
                // space, e.g. total 32000 and free 12000 gives true, while total 0 gives false.
                hasSdCard = devInfo.m_sd_total > 0 && devInfo.m_sd_total >= devInfo.m_sd_free;
                // The storage row needs a host role, a true devStatus, and either a card or cloud
                // service; the cloud access reply applies the same rule.
                storageSetLayout.setVisibility(devInfo.isHost && devInfo.devStatus && (hasSdCard || hasCloudService) ? View.VISIBLE : View.GONE);
                break;
            case 65625:
                // 显示智慧模式设置
                if ("G208".equals(devInfo.devModel)) {
                    smartSetLayout.setVisibility(View.GONE);
                } else {
                    smartSetLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 65617:
                // 获取全部数据
                devInfo = controlManager.prepareDevice();
                // Function row needs a true devStatus and host role; the light row shows when the
                // device has either infrared mode or a light.
                funcLayout.setVisibility(devInfo.devStatus && devInfo.isHost ? View.VISIBLE : View.GONE);
                lightSetLayout.setVisibility(devInfo.haveInfraredMode || devInfo.haveLight ? View.VISIBLE : View.GONE);
                break;
            // Last step of unbindDevice: closes any progress dialog and leaves for the main
            // screen.
            case 65605:
                if (progressDialog != null)
                    progressDialog.hideProgress();
                startActivity(YsxMainActivity.class);
                break;
            case 1:
                // Refreshes only the function row, with the same rule as 65617.
                devInfo = controlManager.prepareDevice();
                funcLayout.setVisibility(devInfo.devStatus && devInfo.isHost ? View.VISIBLE : View.GONE);
                break;
            // Share-revoke retry loop started by revokeShareOrUnbind. Each pass schedules the next
            // one 1200 ms later before calling revokeShare, so a missing reply still ends the
            // loop: with the count at 0, calls go out at 0, 1.2 and 2.4 seconds, and the pass at
            // 3.6 seconds unbinds. A revokeShare reply removes the pending message and unbinds
            // instead.
            case 1049680:
                if (revokeRetryCount < 3) {
                    mHandler.sendEmptyMessageDelayed(1049680, 1200);
                    deviceManager.revokeShare(deviceIndex);
                    revokeRetryCount++;
                } else {
                    unbindDevice();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void initAction() {
        new MyWiFiManager(getApplicationContext());
        cloudLoginRegister = new CloudLoginRegister(this);
        // The listener only turns ControlManager flags into handler messages. For the SD card,
        // presence is reported first, and full card info is requested only when flagSDCard is 0;
        // that reply then posts 65623.
        controlManager.setSetDeviceListen(new ControlManager.ISetDeviceListen() {
            @Override
            public void setDevice(int flag, boolean success) {
                switch (flag) {
                    case ControlManager.FLAG_DEV_INFO:
                        mHandler.sendEmptyMessage(65617);
                        break;
                    case ControlManager.FLAG_DEV_SD_CARD:
                        devInfo = controlManager.prepareDevice();
                        if (devInfo.flagSDCard == 0) {
                            // 请求SD卡信息
                            controlManager.controlFunction(ControlManager.FLAG_DEV_SD_CARD_INFO, "");
                        }
                        break;
                    case ControlManager.FLAG_DEV_SD_CARD_INFO:
                        mHandler.sendEmptyMessage(65623);
                        break;
                    case ControlManager.FLAG_DEV_NETWORK_GET:
                        mHandler.sendEmptyMessage(65633);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void setDevice(int flag, boolean success, FuncFlagBean.FuncFlag funcFlag) {
                // Only a successful get of the move-track function leads to the smart row check;
                // set results and failures are ignored.
                if (flag == ControlManager.FLAG_DEV_MOVE_TRACK) {
                    if (FuncFlagBean.FuncFlag.FUNC_GET == funcFlag && success) {
                        mHandler.sendEmptyMessage(65625);
                    }
                }
            }
        });
        // Starts the chain: the device-info reply posts 65617.
        controlManager.controlFunction(ControlManager.FLAG_DEV_INFO, "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the device on every resume; a null result leaves the function row as it was.
        devInfo = controlManager.prepareDevice();
        if (devInfo != null) {
            // The function row also needs isOnLine here, while the message handlers check only
            // devStatus and isHost.
            if (devInfo.isOnLine && devInfo.devStatus && devInfo.isHost) {
                funcLayout.setVisibility(View.VISIBLE);
            } else {
                funcLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSingleClick(View view) {
        // Every sub-screen gets the device index; the voice and storage screens get extra values
        // added in their cases.
        Bundle bundle = new Bundle();
        bundle.putInt("index", deviceIndex);
        switch (view.getId()) {
            case R.id.btn_sure_delete:
                // The offline check runs only on the first tap. For an offline device it replaces
                // the popup text with a warning and keeps the popup open, so a second tap (count
                // 2) skips the check and continues the delete using the devInfo read on the first
                // tap.
                deleteClickCount++;
                if (deleteClickCount == 1) {
                    devInfo = controlManager.prepareDevice();
                    // 设备离线时先提示
                    if (!devInfo.isOnLine) {
                        dialogContent.setText(R.string.setting_delete_offLine_notice);
                        return;
                    }
                }
                // 主控角色先检查网络和云服务绑定，否则直接删除
                if (devInfo.isHost) {
                    // 有网络连接
                    if (NetUtils.getNetworkStatus(this) == 1
                            || NetUtils.getNetworkStatus(this) == 0) {
                        // Network status 0 or 1 counts as connected. The progress dialog shown
                        // here is hidden by the later reply steps. A logged-in user goes through
                        // the bind-info check in cloudBindInfoOnResponse; otherwise the device is
                        // revoked or unbound directly.
                        progressDialog = CamProgressDialog.createProgressDialog(this, 0, getString(R.string.setting_cloud_service_unbinding_tips), null);
                        progressDialog.showProgress(10 * 1000, 65570);
                        // 查询是否关联了云账号
                        if (cloudLoginRegister != null && cloudLoginRegister.checkBeforeLogin()) {
                            cloudDeviceManager.selectDeviceAssociate(deviceManager.getDevices().get(deviceIndex).getUID());
                        } else {
                            revokeShareOrUnbind();
                        }
                    } else {
                        // 展示无网提示
                        showAlertDialog(getString(R.string.setting_delete_device_nonetwork_tips));
                    }
                } else {
                    // 不是主控角色
                    revokeShareOrUnbind();
                }
                // The popup closes after any path that reaches here, including the no-network
                // alert; its dismiss listener then resets deleteClickCount and restores window
                // brightness.
                if (unbindPopup != null && unbindPopup.isShowing()) {
                    unbindPopup.dismiss();
                }
                break;
            case R.id.btn_cancel_delete:
                if (unbindPopup != null && unbindPopup.isShowing()) {
                    unbindPopup.dismiss();
                }
                break;
            case R.id.img_title_back:
                onBackPressed();
                break;
            case R.id.ly_basic_set:
                startActivity(SetBasicActivity.class, bundle);
                break;
            case R.id.ly_smart_set:
                startActivity(SetSmartActivity.class, bundle);
                break;
            case R.id.ly_screen_set:
                startActivity(SetScreenActivity.class, bundle);
                break;
            case R.id.ly_voice_set:
                // Reads devInfo.uid directly, so devInfo must already be set by an earlier reply
                // or by onResume.
                bundle.putString("cam_uid", devInfo.uid);
                startActivity(SetVoiceActivity.class, bundle);
                break;
            case R.id.ly_light_set:
                startActivity(SetLightActivity.class, bundle);
                break;
            case R.id.ly_network_set:
                startActivity(SetNetworkActivity.class, bundle);
                break;
            case R.id.ly_storage_set:
                bundle.putBoolean("IS_HAVE_CARD", hasSdCard);
                bundle.putBoolean("IS_HAVE_CLOUD_SERVICE", hasCloudService);
                startActivity(SetStorageInfoActivity.class, bundle);
                break;
            case R.id.ly_leave_home_mode:
                startActivity(SetCamLeaveHomeModeActivity.class, bundle);
                break;
            case R.id.ly_cam_unbind:
                showUnbindPopup();
                break;
        }
    }

    private void showUnbindPopup() {
        // Views are inflated once and reused; the text is reset on every showing because the
        // offline warning may have replaced it.
        if (unbindPopup == null) {
            unbindView = LayoutInflater.from(this).inflate(R.layout.popup_unbinding_device, null);
            dialogContent = unbindView.findViewById(R.id.text_dialog_content);
            sureDeleteButton = unbindView.findViewById(R.id.btn_sure_delete);
            cancelDeleteButton = unbindView.findViewById(R.id.btn_cancel_delete);
            // Width is 90% of the screen, e.g. 1080 px gives 972 px; multiplying before dividing
            // keeps the integer result from dropping to 0.
            unbindPopup = new PerfectPopupWindow(unbindView, mScreenRealWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialogContent.setText(R.string.setting_delete_notice);
        sureDeleteButton.setOnClickListener(this);
        cancelDeleteButton.setOnClickListener(this);
        unbindPopup.setTouchOutsideDismiss(false);
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_set_cam, null);
        unbindPopup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        // Dims the activity window to 0.8 while the popup is up; the dismiss listener restores 1
        // and clears the tap count, so the next opening starts with the offline check again.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.8f;
        getWindow().setAttributes(lp);
        unbindPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
                deleteClickCount = 0;
            }
        });
    }

    private void revokeShareOrUnbind() {
        // Shows the deleting dialog. An online host has its shares revoked before unbinding,
        // through the 1049680 loop and this listener; any other device is unbound at once.
        showDeletingProgress();
        if (devInfo.isHost && devInfo.isOnLine) {
            mHandler.sendEmptyMessage(1049680);
            // 取消分享设备
            deviceManager.setShareDeviceListen(new IShareDeviceListen() {

                @Override
                public void revokeShare(boolean success) {
                    // Any reply, successful or not, stops the retry loop and unbinds; the UID's
                    // entry in "DEV_UID_MAC" is then removed if present.
                    mHandler.removeMessages(1049680);
                    // 解除绑定
                    unbindDevice();
                    SharedPreferences sharedPreferences = getSharedPreferences("DEV_UID_MAC", MODE_PRIVATE);
                    if (sharedPreferences != null && sharedPreferences.contains(devInfo.uid)) {
                        sharedPreferences.edit().remove(devInfo.uid).commit();
                    }
                }

                @Override
                public void shareSuccess(String shareCode) {
                }
            });
        } else {
            unbindDevice();
        }
    }

    /**
     * One-button alert with the back key disabled, used for the no-network, account-mismatch and
     * error notices.
     */
    private void showAlertDialog(String msg) {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setDisableBackKey(true);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.setting_cloud_have_free_tips_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Clears the device from every local store. The push mapping is marked "unbind" only when an
     * entry already exists. The device is then removed from DeviceManager, its bind and AP
     * entries, files and messages are deleted, and its push mapping is dropped. Finally 65605
     * hides progress and opens the main screen. devInfo, read before deletion, supplies the UID
     * for the later steps.
     */
    private void unbindDevice() {
        //  解绑
        // 删除推送映射
        if (!TextUtils.isEmpty(devInfo.uid)) {
            // 标记映射关系为已解绑
            SharedPreferences sharedPreferences = getSharedPreferences("MAPPING_UID", MODE_PRIVATE);
            if (sharedPreferences != null && sharedPreferences.contains(devInfo.uid)) {
                sharedPreferences.edit().putString(devInfo.uid, "unbind").commit();
            }
        }
        // 删除设备
        deviceManager.deleteDevice(deviceIndex);
        // 删除配置绑定数据
        PrefUtil.removeData(this, "DEVICE_BIND_UID", devInfo.uid);
        PrefUtil.removeData(this, "AP_DIRECT_WIFI", devInfo.uid);
        // 文件删除
        FileUtil.deleteDeviceFiles(null, this, devInfo.uid);
        // 消息删除
        showMessageDialog(devInfo.uid);
        // 删除设备映射关系
        PushControl.unmapping(devInfo.uid);
        mHandler.sendEmptyMessage(65605);
    }

    // 显示删除进度对话框
    private void showDeletingProgress() {
        // Keeps a dialog that is still showing, such as the one from the confirm tap, so only one
        // is visible; otherwise it shows a new deleting dialog with 15 * 1000 passed to
        // showProgress.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = CamProgressDialog.createProgressDialog(this, 0, getString(R.string.setting_is_deleting_wait), null);
            progressDialog.showProgress(15 * 1000, 65570);
        }
    }

    /**
     * Deletes every stored message for the given UID through a new MessageManager; no dialog is
     * shown.
     */
    private void showMessageDialog(String uid) {
        MessageManager messageManager = new MessageManager(this);
        messageManager.deleteMessagesByUid(uid);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_set_cam;
    }

    /**
     * 云服务数据响应体
     */
    private class CloudResponseHandler extends CloudServiceResponseDelegate {

        @Override
        public void cloudServiceAccessOnResponse(CloudDeviceAction action, int requestType, int responseCode) {
            // Reply to cloudServicePushControl(false, ...) from the bind-info check. The device is
            // removed from the cloud only when the reply is 200 and its "motion_event" attribute
            // does not parse as true; a missing attribute list or attribute also counts as not
            // authorized.
            if (requestType == CloudDeviceManager.FLAG_CLOUD_SERVICE_PUSH) {
                // 云推送状态响应
                boolean isAuthorized = false;
                if (responseCode == 200) {
                    if (action.attributes != null) {
                        for (int i = 0; i < action.attributes.size(); i++) {
                            if (action.attributes.get(i).name.equals("motion_event")) {
                                isAuthorized = Boolean.valueOf(action.attributes.get(i).value);
                                break;
                            }
                        }
                    }
                    if (!isAuthorized) {
                        // 云推送已关闭，则将设备从云服务中移除
                        if (cloudDeviceManager != null) {
                            cloudDeviceManager.removeCloudDevice(cloudDeviceUid);
                        }
                    }
                } else {
                    // A non-200 push reply ends the delete flow with the code shown in an alert,
                    // but only when a progress dialog exists.
                    if (progressDialog != null) {
                        progressDialog.hideProgress();
                        showAlertDialog(String.format(getString(R.string.setting_unbind_device_service_no_response), String.valueOf(responseCode)));
                    }
                }
            } else if (requestType == CloudDeviceManager.FLAG_CLOUD_SERVICE_ACCESS) {
                // 请求查询该设备是否可以开通云服务
                if (progressDialog != null) {
                    progressDialog.hideProgress();
                }
                // A positive access reply marks cloud service as present and re-evaluates the
                // storage row with the rule used for message 65623, taking devStatus as the online
                // flag; without controlManager both flags stay false and the row hides.
                if (responseCode == 200 && action != null && action.allowed) {
                    hasCloudService = true;
                    boolean isHost = false;
                    boolean isOnline = false;
                    if (controlManager != null) {
                        devInfo = controlManager.prepareDevice();
                        isHost = controlManager.prepareDevice().isHost;
                        isOnline = controlManager.prepareDevice().devStatus;
                    }
                    storageSetLayout.setVisibility(isHost && isOnline && (hasSdCard || hasCloudService) ? View.VISIBLE : View.GONE);
                }
            }
        }

        @Override
        public void cloudBindInfoOnResponse(int requestType, int responseCode, CloudDeviceBindInfo cloudDeviceBindInfo) {
            // Decides from the device's cloud binding whether deletion may go on. A 200 with no
            // account id, or a 404, deletes directly. A 200 with another account's id stops and
            // shows that account's email. A 200 with the current account's id first turns cloud
            // push off. Any other code stops with an error alert.
            if (requestType == CloudDeviceManager.FLAG_SELECT_ASSOCIATE_DATA) {
                /*
                 * 请求查询该设备绑定信息
                 * 是否允许继续删除操作：200-Success ，404-No Resource)
                 */
                String accountInfo = CloudLoginRegister.getAccountInfo(SetCamActivity.this, "ACCOUNT_ID");
                String accountId = cloudDeviceBindInfo.account_id;
                if (responseCode == 200 && TextUtils.isEmpty(accountId)) {
                    // 绑定账号id为空
                    revokeShareOrUnbind();
                } else if (responseCode == 200 && !accountId.equals(accountInfo)) {
                    // 与当前登录账号id不符合
                    if (progressDialog != null) {
                        progressDialog.hideProgress();
                    }
                    showAlertDialog(String.format(getString(R.string.setting_unbind_with_origin_cloud_account), cloudDeviceBindInfo.email));
                } else if (responseCode == 200 && accountId.equals(accountInfo)) {
                    // The UID is kept for the push reply, which removes this device from the
                    // cloud.
                    cloudDeviceUid = deviceManager.getDevices().get(deviceIndex).getUID();
                    cloudDeviceManager.cloudServicePushControl(false, cloudDeviceUid);
                } else if (responseCode == 404) {
                    // 该设备不存在云服务中，直接进行删除操作
                    revokeShareOrUnbind();
                } else {
                    if (progressDialog != null) {
                        progressDialog.hideProgress();
                    }
                    showAlertDialog(String.format(getString(R.string.setting_unbind_device_service_no_response), String.valueOf(responseCode)));
                }
            }
        }

        @Override
        public void onResponse(int requestType, int responseCode, String message) {
            // Every reply of this kind closes the progress dialog first, whatever its request
            // type.
            if (progressDialog != null) {
                progressDialog.hideProgress();
            }
            if (requestType == CloudDeviceManager.FLAG_DEL_ASSOCIATE_DATA) {
                L.i("SetCamActivity", message);
                // Cloud removal counts as done only with 200 and a non-empty message; any other
                // code except 401002 ends the flow with the dialog already hidden.
                if (responseCode == 200 && !TextUtils.isEmpty(message)) {
                    revokeShareOrUnbind();
                } else if (responseCode == 401002) {
                    // 云账号登录信息过期
                    new CloudLoginRegister(SetCamActivity.this).exitLogin();
                    // After logging out, asks the user to sign in again and replaces this screen
                    // with the cloud login screen.
                    ToastUtils.showLong(SetCamActivity.this, R.string.setting_cloud_refresh_login_info);
                    startActivity(new Intent(SetCamActivity.this, CloudLoginActivity.class));
                    finish();
                }
            }
        }

    }

}
