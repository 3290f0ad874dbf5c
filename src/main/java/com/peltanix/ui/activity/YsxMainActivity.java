/*
 * Hosts the app's three main tabs (device list, management and settings) and ties them to device,
 * network, push and permission handling. initAction builds the DeviceManager, optionally sets the
 * cloud environment from shared preferences, recovers the tab fragments by tag and selects the
 * device tab. onSingleClick then hides every fragment and shows or adds the chosen one. Device
 * updates, resumes and added cameras all post message 65606, which handleMessage turns into a
 * device list refresh. When the network returns, a network observer reconnects devices and starts
 * push, and permission results chain storage to phone-state to push start.
 */
package com.peltanix.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.TPNS.PushControl;
import com.nordavik.Library.callback.IUpdateDeviceListen;
import com.nordavik.Library.callback.NetworkChangeCallback;
import com.nordavik.Library.callback.NetworkObserver;
import com.nordavik.Library.cloud.manager.CloudControlManager;
import com.nordavik.Library.cloud.request.CloudServiceConfig;
import com.nordavik.Library.manager.ControlManager;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.ToastUtils;
import com.peltanix.ui.fragment.DeviceListFragment;
import com.peltanix.ui.fragment.ManageFragment;
import com.peltanix.ui.fragment.SetFragment;
import com.peltanix.ui.view.PerfectPopupWindow;
import com.peltanix.utils.Constants;
import com.peltanix.utils.Util;

import io.zendavel.joylite.R;
import io.zendavel.joylite.YsxCamApplication;

public class YsxMainActivity extends BaseActivity {

    private FragmentManager fragmentManager;
    private DeviceListFragment deviceListFragment;
    private ManageFragment manageFragment;
    private SetFragment setFragment;

    private TextView mainTab;
    private TextView manageTab;
    private TextView setTab;

    private View popupView;
    private PerfectPopupWindow switchWifiPopupWindow;
    private TextView  sureOkTextView;

    private DeviceManager deviceManager;
    private long lastBackPressTime = 0;

    /**
     * Holds the view id of the selected tab; 0 matches no tab, so the first selection of the main
     * tab is not skipped.
     */
    private int currentTabId = 0;

    /**
     * Registered with NetworkChangeCallback in initAction and removed in onDestroy; it only
     * forwards the flag to onNetworkChange.
     */
    private NetworkObserver networkObserver = new NetworkObserver() {
        @Override
        public void notifyNetworkChange(int nFlags) {
            onNetworkChange(nFlags);
        }
    };

    @Override
    public int bindLayout() {
        return R.layout.activity_ysx_main;
    }

    @Override
    public void findViewById() {
        mainTab = (TextView) findViewById(R.id.txt_main);
        manageTab = (TextView) findViewById(R.id.txt_manage);
        setTab = (TextView) findViewById(R.id.txt_set);
        mainTab.setOnClickListener(this);
        manageTab.setOnClickListener(this);
        setTab.setOnClickListener(this);
    }

