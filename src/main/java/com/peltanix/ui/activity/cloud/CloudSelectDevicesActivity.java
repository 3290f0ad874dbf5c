/*
 * Lists the user's devices and opens cloud recording for the devices picked from that list. On
 * start it registers for network changes, builds the list adapter and a progress dialog, then asks
 * the cloud about every device whose state is still unknown. The switch button enters select mode,
 * and a second press with devices chosen asks for confirmation. Opening then runs as a chain of
 * callbacks in the inner delegate: get the service, add the device, turn on push control, and
 * finally check the motion_event attribute. The fields selectMode, cloudDeviceUid, cloudDeviceName
 * and cloudControlManager carry state between these steps.
 */
package com.peltanix.ui.activity.cloud;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordavik.Library.callback.NetworkChangeCallback;
import com.nordavik.Library.callback.NetworkObserver;
import com.nordavik.Library.cloud.api.CloudDeviceManager;
import com.nordavik.Library.cloud.api.CloudLoginRegister;
import com.nordavik.Library.cloud.bean.CloudDeviceAction;
import com.nordavik.Library.cloud.bean.CloudDeviceAttribute;
import com.nordavik.Library.cloud.bean.CloudDeviceBindInfo;
import com.nordavik.Library.cloud.bean.CloudDeviceInfo;
import com.nordavik.Library.cloud.callback.CloudServiceResponseDelegate;
import com.nordavik.Library.cloud.manager.CloudControlManager;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.activity.BaseActivity;
import com.peltanix.ui.adapter.cloud.CloudSelectDeviceAdapter;
import com.peltanix.ui.view.CamAlertDialog;
import com.peltanix.ui.view.CamProgressDialog;
import com.peltanix.utils.Constants;

import io.zendavel.joylite.R;

import java.util.ArrayList;
import java.util.List;

public class CloudSelectDevicesActivity extends BaseActivity {
    private TextView switchView;
    private ListView deviceListView;
    private CloudSelectDeviceAdapter deviceAdapter;
    /**
     * True while the list accepts item taps for picking devices; only toggleSelectMode flips it,
     * so the button text, adapter mode and click listener stay in step with it.
     */
    private boolean selectMode = false;
    private CloudDeviceManager cloudDeviceManager;
    private CamProgressDialog progressDialog;
    private CloudControlManager cloudControlManager;
    /**
     * Filled from the adapter when the get-service response arrives; later callbacks use it to
     * find the matching device and to format the success message.
     */
    private String cloudDeviceUid = "";
    private String cloudDeviceName = "camera";
    private CloudServiceDelegate responseDelegate = new CloudServiceDelegate();
    private TextView cancelSelectView;
    /**
     * Forwards network events to onNetworkChange for as long as the activity is registered, from
     * initAction until onDestroy.
     */
    private NetworkObserver networkObserver = new NetworkObserver() {
        @Override
        public void notifyNetworkChange(int netBreakFlag) {
            onNetworkChange(netBreakFlag);
        }
    };

    @Override
    protected void findViewById() {
        findViewById(R.id.img_title_back).setOnClickListener(this);
        switchView = findViewById(R.id.tv_switch);
        switchView.setOnClickListener(this);
        deviceListView = findViewById(R.id.lv_devices);
        cancelSelectView = findViewById(R.id.tv_cancel_select);
        cancelSelectView.setOnClickListener(this);
    }

    @Override
    protected void initAction() {
        // Registered here and removed in onDestroy, so every add is matched by a delete.
        NetworkChangeCallback.getInstance().addObserver(networkObserver);
        deviceAdapter = new CloudSelectDeviceAdapter(this);
        deviceListView.setAdapter(deviceAdapter);
        //初始化进度对话框
        progressDialog = CamProgressDialog.createProgressDialog(this, 0,
                getString(R.string.list_is_responding_wait), new CamProgressDialog.OnTimeOutListener() {
                    @Override
                    public void onTimeOut(CamProgressDialog dialog, int reason) {
                        Toast.makeText(CloudSelectDevicesActivity.this, R.string.list_connection_timeout, Toast.LENGTH_SHORT).show();
                    }
                });
        // Created after the adapter, because the delegate's callbacks write into deviceAdapter.
        cloudDeviceManager = new CloudDeviceManager(this, responseDelegate);
        // Runs one association query for each device the adapter reports as unknown; the answers
        // arrive in cloudBindInfoOnResponse.
        associateUnknownDevices();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetworkChangeCallback.getInstance().deleteObserver(networkObserver);
        // Detaches the delegate so that responses arriving after the screen is gone are not passed
        // to it.
        cloudDeviceManager.setCloudServiceResponseListener(null);
    }

    public void onNetworkChange(int netBreakFlag) {
        // Any flag other than 0 or 1 counts as a lost connection. The dialog shown closes the
        // screen when OK is pressed, and the adapter marks the devices offline.
        if (netBreakFlag != 1 && netBreakFlag != 0) {
            showMessageDialog(getString(R.string.setting_open_cloud_fail_tips));
            //断网更改所有设备云看家数目状态
            deviceAdapter.deviceOffLine();
        }
    }

