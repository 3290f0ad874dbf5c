/*
 * Models one camera as a connection to its remote device plus a database row: the annotated fields
 * are stored in the device_info table, and the other fields hold values learned at run time.
 * startDevice registers an inner delegate and opens a session. The delegate's session and channel
 * callbacks then start the AV channel, send the initial requests and parse the binary replies into
 * fields, reporting progress through ICamreaRespListen and IUpdateDeviceListen. initAuth and
 * authListener keep a per-UID legality flag in shared preferences, and an illegal device is
 * disconnected after a delay. The persisted vendor, the firmware-derived PTZ flag and the parsed
 * replies together decide the device type flag that steers later requests.
 */
package com.nordavik.Library.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.nordavik.Library.callback.IOTCDelegate;
import com.nordavik.Library.callback.IUpdateDeviceListen;
import com.nordavik.Library.config.Constants;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.SDateTime;
import com.nordavik.Library.util.Utils;
import com.peltanix.utils.DeviceVersionManager;
import com.peltanix.utils.UIDAuth;
import com.peltanix.utils.UIDAuthListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Device Information
 */
@DatabaseTable(tableName = "device_info")
public class MyCamera extends Camera implements Constants, Comparable {

    /**
     * The receive callbacks below set these connection states: CONNECTING until the first channel
     * result arrives, then ONLINE, PWD_ERR or OFFLINE.
     */
    public static final int CAMERA_STATUS_CONNECTING = 0;
    public static final int CAMERA_STATUS_OFFLINE = 1;
    public static final int CAMERA_STATUS_ONLINE = 2;
    public static final int CAMERA_STATUS_PWD_ERR = 3;

    private final String logTag = MyCamera.class.getName();

    @DatabaseField(columnName = "_id", generatedId = true)
    private long dbId;
    @DatabaseField(columnName = "device_name")
    private String deviceName;
    @DatabaseField(columnName = "device_uid")
    private String uid;
    @DatabaseField(columnName = "view_acc")
    private String viewAccount;
    @DatabaseField(columnName = "view_pwd")
    private String viewPassword;
    @DatabaseField(columnName = "dev_index")
    private int deviceIndex;
    @DatabaseField(columnName = "cam_toggle")
    private int camToggle = 1;
    @DatabaseField(columnName = "leave_home_mode")
    private int leaveHomeMode;
    @DatabaseField(columnName = "infrared_mode")
    private int infraredMode;
    @DatabaseField(columnName = "cam_rotate")
    private int camRotate;
    @DatabaseField(columnName = "microphone")
    private int microphone;
    @DatabaseField(columnName = "voice_prompt")
    private int voicePrompt;
    @DatabaseField(columnName = "cue_light")
    private int cueLight;
    @DatabaseField(columnName = "voice_num")
    private int voiceNum;
    @DatabaseField(columnName = "timezone")
    private String timeZone;
    @DatabaseField(columnName = "device_type")
    private String deviceType;
    @DatabaseField(columnName = "device_vendor")
    private String deviceVendor;
    @DatabaseField(columnName = "device_version")
    private String deviceVersion;
    /**
     * SD card sizes come from the device-info reply. They are forced to 0 when fhdVgaFlag is set
     * or when the reply is shorter than 48 bytes.
     */
    private int sd_total;
    private int sd_free;

    private int mdRegionFlag;
    private int moveTrack;
    private int pointTrack;
    private int autoTrack;
    private int autoCruiseToggle;
    private int switchWiFiResult;

    /**
     * Set only inside the delegate's callbacks. A session result of 1 or 2 leaves CONNECTING
     * untouched until a channel result replaces it.
     */
    private int cameraStatus = CAMERA_STATUS_CONNECTING;

    private int hdrMode = 0;
    private int storageResolution = -1;

    private int aiDrawBoxMode = -1;
    private int autoBitrate = -1;
    private boolean recordingStatus = false;
    private int resolutionLevel;

    private int sensitivity;
    private int[] timerOnOff;
    private int[] mdTime = new int[2];
    private int crossLineEnable;
    private int flagSDCard = 0;
    private int platformFlag = -1;
    private int ptzFlag = -1;
    private int pTrackStatus;
    private int pTrackTimes;
    private int[] pTrackTimeRange;
    private int alertPrompt = -1;
    private int wakeUpResult = 1;
    private int location;

    /**
     * Five mode slots. The first starts at -1 while the other four start at 0.
     */
    private int[] slMode={-1,0,0,0,0};

    private BatteryCamInfo batteryCamInfo = new BatteryCamInfo();
    private List<AVIOCTRLDEFs.SWifiAp> wifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
    private DevWiFiInfo devWiFiInfo;
    private List<CrossLineInfo> crossLineList = new ArrayList<CrossLineInfo>();

