/*
 * Public-field bag for one device's state with no methods, so code holding it reads and writes the
 * fields directly. The lists, the byte and int arrays and batteryCamInfo are created with the
 * object, so callers can add or index without null checks; mDtime, pTrackTimeRange, devWiFiInfo
 * and the string fields start null. Several int fields start at -1, outside the 0/1 values noted
 * beside them, and the note on sensitivity reads -1 as unsupported.
 */
package com.nordavik.Library.model;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.nordavik.Library.util.SDateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 设备信息
 * <p>
 */
public class DevBasicInfo {


    public String uid;
    public String timeZone;
    public int location;//系统定位
    public String devName;
    public String devModel;
    public String deviceCode;//设备射频码
    public int devType;
    public int flagSDCard;
    public int m_sd_total;
    public int m_sd_free;
    public boolean isFHD_HD;
    public boolean isFHD_VGA;
    public boolean isHD_VGA;
    public boolean isUHD_VGA;
    public String fwVersion;
    public boolean isOnLine;
    public boolean light;
    public int resolutionLevel;
    public boolean micStatus;
    public boolean voicePrompt;
    public int voiceNum;
    public DevWiFiInfo devWiFiInfo;
    public List<AVIOCTRLDEFs.SWifiAp> wifiList = new ArrayList<>();
    public boolean isHost;
    public boolean rotate;
    public int platformFlag;
    public boolean devStatus;
    public boolean devPush;
    public int alertPromptEnable;
    /**
     * Each of these three arrays holds four zeroed bytes; only indexes 0 to 3 are valid, and any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    public byte[] batteryLevel = new byte[4];//电量
    public byte[] onlineStatus = new byte[4];//网络状态
    public byte[] supplyType = new byte[4];//供电状态
    public List<Integer> mBatteryList = new ArrayList<>();
    public int[] times = new int[3];//电池设备推送时间段结构体
    public int infraredMode;
    public int autoCruise;
    public int autoTrack;
    public int pTrackStatus;
    public int pTrackTimes;
    public int[] pTrackTimeRange;
    public int switchWiFiResult;
    public int wakeUpResult;
    public boolean haveInfraredMode = false;
    public boolean haveLight = false;
    public int sensitivity = -1; //-1 ，不支持是否有灵敏度
    public BatteryCamInfo batteryCamInfo = new BatteryCamInfo();
    public int moveTrack = -1;//移动跟踪
    public int pointTrack;//指点追踪
    public int fileNum = 0;//一天的事件数
    public int dayNum = 0;//有多少天的事件
    public int[] mDtime;
    public int mDRegionFlag;//区域推送开关
    /**
     * Both slots start null, so each must be assigned before its SDateTime is read.
     */
    public SDateTime[] startEndTime = new SDateTime[2];
    public List<SDayEventInfo> sDayEventList = new ArrayList<>();//获取事件录像信息列表
    public List<SDayRecordInfo> sDayRecordList = new ArrayList<>();//设备时间列表日期
    public int hdrMode = 0; //是否有Hdr功能
    public int sdRecordResolution = -1; //包含录像分辨率,是否有录像分辨率功能
    public int aiFaceDrawBox = -1; //0, 1
    /**
     * Five ints; only the first starts at -1, matching the -1 start of the other optional
     * features, and the remaining four start at 0.
     */
    public int[] slNightMode = {-1, 0, 0, 0, 0}; //{-1,0,1,2} /夜视兼容,0重置,1保持model
    public int autoBitrate = -1; //0, 1
    public boolean crossLineEnable = false; //设备是否支持检测线
    public List<CrossLineInfo> crossLineList = new ArrayList<>(); //检测线位置

}