    @Override
    public void onSingleClick(View view) {
        switch (view.getId()) {
            case R.id.img_title_back:
                finish();
                break;
            case R.id.tv_switch: {
               // When the adapter's check fails, the button does nothing and select mode stays as
               // it is.
               if (!deviceAdapter.checkDeviceCloudService()) break;
                if (!selectMode) {
                    toggleSelectMode();
                } else {
                    String joinCloudServiceDevices = deviceAdapter.getJoinCloudServiceDevices();
                    // Pressing OK with nothing picked simply leaves select mode. Otherwise the
                    // user is asked to confirm.
                    if (TextUtils.isEmpty(joinCloudServiceDevices)) {
                        toggleSelectMode();
                    } else {
                        showOpenCloudDialog();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void showOpenCloudDialog() {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(getString(R.string.setting_cloud_free_select_to_open_tips));
        builder.setPositiveButton(R.string.addcamera_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //初始化控制
                cloudControlManager = new CloudControlManager(deviceAdapter.getJoinCloudServiceDevices(), CloudSelectDevicesActivity.this);
                SharedPreferences sharedPreferences = getSharedPreferences(Constants.FIRST_START_APP, Context.MODE_PRIVATE);
                int env = sharedPreferences.getInt(Constants.CLOUD_EVN, 0);
                cloudControlManager.setCloudDeviceState(env);
                cloudControlManager.releaseManager();
                // Starts the request chain. Its result comes back in
                // CloudServiceDelegate.onResponse with FLAG_GET_CLOUD_SERVICE.
                requestOpenCloudService();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.my_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling drops out of select mode and sends no request.
                toggleSelectMode();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void toggleSelectMode() {
        selectMode = !selectMode;
        // While selecting, the button reads as the OK label; otherwise it shows the prompt to
        // choose devices.
        switchView.setText(selectMode ? getString(R.string.addcamera_ok) : getString(R.string.setting_cloud_have_free_select_on_top));
        deviceAdapter.setModel(selectMode);
        // Item taps go to the adapter only in select mode; null removes the listener outside it.
        deviceListView.setOnItemClickListener(selectMode ? deviceAdapter : null);
        deviceAdapter.notifyDataSetChanged();
    }

    private void associateUnknownDevices() {
        // Also called again after each refresh of the association list, so devices that are still
        // unresolved are queried once more.
        List<String> unsureDevices = deviceAdapter.getUnknownStateDevices();
        for (String deviceUid : unsureDevices) {
            cloudDeviceManager.selectDeviceAssociate(deviceUid);
        }
    }

    private void requestOpenCloudService() {
        String joinCloudServiceDevices = deviceAdapter.getJoinCloudServiceDevices();
        // The picked devices are passed as the single string the adapter returns.
        cloudDeviceManager.deviceGetCloudService(joinCloudServiceDevices);
        // The dialog is given a 100000 ms limit; both it and every later failure or success path
        // hide it through hideProgress.
        progressDialog.showProgress(100000L, 65570);
    }

    private void addCloudDevice(String deviceUid,String deviceName) {
        List<CloudDeviceAttribute> attributes = new ArrayList<>();
        // The device gets one attribute that carries its display name and the main device type.
        CloudDeviceAttribute attr = new CloudDeviceAttribute(deviceName, CloudDeviceInfo.DeviceType.main.getDeviceType(), "nordavik");
        attributes.add(attr);
        CloudDeviceInfo info = new CloudDeviceInfo(CloudDeviceInfo.DeviceType.main, deviceUid, attributes, null);
        cloudDeviceManager.addOrUpdateDevice(info);
    }

    /**
     * Used for fatal conditions: its only button closes the whole activity as well as the dialog.
     */
    private void showMessageDialog(String message) {
        CamAlertDialog.Builder builder = new CamAlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.addcamera_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    protected int bindLayout() {
        return R.layout.activity_cloud_select_devices;
    }

    private class CloudServiceDelegate extends CloudServiceResponseDelegate {
        @Override
        public void cloudBindInfoOnResponse(int signal, int retCode, final CloudDeviceBindInfo info) {
            // Only answers to the per-device association queries from associateUnknownDevices are
            // handled here.
            if (signal != CloudDeviceManager.FLAG_SELECT_ASSOCIATE_DATA) return;

            String uid = info.uid;
            int code = info.code;
            // Code 200 means the cloud knows the device. A non-empty account_id marks it as
            // opened, and ownership is a substring test, so with account_id "a1,b2" and current id
            // "b2" the device counts as owned by this account.
            if (code == 200) {
                Boolean isSetted = !TextUtils.isEmpty(info.account_id);
                String currentId = CloudLoginRegister.getAccountInfo(CloudSelectDevicesActivity.this, "ACCOUNT_ID");
                boolean thisAccountOwn = info.account_id.contains(currentId);
                String openningAccountIds = isSetted ? info.account_id : "";
                deviceAdapter.setDeviceState(uid, isSetted, thisAccountOwn, openningAccountIds, retCode, info.email);
            } else if (code == 404001 || code == 404) {
                // 设备没有设置，此时展示“未开通”状态
                deviceAdapter.setDeviceState(uid, false, false, null, info.code, info.email);
            }
        }

        @Override
        public void onResponse(int signal, int retCode) {
            if (signal == CloudDeviceManager.FLAG_GET_CLOUD_SERVICE) {
                    // Cached now so that the push-control step and the success toast refer to the
                    // same devices that were requested.
                    cloudDeviceUid = deviceAdapter.getJoinCloudServiceDevices();
                    cloudDeviceName = deviceAdapter.getJoinCloudServiceDevicesName();
                    // 200, 403 and 403002 are all treated as success and lead to registering the
                    // device.
                    if (retCode == 200 || retCode == 403002 || retCode == 403) {
                        addCloudDevice(cloudDeviceUid, cloudDeviceName);
                    } else if (retCode == 401002) {
                        toggleSelectMode();
                        if (progressDialog != null) {
                            progressDialog.hideProgress();
                        }
                        //token失效
                        new CloudLoginRegister(CloudSelectDevicesActivity.this).exitLogin();
                        ToastUtils.showLong(CloudSelectDevicesActivity.this, R.string.setting_cloud_refresh_login_info);
                        startActivity(new Intent(CloudSelectDevicesActivity.this, CloudLoginActivity.class));
                        finish();
                    } else {
                        // Any other code is a failure: select mode is left, the progress dialog is
                        // hidden and a toast is shown.
                        toggleSelectMode();
                        if (progressDialog != null) {
                            progressDialog.hideProgress();
                        }
                        ToastUtils.showShort(CloudSelectDevicesActivity.this, getString(R.string.setting_open_cloud_fail_tips));
                    }
            }
            L.i("CloudService", "responseCode = " + retCode);
        }

        @Override
        public void onResponse(List<CloudDeviceInfo> listCloudDevice, int req, int retCode) {
            if (req == CloudDeviceManager.FLAG_ASSOCIATE_DEVICE) {
                if (retCode == 200) {
                    for (int i = 0; i < listCloudDevice.size(); i++) {
                        CloudDeviceInfo info = listCloudDevice.get(i);
                        // Push control is turned on only for a returned entry whose uid equals the
                        // cached cloudDeviceUid exactly; if nothing matches, the chain stops here.
                        if (!TextUtils.isEmpty(cloudDeviceUid)) {
                            if (cloudDeviceUid.equals(info.uid)) {
                                cloudDeviceManager.cloudServicePushControl(true, cloudDeviceUid);
                            }
                        }
                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.hideProgress();
                    }
                    ToastUtils.showShort(CloudSelectDevicesActivity.this, getString(R.string.setting_open_cloud_fail_tips));
                }
            } else if (req == CloudDeviceManager.FLAG_GET_ASSOCIATE_LIST) {
                // A fresh list replaces the adapter's data, and any devices still unknown are
                // queried again.
                deviceAdapter.updateData(listCloudDevice);
                associateUnknownDevices();
            }
            L.i("CloudService", "responseCode = " + retCode);
        }

        @Override
        public void cloudServiceAccessOnResponse(CloudDeviceAction action, int  req, int retCode) {
            // Only push-control results are handled. A 200 result completes opening the service
            // only when motion_event is true.
            if (req != CloudDeviceManager.FLAG_CLOUD_SERVICE_PUSH) return;
            if(retCode == 200 ) {
                boolean  autoRecordEnabled  = false;
                List<CloudDeviceAttribute> attributes = action.attributes;
                if (attributes != null) {
                    for (int i = 0; i < attributes.size(); i++) {
                        // Only the first motion_event attribute is read. Boolean.valueOf gives
                        // true for "true" in any letter case and false for anything else,
                        // including null.
                        if (action.attributes.get(i).name.equals("motion_event")) {
                            autoRecordEnabled = Boolean.valueOf(action.attributes.get(i).value);
                            break;
                        }
                    }
                }
                // If motion_event is missing or false, no toast is shown and the progress dialog
                // is just hidden below.
                if (autoRecordEnabled) {
                    //begin recoder
                    if (deviceAdapter != null) {
                        deviceAdapter.updateCloudServiceState();
                        toggleSelectMode();
                    }
                    // The success text is filled with the cached uid and then the name, in that
                    // order.
                    ToastUtils.showShort(CloudSelectDevicesActivity.this, String.format(getString(R.string.setting_open_cloud_success_tips), cloudDeviceUid,cloudDeviceName));
                    cloudControlManager.letDeviceUpdateCloudInfo();
                }
            } else {
                ToastUtils.showShort(CloudSelectDevicesActivity.this,getString(R.string.setting_open_cloud_fail_tips));
            }
            // Reached on every push result, so the dialog is always hidden at the end of the
            // chain.
            if (progressDialog != null) {
                progressDialog.hideProgress();
            }
        }
    }
}