    private int fileNum = 0;
    private int dayNum = 0;
    private SDateTime[] startEndTime = new SDateTime[2];
    private List<SDayEventInfo> sDayEventList = new ArrayList<SDayEventInfo>();
    private List<SDayRecordInfo> sDayRecordList = new ArrayList<SDayRecordInfo>();

    private byte[] batteryLevel = new byte[4];
    private byte[] onlineStatus = new byte[4];
    private byte[] supplyType = new byte[4];
    private List<Integer> batteryList = new ArrayList<Integer>();

    private boolean online = false;
    private boolean pwdError = false;
    private boolean hdVga;
    private boolean fhdHd;
    private boolean fhdVga;
    private boolean uhdVga;
    private boolean fhdVgaFlag = false;

    /**
     * Receives connection and reply notifications. It is assigned only by startDevice, and until
     * then the channel and IO-control callbacks return early.
     */
    private ICamreaRespListen respListener;
    /**
     * A single delegate instance for the object's lifetime. It writes straight into this camera's
     * fields, so it shares state with every accessor.
     */
    private final IotcEventDelegate iotcListener = new IotcEventDelegate();
    private IUpdateDeviceListen updateListener;

    /**
     * Starts true. It changes only through the auth listener, initAuth or the delayed markIllegal
     * task, which runs on a Timer thread.
     */
    public boolean isLegal = true;
    private UIDAuth uidAuth = null;
    private String authKey = "";
    private SharedPreferences authPrefs = null;
    /**
     * Handles the UID check started in initAuth. It writes through authPrefs, so initAuth must
     * have assigned authPrefs before a response arrives.
     */
    private UIDAuthListener authListener = new UIDAuthListener() {
        @Override
        public void onResponse(Object result, int responseCode, String devUID) {
            // Any response code other than 200 is ignored completely: nothing is stored and
            // uidAuth stays set.
            switch (responseCode) {
                case 200:
                    // A reply for another UID skips the legality update but still falls through to
                    // the logging and the clearing of uidAuth.
                    if (uid.equals(devUID)) {
                        authKey = ("AUTH_" + uid);
                        // result is compared as an object against the strings "200" and "401". Any
                        // other value leaves isLegal unchanged and returns before the preference
                        // write and before uidAuth is cleared.
                        if (result.equals("200")) {
                            isLegal = true;
                        } else if (result.equals("401")) {
                            isLegal = false;
                        } else {
                            return;
                        }
                        // Persists the decision under the key "AUTH_" + uid. A later initAuth then
                        // reads it back instead of asking again.
                        authPrefs.edit().putBoolean(authKey, isLegal).apply();
                    }

                    Log.i("WL Auth", "result " + result);
                    Log.i("WL Auth", "ResponseCode " + responseCode);
                    Log.i("WL Auth", "uid " + devUID + " " + isLegal);
                    // Drops the finished request so initAuth can build a new one next time.
                    uidAuth = null;
                    break;
            }
        }
    };

    /**
     * ORMLite builds rows into objects through the no-argument constructor, so this constructor
     * must stay.
     */
    public MyCamera() {
        // Just keep default , can't delete
    }

    /**
     * Restores every persisted setting explicitly. Fields not listed here, such as dbId and
     * deviceIndex, keep their defaults.
     */
    public MyCamera(String deviceName, String uid, String viewAccount, String viewPassword,
                    int camToggle, int leaveHomeMode, int infraredMode, int camRotate, int microphone,
                    int voicePrompt, int cueLight, int voiceNum, String timeZone,
                    String deviceType, String deviceVendor, String deviceVersion) {
        this.deviceName = deviceName;
        this.uid = uid;
        this.viewAccount = viewAccount;
        this.viewPassword = viewPassword;
        this.camToggle = camToggle;
        this.leaveHomeMode = leaveHomeMode;
        this.infraredMode = infraredMode;
        this.camRotate = camRotate;
        this.microphone = microphone;
        this.voicePrompt = voicePrompt;
        this.cueLight = cueLight;
        this.voiceNum = voiceNum;
        this.timeZone = timeZone;
        this.deviceType = deviceType;
        this.deviceVendor = deviceVendor;
        this.deviceVersion = deviceVersion;
    }