    @Override
    public void getParams(Bundle bundle) {
        if (bundle == null){
            return;
        }
        Log.i("YsxMainActivity" , bundle.toString());
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what){
            // 刷新设备列表
            case 65606:
                // The isAdded check skips the refresh when the device list fragment has not been
                // created or attached yet.
                if(null != deviceListFragment && deviceListFragment.isAdded()){
                    deviceListFragment.refreshDeviceList();
                }
                break;
        }
    }

    @Override
    public void initAction() {
        deviceManager = DeviceManager.initService(getApplicationContext());
        if (YsxCamApplication.enableCloudService) {
            //设置云服务器环境
            final SharedPreferences shared = getSharedPreferences(Constants.FIRST_START_APP, Context.MODE_PRIVATE);
            // The stored cloud environment defaults to 0 when no value has been saved.
            int cloudEnvironment = shared.getInt(Constants.CLOUD_EVN, 0);
            CloudServiceConfig.setCloudEnvironment(cloudEnvironment);
            CloudServiceConfig.setAccessEnvironment(2);
        }
        fragmentManager = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager restores the fragments it had
        // added. Looking them up by the tags used in onSingleClick reuses them instead of adding
        // duplicates.
        deviceListFragment = (DeviceListFragment) fragmentManager.findFragmentByTag("DEVICE");
        manageFragment = (ManageFragment) fragmentManager.findFragmentByTag("MANAGE");
        setFragment = (SetFragment) fragmentManager.findFragmentByTag("SET");
        // performClick fires the click listener set in findViewById, so the device tab opens
        // through the same path as a user tap.
        mainTab.performClick();

        // init must come before addObserver; onDestroy undoes both in reverse order.
        NetworkChangeCallback.getInstance().init(getApplicationContext());
        NetworkChangeCallback.getInstance().addObserver(networkObserver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The native SDK versions are read once here and are only logged.
        String strIOTCAPIsVersion = getIOTCVersion();
        String strAVVAPIsVersion = getAVApiVersion();
        Log.d("YsxMainActivity", "strIOTCAPIsVersion = " + strIOTCAPIsVersion);
        Log.d("YsxMainActivity", "strAVVAPIsVersion =  " + strAVVAPIsVersion);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != deviceManager){
            // This activity's update listener is detached before the manager is released, and the
            // field is cleared so the null check above guards any repeat.
            deviceManager.setUpdateDeviceListen(null);
            deviceManager.release();
            deviceManager = null;
        }
        NetworkChangeCallback.getInstance().deleteObserver(networkObserver);
        NetworkChangeCallback.getInstance().unInit(getApplicationContext());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here, so the activity finishes only through the double-press rule
            // in handleBackPress.
            handleBackPress();
            return true;
        }
        return super.onKeyDown(keyCode , event);
    }

    public void onNetworkChange(int NetType) {
        switch(NetType) {
            // Flags 0 and 1 both count as a usable network; any other value marks the network
            // unavailable and shows a toast.
            case 0:
            case 1: {
                Constants.netWorkAvailable = true;
                deviceManager.reconnectAllDevices();

                // Push starts on a new thread after a one-second pause, so the network callback
                // returns without waiting; an interrupt only cuts the pause short.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        startPushService();
                    }
                }).start();
               break;
            }
            default: {
                ToastUtils.showShort(this, R.string.list_the_network_is_not_available);
                Constants.netWorkAvailable = false;
                break;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if(null != extras){
            // Only an intent with add_cam_flag set does anything here; the new camera's id arrives
            // as cam_uid.
            boolean isAddCam = extras.getBoolean("add_cam_flag");
            if (isAddCam) {
                // The return value is ignored; a storage result that reaches permissionResult then
                // goes on to check READ_PHONE_STATE.
                hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                deviceListFragment.getDeviceCloudAccess();
                final String uid = extras.getString("cam_uid");
                // The device is set up from its uid before the refresh message is posted, so the
                // refresh runs after the device is initialised.
                deviceManager.initDevByUid(uid);
                mHandler.sendEmptyMessage(65606);
                // send_cloud_env makes the new device take the cloud environment saved in
                // preferences; the CloudControlManager exists only for that call and is released
                // right after.
                final boolean isActiveDevice = extras.getBoolean("send_cloud_env");
                if(isActiveDevice){
                    SharedPreferences shared = getSharedPreferences(Constants.FIRST_START_APP, Context.MODE_PRIVATE);
                    int cloudEnvironment = shared.getInt(Constants.CLOUD_EVN, 0);

                    CloudControlManager cloudControlManager = new CloudControlManager(uid , this);
                    cloudControlManager.setCloudDeviceState(cloudEnvironment);
                    cloudControlManager.releaseManager();
                }
                //根据设备类型确定是否显示切换wifi提示
                MyCamera myCamera = deviceManager.getDeviceByUidFromList(uid);
                // Push mapping and the Wi-Fi hint apply only to a camera found in the list whose
                // view account is "admin". The hint appears only for types M103, M216, M213 and
                // M214.
                if(null != myCamera && myCamera.getViewAccount().equals("admin")) {
                    String deviceType = myCamera.getDeviceType();
                    PushControl.mapping(uid , deviceManager.getDeviceNameWithUID(uid));
                    if ("M103".equals(deviceType) || "M216".equals(deviceType) || "M213".equals(deviceType) || "M214".equals(deviceType)) {
                        showWifiHintPopup();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Each return to the foreground releases the shared ControlManager, fetches the
        // DeviceManager again and re-attaches the update listener.
        releaseControlManager();
        deviceManager = DeviceManager.getDeviceManager();
        deviceManager.setUpdateDeviceListen(updateDeviceListener);

        String userEventMsg = Util.getStringFromSharedPreferences(this , "USER_EVENT_MSG");
        // A non-empty USER_EVENT_MSG in preferences sends mainTab to the click handler;
        // onSingleClick ignores it if the device tab is already current.
        if(null != userEventMsg && userEventMsg.length() > 0){
            onClick(mainTab);
        }
        super.onResume();
        // The refresh is delayed by 500 ms and goes through handleMessage, which refreshes only an
        // added device list.
        mHandler.sendEmptyMessageDelayed(65606 , 500);
    }

    @Override
    public void onSingleClick(View view) {
        // A tap on the tab that is already shown does nothing.
        if(currentTabId == view.getId()){
            return;
        }
        if(view.getId() == R.id.txt_sure_ok){
            // The confirm button closes the Wi-Fi hint and drops the window, so the next
            // showWifiHintPopup builds a new one.
            if(null != switchWifiPopupWindow && switchWifiPopupWindow.isShowing()){
                switchWifiPopupWindow.dismiss();
                switchWifiPopupWindow = null;
            }
        }else{
            currentTabId = view.getId();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // 隐藏所有的Fragment
            hideFragments(transaction);
            resetTabSelection();
            switch (view.getId()){
                case R.id.txt_main:
                    mainTab.setSelected(true);
                    // Each fragment is created on its first selection and added under the tag that
                    // initAction looks up; later selections only show it again.
                    if (deviceListFragment == null) {
                        deviceListFragment = new DeviceListFragment();
                        transaction.add(R.id.fy_fragment, deviceListFragment , "DEVICE");
                    } else {
                        transaction.show(deviceListFragment);
                    }
                    break;
                case R.id.txt_manage:
                    manageTab.setSelected(true);
                    if (manageFragment == null) {
                        manageFragment = new ManageFragment();
                        transaction.add(R.id.fy_fragment, manageFragment , "MANAGE");
                    } else {
                        transaction.show(manageFragment);
                    }

                    break;
                case R.id.txt_set:
                    setTab.setSelected(true);
                    if (setFragment == null) {
                        setFragment = new SetFragment();
                        transaction.add(R.id.fy_fragment, setFragment , "SET");
                    } else {
                        transaction.show(setFragment);
                    }

                    break;

                default:
                    break;
            }
            // commitAllowingStateLoss lets the switch go through even after the state has been
            // saved, but then the change is not part of that saved state.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void permissionResult(String authorize, boolean authorized) {
        switch (authorize){
            // Push starts as soon as phone-state access is granted.
            case Manifest.permission.READ_PHONE_STATE:
                if (authorized){
                    PushControl.startPush(this.getApplicationContext());
                }
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                // A storage denial only shows a toast; in both cases the chain goes on to check
                // phone-state access.
                if (!authorized){
                    ToastUtils.showShort(this , R.string.addcamera_to_open_storage_author_title);
                }
                hasPermission(Manifest.permission.READ_PHONE_STATE);
                break;

            case Manifest.permission.CAMERA:
                // Camera permission results are handed to the device list fragment.
                deviceListFragment.permissionResult(authorize , authorized);
                break;
        }

    }

    private void releaseControlManager(){
        ControlManager controlManager = ControlManager.getControlManager();
        if(null != controlManager){
            controlManager.releaseManager();
        }
    }

    private String getAVApiVersion() {
        byte[] tmp = new byte[4];
        int[] version = new int[1];
        version[0] = AVAPIs.avGetAVApiVer();

        StringBuffer buf = new StringBuffer();
        tmp[3] = (byte) version[0];
        tmp[2] = (byte) (version[0] >>> 8);
        tmp[1] = (byte) (version[0] >>> 16);
        tmp[0] = (byte) (version[0] >>> 24);

        return buf.append(tmp[0] & 0xFF).append('.').append(tmp[1] & 0xFF).append('.').append(tmp[2] & 0xFF).append('.').append(tmp[3] & 0xFF).toString();
    }

    private String getIOTCVersion() {
        byte[] tmp = new byte[4];
        int[] version = new int[1];
        // The native call fills version[0]; the same byte split as in getAVApiVersion turns it
        // into four dotted numbers.
        IOTCAPIs.IOTC_Get_Version(version);

        StringBuffer buf = new StringBuffer();
        tmp[3] = (byte) version[0];
        tmp[2] = (byte) (version[0] >>> 8);
        tmp[1] = (byte) (version[0] >>> 16);
        tmp[0] = (byte) (version[0] >>> 24);

        return buf.append(tmp[0] & 0xFF).append('.').append(tmp[1] & 0xFF).append('.').append(tmp[2] & 0xFF).append('.').append(tmp[3] & 0xFF).toString();
    }

    private void resetTabSelection() {
        mainTab.setSelected(false);
        manageTab.setSelected(false);
        setTab.setSelected(false);
    }
    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (deviceListFragment != null) {
            transaction.hide(deviceListFragment);
        }
        if (manageFragment != null) {
            transaction.hide(manageFragment);
        }
        if (setFragment != null) {
            transaction.hide(setFragment);
        }
    }

    private void showWifiHintPopup() {
        if (null == switchWifiPopupWindow) {
            // The popup view and window are built once and reused while the window field is set.
            popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_switch_wifi_hint, null);
            sureOkTextView = (TextView) popupView.findViewById(R.id.txt_sure_ok);
            switchWifiPopupWindow = new PerfectPopupWindow(popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        sureOkTextView.setOnClickListener(this);
        // Touches outside do not close the popup, so only the confirm button, handled in
        // onSingleClick, dismisses it.
        switchWifiPopupWindow.setTouchOutsideDismiss(false);
        // showAtLocation gets a freshly inflated copy of the main layout as its parent, and the
        // popup is centred with no offset.
        View parentView = LayoutInflater.from(this).inflate(R.layout.activity_ysx_main, null);
        switchWifiPopupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
    }

    private void handleBackPress() {
        // Two back presses within 2000 ms exit the activity. For example, a press at 10000 ms
        // shows the hint and records 10000; a press at 11500 ms is 1500 ms later, so the activity
        // finishes. Because lastBackPressTime starts at 0, the first press takes the hint branch.
        if (SystemClock.elapsedRealtime() - lastBackPressTime > 2000) {
            Toast.makeText(getApplicationContext(), getString(R.string.list_back_to_exit), Toast.LENGTH_SHORT).show();
            lastBackPressTime = SystemClock.elapsedRealtime();
        } else {
            finish();
        }
    }

    IUpdateDeviceListen updateDeviceListener = new IUpdateDeviceListen(){
        @Override
        public void updateDevice() {
            // Device changes reported by the manager post message 65606, so the list refresh goes
            // through handleMessage.
            mHandler.sendEmptyMessage(65606);
        }
    };

    private void startPushService(){
        // Push starts only with storage access, and on API 26 and above it also needs phone-state
        // access. Otherwise the method returns, and permissionResult starts push once
        // READ_PHONE_STATE is granted.
        if(!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            return;
        }

        if (Build.VERSION.SDK_INT >= 26) {
            if(!hasPermission(Manifest.permission.READ_PHONE_STATE)){
                return;
            }
        }

        PushControl.startPush(this.getApplicationContext());
    }
}
