/*
 * Keeps one process-wide list of cameras loaded from the device database, sorted and numbered by
 * device index, and keeps that list and the database in step as devices are added, removed or
 * reordered. Each started camera reports to receiveData, which forwards refreshes to the update
 * listener and saves some replies. Adding an owned device runs a chain of callbacks in
 * BindDelegate: session, channel, timezone, time, optional password change, type, then info, then
 * it saves the device and reports through addListen. A Timer reconnects dropped devices every 20
 * seconds, and DeviceHandler rebuilds that timer if its ticks stop. initService must set the
 * context before the first getDeviceManager call, because the constructor reads the static
 * context.
 */
package com.nordavik.Library.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.nordavik.Library.callback.IAddDeviceListen;
import com.nordavik.Library.callback.IOTCDelegate;
import com.nordavik.Library.callback.IShareDeviceListen;
import com.nordavik.Library.callback.IUpdateDeviceListen;
import com.nordavik.Library.config.Constants;
import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.Utils;
import com.peltanix.utils.EncryptUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each camera started with startDevice(this) calls back into receiveData, so one manager serves
 * every listed camera.
 */
public class DeviceManager implements MyCamera.ICamreaRespListen {

    private final String tag = DeviceManager.class.getName();

    private DeviceInfoDao deviceInfoDao = null;

    /**
     * Static and shared by all callers; getDevices hands out this same list, so callers see and
     * affect every change made here.
     */
    private static List<MyCamera> devices = null;

    private IAddDeviceListen addListen = null;
    private IUpdateDeviceListen updateListen = null;
    private IShareDeviceListen shareListen = null;
    /**
     * The camera being bound by addDevByHost; it joins devices only when the bind chain reaches
     * the device-info reply.
     */
    private MyCamera pendingCamera = null;

    /**
     * One delegate serves the bind, share and revoke flows; its encryptedPassword field carries
     * the password from the time step to the save step.
     */
    private BindDelegate bindDelegate = new BindDelegate();

    private static DeviceManager instance = null;
    /**
     * Set only by initService and read by the constructor, cleanAuth and the bind chain.
     */
    private static Context context = null;

    /**
     * Null after release or after a watchdog restart until startCheckTimer creates a new one.
     */
    private Timer timer = null;

    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that constructs the
     * manager, and that thread must have one.
     */
    private DeviceHandler handler = new DeviceHandler();

    /**
     * 最近一次接收到数据时间
     */
    private long lastReceiveTime = 0L;
    /**
     * 最近一次检测连接时间
     */
    private long lastCheckTime = 0L;

    /**
     * 设备信息状态更新时间（20秒）
     */
    public static final int DEVICE_STATE_UPDATE_TIME = 20000;

    private DeviceManager(Context context) {
        deviceInfoDao = new DeviceInfoDao(context);
        // Rows are wrapped in a synchronized list and ordered by MyCamera's own comparison, so
        // list positions match the index-based methods below.
        devices = Collections.synchronizedList(deviceInfoDao.queryAll());
        Collections.sort(devices);
        for (int i = 0; i < devices.size(); i++) {
            // Starting each camera with this manager is what routes its notifications to
            // receiveData.
            devices.get(i).startDevice(this);
        }

        startCheckTimer();
    }

    /**
     * 获取设备管理对象，初始化方法必须调用
     *
     * @return DeviceManager初始化状态下不为空
     */
    public static DeviceManager getDeviceManager() {
        // The manager is rebuilt when either the instance or the static list is missing; the
        // construction uses whatever context initService stored last.
        if (instance == null || devices == null) {
            synchronized (DeviceManager.class) {
                if (instance == null || devices == null) {
                    Camera.init(context);
                    instance = new DeviceManager(context);
                }
            }
        }
        return instance;
    }

    public static DeviceManager initService(Context mContext) {
        context = mContext;
        DeviceManager manager = getDeviceManager();
        // release() stops the check timer, so a main screen opened again starts it anew.
        if (manager.timer == null) {
            manager.startCheckTimer();
        }
        return manager;
    }

