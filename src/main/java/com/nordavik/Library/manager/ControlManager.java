/*
 * Wraps one camera connection so the app can read and change device settings. Each controlFunction
 * overload takes a FLAG_DEV_* key, checks that channel 0 is connected and calls a private method
 * that builds a payload and sends it with sendIOCtrl. Replies arrive later in the inner
 * IoCtrlDataHandler. It decodes each reply type by byte offset, stores the values on the MyCamera
 * object, refreshes the DevBasicInfo snapshot through prepareDevice and notifies the registered
 * ISetDeviceListen. Request methods record in funcFlag whether a feature was last fetched or
 * changed, and the handler passes that record on.
 */
package com.nordavik.Library.manager;

import android.content.Context;
import android.util.Log;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.nordavik.Library.callback.IOTCDelegate;
import com.nordavik.Library.config.Constants;
import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.model.BatteryCamInfo;
import com.nordavik.Library.model.CrossLineInfo;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.DevWiFiInfo;
import com.nordavik.Library.model.FuncFlagBean;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.model.SDayEventInfo;
import com.nordavik.Library.model.SDayRecordInfo;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.SDateTime;
import com.nordavik.Library.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ControlManager {
    /**
     * Holds the instance most recently attached by a constructor. getControlManager returns it and
     * releaseManager sets it back to null. It is null before any camera has been attached and
     * after a release.
     */
    public static ControlManager mControlManager;
    /**
     * Feature keys passed as the type argument of controlFunction and adjustParameter, and passed
     * back as the first argument of ISetDeviceListen.setDevice. The overload picked by the
     * argument types decides what a key does. For example, FLAG_DEV_PUSH_SENSITIVE asks for the
     * level in controlFunction(int) but sets it in controlFunction(int, long).
     */
    public final static int FLAG_DEV_INFO = 0;
    public final static int FLAG_DEV_SLEEP = 1;
    public final static int FLAG_DEV_PUSH = 2;
    public final static int FLAG_DEV_INFRARED = 3;
    public final static int FLAG_DEV_ROTATE = 4;
    public final static int FLAG_DEV_MICROPHONE = 5;
    public final static int FLAG_DEV_VOICE = 6;
    public final static int FLAG_DEV_LAMP = 7;
    public final static int FLAG_DEV_CRUISE = 8;
    public final static int FLAG_DEV_VOLUME = 9;
    public final static int FLAG_DEV_TIME = 10;
    public final static int FLAG_DEV_TIMEZONE = 11;
    public final static int FLAG_DEV_NAME_ALTER = 12;
    public final static int FLAG_DEV_MD_REGION = 13;  // 报警区域
    public final static int FLAG_DEV_MD_TIME = 14;    // 报警时间
    public final static int FLAG_DEV_LOCATION = 15;   // 保活点
    public final static int FLAG_DEV_AUTO_TRACK = 16; // 自动巡弋
    public final static int FLAG_DEV_POINT_TRACK = 17;// 跟随巡航
    public final static int FLAG_DEV_SD_CARD = 18;    // SD卡
    public final static int FLAG_DEV_SD_CARD_FORMAT = 19;// SD卡格式化
    public final static int FLAG_DEV_SD_CARD_INFO = 20;  // SD卡信息
    public final static int FLAG_DEV_MOVE_TRACK = 21; //移动追踪结果
    public final static int FLAG_DEV_NETWORK_LIST = 22; // 获取路由器WiFi列表
    public final static int FLAG_DEV_NETWORK_SWITCH = 23; // 路由器切换
    public final static int FLAG_DEV_NETWORK_GET = 24;// 获取路由器信息
    public final static int FLAG_DEV_PTZ_STATUS = 25; // 云台状态
    /**
     * The numbering skips several ranges (25 to 32, 41 to 48, 57 to 64, 73 to 80). Within this
     * class the values are only compared for equality in switch cases and if tests.
     */
    public final static int FLAG_DEV_NETWORK_SWITCH_RESULT = 32; // 路由器切换结果
    public final static int FLAG_DEV_WAKE_UP_BATTERY = 33;
    public final static int FLAG_DEV_BATTERY_LEVEL = 34;
    public final static int FLAG_DEV_BATTERY_PAIRE = 35;
    public final static int FLAG_DEV_BATTERY_GET_STATUS = 36;
    public final static int FLAG_DEV_CURRENT_RESOLUTION = 37;
    public final static int FLAG_DEV_PUSH_SENSITIVE = 38;
    public final static int FLAG_DEV_TIMER_ON_OFF = 39;
    public final static int FLAG_DEV_BATTERY_ONLINE_STATUS = 40;
    public final static int FLAG_DEV_BATTERY_SUPPLYTYPE = 41;
    public final static int FLAG_DEV_BATTERY_UNPAIR = 48; // 取消配对摄像机
    public final static int FLAG_DEV_BATTERY_RESOLUTION = 49;
    public final static int FLAG_DEV_GET_ALERT_VOICE_PROMPT = 51;  // 获取报警提示音
    public final static int FLAG_DEV_SET_ALERT_VOICE_PROMPT = 52;  // 设置报警提示音
    public final static int FLAG_DEV_GET_LEAVE_HOME_MODE = 53;     // 外出模式
    public final static int FLAG_DEV_GET_BATTERY_INFO_ALL = 54; // 获取所有设置结果
    public final static int FLAG_DEV_GET_PIR_SENSITIVE = 55; // 获取PIR灵敏度
    public final static int FLAG_DEV_GET_BASIC_ALL_INFO = 56; // 所有信息
    public final static int FLAG_DEV_GET_REGION = 57; // region
    public final static int FLAG_DEV_SET_RESOLUTION = 64;
    public final static int FLAG_DEV_GET_SD_DAY_LIST = 66;
    public final static int FLAG_DEV_GET_SD_EVENT_LIST = 67;
    public final static int FLAG_DEV_HDR_MODE = 68;
    public final static int FLAG_DEV_STORAGE_RESOLUTION = 69;
    public final static int FLAG_DEV_AI_DRAW_BOX = 70;
    public final static int FLAG_DEV_SL_NIGHT_MODE = 71;
    public final static int FLAG_DEV_AUTO_BITRATE_CONTROL = 72;
    /**
     * Declared out of numeric order. Only the handler's 2053 branch uses it, when a preview-start
     * notice carries a channel; no request method sends it.
     */
    public final static int FLAG_DEV_PREVIEW_TIMEOUT = 65;
    public final static int FLAG_DEV_GET_CROSS_LINE_ALERT = 73;
    public final static int FLAG_DEV_SET_CROSS_LINE_ALERT = 80;
    public final static int FLAG_DEV_GET_CROSS_LINE_ALERT_VALUE = 81;
    public final static int FLAG_DEV_SET_CROSS_LINE_ALERT_VALUE = 82;
    private final String tag = ControlManager.class.getSimpleName();
    /**
     * The device this manager drives. Every request goes through its sendIOCtrl on avChannel 0,
     * and every reply branch writes decoded values back into it. It stays null when the uid
     * constructor finds no match.
     */
    private MyCamera camera;
    /**
     * One snapshot object, refilled in place by each prepareDevice call. A caller that keeps the
     * returned reference sees later refreshes without asking again.
     */
    private DevBasicInfo devBasicInfo = new DevBasicInfo();
    /**
     * Records, per feature, whether the latest request was FUNC_GET, FUNC_SET, FUNC_ADD or
     * FUNC_DELETE. Reply branches read it back so the listener can tell a query result from a set
     * confirmation. There is one slot per feature, so when a get and a set of the same feature
     * overlap, the reply reports whichever mark was written last.
     */
    private FuncFlagBean funcFlag = new FuncFlagBean();
    /**
     * Rebuilt by the 833 reply branch from the access points whose encryption byte is nonzero,
     * then passed to the camera.
     */
    private List<AVIOCTRLDEFs.SWifiAp> wifiApList = new ArrayList<>();
    /**
     * Cleared and refilled on each 2067 reply, so it holds only the dates from the latest day
     * list.
     */
    private List<SDayRecordInfo> dayRecordList = new ArrayList<>();
    /**
     * Grows across 2065 replies. Only getRecordListForDay clears it, and only for a query that
     * starts at 00:00:00, so one day's events can be fetched in several pages.
     */
    private List<SDayEventInfo> dayEventList = new ArrayList<>();
    /**
     * Refilled by the 2076 and 2078 reply branches, four little-endian shorts per line.
     */
    List<CrossLineInfo> crossLineList = new ArrayList<>();
    /**
     * Created in attachCamera. The same object is later passed to unregisterIOTCListener in
     * releaseManager, so replacing it between the two calls would leave the registered handler in
     * place.
     */
    private IoCtrlDataHandler ioCtrlListener;
    private Context context;
    /**
     * Optional callback. Every reply branch checks it for null first, so replies that arrive
     * before setSetDeviceListen is called are still decoded and stored but not reported.
     */
    private ISetDeviceListen deviceListener;
    /**
     * Collects per-setting values from replies and from adjustParameter, and the whole object is
     * passed to camera.setBatteryCamInfo after each change. Many reply branches overwrite its
     * iChannel with the channel byte of that reply, so iChannel reflects the last reply that
     * carried one.
     */
    private BatteryCamInfo batteryCamInfo = new BatteryCamInfo();
    /**
     * Fetched once when the manager is created. The constructors use it to find the camera in the
     * in-memory device list.
     */
    private DeviceManager deviceManager = DeviceManager.getDeviceManager();

    /**
     * Looks up the uid first in the in-memory device list and then through DeviceInfoDao in the
     * database. If neither lookup finds it, camera stays null, no listener is registered, context
     * is not stored and mControlManager keeps its previous value.
     */
    public ControlManager(String uid, Context context) {
        camera = deviceManager.getDeviceByUidFromList(uid);
        if (camera == null) {
            camera = new DeviceInfoDao(context).queryForUid(uid);//先从内存查，再从数据库查
        }
        if (camera == null) {
            return;
        }
        // Attaching only a camera that was found is what routes its replies into IoCtrlDataHandler
        // and makes this the current static instance.
        attachCamera(camera, context);
    }

    /**
     * Takes the camera at the given index of the device manager's list and attaches it directly,
     * registering the handler and publishing this instance just as the uid constructor does.
     */
    public ControlManager(int cameraPosition, Context context) {
        camera = deviceManager.getDevices().get(cameraPosition);
        attachCamera(camera, context);
    }

    /**
     * Returns the last attached instance, or null when none has been attached or releaseManager
     * has run since.
     */
    public static ControlManager getControlManager() {
        return mControlManager;
    }

    /**
     * @param type   功能标识
     * @param enable 开启关闭
     */
    public boolean controlFunction(final int type, final boolean enable) {
        // Every controlFunction overload first requires channel 0 to be connected. This one
        // returns false only in that case. True means a request was sent or the type has no case
        // here; it does not mean the device accepted it. That answer comes later through
        // ISetDeviceListen.
        if (!camera.isChannelConnected(0)) {
            return false;
        }
        // On/off settings; each target method sends 1 for true and 0 for false. FLAG_DEV_PUSH,
        // FLAG_DEV_ROTATE, FLAG_DEV_MICROPHONE and FLAG_DEV_VOICE address the camera itself here.
        // The channel overload below sends per-channel versions of the same settings.
        switch (type) {
            case FLAG_DEV_SLEEP:
                setCameraEnabled(enable);
                break;
            case FLAG_DEV_PUSH:
                setCameraInOut(enable);
                break;
            case FLAG_DEV_ROTATE:
                setVideoMode(enable);
                break;
            case FLAG_DEV_MICROPHONE:
                setCameraMic(enable);
                break;
            case FLAG_DEV_VOICE:
                setCameraVoice(enable);
                break;
            case FLAG_DEV_LAMP:
                setCameraLight(enable);
                break;
            case FLAG_DEV_CRUISE:
                setAutoCruise(enable);
                break;
            case FLAG_DEV_AUTO_TRACK:
                setAutoTrack(enable);
                break;
            case FLAG_DEV_MOVE_TRACK: //移动追踪
                setMoveTrack(enable);
                break;
            case FLAG_DEV_SET_ALERT_VOICE_PROMPT:
                setAlertPrompt(enable);
                break;
            case FLAG_DEV_HDR_MODE:
                setHdrMode(enable);
                break;
            case FLAG_DEV_AI_DRAW_BOX:
                setAiDrawBox(enable);
                break;
            case FLAG_DEV_AUTO_BITRATE_CONTROL:
                setAutoBitrate(enable);
                break;
            case FLAG_DEV_SET_CROSS_LINE_ALERT:
                setCrossLineAlert(enable);
                break;
        }
        return true;
    }

    /**
     * @param type    功能标识
     * @param enable  开启关闭
     * @param channel 通道
     */
    public void controlFunction(final int type, final boolean enable, final int channel) {
        // Per-channel variant. The channel goes inside the payload, while sendIOCtrl still uses
        // avChannel 0. Nothing is returned, so callers cannot tell a skipped request from a sent
        // one.
        if (!camera.isChannelConnected(0)) {
            return;
        }
        switch (type) {
            case FLAG_DEV_PUSH:
                setTxInOut(enable, channel);
                break;
            case FLAG_DEV_SET_ALERT_VOICE_PROMPT:
                setTxAlertPrompt(enable, channel);
                break;
            case FLAG_DEV_ROTATE:
                setTxVideoMode(enable, channel);
                break;
            case FLAG_DEV_MICROPHONE:
                setTxMic(enable, channel);
                break;
            case FLAG_DEV_VOICE:
                setTxVoice(enable, channel);
                break;
        }
    }

    /**
     * @param type 功能标识
     */
    public void controlFunction(final int type) {
        if (!camera.isChannelConnected(0)) {
            return;
        }
        // Queries that need no arguments. FLAG_DEV_GET_LEAVE_HOME_MODE fans out into five separate
        // requests, and their replies are reported one by one.
        switch (type) {
            case FLAG_DEV_GET_LEAVE_HOME_MODE:
                requestLeaveHomeMode();
                break;
            case FLAG_DEV_GET_REGION:
                requestMdRegion();
                break;
            case FLAG_DEV_GET_CROSS_LINE_ALERT_VALUE:
                requestCrossLineAlertValue();
                break;
            case FLAG_DEV_BATTERY_LEVEL:
                requestBatteryLevel();
                break;
            case FLAG_DEV_BATTERY_PAIRE:
                requestPairingDevice();
                break;
            case FLAG_DEV_BATTERY_GET_STATUS:
                requestPairedStatus();
                break;
            case FLAG_DEV_PUSH_SENSITIVE:
                requestMdLevel();
                break;
            case FLAG_DEV_TIMER_ON_OFF:
                requestTimerOnOff();
                break;
            case FLAG_DEV_BATTERY_ONLINE_STATUS:
                requestOnlineStatus();
                break;
            case FLAG_DEV_BATTERY_SUPPLYTYPE:
                requestSupplyType();
                break;
            case FLAG_DEV_HDR_MODE:
                requestHdrMode();
                break;
            case FLAG_DEV_STORAGE_RESOLUTION:
                requestStorageResolution();
                break;
            case FLAG_DEV_AI_DRAW_BOX:
                requestAiDrawBox();
                break;
            case FLAG_DEV_SL_NIGHT_MODE:
                requestSLNightMode();
                break;
            case FLAG_DEV_AUTO_BITRATE_CONTROL:
                requestAutoBitrate();
                break;
            case FLAG_DEV_GET_CROSS_LINE_ALERT:
                requestCrossLineAlert();
                break;
        }
    }

    /**
     * @param type   功能标识
     * @param device 参数值
     */
    public boolean controlFunction(final int type, final long device) {
        if (!camera.isChannelConnected(0)) {
            return false;
        }
        // Numeric setters and per-channel queries. The long is narrowed to int in every case
        // except FLAG_DEV_TIME, which keeps milliseconds until setTime divides them.
        // FLAG_DEV_LOCATION passes operation 1, so this route always deletes the keep-alive point
        // at the given index. FLAG_DEV_INFO here means the per-channel status batch, not the full
        // info batch of the String overload.
        switch (type) {
            case FLAG_DEV_INFO:
                requestTxStatusAll((int) device);
                break;
            case FLAG_DEV_INFRARED:
                setCameraIr((int) device);
                break;
            case FLAG_DEV_MD_REGION:
                setMdRegion((int) device);
                break;
            case FLAG_DEV_LOCATION:
                setLocation(1, (int) device);
                break;
            case FLAG_DEV_WAKE_UP_BATTERY:
                wakeUpCamera((int) device);
                break;
            case FLAG_DEV_BATTERY_UNPAIR:
                unpairDevice((int) device);
                break;
            case FLAG_DEV_SET_RESOLUTION:
                setResolution((int) device);
                break;
            case FLAG_DEV_GET_SD_DAY_LIST:
                getAllRecordList((int) device);
                break;
            case FLAG_DEV_STORAGE_RESOLUTION:
                setStorageResolution((int) device);
                break;
            case FLAG_DEV_CURRENT_RESOLUTION:
                requestStreamCtrl((int) device);
                break;
            case FLAG_DEV_PUSH_SENSITIVE:
                setPirLevel((int) device);
                break;
            case FLAG_DEV_GET_BASIC_ALL_INFO:
                requestTxInfo((int) device);
                break;
            case FLAG_DEV_GET_REGION:
                requestTxMdRegion((int) device);
                break;
            case FLAG_DEV_VOLUME:
                setCameraVolume((int) device);
                break;
            case FLAG_DEV_TIME:
                setTime(device);
                break;
            case FLAG_DEV_TIMEZONE:
                setTimeZone((int) device);
                break;
        }
        return true;
    }

    /**
     * @param type    功能标识
     * @param id      查询 id
     * @param channel 通道
     * @param time    开始时间
     */
    public void controlFunction(final int type, final int id, final int channel, final SDateTime time) {
        if (!camera.isChannelConnected(0)) {
            return;
        }
        // Only FLAG_DEV_GET_SD_EVENT_LIST is handled; any other type returns without sending.
        if (type == FLAG_DEV_GET_SD_EVENT_LIST) {
            getRecordListForDay(id, channel, time);
        }
    }

    /**
     * @param type    功能标识
     * @param device  参数值
     * @param channel 通道
     */
    public void controlFunction(final int type, final long device, final int channel) {
        if (!camera.isChannelConnected(0)) {
            return;
        }
        // The long value is narrowed to int and forwarded, together with the channel, to the
        // per-channel request methods.
        switch (type) {
            case FLAG_DEV_INFRARED:
                setTxIr((int) device, channel);
                break;
            case FLAG_DEV_VOLUME:
                setTxVolume((int) device, channel);
                break;
            case FLAG_DEV_MD_REGION:
                setMdRegion((int) device, channel);
                break;
            case FLAG_DEV_SET_RESOLUTION:
                setResolution((int) device, channel);
                break;
            case FLAG_DEV_CURRENT_RESOLUTION:
                requestTxStreamCtrl((int) device, channel);
                break;
            case FLAG_DEV_PUSH_SENSITIVE:
                setTxPirLevel((int) device, channel);
                break;
        }
    }

    public boolean controlFunction(final int type, final int channel, final short[] alertDate) {
        if (!camera.isChannelConnected(0)) {
            return false;
        }
        // alertDate carries the line coordinates as shorts. They are forwarded unchanged, with the
        // channel, to setCrossLineAlertValue.
        switch (type) {
            case FLAG_DEV_SET_CROSS_LINE_ALERT_VALUE:
                setCrossLineAlertValue(channel, alertDate);
                break;
        }
        return true;
    }

    /**
     * @param type   功能标识
     * @param device 参数值
     */
    public boolean controlFunction(final int type, final int[] device) {
        if (!camera.isChannelConnected(0)) {
            return false;
        }
        // Array-valued settings. FLAG_DEV_MD_TIME and FLAG_DEV_LOCATION need exactly two elements
        // and FLAG_DEV_SL_NIGHT_MODE needs five; a wrong length sends nothing, yet the method
        // still returns true. Point track and timer arrays pass through unchecked. For
        // FLAG_DEV_LOCATION the first element chooses add (0) or delete (any other value) and the
        // second is the point index, so {0, 2} adds point 2.
        switch (type) {
            case FLAG_DEV_MD_TIME:
                if (device.length == 2) {
                    setMdTime(device[0], device[1]);
                }
                break;
            case FLAG_DEV_LOCATION:
                if (device.length == 2) {
                    setLocation(device[0], device[1]);
                }
                break;
            case FLAG_DEV_POINT_TRACK:
                setPointTrack(device);
                break;
            case FLAG_DEV_TIMER_ON_OFF:
                setTimerOnOff(device);
                break;
            case FLAG_DEV_SL_NIGHT_MODE:
                if (device.length == 5) {
                    setSlNightMode(device[0], device[1], device[2], device[3], device[4]);
                }
                break;
        }
        return true;
    }

    /**
     * @param type    功能标识
     * @param device  参数值
     * @param channel 通道
     */
    public void controlFunction(final int type, final int[] device, final int channel) {
        if (!camera.isChannelConnected(0)) {
            return;
        }
        // Acts only on a two-element FLAG_DEV_MD_TIME array; any other type or length returns
        // without sending.
        if (type == FLAG_DEV_MD_TIME && device.length == 2) {
            setMdTime(device[0], device[1], channel);
        }
    }

    public boolean controlFunction(final int type, final byte[] ssid, final byte[] password,
            final byte mode, final byte enctype) {
        if (!camera.isChannelConnected(0)) {
            return false;
        }
        // FLAG_DEV_NETWORK_SWITCH sends the new network's SSID and password bytes with mode and
        // encryption type. The 835 reply reports whether the set was accepted. The switch result
        // itself is fetched separately with FLAG_DEV_NETWORK_SWITCH_RESULT.
        switch (type) {
            case FLAG_DEV_NETWORK_SWITCH:
                setWifi(ssid, password, mode, enctype);
                break;
        }
        return true;
    }

    /**
     * 修改设备信息
     *
     * @param type   功能标识
     * @param device 参数值
     */
    public boolean controlFunction(final int type, final String device) {
        // 存储数据库
        if (type == FLAG_DEV_NAME_ALTER) {
            // Renaming is the only operation that skips the connection check. The name is set on
            // the camera object and written through DeviceInfoDao, using the context stored by
            // attachCamera. A positive update result gives true and anything else false, so the
            // return value reflects the database, not the device.
            camera.setDeviceName(device);
            int update = new DeviceInfoDao(context).update(camera);
            return update > 0 ? true : false;
        }

        if (!camera.isChannelConnected(0)) {
            return false;
        }

        // For these cases only the type matters; the string argument is not used. FLAG_DEV_INFO
        // sends the six-query batch of requestInfoAll, and FLAG_DEV_PTZ_STATUS sends the three
        // tracking queries of requestTrackStates.
        switch (type) {
            case FLAG_DEV_INFO:
                requestInfoAll();
                break;
            case FLAG_DEV_NETWORK_LIST:
                requestWifiApList();
                break;
            case FLAG_DEV_NETWORK_SWITCH_RESULT:
                requestSwitchWifi();
                break;
            case FLAG_DEV_SD_CARD_FORMAT:
                formatSdCard();
                break;
            case FLAG_DEV_SD_CARD_INFO:
                requestDeviceInfo();
                break;
            case FLAG_DEV_NETWORK_GET:
                requestWifi();
                break;
            case FLAG_DEV_PTZ_STATUS:
                requestTrackStates();
                break;
            case FLAG_DEV_LOCATION:
                requestLocationSave();
                break;
            case FLAG_DEV_AUTO_TRACK:
                requestAutoTrack();
                break;
            case FLAG_DEV_POINT_TRACK:
                requestPointTrack();
                break;
        }
        return true;
    }

    /**
     * Replaces any previous listener. Passing null stops reports, but replies are still decoded
     * and stored on the camera.
     */
    public void setSetDeviceListen(ISetDeviceListen deviceListener) {
        this.deviceListener = deviceListener;
    }

    /**
     * @param type   功能标识
     * @param enable 开启关闭
     */
    public void adjustParameter(final int type, final boolean enable) {
        // Changes only local state; nothing is sent to the device. The value goes into the
        // camera's toggle fields and, for push, rotate, microphone and voice, also into
        // batteryCamInfo. The snapshot is then refreshed. An unmatched type still refreshes the
        // snapshot; a null camera returns before anything is touched.
        if (camera == null) {
            return;
        }
        switch (type) {
            case FLAG_DEV_PUSH:
                batteryCamInfo.setInOutDoor(enable ? 1 : 0);
                camera.setBatteryCamInfo(batteryCamInfo);
                camera.setLeaveHomeModeToggle(enable ? 1 : 0);
                break;
            case FLAG_DEV_SLEEP:
                camera.setCamToggle(enable ? 1 : 0);
                break;
            case FLAG_DEV_ROTATE:
                batteryCamInfo.setCamRotate(enable ? 1 : 0);
                camera.setBatteryCamInfo(batteryCamInfo);
                camera.setCamRotateToggle(enable ? 1 : 0);
                break;
            case FLAG_DEV_MICROPHONE:
                batteryCamInfo.setMicrophone(enable ? 1 : 0);
                camera.setBatteryCamInfo(batteryCamInfo);
                camera.setMicrophoneToggle(enable ? 1 : 0);
                break;
            case FLAG_DEV_VOICE:
                batteryCamInfo.setVoicePrompt(enable ? 1 : 0);
                camera.setBatteryCamInfo(batteryCamInfo);
                camera.setVoicePromptToggle(enable ? 1 : 0);
                break;
            case FLAG_DEV_CRUISE:
                camera.setAutoCruiseToggle(enable ? 1 : 0);
                break;
            case FLAG_DEV_LAMP:
                camera.setCueLightToggle(enable ? 1 : 0);
                break;
            case FLAG_DEV_AUTO_TRACK:
                camera.setAutoTrack(enable ? 1 : 0);
                break;
        }
        prepareDevice();
    }

    /**
     * @param type   功能标识
     * @param volume 参数值
     */
    public void adjustParameter(final int type, final int volume) {
        // Numeric counterpart of the boolean form. For FLAG_DEV_INFRARED, storing -1 or 3 makes
        // the next snapshot report haveInfraredMode as false.
        if (camera == null) {
            return;
        }
        switch (type) {
            case FLAG_DEV_VOLUME:
                batteryCamInfo.setVoiceNum(volume);
                camera.setBatteryCamInfo(batteryCamInfo);
                camera.setVoiceNum(volume);
                break;
            case FLAG_DEV_INFRARED:
                batteryCamInfo.setInfraredMode(volume);
                camera.setBatteryCamInfo(batteryCamInfo);
                camera.setInfraredMode(volume);
                break;
            case FLAG_DEV_SET_RESOLUTION:
                batteryCamInfo.setResolutionLevel(volume);
                camera.setBatteryCamInfo(batteryCamInfo);
                camera.setResolutionLevel(volume);
                break;
        }
        prepareDevice();
    }

    /**
     * 获取SD卡所有录像日期列表
     *
     * @param id
     */
    public void getAllRecordList(int id) {
        // Sends the id as request type 2066. The dates come back in the handler branch that
        // reports FLAG_DEV_GET_SD_DAY_LIST, which replaces dayRecordList.
        if (camera != null) {
            camera.sendIOCtrl(0, 2066, Constants.SMsgAVIoCtrlAllRecordListReq.parseContent(id));
        }
    }

    /**
     * 获取某天的录像事件列表，从当天零点开始查询时清空已有列表
     *
     * @param id
     * @param channel
     * @param time    开始时间
     */
    public void getRecordListForDay(int id, int channel, SDateTime time) {
        if (camera != null) {
            // A query that starts exactly at 00:00:00 begins a new day, so earlier events are
            // dropped. Any other start, such as 08:30:00, keeps the held events, and the next page
            // is appended to them.
            if (time.hour == 0 && time.minute == 0 && time.second == 0) {
                dayEventList.clear();
            }
            camera.sendIOCtrl(0, 2064, Constants.SMsgAVIoCtrlPartRecordListReq.parseContent(id, time, (byte) channel));
        }
    }

    /**
     * 设置分辨率
     *
     * @param value
     */
    public void setResolution(int value) {
        if (camera == null) {
            return;
        }
        // Sends channel 0 and the level narrowed to a byte, so only the low eight bits of value go
        // out; 257 is sent as 1. The 801 reply reports success when its first int is 0.
        camera.sendIOCtrl(0, 800,
                AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(0, (byte) value));
    }

    /**
     * 设置分辨率
     *
     * @param value
     */
    public void setResolution(int value, int channel) {
        if (camera == null) {
            return;
        }
        // Same request type as the one-argument form, but with the per-channel payload, which
        // carries the channel byte after the level.
        camera.sendIOCtrl(0, 800,
                Constants.SMsgAVIoCtrlSetTxStreamCtrlReq.parseContent(0, (byte) value, (byte) channel));
    }

    /**
     * 设置HDR模式
     * @param camerainfo
     */
    private void setHdrMode(boolean camerainfo) {
        if (camera == null) {
            return;
        }
        // Marked as a set before sending, so the HDR reply branch passes FUNC_SET to the listener
        // instead of a pending get mark.
        funcFlag.setHdrMode(FuncFlagBean.FuncFlag.FUNC_SET);
        camera.sendIOCtrl(0, 1827,
                Constants.SMsgAVIoctrlSetCameraHdrModeReq.parseContent(0, camerainfo ? 1 : 0));
    }

    /**
     * 设置AI智能人脸抓拍画框
     * @param camerainfo
     */
    private void setAiDrawBox(boolean camerainfo) {
        if (camera == null) {
            return;
        }
        // Marks the draw-box feature as a set; the draw-box reply branch passes that mark to the
        // listener with its result.
        funcFlag.setAiDrawBox(FuncFlagBean.FuncFlag.FUNC_SET);
        camera.sendIOCtrl(0, 1832,
                Constants.SMsgAVIoctrlSetAIDrawBoxReq.parseContent(0, camerainfo ? 1 : 0));
    }

    /**
     *设置码率
     * @param camerainfo
     */
    private void setAutoBitrate(boolean camerainfo) {
        if (camera == null) {
            return;
        }
        // Marks the bitrate feature as a set so the 1861 branch reports FUNC_SET. On success that
        // branch stores the value returned at offset 4.
        funcFlag.setAutoBitrate(FuncFlagBean.FuncFlag.FUNC_SET);
        camera.sendIOCtrl(0, 1859,
                Constants.SMsgAVIoctrlSetAutoBitrateReq.parseContent(0, camerainfo ? 1 : 0));
    }

    /**
     * 设置TCP登录服务器
     * @param camerainfo
     */
    public void setTcpLoginServer(int camerainfo) {
        if (camera == null) {
            return;
        }
        // The handler's TCP login branch reads two ints from the reply but stores and reports
        // nothing, so no result reaches the listener.
        camera.sendIOCtrl(0, 1687,
                Constants.SMsgAVIoctrlSetTcpLoginReq.parseContent(camerainfo));
    }

    /**
     * 注销监听并释放当前实例
     */
    public void releaseManager() {
        // Unregisters the handler created in attachCamera, so it must run on the manager that
        // attached it. The static reference is set to null without checking which instance it
        // points to.
        camera.unregisterIOTCListener(ioCtrlListener);
        mControlManager = null;
    }

    /**
     * Copies the camera's current state, field by field, into the shared devBasicInfo and returns
     * it. Toggle ints become booleans, with 0 as false and any other value as true. Reply branches
     * call this after storing new values, so the snapshot is current when the listener fires.
     */
    public DevBasicInfo prepareDevice() {
        devBasicInfo.uid = camera.getUID(); /*ID*/
        // The stored view password goes through Utils.toDecrypt before it is exposed as
        // deviceCode.
        devBasicInfo.deviceCode = Utils.toDecrypt(camera.getViewPassword());/*连接密码*/
        // isHost is true only when the view account equals "admin" ignoring case; "Admin" also
        // counts.
        devBasicInfo.isHost = camera.getViewAccount().equalsIgnoreCase("admin") ? true : false; /*是否是主人*/
        devBasicInfo.devName = camera.getDeviceName();//设备名称
        devBasicInfo.isOnLine = camera.isOnLine();/*是否在线*/

        devBasicInfo.devStatus = (camera.isCamToggle() == 0 ? false : true); /*工作总开关*/
        devBasicInfo.devPush = camera.isLeaveHomeModeToggle() == 0 ? false : true;/*家/外*/
        devBasicInfo.timeZone = camera.getTimeZone();/*时区*/
        /*红外模式，-1 或 3 表示无此模式 */
        if (camera.getInfraredMode() == -1 || camera.getInfraredMode() == 3) {/*无*/
            // A mode of 2 gives haveInfraredMode true. A mode of -1 or 3 is still copied into
            // infraredMode, but haveInfraredMode becomes false, so callers should check the flag
            // before using the mode.
            devBasicInfo.infraredMode = camera.getInfraredMode();/*无此值*/
            devBasicInfo.haveInfraredMode = false;
        } else {
            devBasicInfo.infraredMode = camera.getInfraredMode();/*红外*/
            devBasicInfo.haveInfraredMode = true;
        }
        devBasicInfo.rotate = camera.isCamRotateToggle() == 0 ? false : true;/*旋转*/
        devBasicInfo.micStatus = camera.isMicrophoneToggle() == 0 ? false : true;/*麦克风*/
        devBasicInfo.voicePrompt = camera.isVoicePromptToggle() == 0 ? false : true;/*声音提示*/
        // light and haveLight come from the same toggle. -1 gives light true (nonzero) and
        // haveLight false; 0 gives false and true; 1 gives true and true. light is meaningful only
        // when haveLight is true.
        devBasicInfo.light = camera.isCueLightToggle() == 0 ? false : true;/*灯光*/
        /*补光灯，小于0表示无此功能*/
        if (camera.isCueLightToggle() < 0) {//无补光灯功能
            devBasicInfo.haveLight = false;
        } else {
            devBasicInfo.haveLight = true;
        }
        // autoCruise stays an int because the 1631 branch stores -1 when the reply is too short to
        // carry it.
        devBasicInfo.autoCruise = camera.getAutoCruiseToggle();/*自动巡视*/
        devBasicInfo.voiceNum = camera.getVoiceNum();/*声音*/
        devBasicInfo.devType = camera.getDevTypeFlag();
        devBasicInfo.devModel = camera.getDeviceType();/*设备型号*/
        devBasicInfo.platformFlag = camera.getPlatformFlag();/*第三方平台标识*/
        devBasicInfo.isHD_VGA = camera.isHD_VGA();
        devBasicInfo.isFHD_VGA = camera.isFHD_VGA();
        devBasicInfo.isFHD_HD = camera.isFHD_HD();
        devBasicInfo.isUHD_VGA = camera.isUHD_VGA();
        devBasicInfo.fwVersion = camera.getDeviceVersion();/*固件号*/
        devBasicInfo.mDRegionFlag = camera.getMDRegionFlag();/*移动检测区域*/
        devBasicInfo.mDtime = camera.getMDTime();/*移动检测时间*/
        devBasicInfo.location = camera.getLocation();/*保活点*/
        devBasicInfo.autoTrack = camera.getAutoTrack();/*自动追*/
        devBasicInfo.pointTrack = camera.getPointTrack();/*点/定位追踪*/
        devBasicInfo.flagSDCard = camera.getFlagSDCard();/*sd卡标识*/
        devBasicInfo.m_sd_total = camera.getSd_total();/*sd卡总容量*/
        devBasicInfo.m_sd_free = camera.getSd_free();/*sd剩余容量*/
        devBasicInfo.moveTrack = camera.getMoveTrack();/*移动追踪*/

        devBasicInfo.pTrackTimes = camera.getpTrackTimes();/*定点巡航，运行次数*/
        devBasicInfo.pTrackTimeRange = camera.getpTrackTimeRange();/*时间范围*/
        devBasicInfo.pTrackStatus = camera.getpTrackStatus();/*状态*/

        // No requests are sent here. The lists and objects below are whatever the reply branches
        // last stored on the camera.
        devBasicInfo.wifiList = camera.getWiFiList();/* 路由器列表 */
        devBasicInfo.devWiFiInfo = camera.getDevWiFiInfo();/* 路由器信息 */
        devBasicInfo.switchWiFiResult = camera.getSwitchWiFiResult();/*切换路由结果*/
        devBasicInfo.batteryLevel = camera.getBatteryLevel();/*电池电量*/
        devBasicInfo.onlineStatus = camera.getOnlineStatus();/*在线状态*/
        devBasicInfo.supplyType = camera.getSupplyType();/*供电方式*/
        devBasicInfo.mBatteryList = camera.getBatteryList();/*已配对设备列表*/
        devBasicInfo.resolutionLevel = camera.getResolutionLevel();/*分辨率*/
        devBasicInfo.times = camera.getTimerOnOff();/*定时布撤防*/
        devBasicInfo.sensitivity = camera.getSensitivity();/*PIR灵敏度*/
        devBasicInfo.alertPromptEnable = camera.getAlertPrompt();/*报警提示音*/
        devBasicInfo.wakeUpResult = camera.getWakeUpResult();/*唤醒结果*/
        devBasicInfo.batteryCamInfo = camera.getBatteryCamInfo();/*所有的特殊功能归类*/
        devBasicInfo.fileNum = camera.getFileNum();
        devBasicInfo.dayNum = camera.getDayNum();
        devBasicInfo.startEndTime = camera.getStartEndTime();
        devBasicInfo.sDayEventList = camera.getsDayEventList();
        devBasicInfo.sDayRecordList = camera.getsDayRecordList();
        devBasicInfo.hdrMode = camera.getHdrMode();
        devBasicInfo.sdRecordResolution = camera.getStorageResolution();
        devBasicInfo.aiFaceDrawBox = camera.getAiDrawBoxMode(); //人脸抓拍画框
        devBasicInfo.slNightMode = camera.getSlMode(); //夜视模式
        devBasicInfo.autoBitrate = camera.getAutoBitrate(); //自动控制码率
        // crossLineEnable follows the same rule as the other toggles: nonzero is true.
        devBasicInfo.crossLineEnable = camera.getCrossLineEnable()==0?false:true; //越界检测开启状态
        devBasicInfo.crossLineList = camera.getCrossLineList(); //越界坐标
        return devBasicInfo;
    }

    /**
     * 注册IOTC监听并设为当前实例
     *
     * @param camera
     * @param context
     */
    private void attachCamera(MyCamera camera, Context context) {
        // Creates a fresh handler and registers it on the camera passed in. Also stores the
        // context later used by the rename path, and publishes this instance as the static current
        // manager.
        ioCtrlListener = new IoCtrlDataHandler();
        this.context = context;
        camera.registerIOTCListener(ioCtrlListener);
        mControlManager = this;
    }

    /**
     * 设置报警提示音
     *
     * @param value
     */
    private void setAlertPrompt(boolean value) {
        if (camera == null) {
            return;
        }
        // true is sent as 1 and false as 0. The reply is decoded by the 1671/2055 branch, which
        // reads its result from the second byte.
        camera.sendIOCtrl(0, 1670,
                Constants.SMsgAVIoctrlSetAlertPromptReq.parseContent(value == true ? 1 : 0));
    }

    /**
     * 获取报警提示音
     */
    private void requestAlertPrompt() {
        if (camera == null) {
            return;
        }
        // Read back by the 1673/2057 branch, which stores the prompt value only when the result
        // byte is 0.
        camera.sendIOCtrl(0, 1672,
                Constants.SMsgAVIoctrlGetAlertPromptReq.parseContent());
    }

    /**
     * 获取外出模式相关参数
     */
    private void requestLeaveHomeMode() {
        // Sends five queries back to back without waiting for any reply. Each reply is decoded and
        // reported on its own, so the listener gets them in the order the device answers.
        requestCameraInfo();
        requestMdRegion();
        requestMdTime();
        requestAlertPrompt();
        requestMdLevel();
    }

    /**
     * 唤醒电池设备
     *
     * @param value
     */
    private void wakeUpCamera(int value) {
        if (camera == null) {
            return;
        }
        // The value is sent unchanged. The 1793 branch always stores the returned result code and
        // reports success only when it is 0.
        camera.sendIOCtrl(0, 1792,
                Constants.SMsgAVIoctrlWakeUpCameraReq.parseContent(value));
    }

    /**
     * 解除设备的配对
     */
    private void unpairDevice(int value) {
        if (camera == null) {
            return;
        }
        // The value chooses which pairing to remove. On success the 1801 branch stores the code
        // echoed in the first byte as iChannel.
        camera.sendIOCtrl(0, 1800,
                Constants.SMsgAVIoctrlunPairedReq.parseContent(value));
    }

    /**
     * 开启补光灯
     *
     * @param isChecked 是否开启
     */
    private void setCameraLight(boolean isChecked) {
        // Both branches send the same request type on channel 0 and differ only in the last
        // argument: 1 for on, 0 for off. The 1627 reply counts a first int of 1 as success.
        if (isChecked) {
            camera.sendIOCtrl(0, 1626,
                    AVIOCTRLDEFs
                            .SMsgAVIoctrlSetCameraLightReq.parseContent(0, 1));
        } else {
            camera.sendIOCtrl(0, 1626,
                    AVIOCTRLDEFs
                            .SMsgAVIoctrlSetCameraLightReq.parseContent(0, 0));
        }
    }

    /**
     * 设定摄像机自动巡航
     *
     * @param value
     */
    private void setAutoCruise(boolean value) {
        // Marked as a set before sending. The 1668 branch stores data[0] as the cruise toggle and
        // passes FUNC_SET to the listener.
        funcFlag.setAutoCruise(FuncFlagBean.FuncFlag.FUNC_SET);
        if (value) {
            camera.sendIOCtrl(0, 1666,
                    Constants.SMsgAVIoctrlSetAutoCruiseReq.parseContent(1));
        } else {
            camera.sendIOCtrl(0, 1666,
                    Constants.SMsgAVIoctrlSetAutoCruiseReq.parseContent(0));
        }
    }

    /**
     * 设定摄像机动测等级
     *
     * @param value
     */
    private void setPirLevel(int value) {
        if (camera == null) {
            return;
        }
        // Uses the push-sensitivity slot, which requestMdLevel and requestPirLevel also use, so
        // the 1659 branch reports whichever of the three ran last.
        funcFlag.setPushSensitivity(FuncFlagBean.FuncFlag.FUNC_SET);
        camera.sendIOCtrl(0, 1657,
                Constants.SMsgAVIoctrlSetMDLevelReq.parseContent(value));
    }

    /**
     * 设定摄像机动测时间段
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     */
    private void setMdTime(int startTime, int endTime) {
        // Start and end are sent as given. The 1650 branch reads back start, end and a result
        // code, and stores the pair only when the code is 0.
        funcFlag.setPushTime(FuncFlagBean.FuncFlag.FUNC_SET);
        camera.sendIOCtrl(0, 1648,
                Constants.SMsgAVIoctrlSetMDTimeReq.parseContent(startTime, endTime));
    }

    /**
     * 设置摄像头音量
     *
     * @param value
     */
    private void setCameraVolume(int value) {
        // Sent for channel 0. The 1629 reply counts a first int of 1 as success and records the
        // echoed channel byte.
        camera.sendIOCtrl(0, 1628,
                AVIOCTRLDEFs.SMsgAVIoctrlSetCameraVolReq.parseContent(0, value));
    }

    /**
     * 设置时区
     *
     * @param zone
     */
    private void setTimeZone(int zone) {
        // The 945 branch reports success without reading anything from the reply.
        camera.sendIOCtrl(0, 944,
                AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(zone));
    }

    /**
     * 上传时间给摄像机，毫秒转为秒
     *
     * @param time
     */
    private void setTime(long time) {
        // Integer division truncates, so 90,500 ms becomes 90 s. The value stays a long through
        // the division, so large millisecond counts are not narrowed first.
        time = time / 1000;
        camera.sendIOCtrl(0, 1542,
                Constants.SMsgAVIoctrlTimeReq.parseContent(time));
    }

    /**
     * 设置动测区域
     *
     * @param mdRegion
     */
    private void setMdRegion(int mdRegion) {
        // Recorded as a set. The 1645 branch reads the region and a result code, and stores the
        // region only when the code is 0.
        funcFlag.setPushRegion(FuncFlagBean.FuncFlag.FUNC_SET);
        camera.sendIOCtrl(0, 1643,
                Constants.SMsgAVIoctrlSetMDRegionReq.parseContent(mdRegion));
    }

    /**
     * 保活点设置
     *
     * @param value 0 添加，其他删除
     * @param index 保活点序号
     */
    private void setLocation(int value, int index) {
        // 0 records FUNC_ADD and any other value FUNC_DELETE, so the 1636 branch can tell the
        // listener which one finished. The payload takes the index first and the operation second.
        funcFlag.setLocationSave(value == 0 ? FuncFlagBean.FuncFlag.FUNC_ADD : FuncFlagBean.FuncFlag.FUNC_DELETE);
        camera.sendIOCtrl(0, 1634,
                Constants.SMsgAVIoctrlLocationFuncReq.parseContent(index, value));
    }

    /**
     * 自动巡航开关
     */
    private void setAutoTrack(boolean enable) {
        // Sends 1 or 0. When the result is 0, the 1639 branch stores the returned status as the
        // camera's auto-track state.
        funcFlag.setAutoTrack(FuncFlagBean.FuncFlag.FUNC_SET);
        camera.sendIOCtrl(0, 1637,
                Constants.SMsgAVIoctrlSetAutoTrackReq.parseContent(enable == true ? 1 : 0));
    }

    /**
     * 设置工作的总开关
     *
     * @param enable
     */
    private void setCameraEnabled(boolean enable) {
        // The 1617 reply counts as success only when its first int is 1, unlike branches that
        // treat 0 as success.
        if (enable) {
            camera.sendIOCtrl(0, 1616,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetCameraEnReq.parseContent(0, 1));
        } else {
            camera.sendIOCtrl(0, 1616,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetCameraEnReq.parseContent(0, 0));
        }
    }

    /**
     * 设置摄像机麦克风
     *
     * @param isChecked 启用或禁用
     */
    private void setCameraMic(boolean isChecked) {
        // Sends 1 or 0 for channel 0. The 1623 reply counts a first int of 1 as success and
        // records the channel byte at offset 4.
        if (isChecked) {
            camera.sendIOCtrl(0, 1622,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetCameraMicReq.parseContent(0, 1));
        } else {
            camera.sendIOCtrl(0, 1622,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetCameraMicReq.parseContent(0, 0));
        }
    }

    /**
     * 设置摄像机声音提示
     *
     * @param isChecked 启用或禁用
     */
    private void setCameraVoice(boolean isChecked) {
        // The 1625 reply counts a first int of 1 as success and stores the optional channel byte
        // at offset 4 in batteryCamInfo.
        if (isChecked) {
            camera.sendIOCtrl(0, 1624,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetCameraVoiceReq.parseContent(0, 1));
        } else {
            camera.sendIOCtrl(0, 1624,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetCameraVoiceReq.parseContent(0, 0));
        }
    }

    /**
     * 设置摄像机旋转
     *
     * @param isChecked
     */
    private void setVideoMode(boolean isChecked) {
        // Rotation is a byte flag in the video-mode payload. The 881 reply counts data[4] of 0 as
        // success.
        if (isChecked) {
            camera.sendIOCtrl(0, 880,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, (byte) 1));
        } else {
            camera.sendIOCtrl(0, 880,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetVideoModeReq.parseContent(0, (byte) 0));
        }
    }

    /**
     * 设置IR开关
     *
     * @param ir
     */
    private void setCameraIr(int ir) {
        // ir is sent unchanged for channel 0. The 1621 reply counts a first int of 1 as success.
        camera.sendIOCtrl(0, 1620,
                AVIOCTRLDEFs.SMsgAVIoctrlSetCameraIrReq.parseContent(0, ir));
    }

    /**
     * 设置摄像机进入回家模式
     *
     * @param isChecked true 为外出模式
     *                  false为在家模式
     */
    private void setCameraInOut(boolean isChecked) {
        // The 1619 reply is reported under FLAG_DEV_PUSH, counts a first int of 1 as success, and
        // records its channel byte in batteryCamInfo.
        if (isChecked) {
            camera.sendIOCtrl(0, 1618,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetCameraInOutReq.parseContent(0, 1));
        } else {
            camera.sendIOCtrl(0, 1618,
                    AVIOCTRLDEFs.SMsgAVIoctrlSetCameraInOutReq.parseContent(0, 0));
        }
    }

    /**
     * 对点位进行追踪
     *
     * @param device 定点巡航参数
     */
    private void setPointTrack(int[] device) {
        // The array is passed through unchanged. The 1642 branch decodes the reply and reports
        // FUNC_SET along with the result.
        funcFlag.setPointTrack(FuncFlagBean.FuncFlag.FUNC_SET);
        camera.sendIOCtrl(0, 1640,
                Constants.SMsgAVIoctrlSetPointTrackReq.parseContent(device));
    }

    /**
     * 移动追踪开关
     *
     * @param enable 0 关闭 1 打开
     */
    private void setMoveTrack(boolean enable) {
        if (camera == null) {
            return;
        }
        // Move tracking shares the moveTrackRect slot with requestMoveTrack. The 1653 branch
        // reports whichever of the two marks is current.
        funcFlag.setMoveTrackRect(FuncFlagBean.FuncFlag.FUNC_SET);
        camera.sendIOCtrl(0, 1651,
                Constants.SMsgAVIoctrlSetMoveTrackReq.parseContent(enable ? 1 : 0));
    }

    /**
     * 获取移动追踪状态
     */
    private void requestMoveTrack() {
        if (camera == null) {
            return;
        }
        // Part of the requestInfoAll batch. The 1653 branch stores the run type only when the
        // result int is 0.
        funcFlag.setMoveTrackRect(FuncFlagBean.FuncFlag.FUNC_GET);
        camera.sendIOCtrl(0, 1652,
                Constants.SMsgAVIoctrlGetMoveTrackStateReq.parseContent());
    }

    /**
     * 设置wifi
     *
     * @param ssid     路由Id
     * @param password 路由密码
     * @param mode     模式
     * @param enctype  加密方式
     */
    private void setWifi(byte[] ssid, byte[] password, byte mode, byte enctype) {
        if (camera == null) {
            return;
        }
        // The four values go straight into the payload. The 835 reply counts a first int of 0 as
        // success.
        camera.sendIOCtrl(0, 834,
                AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(ssid, password, mode, enctype));
    }

    /**
     * 定时布撤防
     *
     * @param on 定时参数
     */
    private void setTimerOnOff(int[] on) {
        if (camera == null) {
            return;
        }
        // On success the 1656 branch stores the on flag, times and start value as a three-element
        // array. It does not call prepareDevice, so devBasicInfo.times changes only on a later
        // refresh.
        funcFlag.setTimerOnOff(FuncFlagBean.FuncFlag.FUNC_SET);
        camera.sendIOCtrl(0, 1654,
                Constants.SMsgAVIoctrlSetTimeSwitchReq.parseContent(on));
    }

    /**
     * 按通道设置动测区域
     *
     * @param channel
     * @param alarmRegion
     */
    private void setMdRegion(int channel, int alarmRegion) {
        funcFlag.setPushRegion(FuncFlagBean.FuncFlag.FUNC_SET);
        // Per-channel payload. The region is narrowed to a byte, so only its low eight bits are
        // sent.
        camera.sendIOCtrl(0, 1643,
                Constants.SMsgAVIoCtrlSetTxMDRegionReq.parseContent(channel, (byte) alarmRegion));
    }

    /**
     * 按通道设置动测时间
     *
     * @param channel
     * @param start
     * @param end
     */
    private void setMdTime(int channel, int start, int end) {
        funcFlag.setPushTime(FuncFlagBean.FuncFlag.FUNC_SET);
        // start is sent as an int while end is narrowed to a byte, so only the low eight bits of
        // end are sent.
        camera.sendIOCtrl(0, 1648,
                Constants.SMsgAVIoCtrlSetTxMDTimeReq.parseContent(channel, start, (byte) end));
    }

    /**
     * 按通道控制麦克风功能
     *
     * @param isChecked
     * @param channel   当前所需的通道
     */
    private void setTxMic(boolean isChecked, int channel) {
        // The channel is narrowed to a byte and placed in the payload. The 1623 reply counts a
        // first int of 1 as success and stores the channel from data[4].
        if (isChecked) {
            camera.sendIOCtrl(0, 1622,
                    Constants.SMsgAVIoCtrlSetTxMicReq.parseContent(0, 1, (byte) channel));
        } else {
            camera.sendIOCtrl(0, 1622,
                    Constants.SMsgAVIoCtrlSetTxMicReq.parseContent(0, 0, (byte) channel));
        }
    }

    /**
     * 按通道控制声音提示功能
     *
     * @param isChecked
     * @param channel   当前所需的通道
     */
    private void setTxVoice(boolean isChecked, int channel) {
        // Voice prompt per channel. The 1625 reply is reported under FLAG_DEV_VOICE, counting a
        // first int of 1 as success.
        if (isChecked) {
            camera.sendIOCtrl(0, 1624,
                    Constants.SMsgAVIoCtrlSetTxVoiceReq.parseContent(0, 1, (byte) channel));
        } else {
            camera.sendIOCtrl(0, 1624,
                    Constants.SMsgAVIoCtrlSetTxVoiceReq.parseContent(0, 0, (byte) channel));
        }
    }

    /**
     * 按通道设置摄像机音量
     *
     * @param channel 当前所需的通道
     */
    private void setTxVolume(int volume, int channel) {
        // The volume is sent as an int and the channel as a byte. The 1629 branch records the
        // echoed channel.
        camera.sendIOCtrl(0, 1628,
                Constants.SMsgAVIoCtrlSetTxVolReq.parseContent(0, volume, (byte) channel));
    }

    /**
     * 按通道设置摄像机旋转
     *
     * @param isChecked
     * @param channel   当前所需的通道
     */
    private void setTxVideoMode(boolean isChecked, int channel) {
        if (camera == null) {
            return;
        }
        // Rotate flag and channel are both bytes. The 881 branch checks data[4] and takes the
        // channel from data[5] when present.
        if (isChecked) {
            camera.sendIOCtrl(0, 880,
                    Constants.SMsgAVIoCtrlSetTxVideoModeReq.parseContent(0, (byte) 1, (byte) channel));
        } else {
            camera.sendIOCtrl(0, 880,
                    Constants.SMsgAVIoCtrlSetTxVideoModeReq.parseContent(0, (byte) 0, (byte) channel));
        }
    }

    /**
     * 按通道设置报警提示音
     *
     * @param isChecked
     * @param channel   当前所需的通道
     */
    private void setTxAlertPrompt(boolean isChecked, int channel) {
        if (camera == null) {
            return;
        }
        // Uses type 2054 instead of the single-camera 1670. Both replies go to one handler branch,
        // which reports FLAG_DEV_SET_ALERT_VOICE_PROMPT.
        camera.sendIOCtrl(0, 2054,
                Constants.SMsgAVIoctrlSetTxAlertPromptReq.parseContent((byte) (isChecked == true ? 1 : 0), (byte) channel));
    }

    /**
     * 按通道设置IR开关
     *
     * @param ir      IR值
     * @param channel 当前所需的通道
     */
    private void setTxIr(int ir, int channel) {
        // Infrared per channel. The 1621 reply counts a first int of 1 as success and records the
        // channel from offset 4.
        camera.sendIOCtrl(0, 1620,
                Constants.SMsgAVIoCtrlSetTxIrReq.parseContent(0, ir, (byte) channel));
    }

    /**
     * 按通道设置内外置模式
     *
     * @param isChecked
     * @param channel   当前所需的通道
     */
    private void setTxInOut(boolean isChecked, int channel) {
        // In/out mode per channel. The 1619 reply is reported under FLAG_DEV_PUSH.
        if (isChecked) {
            camera.sendIOCtrl(0, 1618,
                    Constants.SMsgAVIoCtrlSetTxInOutReq.parseContent(0, 1, (byte) channel));
        } else {
            camera.sendIOCtrl(0, 1618,
                    Constants.SMsgAVIoCtrlSetTxInOutReq.parseContent(0, 0, (byte) channel));
        }
    }

    /**
     * 按通道设置动测等级
     *
     * @param id
     * @param level
     */
    private void setTxPirLevel(int id, int level) {
        if (camera == null) {
            return;
        }
        // id is sent as an int and level as a byte. The mark is recorded as a set for the 1659
        // reply.
        funcFlag.setPushSensitivity(FuncFlagBean.FuncFlag.FUNC_SET);
        camera.sendIOCtrl(0, 1657,
                Constants.SMsgAVIoCtrlSetTxPirLevelReq.parseContent(id, (byte) level));
    }

    /**
     * 获取视频流状态
     *
     * @param channel 当前所需的通道
     */
    private void requestStreamCtrl(int channel) {
        if (camera == null) {
            return;
        }
        // The channel goes into the payload unchanged. The 803 reply gives the level at data[4]
        // and, when present, the channel at data[5]; both are stored in batteryCamInfo and the
        // level also on the camera.
        camera.sendIOCtrl(0, 802,
                AVIOCTRLDEFs.SMsgAVIoctrlGetStreamCtrlReq.parseContent(channel));
    }

    /**
     * 按通道获取视频流状态
     *
     * @param channel 当前所需的通道
     */
    private void requestTxStreamCtrl(int id, int channel) {
        if (camera == null) {
            return;
        }
        // Per-channel stream query, using the same request type as requestStreamCtrl; the channel
        // is narrowed to a byte.
        camera.sendIOCtrl(0, 802,
                Constants.SMsgAVIoCtrlGetTxStreamCtrlReq.parseContent(id, (byte) channel));
    }

    /**
     * 按通道获取所有状态
     *
     * @param channel 当前所需的通道
     */
    private void requestTxStatusAll(int channel) {
        // Five per-channel queries in a row, none waiting for the one before. Each reply is
        // reported separately under its own flag.
        requestTxInfo(channel);
        requestTxMdRegion(channel);
        requestTxMdTime(channel);
        requestPirLevel(channel);
        requestTxAlertPrompt(channel);
    }

    /**
     * 按通道获取摄像机信息
     *
     * @param i
     */
    private void requestTxInfo(int i) {
        if (camera == null) {
            return;
        }
        // Uses type 1630, like requestCameraInfo, but carries a channel byte. Both are decoded by
        // the 1631 branch, which records the channel byte at offset 40 when the reply is long
        // enough.
        camera.sendIOCtrl(0, 1630,
                Constants.SMsgAVIoCtrlGetTxInfoReq.parseContent((byte) i));
    }

    /**
     * 按通道获取动测等级
     *
     * @param id
     */
    private void requestPirLevel(int id) {
        if (camera == null) {
            return;
        }
        // Same type 1658 as requestMdLevel, with a per-channel payload. Marked as a get for the
        // 1659 reply.
        funcFlag.setPushSensitivity(FuncFlagBean.FuncFlag.FUNC_GET);
        camera.sendIOCtrl(0, 1658,
                Constants.SMsgAVIoCtrlGetTxPirLevelReq.parseContent((byte) id));
    }

    /**
     * 按通道获取动测时间
     *
     * @param channel 当前所需的通道
     */
    private void requestTxMdTime(int channel) {
        if (camera == null) {
            return;
        }
        // Marked as a get; the 1650 branch reports FUNC_GET with its result.
        funcFlag.setPushTime(FuncFlagBean.FuncFlag.FUNC_GET);
        camera.sendIOCtrl(0, 1649,
                Constants.SMsgAVIoCtrlGetTxMDTimeReq.parseContent((byte) channel));
    }

    /**
     * 按通道获取动测区域
     *
     * @param channel 当前所需的通道
     */
    private void requestTxMdRegion(int channel) {
        if (camera == null) {
            return;
        }
        // Marked as a get; the 1645 branch reads the region, the result and an optional channel
        // byte at offset 8.
        funcFlag.setPushRegion(FuncFlagBean.FuncFlag.FUNC_GET);
        camera.sendIOCtrl(0, 1644,
                Constants.SMsgAVIoCtrlGetTxMDRegionReq.parseContent((byte) channel));
    }

    /**
     * 按通道获取报警提示音
     *
     * @param i
     */
    private void requestTxAlertPrompt(int i) {
        if (camera == null) {
            return;
        }
        // The reply goes to the shared 1673/2057 branch, which reports under
        // FLAG_DEV_GET_ALERT_VOICE_PROMPT.
        camera.sendIOCtrl(0, 2056,
                Constants.SMsgAVIoctrlGetTxAlertPromptReq.parseContent((byte) i));
    }

    /**
     * 获取摄像机属性信息(完整版)
     */
    private void requestDeviceInfo() {
        if (camera == null) {
            return;
        }
        // The 817 branch reads the SD card total and free values at offsets 40 and 44 of the
        // reply.
        camera.sendIOCtrl(0, 816,
                AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
    }

    /**
     * 获取具体信息
     */
    private void requestCameraInfo() {
        if (camera == null) {
            return;
        }
        // The 1631 branch reads nine little-endian ints from this reply and copies them into both
        // batteryCamInfo and the camera.
        camera.sendIOCtrl(0, 1630,
                AVIOCTRLDEFs.SMsgAVIoctrlGetCameraInfoReq.parseContent());
    }

    /**
     * 获取夜视模式
     */
    private void requestSLNightMode() {
        if (camera == null) {
            return;
        }
        // The 1858 branch reads five ints after the result code, the same five values that
        // setSlNightMode sends.
        funcFlag.setSLNightMode(FuncFlagBean.FuncFlag.FUNC_GET);
        camera.sendIOCtrl(0, 1857,
                Constants.SMsgAVIoctrlGetSLNightModeReq.parseContent(0));
    }

    /**
     * 获取自动码率
     */
    private void requestAutoBitrate() {
        if (camera == null) {
            return;
        }
        // Marked as a get; the 1861 branch stores the value at offset 4 only when the int at
        // offset 0 is 0.
        funcFlag.setAutoBitrate(FuncFlagBean.FuncFlag.FUNC_GET);
        camera.sendIOCtrl(0, 1860,
                Constants.SMsgAVIoctrlGetAutoBitrateReq.parseContent(0));
    }

    /**
     * 获取HDR模式
     */
    private void requestHdrMode() {
        if (camera == null) {
            return;
        }
        funcFlag.setHdrMode(FuncFlagBean.FuncFlag.FUNC_GET);
        // Marked as a get; on success the 1829 branch stores the HDR value from offset 4.
        camera.sendIOCtrl(0, 1828,
                Constants.SMsgAVIoctrlGetCameraHdrModeReq.parseContent(0));
    }

    /**
     * 获取AI人脸抓拍画框
     */
    private void requestAiDrawBox() {
        if (camera == null) {
            return;
        }
        funcFlag.setAiDrawBox(FuncFlagBean.FuncFlag.FUNC_GET);
        // Marked as a get; on success the 1840 branch stores the draw-box value from offset 4.
        camera.sendIOCtrl(0, 1833,
                Constants.SMsgAVIoctrlGetAIDrawBoxReq.parseContent(0));
    }

    /**
     * 获取SD卡录像分辨率
     */
    private void requestStorageResolution() {
        if (camera == null) {
            return;
        }
        funcFlag.setSdRecordResolution(FuncFlagBean.FuncFlag.FUNC_GET);
        // Marked as a get so the 2069 branch reports FUNC_GET. That reply puts the resolution
        // first and the error code second.
        camera.sendIOCtrl(0, 2068,
                Constants.SMsgAVIoctrlGetStorageResolutionReq.parseContent(0));
    }

    /**
     * 设置SD卡录像分辨率
     *
     * @param value
     */
    private void setStorageResolution(int value) {
        if (camera == null) {
            return;
        }
        funcFlag.setSdRecordResolution(FuncFlagBean.FuncFlag.FUNC_SET);
        // Marked as a set. The value goes out with channel 0 as an int.
        camera.sendIOCtrl(0, 2070,
                Constants.SMsgAVIoctrlSetStorageResolutionReq.parseContent(0, value));
    }

    /**
     * 格式化SD卡
     */
    private void formatSdCard() {
        if (camera == null) {
            return;
        }
        // The only confirmation is the 897 branch, which counts data[4] of 0 as success.
        camera.sendIOCtrl(0, 896,
                Constants.SMsgAVIoctrlFormatSDCardReq.parseContent());

    }

    /**
     * 获取保活点
     */
    private void requestLocationSave() {
        // Overwrites any ADD or DELETE mark left by setLocation, so the next 1636 reply is
        // reported with FUNC_GET.
        funcFlag.setLocationSave(FuncFlagBean.FuncFlag.FUNC_GET);
        camera.sendIOCtrl(0, 1635,
                Constants.SMsgAVIoctrlLocationsReq.parseContent());
    }

    /**
     * 设置夜视模式
     */
    private void setSlNightMode(int i, int j, int k, int l, int m) {
        if (camera == null) {
            return;
        }
        funcFlag.setSLNightMode(FuncFlagBean.FuncFlag.FUNC_SET);
        // Sends channel 0 followed by the five values in the order given. controlFunction passes
        // device[0] to device[4] as i to m.
        camera.sendIOCtrl(0, 1856,
                Constants.SMsgAVIoctrlSetSLNightModeReq.parseContent(0, i, j, k, l, m));
    }

    /**
     * 获取越界检测开关
     */
    private void requestCrossLineAlert() {
        if (camera == null) {
            return;
        }
        // The 2072 reply holds an error byte at 0 and the enable byte at 1. The enable value is
        // stored only when the error is 0.
        camera.sendIOCtrl(0, 2071,
                Constants.SMsgAVIoCtrlGetCrossLineAlertReq.parseContent());
    }

    /**
     * 获取越界检测坐标
     */
    private void requestCrossLineAlertValue() {
        if (camera == null) {
            return;
        }
        // The 2076 reply is decoded into CrossLineInfo entries, four shorts each.
        camera.sendIOCtrl(0, 2075,
                Constants.SMsgAVIoCtrlGetCrossLineAlertValueReq.parseContent());
    }

    /**
     * 设置越界检测开关
     */
    private void setCrossLineAlert(boolean enable) {
        if (camera == null) {
            return;
        }
        // Sends 1 or 0. The 2074 branch stores the echoed enable byte when the error byte is 0.
        camera.sendIOCtrl(0, 2073,
                Constants.SMsgAVIoCtrlSetCrossLineAlertReq.parseContent(enable ? 1 : 0));
    }

    /**
     * 设置越界检测坐标
     */
    private void setCrossLineAlertValue(int channel, short[] alertDate) {
        if (camera == null) {
            return;
        }
        // The 2078 branch rebuilds crossLineList from the lines the device sends back.
        camera.sendIOCtrl(0, 2077,
                Constants.SMsgAVIoCtrlSetCrossLineAlertValueReq.parseContent(channel, alertDate));
    }

    /**
     * 获取设备WiFi 列表
     */
    private void requestWifiApList() {
        if (camera == null) {
            return;
        }
        // The 833 branch rebuilds wifiApList from the reply, keeping only entries with a nonzero
        // encryption byte.
        camera.sendIOCtrl(0, 832,
                AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
    }

    /**
     * 获取WiFi状态
     */
    private void requestWifi() {
        if (camera == null) {
            return;
        }
        // The 837 branch decodes SSID, password, mode, encryption, enable, signal, address and MAC
        // from fixed offsets.
        camera.sendIOCtrl(0, 836,
                AVIOCTRLDEFs.SMsgAVIoctrlGetWifiReq.parseContent());
    }

    /*
     * 获取WiFi切换结果
     */
    private void requestSwitchWifi() {
        if (camera == null) {
            return;
        }
        // The 841 branch stores the result byte and reports success only when it equals 2.
        camera.sendIOCtrl(0, 840,
                Constants.SMsgAVIoctrlGetSwitchWifiReq.parseContent());
    }


    /**
     * 获取保活点、自动巡航和定点巡航状态
     */
    private void requestTrackStates() {
        // Three queries. Their replies are reported under FLAG_DEV_LOCATION, FLAG_DEV_AUTO_TRACK
        // and FLAG_DEV_POINT_TRACK, each with a FUNC_GET mark.
        requestLocationSave();
        requestAutoTrack();
        requestPointTrack();
    }

    /**
     * 获取定点巡航所有参数
     */
    private void requestPointTrack() {
        // Marked as a get. The 1642 branch reports FUNC_GET together with the decoded run type,
        // times and range.
        funcFlag.setPointTrack(FuncFlagBean.FuncFlag.FUNC_GET);
        camera.sendIOCtrl(0, 1641,
                Constants.SMsgAVIoctrlGetPointTrackStateReq.parseContent());
    }

    /**
     * 获取设备参数
     */
    private void requestInfoAll() {
        // Six queries sent back to back: camera info, motion region, motion time, device info,
        // move tracking and Wi-Fi. Each reply refreshes its part of the snapshot and is reported
        // under its own flag.
        requestCameraInfo();
        requestMdRegion();
        requestMdTime();
        requestDeviceInfo();
        requestMoveTrack();
        requestWifi();
    }

    /**
     * 获取动测区域
     */
    private void requestMdRegion() {
        // Has no null check of its own; it relies on camera being set, which every controlFunction
        // caller already needs for its connection check.
        funcFlag.setPushRegion(FuncFlagBean.FuncFlag.FUNC_GET);
        camera.sendIOCtrl(0, 1644,
                Constants.SMsgAVIoctrlGetMDRegionReq.parseContent());
    }

    /**
     * 获取动测等级
     */
    private void requestMdLevel() {
        if (camera == null) {
            return;
        }
        // Uses the same push-sensitivity slot as setPirLevel. The 1659 branch stores the level
        // from offset 0 when the result at offset 4 is 0.
        funcFlag.setPushSensitivity(FuncFlagBean.FuncFlag.FUNC_GET);
        camera.sendIOCtrl(0, 1658,
                Constants.SMsgAVIoctrlGetMDLevelReq.parseContent());
    }

    /**
     * 获取动测时间
     */
    private void requestMdTime() {
        // Marked as a get before sending, so the 1650 reply is reported with FUNC_GET.
        funcFlag.setPushTime(FuncFlagBean.FuncFlag.FUNC_GET);
        camera.sendIOCtrl(0, 1649,
                Constants.SMsgAVIoctrlGetMDTimeReq.parseContent());
    }

    /**
     * 获取自动巡航开关
     */
    private void requestAutoTrack() {
        // Marked as a get. The 1639 branch stores the status from offset 0 only when the result at
        // offset 4 is 0.
        funcFlag.setAutoTrack(FuncFlagBean.FuncFlag.FUNC_GET);
        camera.sendIOCtrl(0, 1638,
                Constants.SMsgAVIoctrlGetAutoTrackStateReq.parseContent());
    }

    /**
     * 获取定时布撤防
     */
    private void requestTimerOnOff() {
        if (camera == null) {
            return;
        }
        // Marked as a get. The 1656 branch reads four ints and stores the first three as an array
        // on success.
        funcFlag.setTimerOnOff(FuncFlagBean.FuncFlag.FUNC_GET);
        camera.sendIOCtrl(0, 1655,
                Constants.SMsgAVIoctrlGetTimeSwitchReq.parseContent());
    }

    /**
     * 获取电池电量
     */
    private void requestBatteryLevel() {
        if (camera == null) {
            return;
        }
        // The 1795 branch copies four level bytes and treats the fifth byte as the error code.
        camera.sendIOCtrl(0, 1794,
                Constants.SMsgAVIoctrlBatteryLevelReq.parseContent());

    }

    /**
     * 获取设备配对状态
     */
    private void requestPairedStatus() {
        if (camera == null) {
            return;
        }
        // The 1799 branch turns four status bytes into a list of 1-based positions whose byte is
        // 1.
        camera.sendIOCtrl(0, 1798,
                Constants.SMsgAVIoctrlPairedStatusReq.parseContent());

    }

    /**
     * 获取在线状态
     */
    private void requestOnlineStatus() {
        if (camera == null) {
            return;
        }
        // The 2052 branch copies four status bytes and checks data[4] for 0 before storing them.
        camera.sendIOCtrl(0, 2051,
                Constants.SMsgAVIoctrlGetOnlineStatusReq.parseContent());
    }

    /**
     * 获取供电方式
     */
    private void requestSupplyType() {
        if (camera == null) {
            return;
        }
        // The 2050 branch copies four supply-type bytes and checks data[4] for 0 before storing
        // them.
        camera.sendIOCtrl(0, 2049,
                Constants.SMsgAVIoctrlGetSupplyTypeReq.parseContent());
    }

    /**
     * 配对摄像机
     */
    private void requestPairingDevice() {
        if (camera == null) {
            return;
        }
        // On success the 1797 branch stores the pair code from data[0] as iChannel.
        camera.sendIOCtrl(0, 1796,
                Constants.SMsgAVIoctrlPairingDeviceReq.parseContent());
    }

    /**
     * 处理设备返回的IO控制数据
     */
    private class IoCtrlDataHandler extends IOTCDelegate {
        @Override
        public void receiveIOCtrlData(Camera camera, int avChannel, int type, final byte[] data) {
            // Branches write to ControlManager.this.camera because the callback's camera parameter
            // shadows the field.
            switch (type) {
                case 801: { // 设置分辨率
                    // A result of 0 is success. The channel byte at offset 4 is optional and
                    // defaults to 0 when the reply is only four bytes long.
                    int result = Packet.byteArrayToInt_Little(data, 0);
                    byte channelRes = data.length > 4 ? data[4] : (byte) 0;
                    batteryCamInfo.setiChannel(channelRes);
                    ControlManager.this.camera.setBatteryCamInfo(batteryCamInfo);
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_SET_RESOLUTION, result == 0);
                    }
                    break;
                }
                case 803: { // 获取分辨率
                    // The leading int is read but not used; the level sits at offset 4.
                    Packet.byteArrayToInt_Little(data, 0);
                    byte resolutionLevel = data[4];
                    Log.i(tag, "resolutionLevel: " + resolutionLevel);
                    int channelRes = 0;
                    if (data.length > 5) {
                        channelRes = data[5];
                    }
                    batteryCamInfo.setResolutionLevel(resolutionLevel);
                    batteryCamInfo.setiChannel(channelRes);
                    ControlManager.this.camera.setBatteryCamInfo(batteryCamInfo);

                    ControlManager.this.camera.setResolutionLevel(resolutionLevel);
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_CURRENT_RESOLUTION, true);
                    }
                    break;
                }
                case 817: { // 设备信息
                    // Offsets 40 and 44 hold the SD card total and free values; nothing else in
                    // this reply is read.
                    int total = Packet.byteArrayToInt_Little(data, 40);
                    int free = Packet.byteArrayToInt_Little(data, 44);

                    ControlManager.this.camera.setSd_total(total);
                    ControlManager.this.camera.setSd_free(free);
                    prepareDevice();
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_SD_CARD_INFO, true);
                    }
                    break;
                }
                case 833: { // WiFi 列表
                    // The first int is the access-point count. Only counts from 1 to 20 in replies
                    // of at least 40 bytes are decoded. Otherwise wifiApList keeps its previous
                    // contents and is still passed to the camera and reported.
                    int getWifiApListChannel = Packet.byteArrayToInt_Little(data, 0);
                    int pos;
                    int len = AVIOCTRLDEFs.SWifiAp.getTotalSize();
                    Log.i("WifiApList", "cnt: " + getWifiApListChannel + ", length: " + data.length);
                    if (getWifiApListChannel > 0 && getWifiApListChannel <= 20) {
                        if (data.length >= 40) {
                            wifiApList.clear();
                            for (int i = 0; i < getWifiApListChannel; i++) {
                                // Entry i starts after the 4-byte count, at 4 + i * len, where len
                                // is the record size from SWifiAp.getTotalSize(); the third entry,
                                // for example, starts at 4 + 2 * len. Each entry needs 36 readable
                                // bytes: 32 of SSID, then mode, encryption, enable and signal.
                                // Decoding stops at the first entry that would run past the end.
                                pos = i * len + 4;
                                if (pos + 36 > data.length)
                                    break;
                                byte[] ssid = new byte[32];
                                System.arraycopy(data, pos, ssid, 0, 32);
                                byte mode = data[pos + 32];
                                byte encrypt = data[pos + 33];
                                byte enable = data[pos + 34];
                                byte signal = data[pos + 35];
                                // Entries whose encryption byte is 0 are skipped, so the list can
                                // be shorter than the count.
                                if (encrypt != 0)
                                    wifiApList.add(new AVIOCTRLDEFs.SWifiAp(ssid, mode, encrypt, enable, signal));
                            }
                        }
                    }
                    ControlManager.this.camera.setWiFiList(wifiApList);
                    prepareDevice();
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_NETWORK_LIST, true);
                    }
                    break;
                }
                case 835: { // 设置WiFi
                    // A first int of 0 is success; no other field is read.
                    boolean sucStatus = Packet.byteArrayToInt_Little(data, 0) == 0;
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_NETWORK_SWITCH, sucStatus);
                    }
                    break;
                }
                case 837: { // 获取WiFi
                    // Fixed layout: SSID at 0–31, password at 32–63, mode, encryption, enable and
                    // signal at 64–67, address at 68–83 and MAC at 84–101. A reply shorter than
                    // 102 bytes makes System.arraycopy throw.
                    byte szSsid[] = new byte[32];
                    byte szPassword[] = new byte[32];
                    byte mode = 0;
                    byte encrypt = 0;
                    byte enable = 0;
                    byte signal = 0;
                    byte address[] = new byte[16];
                    byte mac[] = new byte[18];
                    // SSID
                    System.arraycopy(data, 0, szSsid, 0, szSsid.length);
                    // PASSWORD
                    System.arraycopy(data, 32, szPassword, 0, szPassword.length);
                    // Mode
                    mode = data[64];
                    // Encrypt
                    encrypt = data[65];
                    // Enable
                    enable = data[66];
                    // Signal
                    signal = data[67];
                    // Adress
                    System.arraycopy(data, 68, address, 0, address.length);
                    // Mac
                    System.arraycopy(data, 84, mac, 0, mac.length);

                    DevWiFiInfo devWiFiInfo = new DevWiFiInfo(szSsid, szPassword, mode, encrypt,
                            enable, signal, address, mac);

                    ControlManager.this.camera.setDevWiFiInfo(devWiFiInfo);
                    prepareDevice();
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_NETWORK_GET, true);
                    }
                    break;
                }
                case 841: { // WiFi 切换结果
                    // Only a result byte of 2 counts as success. The raw value is stored on the
                    // camera either way.
                    byte getSwitchWiFiResult = data[0];
                    ControlManager.this.camera.setSwitchWiFiResult(getSwitchWiFiResult);
                    boolean sucStatus = false;
                    if (getSwitchWiFiResult == 2) {
                        sucStatus = true;
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_NETWORK_SWITCH_RESULT, sucStatus);
                    }
                    break;
                }
                case 881: { // 旋转
                    boolean sucStatus = true;
                    // data[4] of 0 is success. The optional channel byte follows at offset 5 and
                    // defaults to 0.
                    if (data[4] != 0) {
                        sucStatus = false;
                    }
                    int sSideDownChannel = 0;
                    if (data.length > 5) {
                        sSideDownChannel = data[5];
                    }
                    batteryCamInfo.setiChannel(sSideDownChannel);
                    ControlManager.this.camera.setBatteryCamInfo(batteryCamInfo);
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_ROTATE, sucStatus);
                    }
                    break;
                }
                case 897: { // 格式化SD卡
                    // The first int is read and discarded; the format result is the byte at offset
                    // 4.
                    Packet.byteArrayToInt_Little(data, 0);
                    byte formatSdCardResult = data[4];
                    L.i(tag, "IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP = " + formatSdCardResult);
                    boolean sucStatus = false;
                    if (formatSdCardResult == 0) {
                        sucStatus = true;
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_SD_CARD_FORMAT, sucStatus);
                    }
                    break;
                }
                case 945: // 时区
                    // Reported as success without reading the reply.
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_TIMEZONE, true);
                    }
                    break;
                case 1543: { // 时间
                    // A first int of 0 is success; nothing is stored on the camera.
                    int sTimeResult = Packet.byteArrayToInt_Little(data, 0);
                    boolean sucStatus = false;
                    if (sTimeResult == 0) {
                        sucStatus = true;
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_TIME, sucStatus);
                    }
                    break;
                }
                case 1617: { // 工作总开关
                    boolean sucStatus = false;
                    // In this branch and the in/out, infrared, microphone, voice, light and volume
                    // branches, success is a first int of 1. Most other branches treat 0 as
                    // success.
                    if (Packet.byteArrayToInt_Little(data, 0) == 1) {
                        sucStatus = true;
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_SLEEP, sucStatus);
                    }
                    break;
                }
                case 1619: { // 内外置模式
                    boolean sucStatus = false;
                    if (Packet.byteArrayToInt_Little(data, 0) == 1) {
                        sucStatus = true;
                    }
                    int inoutChannel = 0;
                    // The optional channel byte at offset 4 is copied into batteryCamInfo before
                    // the listener is called.
                    if (data.length > 4)
                        inoutChannel = data[4];
                    batteryCamInfo.setiChannel(inoutChannel);
                    ControlManager.this.camera.setBatteryCamInfo(batteryCamInfo);
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_PUSH, sucStatus);
                    }
                    break;
                }
                case 1621: { // 红外
                    boolean sucStatus = false;
                    if (Packet.byteArrayToInt_Little(data, 0) == 1) {
                        sucStatus = true;
                    }
                    int sCameraChannel = 0;
                    if (data.length > 4) {
                        sCameraChannel = data[4];
                    }
                    batteryCamInfo.setiChannel(sCameraChannel);
                    ControlManager.this.camera.setBatteryCamInfo(batteryCamInfo);
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_INFRARED, sucStatus);
                    }
                    break;
                }
                case 1623: { // 麦克风
                    boolean sucStatus = false;
                    if (Packet.byteArrayToInt_Little(data, 0) == 1) {
                        sucStatus = true;
                    }
                    int sMicToAppChannel = 0;
                    if (data.length > 4) {
                        sMicToAppChannel = data[4];
                    }
                    batteryCamInfo.setiChannel(sMicToAppChannel);
                    ControlManager.this.camera.setBatteryCamInfo(batteryCamInfo);
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_MICROPHONE, sucStatus);
                    }
                    break;
                }
                case 1625: { // 声音提示
                    boolean sucStatus = false;
                    if (Packet.byteArrayToInt_Little(data, 0) == 1) {
                        sucStatus = true;
                    }
                    int sVoicePromptChannel = 0;
                    if (data.length > 4) {
                        sVoicePromptChannel = data[4];
                    }
                    batteryCamInfo.setiChannel(sVoicePromptChannel);
                    ControlManager.this.camera.setBatteryCamInfo(batteryCamInfo);
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_VOICE, sucStatus);
                    }
                    break;
                }
                case 1627: { // 补光灯
                    boolean sucStatus = false;
                    if (Packet.byteArrayToInt_Little(data, 0) == 1) {
                        sucStatus = true;
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_LAMP, sucStatus);
                    }
                    break;
                }
                case 1629: { // 音量
                    boolean sucStatus = false;
                    if (Packet.byteArrayToInt_Little(data, 0) == 1) {
                        sucStatus = true;
                    }
                    int sCameraVolumeChannel = 0;
                    if (data.length > 4) {
                        sCameraVolumeChannel = data[4];
                    }
                    batteryCamInfo.setiChannel(sCameraVolumeChannel);
                    ControlManager.this.camera.setBatteryCamInfo(batteryCamInfo);
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_VOLUME, sucStatus);
                    }
                    break;
                }
                case 1631: { // 摄像机信息
                    int camToggle, inOutDoor, infraredMode, camRotate, microphone, voicePrompt,
                            cueLight, voiceNum, autoCruise;
                    String timeZone;
                    // Nine consecutive little-endian ints: toggle, in/out, infrared, rotate,
                    // microphone, voice prompt, light, volume and a raw time zone, at offsets 0 to
                    // 32. autoCruise at 36 and the channel byte at 40 are read only when the reply
                    // is long enough; otherwise they stay -1 and 0.
                    camToggle = Packet.byteArrayToInt_Little(data, 0);
                    inOutDoor = Packet.byteArrayToInt_Little(data, 4);
                    infraredMode = Packet.byteArrayToInt_Little(data, 8);
                    camRotate = Packet.byteArrayToInt_Little(data, 12);
                    microphone = Packet.byteArrayToInt_Little(data, 16);
                    voicePrompt = Packet.byteArrayToInt_Little(data, 20);
                    cueLight = Packet.byteArrayToInt_Little(data, 24);
                    voiceNum = Packet.byteArrayToInt_Little(data, 28);
                    // The raw zone int is converted to a string with Utils.getTimeZone before it
                    // is stored.
                    timeZone = Utils.getTimeZone(Packet.byteArrayToInt_Little(data, 32));
                    autoCruise = -1;
                    if (data.length > 36)
                        autoCruise = Packet.byteArrayToInt_Little(data, 36);
                    byte getCameraInfoChannel = 0;
                    if (data.length > 40)
                        getCameraInfoChannel = data[40];

                    // The cue light value and the time zone are stored only on the camera, not in
                    // batteryCamInfo.
                    batteryCamInfo.setInOutDoor(inOutDoor);
                    batteryCamInfo.setInfraredMode(infraredMode);
                    batteryCamInfo.setCamRotate(camRotate);
                    batteryCamInfo.setMicrophone(microphone);
                    batteryCamInfo.setVoicePrompt(voicePrompt);
                    batteryCamInfo.setVoiceNum(voiceNum);
                    batteryCamInfo.setiChannel(getCameraInfoChannel);
                    ControlManager.this.camera.setBatteryCamInfo(batteryCamInfo);

                    // inOutDoor also becomes the leave-home toggle, which prepareDevice exposes as
                    // devPush.
                    ControlManager.this.camera.setCamToggle(camToggle);
                    ControlManager.this.camera.setLeaveHomeModeToggle(inOutDoor);
                    ControlManager.this.camera.setInfraredMode(infraredMode);
                    ControlManager.this.camera.setCamRotateToggle(camRotate);
                    ControlManager.this.camera.setMicrophoneToggle(microphone);
                    ControlManager.this.camera.setVoicePromptToggle(voicePrompt);
                    ControlManager.this.camera.setCueLightToggle(cueLight);
                    ControlManager.this.camera.setVoiceNum(voiceNum);
                    ControlManager.this.camera.setTimeZone(timeZone);
                    ControlManager.this.camera.setAutoCruiseToggle(autoCruise);
                    prepareDevice();
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_INFO, true);
                    }
                    break;
                }
                case 1633: { // SD卡状态
                    // Null data, or a reply shorter than four bytes, sets the SD flag to -1.
                    // Otherwise the flag is the byte at offset 1.
                    if (data != null && data.length >= 4) {
                        byte flagSdCard = data[1];
                        ControlManager.this.camera.setFlagSDCard(flagSdCard);
                    } else {
                        ControlManager.this.camera.setFlagSDCard(-1);
                    }
                    prepareDevice();
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_SD_CARD, true);
                    }
                    break;
                }
                case 1636: { // 保活点
                    // Count first, result second. The count is stored only when the result is 0,
                    // but the listener is told either way, with the ADD, DELETE or GET mark
                    // recorded by the request.
                    int cntLocation = Packet.byteArrayToInt_Little(data, 0);
                    int getLocationResult = Packet.byteArrayToInt_Little(data, 4);
                    boolean sucStatus = false;
                    if (getLocationResult == 0) {
                        sucStatus = true;
                    }
                    if (sucStatus) {
                        ControlManager.this.camera.setLocation(cntLocation);
                        prepareDevice();
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_LOCATION, sucStatus, funcFlag.getLocationSave());
                    }
                    break;
                }
                case 1639: { // 自动巡航
                    // Status first, result second. The status is stored only when the result is 0,
                    // and the listener gets the auto-track mark.
                    int autoTrackStatus = Packet.byteArrayToInt_Little(data, 0);
                    int autoTrackResult = Packet.byteArrayToInt_Little(data, 4);
                    boolean sucStatus = (autoTrackResult == 0) ? true : false;
                    if (sucStatus) {
                        ControlManager.this.camera.setAutoTrack(autoTrackStatus);
                        prepareDevice();
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_AUTO_TRACK, sucStatus, funcFlag.getAutoTrack());
                    }
                    break;
                }
                case 1642: { // 定点巡航
                    // Run type and result are always read. Times, begin and end need 20 bytes and
                    // the mode needs 24; otherwise they stay 0 and -1. A 20-byte success reply
                    // therefore stores -1 as the status.
                    int runtimeType = Packet.byteArrayToInt_Little(data, 0);
                    int pointTrackResult = Packet.byteArrayToInt_Little(data, 4);
                    int times = 0;
                    int beginTime = 0;
                    int endTime = 0;
                    int mode = -1;
                    if (data.length >= 20) {
                        times = Packet.byteArrayToInt_Little(data, 8);
                        beginTime = Packet.byteArrayToInt_Little(data, 12);
                        endTime = Packet.byteArrayToInt_Little(data, 16);
                    }
                    if (data.length >= 24)
                        mode = Packet.byteArrayToInt_Little(data, 20);
                    boolean sucStatus = (pointTrackResult == 0) ? true : false;
                    if (sucStatus) {
                        // The begin and end times are stored as a two-element range, in that
                        // order.
                        int[] time = new int[2];
                        time[0] = beginTime;
                        time[1] = endTime;
                        ControlManager.this.camera.setPointTrack(runtimeType);
                        ControlManager.this.camera.setpTrackTimes(times);
                        ControlManager.this.camera.setpTrackTimeRange(time);
                        ControlManager.this.camera.setpTrackStatus(mode);
                        prepareDevice();
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_POINT_TRACK, sucStatus, funcFlag.getPointTrack());
                    }
                    break;
                }
                case 1645: { // 动测区域
                    // Region int at 0, result at 4, optional channel byte at 8. Region and channel
                    // are stored only when the result is 0.
                    int getMdRegionResult = Packet.byteArrayToInt_Little(data, 0);
                    int result = Packet.byteArrayToInt_Little(data, 4);
                    byte channelTx = 0;
                    if (data.length > 8)
                        channelTx = data[8];
                    L.i(tag, "region = " + getMdRegionResult + " , result = " + result);
                    boolean sucStatus = false;
                    if (result == 0) {
                        sucStatus = true;
                    }
                    if (sucStatus) {
                        batteryCamInfo.setRegion(getMdRegionResult);
                        batteryCamInfo.setiChannel(channelTx);
                        ControlManager.this.camera.setBatteryCamInfo(batteryCamInfo);
                        ControlManager.this.camera.setMDRegionFlag(getMdRegionResult);
                        prepareDevice();
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_MD_REGION, sucStatus, funcFlag.getPushRegion());
                    }
                    break;
                }
                case 1650: { // 动测时间
                    // Start, end and result at offsets 0, 4 and 8, and a channel byte at 12 when
                    // present. The two times are stored as a pair on success.
                    int startTime = Packet.byteArrayToInt_Little(data, 0);
                    int endTime = Packet.byteArrayToInt_Little(data, 4);
                    int getMdTimeResult = Packet.byteArrayToInt_Little(data, 8);
                    byte channelTime = 0;
                    if (data.length > 12)
                        channelTime = data[12];
                    boolean sucStatus = false;
                    if (getMdTimeResult == 0) {
                        sucStatus = true;
                    }
                    L.i(tag, "data len = " + data.length + "startTime = " + startTime + " , endTime = " + endTime + " , result = " + getMdTimeResult);
                    if (sucStatus) {
                        int[] value = new int[2];
                        value[0] = startTime;
                        value[1] = endTime;
                        batteryCamInfo.setTimeRange(value);
                        batteryCamInfo.setiChannel(channelTime);
                        ControlManager.this.camera.setBatteryCamInfo(batteryCamInfo);
                        ControlManager.this.camera.setMDTime(value);
                        prepareDevice();
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_MD_TIME, sucStatus, funcFlag.getPushTime());
                    }
                    break;
                }
                case 1653: { // 移动追踪
                    // Run type first, result second. The run type is stored only when the result
                    // is 0.
                    int moveTrackRunType = Packet.byteArrayToInt_Little(data, 0);
                    int moveTrackResult = Packet.byteArrayToInt_Little(data, 4);
                    boolean sucStatus = (moveTrackResult == 0) ? true : false;
                    if (sucStatus) {
                        ControlManager.this.camera.setMoveTrack(moveTrackRunType);
                        prepareDevice();
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_MOVE_TRACK, sucStatus, funcFlag.getMoveTrackRect());
                    }
                    break;
                }
                case 1656: { // 定时布撤防
                    // Four ints: on flag, times, start, and the result at offset 12. Unlike the
                    // neighbouring branches, this one does not refresh the snapshot.
                    int timerOn = Packet.byteArrayToInt_Little(data, 0);
                    int timerOnTimes = Packet.byteArrayToInt_Little(data, 4);
                    int timerStartTimes = Packet.byteArrayToInt_Little(data, 8);
                    boolean timerResult = Packet.byteArrayToInt_Little(data, 12) == 0 ? true : false;
                    if (timerResult) {
                        int[] value = new int[3];
                        value[0] = timerOn;
                        value[1] = timerOnTimes;
                        value[2] = timerStartTimes;
                        ControlManager.this.camera.setTimerOnOff(value);
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_TIMER_ON_OFF, timerResult, funcFlag.getTimerOnOff());
                    }
                    break;
                }
                case 1659: { // 动测等级
                    // Level first, result second. The level is stored and the snapshot refreshed
                    // only when the result is 0.
                    int getSensitivity = Packet.byteArrayToInt_Little(data, 0);
                    boolean getSensitivityResult = Packet.byteArrayToInt_Little(data, 4) == 0 ? true : false;

                    if (getSensitivityResult) {
                        ControlManager.this.camera.setSensitivity(getSensitivity);
                        prepareDevice();
                    }

                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_PUSH_SENSITIVE, getSensitivityResult, funcFlag.getPushSensitivity());
                    }
                    break;
                }
                case 1668: { // 自动巡视
                    // data[0] is stored as the cruise toggle before any check, and success means
                    // it equals 1. A reply whose first byte is 0 is therefore stored and reported
                    // as false.
                    ControlManager.this.camera.setAutoCruiseToggle(data[0]);
                    prepareDevice();
                    boolean sucStatus = false;
                    if (data[0] == 1) {
                        sucStatus = true;
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_CRUISE, sucStatus, funcFlag.getAutoCruise());
                    }
                    break;
                }
                case 1671: // 设置报警提示音
                case 2055: { // 按通道设置报警提示音
                    // The result code is in the second byte; 0 is success. Nothing is stored.
                    boolean sucStatus = false;
                    if (data[1] == 0) {
                        sucStatus = true;
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_SET_ALERT_VOICE_PROMPT, sucStatus);
                    }
                    break;
                }
                case 1673: // 获取报警提示音
                case 2057: { // 按通道获取报警提示音
                    // Prompt value in the first byte, result in the second. The value is stored
                    // only when the result is 0.
                    byte value = data[0];
                    boolean sucStatus = false;
                    if (data[1] == 0) {
                        sucStatus = true;
                    }
                    if (sucStatus) {
                        ControlManager.this.camera.setAlertPrompt(value);
                        prepareDevice();
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_GET_ALERT_VOICE_PROMPT, sucStatus);
                    }
                    break;
                }
                case 1688: // TCP 登录服务器
                    // Both ints are read and discarded; nothing is stored or reported.
                    Packet.byteArrayToInt_Little(data, 0);
                    Packet.byteArrayToInt_Little(data, 4);
                    break;
                case 1793: { // 唤醒
                    Packet.byteArrayToInt_Little(data, 0);
                    // The result code is stored whether or not it is 0. The snapshot is not
                    // refreshed, so devBasicInfo.wakeUpResult shows it after the next
                    // prepareDevice.
                    int wakeUpResult = Packet.byteArrayToInt_Little(data, 4);
                    boolean sucStatus = false;
                    if (wakeUpResult == 0) {
                        sucStatus = true;
                    }
                    ControlManager.this.camera.setWakeUpResult(wakeUpResult);
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_WAKE_UP_BATTERY, sucStatus);
                    }
                    break;
                }
                case 1795: { // 电池电量
                    // Four level bytes, then an error byte at offset 4. The levels are stored only
                    // when that byte is 0.
                    byte[] batteryLevel = new byte[4];
                    System.arraycopy(data, 0, batteryLevel, 0, batteryLevel.length);
                    byte getLevelResult = data[4];
                    boolean sucStatus = false;
                    if (getLevelResult == 0) {
                        sucStatus = true;
                    }
                    if (sucStatus) {
                        ControlManager.this.camera.setBatteryLevel(batteryLevel);
                        prepareDevice();
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_BATTERY_LEVEL, sucStatus);
                    }
                    break;
                }
                case 1797: { // 配对
                    // Pair code in the first byte, result in the second. On success the code
                    // becomes iChannel.
                    byte pairCode = data[0];
                    boolean sucStatus = false;
                    if (data[1] == 0) {
                        sucStatus = true;
                    }
                    if (sucStatus) {
                        batteryCamInfo.setiChannel(pairCode);
                        ControlManager.this.camera.setBatteryCamInfo(batteryCamInfo);
                        prepareDevice();
                    }
                    if (deviceListener != null)
                        deviceListener.setDevice(FLAG_DEV_BATTERY_PAIRE, sucStatus);
                    break;
                }
                case 1799: { // 配对状态
                    // Four status bytes, then an error byte at offset 4. For example, {1, 0, 1, 0}
                    // with error 0 produces the list [1, 3], the 1-based positions whose byte is
                    // exactly 1.
                    byte[] batteryStatus = new byte[4];
                    System.arraycopy(data, 0, batteryStatus, 0, batteryStatus.length);
                    byte getBatteryErrorNo = data[4];
                    boolean sucStatus = false;
                    if (getBatteryErrorNo == 0) {
                        sucStatus = true;
                    }
                    if (sucStatus) {
                        List<Integer> list = new ArrayList<>();
                        for (int i = 0; i < batteryStatus.length; i++) {
                            if (batteryStatus[i] == 1) {
                                list.add(i + 1);
                            }
                            Log.i(tag, "IOTYPE_USER_IPCAM_PAIREDSTATUS_RESP: " + batteryStatus[i]);
                        }
                        ControlManager.this.camera.setBatteryList(list);
                        prepareDevice();
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_BATTERY_GET_STATUS, sucStatus);
                    }
                    break;
                }
                case 1801: { // 取消配对
                    // Unpair code in the first byte, result in the second. On success the code
                    // becomes iChannel.
                    byte unpairCode = data[0];
                    boolean sucStatus = false;
                    if (data[1] == 0) {
                        sucStatus = true;
                    }
                    if (sucStatus) {
                        batteryCamInfo.setiChannel(unpairCode);
                        ControlManager.this.camera.setBatteryCamInfo(batteryCamInfo);
                        prepareDevice();
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_BATTERY_UNPAIR, sucStatus);
                    }
                    break;
                }
                case 1829: { // HDR 模式
                    // Result int at 0, HDR value at 4. The value is stored only on a result of 0.
                    boolean sucStatus = Packet.byteArrayToInt_Little(data, 0) == 0;
                    int hdrWide = Packet.byteArrayToInt_Little(data, 4);
                    if (sucStatus) {
                        ControlManager.this.camera.setHdrMode(hdrWide);
                        prepareDevice();
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_HDR_MODE, sucStatus, funcFlag.getHdrMode());
                    }
                    break;
                }
                case 1840: { // AI 画框
                    // Result int at 0, draw-box value at 4. The value is stored only on a result
                    // of 0.
                    boolean sucStatus = Packet.byteArrayToInt_Little(data, 0) == 0;
                    int getAiDrawBoxFlag = Packet.byteArrayToInt_Little(data, 4);
                    if (sucStatus) {
                        ControlManager.this.camera.setAiDrawBoxMode(getAiDrawBoxFlag);
                        prepareDevice();
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_AI_DRAW_BOX, sucStatus, funcFlag.getAiDrawBox());
                    }
                    break;
                }
                case 1858: { // 夜视模式
                    // Five ints follow the result, at offsets 4 to 20, so the reply needs 24
                    // bytes. They are read only on success.
                    boolean sucStatus = Packet.byteArrayToInt_Little(data, 0) == 0;
                    if (sucStatus) {
                        int[] value = new int[5];
                        value[0] = Packet.byteArrayToInt_Little(data, 4);
                        value[1] = Packet.byteArrayToInt_Little(data, 8);
                        value[2] = Packet.byteArrayToInt_Little(data, 12);
                        value[3] = Packet.byteArrayToInt_Little(data, 16);
                        value[4] = Packet.byteArrayToInt_Little(data, 20);
                        ControlManager.this.camera.setSlMode(value);
                        prepareDevice();
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_SL_NIGHT_MODE, sucStatus, funcFlag.getSLNightMode());
                    }
                    break;
                }
                case 1861: { // 自动码率
                    // Result int at 0, bitrate value at 4. The value is stored only on a result of
                    // 0.
                    boolean sucStatus = Packet.byteArrayToInt_Little(data, 0) == 0;
                    int getAutoBitrateFlag = Packet.byteArrayToInt_Little(data, 4);
                    if (sucStatus) {
                        ControlManager.this.camera.setAutoBitrate(getAutoBitrateFlag);
                        prepareDevice();
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_AUTO_BITRATE_CONTROL, sucStatus, funcFlag.getAutoBitrate());
                    }
                    break;
                }
                case 2050: { // 供电方式
                    // Four supply-type bytes, then an error byte at offset 4.
                    byte[] supplyTypeStatus = new byte[4];
                    System.arraycopy(data, 0, supplyTypeStatus, 0, supplyTypeStatus.length);
                    byte getSupplyTypeErrorNo = data[4];
                    boolean sucStatus = false;
                    if (getSupplyTypeErrorNo == 0) {
                        sucStatus = true;
                    }
                    if (sucStatus) {
                        ControlManager.this.camera.setSupplyType(supplyTypeStatus);
                        prepareDevice();
                    }
                    if (deviceListener != null)
                        deviceListener.setDevice(FLAG_DEV_BATTERY_SUPPLYTYPE, sucStatus);
                    break;
                }
                case 2052: { // 在线状态
                    // Four online-status bytes, then an error byte at offset 4.
                    byte[] onlineStatus = new byte[4];
                    System.arraycopy(data, 0, onlineStatus, 0, onlineStatus.length);
                    byte getOnlineStatusErrorNo = data[4];
                    boolean sucStatus = false;
                    if (getOnlineStatusErrorNo == 0) {
                        sucStatus = true;
                    }
                    if (sucStatus) {
                        ControlManager.this.camera.setOnlineStatus(onlineStatus);
                        prepareDevice();
                    }
                    if (deviceListener != null)
                        deviceListener.setDevice(FLAG_DEV_BATTERY_ONLINE_STATUS, sucStatus);
                    break;
                }
                case 2053: { // 预览开始通知
                    // The channel here is a full int at offset 0, not a trailing byte. The
                    // listener is always told success.
                    int channelVideoStart = Packet.byteArrayToInt_Little(data, 0);
                    batteryCamInfo.setiChannel(channelVideoStart);
                    ControlManager.this.camera.setBatteryCamInfo(batteryCamInfo);
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_PREVIEW_TIMEOUT, true);
                    }
                    break;
                }
                case 2065: { // 某天的录像事件列表
                    // Layout: a discarded int, an SD flag byte at 4, the event count at 5, 8-byte
                    // start and end times at 6 and 14, then 8-byte event times from offset 22. The
                    // count is a signed byte, so values above 127 read as negative and no events
                    // are read.
                    Packet.byteArrayToInt_Little(data, 0);
                    byte reserve = data[4];
                    byte eventNum = data[5];
                    byte[] startTime = new byte[8];
                    System.arraycopy(data, 6, startTime, 0, 8);
                    byte[] endTime = new byte[8];
                    System.arraycopy(data, 14, endTime, 0, 8);
                    SDateTime beginTime = new SDateTime(startTime);
                    SDateTime endTimes = new SDateTime(endTime);
                    // Entry i spans bytes 22 + 8i to 29 + 8i, so the test 8i + 30 <= length admits
                    // only complete entries. A 46-byte reply yields at most three, the last ending
                    // at byte 45. Events are appended, so earlier pages stay in the list.
                    for (int i = 0; i < eventNum && 8 * i + 30 <= data.length; i++) {
                        byte[] deviceSDTime = new byte[8];
                        System.arraycopy(data, 8 * i + 22, deviceSDTime, 0, 8);
                        dayEventList.add(new SDayEventInfo(deviceSDTime));
                    }
                    if (null != ControlManager.this.camera) {
                        ControlManager.this.camera.setFlagSDCard(reserve);
                        // fileNum is the announced count even when fewer entries fitted in the
                        // reply.
                        ControlManager.this.camera.setFileNum(eventNum);
                        ControlManager.this.camera.setStartEndTime(beginTime, endTimes);
                        ControlManager.this.camera.setsDayEventList(dayEventList);
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_GET_SD_EVENT_LIST, true);
                    }
                    break;
                }
                case 2067: { // 录像日期列表
                    // A discarded int, the date count at 4, an SD flag at 5, then 6-byte dates
                    // from offset 6.
                    Packet.byteArrayToInt_Little(data, 0);
                    byte realNum = data[4];
                    byte flagSdCard2 = data[5];

                    Log.i(tag, "START-->" + realNum);
                    dayRecordList.clear();
                    // Entry i spans bytes 6 + 6i to 11 + 6i, and 6i + 12 <= length keeps only
                    // complete ones, so a 30-byte reply gives four dates.
                    for (int i = 0; i < realNum && 6 * i + 12 <= data.length; i++) {
                        byte[] deviceSDTime = new byte[6];
                        System.arraycopy(data, 6 * i + 6, deviceSDTime, 0, 6);
                        dayRecordList.add(new SDayRecordInfo(deviceSDTime));
                    }
                    if (null != ControlManager.this.camera) {
                        ControlManager.this.camera.setFlagSDCard(flagSdCard2);
                        ControlManager.this.camera.setDayNum(realNum);
                        ControlManager.this.camera.setsDayRecordList(dayRecordList);
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_GET_SD_DAY_LIST, true);
                    }
                    break;
                }
                case 2069: { // SD卡录像分辨率
                    // Error code at offset 4 and resolution at offset 0, the reverse of the
                    // result-first layout used elsewhere.
                    int storageErrorNo = Packet.byteArrayToInt_Little(data, 4);
                    boolean storageResolutionResult = storageErrorNo == 0 ? true : false;
                    int storageResolution = Packet.byteArrayToInt_Little(data, 0);
                    if (storageResolutionResult) {
                        ControlManager.this.camera.setStorageResolution(storageResolution);
                        prepareDevice();
                    }
                    if (deviceListener != null) {
                        deviceListener.setDevice(FLAG_DEV_STORAGE_RESOLUTION, storageResolutionResult, funcFlag.getSdRecordResolution());
                    }
                    break;
                }
                case 2072: { // 获取越界检测开关
                    // Error byte, then enable byte. The enable value is stored only when the error
                    // is 0, and the snapshot is not refreshed here.
                    byte getCrossLineAlarmEnableErrorNo = data[0];
                    byte getCrossLineAlarmEnableEnable = data[1];
                    boolean sucStatus = false;
                    if (getCrossLineAlarmEnableErrorNo == 0) {
                        sucStatus = true;
                    }
                    if (sucStatus) {
                        ControlManager.this.camera.setCrossLineEnable(getCrossLineAlarmEnableEnable);
                    }
                    if (deviceListener != null)
                        deviceListener.setDevice(FLAG_DEV_GET_CROSS_LINE_ALERT, sucStatus);
                    break;
                }
                case 2074: { // 设置越界检测开关
                    // Same two-byte layout as the get reply. The echoed enable value is stored on
                    // error 0 and reported under the set key.
                    byte setCrossLineAlarmEnableErrorNo = data[0];
                    byte setCrossLineAlarmEnableEnable = data[1];
                    boolean sucStatus = false;
                    if (setCrossLineAlarmEnableErrorNo == 0) {
                        sucStatus = true;
                    }
                    if (sucStatus) {
                        ControlManager.this.camera.setCrossLineEnable(setCrossLineAlarmEnableEnable);
                    }
                    if (deviceListener != null)
                        deviceListener.setDevice(FLAG_DEV_SET_CROSS_LINE_ALERT, sucStatus);
                    break;
                }
                case 2076: { // 获取越界检测坐标
                    // Error int at 0, line count at 4. Everything after byte 8 is converted into
                    // little-endian shorts.
                    int getCrossLineAlarmValueErrorNo = Packet.byteArrayToInt_Little(data, 0);
                    boolean sucStatus = false;
                    if (getCrossLineAlarmValueErrorNo == 0) {
                        sucStatus = true;
                    }
                    Log.i(tag, "GET_CROSS_LINE_VALUE-->result: " + getCrossLineAlarmValueErrorNo);
                    if (sucStatus && data.length >= 8) {
                        int getCrossLineAlarmValueNo = Packet.byteArrayToInt_Little(data, 4);
                        Log.i(tag, "GET_CROSS_LINE_VALUE-->count: " + getCrossLineAlarmValueNo);
                        // Each line takes four shorts: startX, startY, endX, endY. With count 2
                        // and 16 trailing bytes there are 8 shorts and two lines. With only 12
                        // bytes there are 6 shorts, so the second line fails the i * 4 + 3 bound
                        // and is dropped.
                        byte[] crossLineAlarmValueBytes = new byte[data.length - 8];
                        System.arraycopy(data, 8, crossLineAlarmValueBytes, 0, crossLineAlarmValueBytes.length);
                        short crossLineAlarmValueShorts[] = Packet.byteArray2shortArray_Little(crossLineAlarmValueBytes, crossLineAlarmValueBytes.length);
                        crossLineList.clear();
                        for (int i = 0; i < getCrossLineAlarmValueNo && i * 4 + 3 < crossLineAlarmValueShorts.length; i++) {
                            short startX, startY, endX, endY;

                            startX = crossLineAlarmValueShorts[i * 4 + 0];
                            startY = crossLineAlarmValueShorts[i * 4 + 1];
                            endX = crossLineAlarmValueShorts[i * 4 + 2];
                            endY = crossLineAlarmValueShorts[i * 4 + 3];
                            // crossLineList is cleared before each reply is parsed, so it holds
                            // only the lines from the latest get or set reply.
                            crossLineList.add(new CrossLineInfo(startX, startY, endX, endY));
                        }
                        // The list is stored only when the error is 0 and the 8-byte header is
                        // present. The listener is told in every case.
                        ControlManager.this.camera.setCrossLineList(crossLineList);
                    }
                    if (deviceListener != null)
                        deviceListener.setDevice(FLAG_DEV_GET_CROSS_LINE_ALERT_VALUE, sucStatus);
                    break;
                }
                case 2078: { // 设置越界检测坐标
                    // Same layout as the get reply. The lines echoed after an accepted set replace
                    // crossLineList.
                    int setCrossLineAlarmValueErrorNo = Packet.byteArrayToInt_Little(data, 0);
                    boolean sucStatus = false;
                    if (setCrossLineAlarmValueErrorNo == 0) {
                        sucStatus = true;
                    }
                    Log.i(tag, "SET_CROSS_LINE_VALUE-->result: " + setCrossLineAlarmValueErrorNo);
                    if (sucStatus && data.length >= 8) {
                        int setCrossLineAlarmValueNo = Packet.byteArrayToInt_Little(data, 4);
                        Log.i(tag, "GET_CROSS_LINE_VALUE-->count: " + setCrossLineAlarmValueNo);
                        byte[] crossLineAlarmValueSetBytes = new byte[data.length - 8];
                        System.arraycopy(data, 8, crossLineAlarmValueSetBytes, 0, crossLineAlarmValueSetBytes.length);
                        short crossLineAlarmValueShorts[] = Packet.byteArray2shortArray_Little(crossLineAlarmValueSetBytes, crossLineAlarmValueSetBytes.length);
                        // The list is cleared before the echoed lines are added, so it never mixes
                        // lines from two replies.
                        crossLineList.clear();
                        for (int i = 0; i < setCrossLineAlarmValueNo && i * 4 + 3 < crossLineAlarmValueShorts.length; i++) {
                            short startX, startY, endX, endY;

                            startX = crossLineAlarmValueShorts[i * 4 + 0];
                            startY = crossLineAlarmValueShorts[i * 4 + 1];
                            endX = crossLineAlarmValueShorts[i * 4 + 2];
                            endY = crossLineAlarmValueShorts[i * 4 + 3];
                            crossLineList.add(new CrossLineInfo(startX, startY, endX, endY));
                        }
                        ControlManager.this.camera.setCrossLineList(crossLineList);
                    }
                    if (deviceListener != null)
                        deviceListener.setDevice(FLAG_DEV_SET_CROSS_LINE_ALERT_VALUE, sucStatus);
                    break;
                }
                // Reply types without a case are ignored.
                default:
                    break;
            }
        }

    }

    /**
     * Callback for decoded replies. The first argument receives a FLAG_DEV_* key and result
     * carries the branch's success decision. The three-argument form adds the FuncFlag recorded by
     * the matching request, for features whose requests are marked as get, set, add or delete.
     */
    public interface ISetDeviceListen {
        void setDevice(int sDeviceChannel, boolean result);

        void setDevice(int sDeviceChannel, boolean result, FuncFlagBean.FuncFlag channel);
    }

}