    /**
     * Builds a newly added camera with default toggles. camToggle keeps its field default of 1,
     * and voiceNum starts at 60.
     */
    public MyCamera(String deviceName, String devUID, boolean isAdmin, String devPwd) {
        this.deviceName = deviceName;
        this.uid = devUID;
        this.viewAccount = isAdmin ? "admin" : "guest";
        // The password is stored in the form returned by Utils.toEncrypt. receiveSessionInfo
        // passes this stored value to start().
        this.viewPassword = Utils.toEncrypt(devPwd);
        this.leaveHomeMode = 1;
        this.infraredMode = 0;
        this.camRotate = 0;
        this.microphone = 1;
        this.voicePrompt = 1;
        this.cueLight = 1;
        this.voiceNum = 60;
        // An admin camera starts with an empty time zone. A guest camera takes the phone's zone
        // from Utils.autoGetTimeZone.
        this.timeZone = isAdmin ? "" : Utils.autoGetTimeZone();
        this.deviceType = "";
        this.deviceVendor = "";
        this.deviceVersion = "";
    }

    /**
     * Removes the stored legality flag for this UID so the next initAuth sends a fresh request. It
     * also reassigns authKey and authPrefs, which the auth listener reads.
     */
    public void cleanAuth(Context context) {
        authKey = ("AUTH_" + uid);
        authPrefs = context.getSharedPreferences("YSX_AUTH", Context.MODE_PRIVATE);
        if (authPrefs.contains(authKey)) {
            authPrefs.edit().remove(authKey).apply();
            Log.i("WL Auth", "clean auth key " + authKey);
        }
    }

    /**
     * Orders cameras by ascending deviceIndex, so index 2 sorts before index 5. A non-MyCamera
     * argument fails the cast with ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object obj) {
        return this.deviceIndex - ((MyCamera) obj).getDeviceIndex();
    }

    /**
     * Connect to the device
     */
    public MyCamera connectDev() {
        // Opens only the session. The channel callbacks reach this class only if startDevice has
        // registered iotcListener earlier.
        connect(getUID());
        return this;
    }

    /**
     * Disconnect the device
     */
    public MyCamera disConnectDev() {
        // Recording is stopped before the channel is torn down, and the flag is cleared so a later
        // call does not stop it twice.
        if (isRecordingStatus()) {
            stopRecording();
            recordingStatus = false;
        }
        //1.  Stop the AV channel
        stop(0);
        //2.  Disconnect the session
        disconnect();
        // Only online is cleared here, while cameraStatus and pwdError keep their last values
        // until the next callbacks or resetStatus.
        online = false;
        return this;
    }

    /**
     * Runs from the delayed timer in initAuth. It drops the session and overwrites the view
     * credentials with fixed values. Those values are not persisted unless the object is saved
     * later.
     */
    private void markIllegal() {
        disconnect();
        isLegal = false;
        online = false;
        viewAccount = "BadAcc";
        viewPassword = "123456";
    }