    /**
     * 添加自有设备，发起绑定流程
     *
     * @param name     设备名称
     * @param uid      设备唯一标示
     * @param password 设备的通信密码
     */
    public boolean addDevByHost(String name, String uid, String password) {
        // A new bind replaces any earlier pendingCamera, and the delegate is registered before
        // connecting so the first session callback reaches it.
        pendingCamera = new MyCamera(name, uid, true, password);
        pendingCamera.registerIOTCListener(bindDelegate);
        pendingCamera.connectDev();

        L.i(tag, "add step 1: name = " + name + ", uid = " + uid);
        // Returns true at once; the real outcome arrives later through addListen.addDevice.
        return true;
    }

    /**
     * 分享设备添加到数据库
     */
    public boolean addDevByShare(String name, String uid, String password) {
        // A UID already in the database counts as success and adds nothing, so shared devices are
        // never duplicated.
        if (deviceInfoDao.queryIsExistForUid(uid)) {
            return true;
        }
        MyCamera camera = new MyCamera(name, uid, false, password);
        // New shared devices go last: with 3 devices the new one gets index 4.
        camera.setDeviceIndex((devices.size()) + 1);
        camera.startDevice(this);
        devices.add(camera);
        // Success means the database insert returned a positive value; the camera is in the list
        // and started even if the insert fails.
        return deviceInfoDao.add(camera) > 0;
    }

    /**
     * 当前账号密码是否错误
     * true ，密码错误
     * flase，密码正确
     */
    public boolean camPwdError(String uid) {
        // Uses the first camera with a matching UID; an unknown UID gives false.
        boolean isPwdErrorRet = false;
        L.i(tag, "camPwdError: " + devices);
        for (int i = 0; i < devices.size(); i++) {
            MyCamera myCamera = devices.get(i);
            L.i(tag, "cam pwd uids: " + myCamera.getUID() + ", uid: " + uid);
            if (myCamera.getUID().equals(uid)) {
                isPwdErrorRet = myCamera.isPwdError();
                break;
            }
        }
        return isPwdErrorRet;
    }

    /**
     * 清除本地账号密码
     */
    public void cleanAuth() {
        for (int i = 0; i < devices.size(); i++) {
            devices.get(i).cleanAuth(context);
        }
    }

    /**
     * 重置全部设备状态并检测连接
     */
    public void clearDeviceStatus() {
        for (int i = 0; i < devices.size(); i++) {
            devices.get(i).resetStatus();
        }
        // Every reset camera then fails the connected and online test, so checkConnections
        // disconnects it and reconnects those it allows.
        checkConnections();
    }

    /**
     * 连接全部设备
     */
    public void connectAllDevices() {
        for (MyCamera myCamera : devices) {
            myCamera.connectDev();
        }
    }

    /**
     * 连接索引设备
     */
    public void connectDevice(int index) {
        // Only the upper bound is checked, so index must not be negative.
        if (devices.size() > index) {
            devices.get(index).connectDev();
        }
    }


    /**
     * 删除设备
     */
    public void deleteDevice(int index) {
        if (null != devices && devices.size() > index) {
            removeDevice(devices.get(index));
        }
    }

    /**
     * 断开索引设备
     */
    public void disconnect(int index) {
        if (devices.size() > index) {
            devices.get(index).disConnectDev();
        }
    }

    /**
     * 断开全部设备
     */
    public void disconnectAllDevices() {
        for (MyCamera myCamera : devices) {
            myCamera.disConnectDev();
        }
    }

    /**
     * 通过UID查找设备
     */
    public MyCamera getDeviceByUidFromList(String uid) {
        // Linear scan returning the first UID match, or null when none matches.
        Log.i(tag, "Bind Step alDevices: " + devices);
        for (int i = 0; i < devices.size(); i++) {
            MyCamera myCamera = devices.get(i);
            Log.i(tag, "Bind Step uids: " + myCamera.getUID() + ", uid: " + uid);
            if (myCamera.getUID().equals(uid)) {
                return myCamera;
            }
        }
        return null;
    }

