/*
 * Shows the cameras held by DeviceManager in a list and routes taps on list items and header
 * buttons to playback, live view, settings, cloud, sharing, add-camera and message screens.
 * initAction must run before onResume, because setListData calls getDeviceCloudAccess, which needs
 * cameraList, cloudDeviceManager and cloudUidBindInfo. For each camera it asks the cloud for bind
 * info, and CloudResponseHandler stores the response code per UID and redraws the list.
 * refreshDeviceList also collects cameras with password errors into one confirm dialog, and
 * confirming deletes those cameras with their stored data, files and messages.
 */
package com.peltanix.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.tutk.TPNS.PushControl;
import com.nordavik.Library.cloud.api.CloudDeviceManager;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.manager.MessageManager;
import com.nordavik.Library.manager.MyWiFiManager;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.activity.AddCamScanQrActivity;
import com.peltanix.ui.activity.MediaActivity;
import com.peltanix.ui.activity.MediaM301Activity;
import com.peltanix.ui.activity.NetworkChangeActivity;
import com.peltanix.ui.activity.SDRecordActivity;
import com.peltanix.ui.activity.SDRecordM301Activity;
import com.peltanix.ui.activity.SelectMessageCameraActivity;
import com.peltanix.ui.activity.SetCamActivity;
import com.peltanix.ui.activity.ShareCamActivity;
import com.peltanix.ui.activity.cloud.CloudEventActivity;
import com.peltanix.ui.adapter.DeviceListAdapter;
import com.peltanix.ui.bean.NewNotificationEvent;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.CamProgressDialog;
import com.peltanix.utils.Constants;
import com.peltanix.utils.FileUtil;
import com.peltanix.utils.PrefUtil;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceListFragment extends BaseFragment {


    private ListView deviceListView;
    private DeviceListAdapter deviceListAdapter;
    private CamProgressDialog progressDialog;//删除摄像机对话框
    private List<MyCamera> cameraList = new ArrayList<>();//摄像机列表

    private ImageView camMessageIcon;//消息图标
    private CloudDeviceManager cloudDeviceManager;
    /**
     * Receives replies to the getUIDBindInfo requests sent from getDeviceCloudAccess.
     */
    private DeviceListFragment.CloudResponseHandler cloudResponseHandler = new DeviceListFragment.CloudResponseHandler();
    /**
     * Maps each camera UID to the last cloud response code kept for it (200 or 404); it is opened
     * in initAction.
     */
    private SharedPreferences cloudUidBindInfo;
    private LinearLayout addCamLayout;
    private LinearLayout camMessageLayout;

    private static final String DEFAULT_SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Password-error states used by checkPwdErrors: index 0 when an erroring camera's UID equals
     * the stored bind-fail UID, 1 for any other erroring camera, 2 when the camera has no error.
     */
    private String[] pwdErrorKeys = {"bindFailedBySelf", "bindSuccessByOther", "passwordCorrect"};
    /**
     * Cameras now named in the password-error dialog; updatePwdErrorState adds and removes
     * entries, and the confirm handler clears it.
     */
    private List<MyCamera> pwdErrorCameras = new ArrayList<>();
    /**
     * Builder of the dialog now on screen, kept so dismissAlertDialog can close it before a new
     * one is built.
     */
    private CamAlertDialog.Builder alertDialogBuilder = null;
    private String alertMessage = "";

    @Override
    public int bindLayout() {

        return R.layout.fragment_device_list;
    }

    @Override
    public void findViewById() {
        mContextView.findViewById(R.id.img_add_camera).setOnClickListener(this);
        camMessageIcon = (ImageView) mContextView.findViewById(R.id.img_cam_message);
        deviceListView = (ListView) mContextView.findViewById(R.id.lv_device);
        deviceListView.setEmptyView(mContextView.findViewById(R.id.txt_list_hint));
        camMessageIcon.setOnClickListener(this);
        addCamLayout = (LinearLayout) mContextView.findViewById(R.id.ly_add_cam);
        addCamLayout.setOnClickListener(this);
        camMessageLayout = (LinearLayout) mContextView.findViewById(R.id.ly_cam_message);
        camMessageLayout.setOnClickListener(this);

    }

    public DeviceListAdapter getAdapter() {
        return deviceListAdapter;
    }

    private class CloudResponseHandler extends CloudServiceResponseDelegate {

        /**
         * On 200, a stored DEV_UID_MAC value for the UID is wrapped in double quotes and compared
         * case-insensitively with the body; any mismatch shows the incorrect-UID dialog. For
         * example, stored ab:cd matches a body of "AB:CD" with its quotes. The code is then saved
         * and the list redrawn.
         */
        @Override
        public void onResponse(int requestID, int responseCode, String uid, String responseBody, JsonObject jsonResultObj) {

            if (responseCode == 200)  //get绑定信息成功
            {
                SharedPreferences uidMacSharedPreferencese = mContext.getSharedPreferences("DEV_UID_MAC", Context.MODE_PRIVATE);
                if (uidMacSharedPreferencese != null && uidMacSharedPreferencese.contains(uid)) {
                    Map<String, Object> leaningUidsMap = (Map<String, Object>) uidMacSharedPreferencese.getAll();
                    if (leaningUidsMap != null) {
                        Set<Map.Entry<String, Object>> set = leaningUidsMap.entrySet();
                        for (Map.Entry<String, Object> entry : set) {
                            if (entry.getKey().equals(uid)) {
                                if (!("\"" + (String) entry.getValue() + "\"").equalsIgnoreCase(responseBody)) {
                                    CamAlertDialog.Builder builder = new CamAlertDialog.Builder(getActivity());
                                    builder.setMessage(R.string.incorrect_UID);
                                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.setCancelable(false);
                                    builder.show();
                                }
                            }
                        }
                    }
                }

                // The 200 is stored whether or not a mismatch dialog was shown.
                cloudUidBindInfo.edit().putInt(uid, responseCode).apply();

                if (deviceListAdapter != null)
                    deviceListAdapter.notifyDataSetChanged();
            } else if (responseCode == 404)//get绑定信息失败
            {
                if (jsonResultObj != null) {
                    try {
                        // String.valueOf gives the element's JSON text, so only a numeric code
                        // matches below; a code sent as a quoted string keeps its quotes and does
                        // not match.
                        String errorCode = String.valueOf(jsonResultObj.get("code"));

                        if ("404004".equals(errorCode)
                                || "404001".equals(errorCode))
                        {
                            cloudUidBindInfo.edit().putInt(uid, responseCode).apply();

                            if (deviceListAdapter != null)
                                deviceListAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Seeds 200 for any UID that has no stored code yet, so the adapter has a value before the
     * cloud replies. Then it requests bind info for every camera in cameraList.
     */
    public void getDeviceCloudAccess() {
        for (int i = 0; i < cameraList.size(); i++) {
            String srt = cameraList.get(i).getUID();
            if (!cloudUidBindInfo.contains(srt)) {
                cloudUidBindInfo.edit().putInt(srt, 200).apply();
            }
            cloudDeviceManager.getUIDBindInfo(cameraList.get(i).getUID());

            String deviceType = cameraList.get(i).getDeviceType();

            // Push mapping is only made for M103 and M216 cameras whose view account is admin,
            // compared without case.
            if (("M103".equals(deviceType) || "M216".equals(deviceType)) && cameraList.get(i).getViewAccount().equalsIgnoreCase("admin")) {
                PushControl.mapping(cameraList.get(i).getUID(), cameraList.get(i).getDeviceName());

            }
        }
    }

    @Override
    protected void initAction() {
        super.initAction();

        // The instance is not kept; it is created only for what its constructor does.
        new MyWiFiManager(mContext);

        // Paired with the unregister in onDestroy; registering again without unregistering makes
        // EventBus throw.
        EventBus.getDefault().register(this);
        cloudDeviceManager = new CloudDeviceManager(getContext(), cloudResponseHandler);
        cloudUidBindInfo = mContext.getSharedPreferences("CloudUidBindInfo", Context.MODE_PRIVATE);
        // When the manager is null, cameraList stays the empty list from its field.
        if (DeviceManager.getDeviceManager() != null)
            cameraList = DeviceManager.getDeviceManager().getDevices();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // deviceListAdapter is only created in onResume, so this relies on the fragment having
            // been resumed once.
            deviceListAdapter.initSelectState();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is built on every resume, which also sends fresh cloud bind-info requests
        // for every camera.
        setListData(cameraList);//获得存储在sp中的摄像机列表
        // The Handler is tied to the main looper, so this work runs on the UI thread 500 ms after
        // the list is set.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateMessageIcon();
                deviceListAdapter.initSelectState();
                unmapUnbindDevices();
            }
        }, 500);
    }

    @Override
    public void onSingleClick(View v) {
        Bundle bundle;
        int index;
        MyCamera camera;
        switch (v.getId()) {
            case R.id.ly_sd_playback:
                // Each item view's tag must hold an Integer position in cameraList; a missing tag
                // throws on unboxing.
                index = (Integer) v.getTag();
                int channelNum = cameraList.get(index).getDevTypeFlag();

                bundle = new Bundle();
                bundle.putInt("index", index);
                String deviceType = cameraList.get(index).getDeviceType();

                // Cameras with type flag 6, device type M301 or the UHD_VGA flag use the M301
                // playback screen, which also gets cam_uid; the others get only the index.
                if (channelNum == 6 || "M301".equals(deviceType) || cameraList.get(index).isUHD_VGA()) {
                    bundle.putString("cam_uid", cameraList.get(index).getUID());
                    startActivity(SDRecordM301Activity.class, bundle);
                } else
                    startActivity(SDRecordActivity.class, bundle);

                break;

            case R.id.img_add_camera:
            case R.id.ly_add_cam:
                // When permission is still pending, false is returned here and permissionResult
                // opens the scanner once it is granted.
                if (hasPermission(Manifest.permission.CAMERA))
                    startActivity(AddCamScanQrActivity.class);
                break;

            case R.id.img_cam_message:
            case R.id.ly_cam_message:
                startActivity(SelectMessageCameraActivity.class);
                break;

            case R.id.img_live_video:
                int index2 = (int) v.getTag();

                MyCamera camera2 = cameraList.get(index2);
                // Offline cameras, and online cameras whose toggle is 0, only get a toast;
                // otherwise the same three checks as playback pick MediaM301Activity or
                // MediaActivity.
                if (camera2.isOnLine()) {
                    if (camera2.isCamToggle() == 0) {
                        ToastUtils.showShort(mContext, R.string.list_cant_live_for_closed);
                        return;
                    } else if (camera2.getDevTypeFlag() == 6 || camera2.isUHD_VGA() || "M301".equals(camera2.getDeviceType())) {

                        bundle = new Bundle();
                        bundle.putString("cam_uid", camera2.getUID());
                        bundle.putInt("index", index2);
                        startActivity(MediaM301Activity.class, bundle);

                    } else {

                        bundle = new Bundle();
                        bundle.putString("cam_uid", camera2.getUID());
                        bundle.putInt("index", index2);

                        startActivity(MediaActivity.class, bundle);
                    }
                } else {
                    ToastUtils.showShort(mContext, R.string.list_cant_live_for_offline);
                    return;
                }
                break;
            case R.id.ly_cam_set:
                int index3 = (int) v.getTag();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("index", index3);
                startActivity(SetCamActivity.class, bundle2);
                break;
            case R.id.ly_camera_cloud:
                int index4 = (int) v.getTag();

                String timeZone = cameraList.get(index4).getTimeZone();

                Bundle bundle4 = new Bundle();
                bundle4.putInt("index", index4);
                bundle4.putString("TIME_ZONE", timeZone);
                startActivity(CloudEventActivity.class, bundle4);
                break;
            case R.id.ly_camera_share:
                int index5 = (int) v.getTag();
                Bundle bundle5 = new Bundle();
                bundle5.putInt("index", index5);//索引

                SharedPreferences sharedPreferences = PrefUtil.readPreferencesFromUserFile(mContext, "AP_DIRECT_WIFI");

                // Cameras recorded in AP_DIRECT_WIFI open NetworkChangeActivity instead of the
                // share screen.
                if (sharedPreferences.contains(cameraList.get(index5).getUID()))
                    startActivity(NetworkChangeActivity.class, bundle5);
                else
                    startActivity(ShareCamActivity.class, bundle5);

                break;
            default:
                break;
        }
    }

    @Override
    public void permissionResult(String permission, boolean isGranted) {
        switch (permission) {
            case Manifest.permission.CAMERA:
                if (!isGranted) {
                    ToastUtils.showLong(mContext, R.string.addcamera_to_open_av_author_title);
                } else {
                    startActivity(AddCamScanQrActivity.class);
                }
                break;

            default:
                break;
        }
    }

    /**
     * The list is reloaded first so that password errors are checked against the latest cameras.
     */
    public void refreshDeviceList() {
        reloadDevices();
        checkPwdErrors();
    }

    public void setListData(List<MyCamera> list) {

        deviceListAdapter = new DeviceListAdapter(mContext, this, list);

        deviceListView.setAdapter(deviceListAdapter);
        getDeviceCloudAccess();
    }

    /**
     * 更新消息图标
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateEventMessageList(NewNotificationEvent message) {

        // Runs on the main thread because of ThreadMode.MAIN, so the view can be touched directly.
        camMessageIcon.setSelected(true);
    }

    /**
     * 移除摄像机
     *
     * @param uid 摄像机UID
     */

    private void removeDevice(String uid) {

        // When the manager exists but no longer holds the UID, nothing is removed, so a UID
        // already deleted is not processed twice.
        if (DeviceManager.getDeviceManager() != null) {

            if (DeviceManager.getDeviceManager().getDeviceByUidFromList(uid) == null)
                return;
        }

        if (!TextUtils.isEmpty(uid)) {
            SharedPreferences leaningUidsPref = mContext.getSharedPreferences("MAPPING_UID", Context.MODE_PRIVATE);
            if (leaningUidsPref != null) {
                // A UID already in MAPPING_UID is marked unbind, so unmapUnbindDevices calls
                // unmapping for it again on each later resume.
                if (leaningUidsPref.contains(uid)) {
                    leaningUidsPref.edit().putString(uid, "unbind").commit();
                }
            }

        }

        // commit writes these removals synchronously before the device and its files are deleted.
        mContext.getSharedPreferences("DEVICE_BIND_UID", Context.MODE_PRIVATE).edit().remove(uid).commit();
        mContext.getSharedPreferences("AP_DIRECT_WIFI", Context.MODE_PRIVATE).edit().remove(uid).commit();
        mContext.getSharedPreferences("DEV_UID_MAC", Context.MODE_PRIVATE).edit().remove(uid).commit();

        DeviceManager.getDeviceManager().deleteDevice(uid);//从内存中删除摄像机对象
        FileUtil.deleteDeviceFiles(null, mContext, uid);//删除该摄像机下所有文件
        deleteDeviceMessages(uid);//删除该摄像机下所有消息

        //注销推送绑定
        PushControl.unmapping(uid);

    }

    /**
     * 重新加载设备列表
     */
    private void reloadDevices() {
        if (DeviceManager.getDeviceManager() != null) {
            cameraList = DeviceManager.getDeviceManager().getDevices();
            // The adapter is set on the ListView again after its data is replaced.
            deviceListAdapter.refreshDeviceList(cameraList);
            deviceListView.setAdapter(deviceListAdapter);

        } else {

            deviceListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示删除进度的对话框
     */
    private void showDeletingProgress() {

        progressDialog = CamProgressDialog.createProgressDialog(mContext,
                0, getString(R.string.setting_is_deleting_wait), null);

        // Kept in progressDialog so the confirm handler can hide it after deletion.
        progressDialog.showProgress(15000, 65570);
    }

    /**
     * 更新消息图标
     */
    private void updateMessageIcon() {
        DeviceManager deviceManager = DeviceManager.getDeviceManager();
        if (deviceManager == null) {
            return;
        }
        List<DevBasicInfo> deviceBasicInfos = deviceManager.getHostDeviceBasicInfo();
        // The icon is selected only when there is at least one host device and
        // Constants.hasNewMessage is true; an empty or null list always clears it.
        if (deviceBasicInfos != null && deviceBasicInfos.size() > 0) {
            if (!Constants.hasNewMessage) {
                camMessageIcon.setSelected(false);
            } else
                camMessageIcon.setSelected(true);
        } else {
            camMessageIcon.setSelected(false);
        }
    }

    /**
     * 检测设备密码错误
     */
    private void checkPwdErrors() {

        // Example: with stored UID A, an erroring camera A gets key 0 and an erroring B gets key
        // 1; once A has no error, the stored UID is cleared and A gets key 2.
        String uid = Util.getStringFromSharedPreferences(mContext, Constants.APP_BIND_FAIL_UID);

        for (MyCamera camera : cameraList) {
            if (camera.isPwdError()) {
                if (camera.getUID().equals(uid)) {
                    updatePwdErrorState(camera, pwdErrorKeys[0]);
                } else {
                    updatePwdErrorState(camera, pwdErrorKeys[1]);
                }
            } else {
                if (camera.getUID().equals(uid)) {
                    Util.putStringToSharedPreferences(mContext, Constants.APP_BIND_FAIL_UID, "");
                }
                updatePwdErrorState(camera, pwdErrorKeys[2]);
            }

        }
    }

    /**
     * 注销已标记为解绑的设备的推送映射
     */
    private void unmapUnbindDevices() {
        SharedPreferences uidMapperPref = mContext.getSharedPreferences("MAPPING_UID", Context.MODE_PRIVATE);
        Map<String, Object> leaningUids = (Map<String, Object>) uidMapperPref.getAll();
        if (leaningUids != null && leaningUids.size() > 0) {
            Set<Map.Entry<String, Object>> set = leaningUids.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                String key = entry.getKey();
                // Entries are read but never removed here, so each resume calls unmapping again
                // for every UID still marked unbind.
                String value = (String) entry.getValue();
                if ("unbind".equals(value)) {
                    PushControl.unmapping(key);
                }

            }
        }
    }

    /**
     * 更新设备密码状态
     *
     * @param camera 设备
     * @param state  密码状态
     */
    private void updatePwdErrorState(MyCamera camera, String state) {

        // contains and remove use MyCamera equality. A camera already listed is ignored unless it
        // is now error-free (key 2), and then it is removed; an unlisted camera is added only for
        // an error key.
        if (pwdErrorCameras.contains(camera)) {

            Log.i("DeviceListFragment", "showPwdErrorDialog>>>有该设备: " + camera.getUID() + ", " + state);
            if (!state.equals(pwdErrorKeys[2])) {
                return;
            } else {
                pwdErrorCameras.remove(camera);
            }
        } else {
            Log.i("DeviceListFragment", "showPwdErrorDialog>>>没有该设备: " + camera.getUID() + ", " + state);
            if (state.equals(pwdErrorKeys[2])) {
                return;
            } else {
                pwdErrorCameras.add(camera);
            }
        }

        Log.i("DeviceListFragment", "tempListSize: " + pwdErrorCameras.size());

        // The old dialog is always closed, so clearing the last error closes it and no new one is
        // built.
        dismissAlertDialog();

        if (pwdErrorCameras.size() == 0) {
            return;
        } else if (pwdErrorCameras.size() == 1) {
            if (pwdErrorCameras.get(0).getViewAccount().equals("admin")) {
                if (state.equalsIgnoreCase(pwdErrorKeys[0])) {
                    alertMessage = pwdErrorCameras.get(0).getDeviceName() + " " + getString(R.string.addcamera_binding_failed);
                } else {
                    alertMessage = pwdErrorCameras.get(0).getDeviceName() + " " + getString(R.string.list_pwderror_own_device_tips);
                }
            } else {
                alertMessage = pwdErrorCameras.get(0).getDeviceName() + " " + getString(R.string.list_pwderror_share_device_tips);
            }
        } else if (pwdErrorCameras.size() > 1) {
            // With several cameras the names are joined with commas, for example X,Y, and the
            // own-device tip is always added.
            for (int i = 0; i < pwdErrorCameras.size(); i++) {
                if (i == 0) {
                    alertMessage = pwdErrorCameras.get(i).getDeviceName();
                } else {
                    alertMessage += "," + pwdErrorCameras.get(i).getDeviceName();
                }
            }
            alertMessage += " " + getString(R.string.list_pwderror_own_device_tips);
        }

        alertDialogBuilder = new CamAlertDialog.Builder(mContext);
        alertDialogBuilder.setMessage(alertMessage);

        alertDialogBuilder.setPositiveButton(getString(R.string.setting_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The confirm button removes every listed camera, resets the list and message,
                // hides the progress dialog and reloads, so the list no longer shows deleted
                // cameras.
                showDeletingProgress();
                for (MyCamera camera : pwdErrorCameras) {
                    removeDevice(camera.getUID());
                }
                alertMessage = "";
                pwdErrorCameras.clear();

                progressDialog.hideProgress();
                dialog.dismiss();
                reloadDevices();
            }
        });
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.show();
    }

    /**
     * 关闭密码错误提示对话框
     */
    private void dismissAlertDialog() {
        if (alertDialogBuilder != null) {
            alertDialogBuilder.dismiss();
            alertDialogBuilder = null;
        }
    }

    /**
     * 删除设备消息
     *
     * @param uid 设备uid
     */
    private void deleteDeviceMessages(String uid) {
        // A new MessageManager is created for each call.
        MessageManager messageManager = new MessageManager(mContext);
        messageManager.deleteMessagesByUid(uid);

    }

}