    /**
     * Get auth status from shared preference, or request it when not stored yet
     */
    public void initAuth(Context context) {
        // The preference key is the UID with the "AUTH_" prefix, so each camera has its own flag
        // in one shared preferences file.
        authKey = ("AUTH_" + uid);
        authPrefs = context.getSharedPreferences("YSX_AUTH", Context.MODE_PRIVATE);
        // With no stored result, a new UIDAuth request is sent. Its answer arrives later through
        // authListener, and isLegal keeps its current value meanwhile.
        if (!authPrefs.contains(authKey)) {
            if (uidAuth != null) {
                uidAuth = null;
            }
            uidAuth = new UIDAuth(context, authListener);
            uidAuth.initWithUID(uid);
        } else {
            // A missing value defaults to true, but contains() was checked just before, so the
            // stored value is what decides.
            boolean result = authPrefs.getBoolean(authKey, true);
            Log.i("WL Auth", "Get Auth key " + authKey + " " + result);
            if(!result){
                Log.i("WL Auth", uid + " is illegal...  kill in 60 sec");
                // Gives the device 60000 ms, which is 60 seconds, before markIllegal runs on the
                // Timer's background thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        markIllegal();
                        Log.i("WL Auth", uid + " is illegal...  kill it!");
                    }
                },60000);
                // The stored false is removed at once, so the next initAuth asks the server again
                // instead of reusing it.
                cleanAuth(context);
            } else {
                isLegal = true;
            }

        }
    }

    public int getAiDrawBoxMode() {
        return aiDrawBoxMode;
    }

    public int getAlertPrompt() {
        return alertPrompt;
    }

    public int getAutoBitrate() {
        return autoBitrate;
    }

    public int getAutoCruiseToggle() {
        return autoCruiseToggle;
    }

    public int getAutoTrack() {
        return autoTrack;
    }

    public BatteryCamInfo getBatteryCamInfo() {
        return batteryCamInfo;
    }

    public byte[] getBatteryLevel() {
        return batteryLevel;
    }

    public List<Integer> getBatteryList() {
        return batteryList;
    }

    public int getCameraStatus() {
        return cameraStatus;
    }

    public int getCrossLineEnable() {
        return crossLineEnable;
    }

    public List<CrossLineInfo> getCrossLineList() {
        return crossLineList;
    }

    public long getDBID() {
        return dbId;
    }

    public int getDayNum() {
        return dayNum;
    }

    /**
     * Device type flag from the PTZ flag or the device vendor value, 0 when neither matches 1..7
     */
    public int getDevTypeFlag() {
        // Any vendor that does not parse as an integer, including null, is rewritten as "0". This
        // changes the persisted deviceVendor field as a side effect.
        try {
            Integer.valueOf(deviceVendor);
        } catch (Exception e) {
            deviceVendor = String.valueOf(0);
        }
        if (TextUtils.isEmpty(this.deviceVendor)) {
            this.deviceVendor = String.valueOf(0);
        }

        int devflag;
        // Each level accepts either the firmware PTZ flag or the vendor number, and lower values
        // are tested first. For example, ptzFlag 1 with vendor "4" gives 1, and ptzFlag 0 with
        // vendor "4" gives 4. The default ptzFlag of -1 with vendor "abc" gives 0.
        if ((this.ptzFlag == 1 || Integer.valueOf(this.deviceVendor) == 1)) {
            devflag = 1;
        } else if ((this.ptzFlag == 2 || Integer.valueOf(this.deviceVendor) == 2)) {
            devflag = 2;
        } else if ((this.ptzFlag == 3 || Integer.valueOf(this.deviceVendor) == 3)) {
            devflag = 3;
        } else if ((this.ptzFlag == 4 || Integer.valueOf(this.deviceVendor) == 4)) {
            devflag = 4;
        } else if ((this.ptzFlag == 5 || Integer.valueOf(this.deviceVendor) == 5)) {
            devflag = 5;
        } else if ((this.ptzFlag == 6 || Integer.valueOf(this.deviceVendor) == 6)) {
            devflag = 6;
        } else if ((this.ptzFlag == 7 || Integer.valueOf(this.deviceVendor) == 7)) {
            devflag = 7;
        } else {
            devflag = 0;
        }
        return devflag;
    }

    public DevWiFiInfo getDevWiFiInfo() {
        return devWiFiInfo;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceVendor() {
        return deviceVendor;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    /**
     * Parses the version string with DeviceVersionManager and sets the resolution flags, the PTZ
     * flag (1 or 0) and the platform. It is called from the device-info reply.
     */
    public void getFWInfo(String version) {
        L.i("WuJun", "getFWInfo ver = " + version);
        DeviceVersionManager parser = new DeviceVersionManager(version);
        fhdHd = parser.isFHD_HD();
        hdVga = parser.isHD_VGA();
        fhdVga = parser.isFHD_VGA();
        uhdVga = parser.isUHD_VGA();
        ptzFlag = parser.isPTZ() ? 1 : 0;
        platformFlag = parser.getPlatform();
        // fhdVgaFlag is only ever set to true here and never cleared. Once set, it makes every
        // later device-info reply report zero SD sizes.
        if (platformFlag == 0 || platformFlag == 4) {
            if (parser.getCustomer() == 10) {
                fhdVgaFlag = true;
            }
        }
    }

    public int getFileNum() {
        return fileNum;
    }

    public int getFlagSDCard() {
        return flagSDCard;
    }

    public int getHdrMode() {
        return hdrMode;
    }

    public int getInfraredMode() {
        return infraredMode;
    }

    public int getLocation() {
        return location;
    }

    public int getMDRegionFlag() {
        return mdRegionFlag;
    }

    public int[] getMDTime() {
        return mdTime;
    }

    public int getMoveTrack() {
        return moveTrack;
    }

    public byte[] getOnlineStatus() {
        return onlineStatus;
    }

    public int getPlatformFlag() {
        return platformFlag;
    }

    public int getPointTrack() {
        return pointTrack;
    }

    public int getResolutionLevel() {
        return resolutionLevel;
    }

    public int getSd_free() {
        return sd_free;
    }

    public int getSd_total() {
        return sd_total;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public int[] getSlMode() {
        return slMode;
    }

    public SDateTime[] getStartEndTime() {
        return startEndTime;
    }

    public int getStorageResolution() {
        return storageResolution;
    }

    public byte[] getSupplyType() {
        return supplyType;
    }

    public int getSwitchWiFiResult() {
        return switchWiFiResult;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public int[] getTimerOnOff() {
        return timerOnOff;
    }

    public String getUID() {
        return uid;
    }

    public String getViewAccount() {
        return viewAccount;
    }

    public String getViewPassword() {
        return viewPassword;
    }

    public int getVoiceNum() {
        return voiceNum;
    }

    public int getWakeUpResult() {
        return wakeUpResult;
    }

    public List<AVIOCTRLDEFs.SWifiAp> getWiFiList() {
        return wifiList;
    }

    public int getpTrackStatus() {
        return pTrackStatus;
    }

    public int[] getpTrackTimeRange() {
        return pTrackTimeRange;
    }

    public int getpTrackTimes() {
        return pTrackTimes;
    }

    public List<SDayEventInfo> getsDayEventList() {
        return sDayEventList;
    }

    public List<SDayRecordInfo> getsDayRecordList() {
        return sDayRecordList;
    }

    public int isCamRotateToggle() {
        return camRotate;
    }

    public int isCamToggle() {
        return camToggle;
    }

    public int isCueLightToggle() {
        return cueLight;
    }

    public boolean isFHD_HD() {
        return fhdHd;
    }

    public boolean isFHD_VGA() {
        return fhdVga;
    }

    public boolean isHD_VGA() {
        return hdVga;
    }

    public int isLeaveHomeModeToggle() {
        return leaveHomeMode;
    }

    public int isMicrophoneToggle() {
        return microphone;
    }

    public boolean isOnLine() {
        return online;
    }

    public boolean isPwdError() {
        return pwdError;
    }

    public boolean isRecordingStatus() {
        return recordingStatus;
    }

    public boolean isUHD_VGA() {
        return uhdVga;
    }

    public int isVoicePromptToggle() {
        return voicePrompt;
    }

    public void resetStatus() {
        this.online = false;
        this.pwdError = false;
    }

    public void setAiDrawBoxMode(int aiDrawBoxMode) {
        this.aiDrawBoxMode = aiDrawBoxMode;
    }

    public void setAlertPrompt(int alertPrompt) {
        this.alertPrompt = alertPrompt;
    }

    public void setAutoBitrate(int autoBitrate) {
        this.autoBitrate = autoBitrate;
    }

    public void setAutoCruiseToggle(int autoCruiseToggle) {
        this.autoCruiseToggle = autoCruiseToggle;
    }

    public void setAutoTrack(int autoTrack) {
        this.autoTrack = autoTrack;
    }

    public void setBatteryCamInfo(BatteryCamInfo batteryCamInfo) {
        this.batteryCamInfo = batteryCamInfo;
    }

    public void setBatteryLevel(byte[] batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setBatteryList(List<Integer> batteryList) {
        this.batteryList = batteryList;
    }

    public void setCamRotateToggle(int camRotate) {
        this.camRotate = camRotate;
    }

    public void setCamToggle(int camToggle) {
        this.camToggle = camToggle;
    }

    public void setCrossLineEnable(int crossLineEnable) {
        this.crossLineEnable = crossLineEnable;
    }

    public void setCrossLineList(List<CrossLineInfo> crossLineList) {
        this.crossLineList = crossLineList;
    }

    public void setCueLightToggle(int cueLight) {
        this.cueLight = cueLight;
    }

    public void setDBID(long dbId) {
        this.dbId = dbId;
    }

    public void setDayNum(int dayNum) {
        this.dayNum = dayNum;
    }

    public void setDevWiFiInfo(DevWiFiInfo devWiFiInfo) {
        this.devWiFiInfo = devWiFiInfo;
    }

    public void setDeviceIndex(int deviceIndex) {
        this.deviceIndex = deviceIndex;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceVendor(String deviceVendor) {
        this.deviceVendor = deviceVendor;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public void setFlagSDCard(int flagSDCard) {
        this.flagSDCard = flagSDCard;
    }

    public void setHdrMode(int hdrMode) {
        this.hdrMode = hdrMode;
    }

    public void setIUpdateDeviceListen(IUpdateDeviceListen updateListener) {
        this.updateListener = updateListener;
    }

    public void setInfraredMode(int infraredMode) {
        this.infraredMode = infraredMode;
    }

    public void setLeaveHomeModeToggle(int leaveHomeMode) {
        this.leaveHomeMode = leaveHomeMode;
    }

    public void setLocation(int location) {
        this.location = location;
    }

    public void setMDRegionFlag(int mdRegionFlag) {
        this.mdRegionFlag = mdRegionFlag;
    }

    public void setMDTime(int[] mdTime) {
        this.mdTime = mdTime;
    }

    public void setMicrophoneToggle(int microphone) {
        this.microphone = microphone;
    }

    public void setMoveTrack(int moveTrack) {
        this.moveTrack = moveTrack;
    }

    public void setOnlineStatus(byte[] onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setPointTrack(int pointTrack) {
        this.pointTrack = pointTrack;
    }

    public void setRecordingStatus(boolean recordingStatus) {
        this.recordingStatus = recordingStatus;
    }

    public void setResolutionLevel(int resolutionLevel) {
        this.resolutionLevel = resolutionLevel;
    }

    public void setSd_free(int sd_free) {
        this.sd_free = sd_free;
    }

    public void setSd_total(int sd_total) {
        this.sd_total = sd_total;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setSlMode(int[] slMode) {
        this.slMode = slMode;
    }

    /**
     * Writes into the existing two-slot array, so callers holding the result of getStartEndTime
     * see the new times.
     */
    public void setStartEndTime(SDateTime startTime, SDateTime endTime) {
        startEndTime[0] = startTime;
        startEndTime[1] = endTime;
    }

    public void setStorageResolution(int storageResolution) {
        this.storageResolution = storageResolution;
    }

    public void setSupplyType(byte[] supplyType) {
        this.supplyType = supplyType;
    }

    public void setSwitchWiFiResult(int switchWiFiResult) {
        this.switchWiFiResult = switchWiFiResult;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setTimerOnOff(int[] timerOnOff) {
        this.timerOnOff = timerOnOff;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public void setViewAccount(String viewAccount) {
        this.viewAccount = viewAccount;
    }

    public void setViewPassword(String viewPassword) {
        this.viewPassword = viewPassword;
    }

    public void setVoiceNum(int voiceNum) {
        this.voiceNum = voiceNum;
    }

    public void setVoicePromptToggle(int voicePrompt) {
        this.voicePrompt = voicePrompt;
    }

    public void setWakeUpResult(int wakeUpResult) {
        this.wakeUpResult = wakeUpResult;
    }

    public void setWiFiList(List<AVIOCTRLDEFs.SWifiAp> wifiList) {
        this.wifiList = wifiList;
    }

    public void setpTrackStatus(int pTrackStatus) {
        this.pTrackStatus = pTrackStatus;
    }

    public void setpTrackTimeRange(int[] pTrackTimeRange) {
        this.pTrackTimeRange = pTrackTimeRange;
    }

    public void setpTrackTimes(int pTrackTimes) {
        this.pTrackTimes = pTrackTimes;
    }

    public void setsDayEventList(List<SDayEventInfo> sDayEventList) {
        this.sDayEventList = sDayEventList;
    }

    public void setsDayRecordList(List<SDayRecordInfo> sDayRecordList) {
        this.sDayRecordList = sDayRecordList;
    }

    /**
     * Resets any earlier channel and session before reconnecting so the connection starts fresh.
     * The result then arrives in receiveSessionInfo, which opens the channel.
     */
    public void startDevice(ICamreaRespListen listen) {
        online = false;

        // The channel is stopped before the session is dropped, the same order disConnectDev uses.
        if (isChannelConnected(0)) {
            stop(0);
        }

        if (isSessionConnected()) {
            disconnect();
        }

        respListener = listen;
        // Registers the delegate before connect() so the first session callback is not missed.
        registerIOTCListener(iotcListener);
        connect(getUID());
    }

    /**
     * Request initial information for the device
     */
    private void requestInitialInfo() {
        // 1.  Camera information
        sendIOCtrl(0, 1630,
                AVIOCTRLDEFs.SMsgAVIoctrlGetCameraInfoReq.parseContent());

        // 2.  Device information
        requestDeviceInfo();

        //  Support Stream
        sendIOCtrl(0, 808,
                AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());

        //  Audio output format
        sendIOCtrl(0, 810,
                AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());

        //  Paired status
        if (getDevTypeFlag() == 4) {
            // getDevTypeFlag here sees the vendor known at this moment, which is the stored value
            // or "0". The type reply that refreshes it arrives only after the device-info reply
            // triggers requestDevType.
            sendIOCtrl(0, 1798,
                    SMsgAVIoctrlPairedStatusReq.parseContent());
        }
    }

    /**
     * Request device model type
     */
    private void requestDevType() {
        // Sent from the device-info reply handler. Its answer is handled under 1665 and sets
        // deviceVendor.
        sendIOCtrl(0, 1664,
                SMsgAVIoctrlDevTypeReq.parseContent());
    }

    /**
     * Request device information
     */
    private void requestDeviceInfo() {
        // Its answer is handled under 817 below, which parses the model, version and SD sizes and
        // then chains requestDevType.
        sendIOCtrl(0, 816,
                AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
    }

    /**
     * Receives callbacks from the Camera base class. Session results lead to channel start,
     * channel success leads to the initial requests, and the replies fill this camera's fields.
     */
    class IotcEventDelegate extends IOTCDelegate {

        /**
         * Used only for logging. Known reply types get a readable name, and any other value falls
         * back to a three-digit hex form, so 816 gives "0x330".
         */
        public String getIOCtrlName(int ioType) {
            if (ioType == 1631) {
                return "IOTYPE_USER_IPCAM_GET_CAMERA_ALL_RESP";
            }
            if (ioType == 817) {
                return "IOTYPE_USER_IPCAM_DEVINFO_RESP";
            }
            if (ioType == 1665) {
                return "IOTYPE_USER_IPCAM_TYPE_RESP";
            }
            if (ioType == 811) {
                return "IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_RESP";
            }
            if (ioType == 929) {
                return "IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP";
            }
            if (ioType == 1633) {
                return "IOTYPE_USER_IPCAM_LISTEVENT_YSX_RESP";
            }
            if (ioType == 795) {
                return "IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP";
            }
            // Uses the same format as the resultCode string in receiveIOCtrlData.
            return String.format("0x%03x", ioType);
        }

        @Override
        public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
            L.i("WuJun", "receiveChannelInfo[3] resultCode = " + resultCode + " >>> uid = " + getUID());
            // Without a listener from startDevice, the online state and cameraStatus are not
            // updated either, because the method returns before reaching them.
            if (respListener == null) return;
            // Only code 2 triggers requestInitialInfo. Code 5 sets pwdError so callers can tell a
            // wrong password apart from other failures.
            switch (resultCode) {
                case 2:         //Connection succeeded
                    online = true;
                    pwdError = false;
                    requestInitialInfo();
                    respListener.receiveData(MyCamera.this, 2);
                    break;
                case 5:         //Wrong password
                    online = false;
                    pwdError = true;
                    respListener.receiveData(MyCamera.this, 5);
                    break;
                default:
                    online = false;
                    // Failures other than a wrong password are reported with the same type 2 used
                    // for success, so a listener must check isOnLine to tell them apart.
                    respListener.receiveData(MyCamera.this, 2);
                    break;
            }

            // Mirrors the switch above: 2 gives ONLINE, 5 gives PWD_ERR, and anything else gives
            // OFFLINE.
            if (resultCode == 2) {
                cameraStatus = CAMERA_STATUS_ONLINE;
            } else if (resultCode == 5) {
                cameraStatus = CAMERA_STATUS_PWD_ERR;
            } else {
                cameraStatus = CAMERA_STATUS_OFFLINE;
            }
        }

        @Override
        public void receiveSessionInfo(Camera camera, int resultCode) {
            L.i("WuJun", "receiveSessionInfo[2] resultCode = " + resultCode + " >>> uid = " + getUID());
            // Codes 1 and 2 go on to open channel 0 with the stored account and password. Code 8
            // is passed to the listener as-is, and every other code is reported as type 2 with
            // online false.
            switch (resultCode) {
                case 1:
                case 2:
                    // Session is up: open the AV channel with the stored credentials
                    if (viewPassword == null) {
                        // A null password is normalized to empty. With an empty password no
                        // channel is started and the listener is not called.
                        viewPassword = "";
                    }
                    if (!TextUtils.isEmpty(viewPassword)) {
                        Log.i("WL", getUID() + " try connect");
                        start(0, viewAccount, viewPassword);
                    }
                    break;
                // Code 6 leaves the session in place, while the default branch also calls
                // disconnect().
                case 6:
                    online = false;
                    respListener.receiveData(MyCamera.this, 2);
                    break;
                case 8:
                    online = false;
                    respListener.receiveData(MyCamera.this, 8);
                    break;
                default:
                    online = false;
                    disconnect();
                    respListener.receiveData(MyCamera.this, 2);
                    break;
            }

            // After a session result of 1 or 2, a camera still in CONNECTING stays there until the
            // channel result arrives. A camera already in any other state is set to OFFLINE.
            if (resultCode == 1
                || resultCode == 2) {
                if (cameraStatus != CAMERA_STATUS_CONNECTING) {
                    cameraStatus = CAMERA_STATUS_OFFLINE;
                }
            } else {
                cameraStatus = CAMERA_STATUS_OFFLINE;
            }

        }

        @Override
        public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
            // The type as three-digit hex, so 817 logs as "0x331".
            String resultCode = String.format("0x%03x", avIOCtrlMsgType);

            L.i(logTag, "receiveIOCtrlData[4] resultCode = " + resultCode + " >>> uid = " + getUID());
            L.i("WL", "receiveIOCtrlData : " + getIOCtrlName(avIOCtrlMsgType));

            // Replies are dropped when no listener has been set through startDevice, even those
            // that would only update fields.
            if (respListener == null) return;
            switch (avIOCtrlMsgType) {
                case 817://device info response
                    // At least 40 bytes are needed to read the fields up to the channel integer at
                    // offset 36. Shorter or null data is ignored without a callback.
                    if (data == null || data.length < 40) {
                        break;
                    }
                    byte[] model = new byte[16];
                    byte[] version = new byte[16];
                    // Bytes 0 to 15 hold the model string and bytes 16 to 31 are copied into
                    // version. The version that is used comes from the little-endian integer at
                    // offset 32.
                    System.arraycopy(data, 0,  model, 0, model.length);
                    System.arraycopy(data, 16, version, 0, version.length);
                    deviceType = Utils.getStringByBytes(model);
                    // getFWInfo parses this string and may set ptzFlag and fhdVgaFlag, which
                    // getDevTypeFlag and the SD branch below read.
                    deviceVersion = Utils.getVersion(Packet.byteArrayToInt_Little(data, 32));
                    getFWInfo(deviceVersion);
                    if (!TextUtils.isEmpty(deviceType)) {
                        setDeviceType(deviceType);
                    }
                    if (!TextUtils.isEmpty(deviceVersion)) {
                        setDeviceVersion(deviceVersion);
                    }
                    L.i(logTag, "DeviceType = " + deviceType + " , DeviceVendor = " + deviceVendor + " , DeviceVersion = " + deviceVersion);
                    // Read for logging only.
                    int channel = Packet.byteArrayToInt_Little(data, 36);
                    // The SD total and free values at offsets 40 and 44 are read only when the
                    // reply has at least 48 bytes and fhdVgaFlag is false. Otherwise both are 0.
                    if (fhdVgaFlag || data.length < 48) {
                        sd_total = 0;
                        sd_free = 0;
                    } else {
                        sd_total = Packet.byteArrayToInt_Little(data, 40);
                        sd_free = Packet.byteArrayToInt_Little(data, 44);
                    }
                    L.i(logTag, "channel = " + channel + " , sd_total = " + sd_total + " , sd_free = " + sd_free);
                    // Chains the type request, so the vendor is updated only after the device info
                    // has been received.
                    requestDevType();
                    respListener.receiveData(MyCamera.this, 817);
                    break;
                case 1631:
                    // At least 36 bytes are needed for the time-zone integer at offset 32.
                    if (data == null || data.length < 36) {
                        break;
                    }
                    // Camera toggle at offset 0 and leave-home mode at offset 4, both as
                    // little-endian integers. The bytes between 8 and 31 are not read.
                    camToggle = Packet.byteArrayToInt_Little(data, 0);
                    leaveHomeMode = Packet.byteArrayToInt_Little(data, 4);
                    // The time zone arrives as an integer at offset 32 and is turned into a string
                    // by Utils.getTimeZone.
                    timeZone = Utils.getTimeZone(Packet.byteArrayToInt_Little(data, 32));
                    L.i(logTag, "CamToggle = " + camToggle + " , TimeZone = " + timeZone);
                    respListener.receiveData(MyCamera.this, 1631);
                    break;
                case 1665:
                    if (data == null || data.length < 4) {
                        break;
                    }
                    // The type number is stored as the vendor string, so getDevTypeFlag can match
                    // it against the values 1 to 7.
                    int type = Packet.byteArrayToInt_Little(data, 0);
                    setDeviceVendor(String.valueOf(type));
                    L.i(logTag, "DevTypeFlag = " + type);
                    // This reply goes to updateListener and not to respListener, so it can be used
                    // to refresh a list or save the new vendor.
                    if (updateListener != null) {
                        updateListener.updateDevice();
                    }
                    break;
                case 1799:
                    if (data == null || data.length < 4) {
                        break;
                    }
                    // The local array only shadows the field. Just the battery list is updated
                    // from this reply, and the supplyType field is left unchanged.
                    byte[] supplyType = new byte[4];
                    System.arraycopy(data, 0, supplyType, 0, supplyType.length);
                    List<Integer> batteryList = new ArrayList<Integer>();
                    // Each slot equal to 1 adds its 1-based position, so the bytes {1, 0, 1, 0}
                    // give the list [1, 3]. No listener is notified.
                    for (int i = 0; i < supplyType.length; i++) {
                        if (supplyType[i] == 1) {
                            batteryList.add(i + 1);
                        }
                    }
                    setBatteryList(batteryList);
                    break;
            }
        }
    }

    /**
     * Receives the connection results (2, 5 and 8) and the reply types 817 and 1631, each passed
     * as the type argument.
     */
    public interface ICamreaRespListen {
        void receiveData(MyCamera camera, int type);
    }

}