    public String getDeviceNameWithUID(String uid) {
        MyCamera myCamera = getDeviceByUidFromList(uid);
        if (myCamera != null) {
            return myCamera.getDeviceName();
        } else {
            // Unknown UIDs give an empty name rather than null.
            return "";
        }
    }

    /**
     * 获取设备列表
     */
    public List<MyCamera> getDevices() {
        return devices;
    }

    /**
     * 获取管理者账号设备的基本信息
     *
     * @return 设备基本信息列表
     */
    public List<DevBasicInfo> getHostDeviceBasicInfo() {
        // Only cameras whose view account is exactly "admin" are included, in list order.
        List<DevBasicInfo> resultList = new ArrayList<DevBasicInfo>();
        for (int i = 0; i < devices.size(); i++) {
            MyCamera temp = devices.get(i);
            if (temp.getViewAccount().equals("admin")) {
                DevBasicInfo devBasicInfo = new DevBasicInfo();
                devBasicInfo.devName = temp.getDeviceName();
                devBasicInfo.uid = temp.getUID();
                devBasicInfo.isOnLine = temp.isOnLine();
                // Any non-zero toggle value counts as switched on.
                devBasicInfo.devStatus = (temp.isCamToggle() != 0);
                devBasicInfo.timeZone = temp.getTimeZone();
                devBasicInfo.devType = temp.getDevTypeFlag();
                devBasicInfo.mBatteryList = temp.getBatteryList();
                devBasicInfo.devModel = temp.getDeviceType();
                resultList.add(devBasicInfo);
            }
        }
        return resultList;
    }

    /**
     * 初始化设备
     */
    public void initDevByUid(String uid) {
        // A listed camera is reconnected; otherwise it is loaded from the database and appended
        // without renumbering or sorting; a UID in neither returns with nothing done.
        MyCamera temp = getDeviceByUidFromList(uid);
        Log.i(tag, "initDevByUid: " + temp);
        if (null == temp) {
            temp = deviceInfoDao.queryForUid(uid);
            if (null == temp) {
                return;
            }
            devices.add(temp);
        } else {
            temp.disConnectDev();
            temp.connectDev();
        }
        // The wrapper reads updateListen when it fires, so a listener set later through
        // setUpdateDeviceListen still gets these updates.
        temp.setIUpdateDeviceListen(new IUpdateDeviceListen() {
            @Override
            public void updateDevice() {
                if (null != updateListen) {
                    updateListen.updateDevice();
                }
            }
        });

        temp.startDevice(this);
    }

    /**
     * 中断绑定流程
     */
    public void interruptBind() {
        // Stops channel 0 and drops the session, then detaches the delegate so late replies no
        // longer advance the bind chain.
        if (pendingCamera != null) {
            pendingCamera.stop(0);
            pendingCamera.disconnect();
        }
        unregisterPendingListener();
    }


    /**
     * 设备唯一标识是否存在
     *
     * @param uid 数据库中查询条件
     * @return 结果
     */
    public boolean isExistDevice(String uid) {
        return deviceInfoDao.queryIsExistForUid(uid);
    }

    /**
     * 重新连接索引设备
     */
    public void reConnectDevice(int index) {
        if (devices.size() > index) {
            devices.get(index).disConnectDev();
            devices.get(index).connectDev();
        }
    }

    @Override
    public void receiveData(MyCamera mCamera, int mINotifyCode) {
        // Codes 2 and 5 only refresh the view; 817 and 1631 also save the camera; 8 refreshes and
        // may trigger a connection check.
        switch (mINotifyCode) {
            case 2:
            case 5:
                if (updateListen != null) {
                    updateListen.updateDevice();
                }
                break;
            case 817:
            case 1631:
                if (updateListen != null) {
                    updateListen.updateDevice();
                }
                deviceInfoDao.update(mCamera);
                break;
            case 8:
                lastReceiveTime = System.currentTimeMillis();
                if (updateListen != null) {
                    updateListen.updateDevice();
                }
                // 首次或距上次检测超过60秒时，发送检测连接消息
                if (lastCheckTime == 0
                        || (lastCheckTime > 0 && lastReceiveTime - lastCheckTime > 60 * 1000)) {
                    L.i(tag, "need send msg to check connect");
                    // Message 24 re-arms the watchdog, so after release a first code 8 can bring
                    // the check timer back about 20 seconds later.
                    handler.sendEmptyMessage(24);
                    lastCheckTime = lastReceiveTime;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重新连接全部设备
     */
    public void reconnectAllDevices() {
        for (MyCamera myCamera : devices) {
            myCamera.disConnectDev();
            myCamera.connectDev();
        }
    }

    /**
     * 释放全部连接
     */
    public void release() {
        // Zeroing both times makes the next code 8 notification post a check message at once.
        lastReceiveTime = 0L;
        lastCheckTime = 0L;
        for (MyCamera myCamera : devices) {
            myCamera.disConnectDev();
        }
        if (timer != null) {
            // The timer is cancelled here. Messages 23 or 24 already posted are removed below, so
            // no queued 23 starts a new timer.
            timer.cancel();
            timer = null;
        }
        handler.removeMessages(23);
        handler.removeMessages(24);
    }

    /**
     * 撤销分享权限
     */
    public boolean revokeShare(int index) {
        // Needs a connected channel 0; the result arrives later through shareListen.revokeShare
        // from the 1541 reply.
        if (null != devices && devices.size() > index) {
            MyCamera camera = devices.get(index);
            if (camera.isChannelConnected(0)) {
                camera.registerIOTCListener(bindDelegate);
                camera.sendIOCtrl(0, 1540,
                        Constants.SMsgAVIoctrlDelShareReq.parseContent());
                return true;
            }
        }
        return false;
    }

    /**
     * 设置添加设备监听接口
     *
     * @param addListen 设置接口对象
     */
    public void setAddDeviceListen(IAddDeviceListen addListen) {
        this.addListen = addListen;
    }

    /**
     * 设置分享设备监听接口
     *
     * @param shareListen 接口对象
     */
    public void setShareDeviceListen(IShareDeviceListen shareListen) {
        this.shareListen = shareListen;
    }

    /**
     * 设置更新接口
     *
     * @param updateListen 接口对象
     */
    public void setUpdateDeviceListen(IUpdateDeviceListen updateListen) {
        this.updateListen = updateListen;
    }

    /**
     * 分享设备
     *
     * @param index 设备索引
     * @return true: 已发送分享请求， false: 通道未连接
     */
    public boolean shareDev(int index) {
        // This throws if index is out of range. The listener is registered only when the request
        // is actually sent.
        Camera camera = devices.get(index);
        if (camera.isChannelConnected(0)) {
            // The share code comes back in the 1539 reply handled by BindDelegate.
            camera.registerIOTCListener(bindDelegate);
            camera.sendIOCtrl(0, 1538,
                    Constants.SMsgAVIoctrlAddShareReq.parseContent());
            return true;
        }
        return false;
    }

    /**
     * 置顶设备
     */
    public void topDevice(int index) {
        // Example: with four devices and index 2, that device gets 1 and positions 0, 1 and 3 get
        // 2, 3 and 4, and the sort then moves it to the front.
        int temp = 1;
        if (null != devices && index > 0 && index < devices.size()) {
            MyCamera myCamera = devices.get(index);
            myCamera.setDeviceIndex(temp);
            ++temp;
            for (int i = 0; i < devices.size(); i++) {
                if (i != index) {
                    MyCamera temp_myCamera = devices.get(i);
                    temp_myCamera.setDeviceIndex(temp);
                    ++temp;
                }
            }
        }
        // Saving and sorting run even when index is 0 or out of range, in which case no numbers
        // change.
        deviceInfoDao.updateAllDevices(devices);
        Collections.sort(devices);
    }

    /**
     * 初始化启动定时器
     */
    private void startCheckTimer() {
        if (timer == null) {
            // An existing timer is reused, so a task is scheduled on it rather than on a new one.
            timer = new Timer();
        }

        TimerTask checkTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread; posting 24 afterwards is what keeps the watchdog from
                // firing while the timer is alive.
                checkConnections();
                handler.sendEmptyMessage(24);
            }
        };
        // First run comes 20 seconds after scheduling, then every 20 seconds.
        timer.schedule(checkTimerTask, DEVICE_STATE_UPDATE_TIME, DEVICE_STATE_UPDATE_TIME);
    }

    /**
     * 取消绑定设备监听
     */
    private void unregisterPendingListener() {
        if (pendingCamera != null) {
            pendingCamera.unregisterIOTCListener(bindDelegate);
        }
    }

    /**
     * 重连未连接或离线的设备
     */
    private void checkConnections() {
        for (int i = 0; i < devices.size(); i++) {
            MyCamera myCamera = devices.get(i);
            // A camera counts as dropped when channel 0 is not connected or it is offline; it is
            // always disconnected first.
            if (!myCamera.isChannelConnected(0) || !myCamera.isOnLine()) {
                myCamera.disConnectDev();
                // Only cameras flagged isLegal or with a password error are reconnected; others
                // stay disconnected until something else connects them.
                if (myCamera.isLegal || myCamera.isPwdError()) {
                    myCamera.connectDev();
                }
            }
        }
    }

    /**
     * 获取设备类型
     */
    private void requestDeviceType(Camera camera) {
        if (camera == null) {
            return;
        }
        camera.sendIOCtrl(0, 1664, Constants.SMsgAVIoctrlDevTypeReq.parseContent());
    }

    /**
     * 设置设备时间
     */
    private void requestTime(Camera camera) {
        if (camera == null) {
            return;
        }
        // The camera is sent whole seconds since the epoch, taken from the phone clock.
        long time = System.currentTimeMillis() / 1000L;
        camera.sendIOCtrl(0, 1542,
                Constants.SMsgAVIoctrlTimeReq.parseContent(time));
    }

    /**
     * 根据UID删除设备
     */
    public void deleteDevice(String uid) {
        MyCamera camera = getDeviceByUidFromList(uid);
        if (camera != null) {
            removeDevice(camera);
        }
    }

    /**
     * 获取设备信息
     */
    private void requestDeviceInfo(Camera camera) {
        if (camera == null) {
            return;
        }
        camera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
    }

    /**
     * 断开并删除设备，重新编排其余设备的序号
     */
    private void removeDevice(MyCamera myCamera) {
        // Disconnects before deleting so the removed camera stops calling back.
        myCamera.disconnect();
        deviceInfoDao.delete(myCamera);
        devices.remove(myCamera);
        // Remaining devices are renumbered 1..n in list order: removing B from A1, B2, C3 leaves
        // A1, C2.
        int temp = 1;
        for (int i = 0; i < devices.size(); i++) {
            MyCamera temp_myCamera = devices.get(i);
            temp_myCamera.setDeviceIndex(temp);
            ++temp;
        }
        Collections.sort(devices);
        deviceInfoDao.updateAllDevices(devices);
    }

    /**
     * 设置设备时区信息
     */
    private void setTimeZone(Camera camera) {
        if (camera == null) {
            return;
        }
        // The phone's own timezone is sent in the format built by Utils.setTimeZone.
        camera.sendIOCtrl(0, 944, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone
                .parseContent(Utils.setTimeZone(Utils.autoGetTimeZone())));
    }

    /**
     * Drives the bind chain one reply at a time: each handled reply sends the next request, until
     * the device-info reply saves the camera and detaches the delegate.
     */
    private class BindDelegate extends IOTCDelegate {
        private String encryptedPassword;

        @Override
        public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
            L.i(tag, "receiveChannelInfo " + resultCode);
            switch (resultCode) {
                // Result 2 starts the chain with the timezone request; its reply comes back as 945
                // in receiveIOCtrlData.
                case 2:
                    if (pendingCamera != null) {
                        L.i(tag, "add step 3:" + ". Account = " + pendingCamera.getViewAccount());
                    } else {
                        L.i(tag, "add step 3:");
                    }
                    L.i(tag, "BindStep1 -- Set Timezone...");
                    setTimeZone(camera);
                    break;
                case 5:
                // Results 5 and 8 retry: disconnect, wait one second and reconnect, which blocks
                // the callback thread for that second.
                case 8:
                    L.i(tag, "Bind Step ... wait device online.");
                    MyCamera myCamera = (MyCamera) camera;
                    myCamera.disconnect();
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    myCamera.connectDev();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void receiveSessionInfo(Camera camera, int resultCode) {
            if (camera == null) {
                return;
            }
            MyCamera myCamera = (MyCamera) camera;
            L.i(tag, "receiveSessionInfo " + resultCode);
            // Only result 2 starts channel 0 with the camera's stored view account and password;
            // the channel result then arrives in receiveChannelInfo.
            if (resultCode == 2) {
                myCamera.start(0, myCamera.getViewAccount(),
                        myCamera.getViewPassword());
                if (pendingCamera != null) {
                    L.i(tag, "add step 2:" + ". Account = " + pendingCamera.getViewAccount());
                } else {
                    L.i(tag, "add step 2: Account =" + myCamera.getViewAccount());
                }
            }
        }

        @Override
        public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
            L.i(tag, "add step 4");
            MyCamera myCamera = (MyCamera) camera;
            boolean isSuccess = true;
            switch (avIOCtrlMsgType) {
                case 945:
                    L.i(tag, "BindStep1 -- Set Timezone OK");
                    L.i(tag, "BindStep2 -- Set time...");
                    requestTime(camera);
                    break;
                case 1543:
                    L.i(tag, "BindStep2 -- Set time OK");
                    String myDecryptPwd = Utils.toDecrypt(myCamera.getViewPassword());
                    String mPassword = "";
                    // The password is compared after decryption, ignoring case; only the value
                    // "admin" is replaced.
                    if (myDecryptPwd.equalsIgnoreCase("admin")) {
                        // A new password is generated and encrypted; the request carries the
                        // decrypted old one and the encrypted new one.
                        mPassword = Utils.createPassword();
                        mPassword = Utils.toEncrypt(mPassword);
                        encryptedPassword = mPassword;
                        L.i(tag, "BindStep3 -- Set Password...");
                        myCamera.sendIOCtrl(0,
                                818,
                                AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(Utils.toDecrypt(myCamera.getViewPassword()), mPassword));
                    } else {
                        L.i(tag, "BindStep3 -- Set Password Not Need, Skip");
                        // The stored encrypted password is kept, and calling this method again
                        // with 819 goes straight to the type request as if a change had succeeded.
                        mPassword = myCamera.getViewPassword();
                        encryptedPassword = mPassword;
                        avIOCtrlMsgType = 819;
                        receiveIOCtrlData(camera, avChannel, avIOCtrlMsgType, data);
                    }
                    break;
                case 819:
                    L.i(tag, "BindStep3 -- Set Password OK");
                    L.i(tag, "BindStep4 -- Get Device Type...");
                    requestDeviceType(camera);
                    break;
                case 1665:
                    L.i(tag, "BindStep4 -- Get Device Type OK");
                    // The type flag is a little-endian int at offset 0, stored as a decimal string
                    // in the vendor field.
                    int devTypeFlag = Packet.byteArrayToInt_Little(data, 0);
                    myCamera.setDeviceVendor(String.valueOf(devTypeFlag));
                    Log.i(tag, "BindStep4 -- devTypeFlag: " + devTypeFlag);
                    L.i(tag, "BindStep5 -- Get Device Model...");
                    requestDeviceInfo(camera);
                    break;
                case 817:
                    L.i(tag, "BindStep5 -- Judge Device Version");
                    // The version comes from the little-endian int at offset 32, decoded by
                    // Utils.getVersion.
                    int result = Packet.byteArrayToInt_Little(data, 32);
                    String version = Utils.getVersion(result);

                    // Versions starting with "51." or "61." are reported as a failed add and
                    // nothing is saved.
                    if (!TextUtils.isEmpty(version) && (version.startsWith("51.") || version.startsWith("61."))) {
                        if (addListen != null) {
                            addListen.addDevice(false);
                        }
                    } else {
                        L.i(tag, "BindStep5 -- Get Device Model OK");
                        // The model name is taken from the first 16 bytes of the reply.
                        byte[] TempData = new byte[16];
                        System.arraycopy(data, 0, TempData, 0, 16);
                        String DeviceModel = Utils.getStringByBytes(TempData);
                        Log.i(tag, "BindStep5 -- DeviceModel: " + DeviceModel);
                        if (!TextUtils.isEmpty(DeviceModel)) {
                            myCamera.setDeviceType(DeviceModel);
                        }

                        // The bind session is closed before saving, and the camera keeps the
                        // password chosen at the time step.
                        myCamera.stop(0);
                        myCamera.disconnect();

                        myCamera.setViewPassword(encryptedPassword);
                        myCamera.cleanAuth(context);

                        // For a known UID, the listed instance takes the new account and password;
                        // if only the database has it, the row is deleted and the add counts as
                        // failed.
                        if (deviceInfoDao.queryIsExistForUid(myCamera.getUID())) {
                            MyCamera dm = getDeviceByUidFromList(myCamera.getUID());
                            L.i(tag, "BindStep c: " + dm + " ,myCamera: " + myCamera);
                            if (dm != null) {
                                dm.setViewAccount(myCamera.getViewAccount());
                                dm.setViewPassword(myCamera.getViewPassword());
                                deviceInfoDao.update(dm);
                            } else {
                                deviceInfoDao.delete(myCamera);
                                if (devices.contains(myCamera)) {
                                    devices.remove(myCamera);
                                }
                                isSuccess = false;
                            }
                            L.i(tag, "BindStep6 -- Update database");
                        } else {
                            // A new device gets index list size + 1 before insertion, so it sorts
                            // last.
                            myCamera.setDeviceIndex((devices.size()) + 1);
                            deviceInfoDao.add(myCamera);
                            if (!devices.contains(myCamera)) {
                                devices.add(myCamera);
                            }
                            L.i(tag, "BindStep6 -- Add database");
                        }
                        if (addListen != null) {
                            addListen.addDevice(isSuccess);
                        }
                        myCamera.unregisterIOTCListener(bindDelegate);
                    }
                    break;
                case 1539:
                    // The delegate is detached first so it handles this share reply only once.
                    camera.unregisterIOTCListener(bindDelegate);
                    if (shareListen != null) {
                        // The share code is the UID, an underscore and the reply text,
                        // AES-encrypted by EncryptUtils and Base64-encoded on one line.
                        String temp = myCamera.getUID() + "_" + new String(data);
                        byte[] codes = EncryptUtils.EncryptAES(temp.getBytes());
                        temp = Base64.encodeToString(codes, Base64.NO_WRAP);
                        shareListen.shareSuccess(temp);
                    }
                    break;
                case 1541:  //撤销分享权限
                    camera.unregisterIOTCListener(bindDelegate);
                    // The whole reply read as one little-endian int must equal 1 for the revoke to
                    // count as a success.
                    boolean revokeSucceeded = Packet.byteArrayToInt_Little(data) == 1;
                    if (shareListen != null) {
                        shareListen.revokeShare(revokeSucceeded);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Watchdog for the check timer: each 24 pushes message 23 back, so 23 fires only when no 24
     * arrives for just over one period.
     */
    private class DeviceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 24://检测设备连接状态消息
                    handler.removeMessages(23);
                    // The delay of 20005 ms is one timer period plus 5 ms, so a running timer's
                    // next 24 always cancels it first.
                    handler.sendEmptyMessageDelayed(23, DeviceManager.DEVICE_STATE_UPDATE_TIME + 5);
                    break;
                case 23://检测设备连接状态超时
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    // The timer is rebuilt only when a manager instance exists.
                    if (instance != null) {
                        startCheckTimer();
                    }
                    break;
            }
        }
    }

}
