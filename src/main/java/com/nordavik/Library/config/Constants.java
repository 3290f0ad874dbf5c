/*
 * Holds the integer codes the app shares with camera devices and with its own message handlers,
 * and builds the byte payloads sent with the command codes. The constants fall into groups: mode
 * and toggle values, device-kind codes, IOCTRL command codes (mostly request/response pairs), and
 * local message codes. Most nested classes have one static parseContent method. It allocates a new
 * fixed-size byte array, writes its arguments at set offsets using Packet helpers, and leaves
 * every unwritten byte zero. The methods keep no state between calls, so they can be called in any
 * order.
 */
package com.nordavik.Library.config;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Packet;
import com.nordavik.Library.util.SDateTime;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Fields declared in an interface are implicitly public static final, and nested classes are
 * implicitly static. A class can implement Constants to use these names unqualified, or refer to
 * them as Constants.NAME.
 */
public interface Constants {

    /**
     * Plain infrared modes use 0 to 3. Each smart variant is its plain counterpart plus 10: auto 0
     * becomes 10, close 1 becomes 11, open 2 becomes 12. The two sets therefore never overlap.
     */
    public static final int INFRARED_MODE_CLOSE = 1;    //红外常关
    public static final int INFRARED_MODE_OPEN = 2;     //红外常开
    public static final int INFRARED_MODE_AUTO = 0;     //红外自动
    public static final int INFRARED_MODE_NO_FUNCTION = 3;      //无红外功能
    public static final int INFRARED_MODE_AUTO_SMART = 10;//红外自动（智能）
    public static final int INFRARED_MODE_CLOSE_SMART = 11;     //红外常关（智能）
    public static final int INFRARED_MODE_OPEN_SMART = 12;          //红外常开（智能）

    public static final int VOICE_NUM_DEFAULT = 60;

    /**
     * Generic off/on values used for switch-like settings: 0 for closed and 1 for open.
     */
    public static final int TOGGLE_CLOSE = 0;
    public static final int TOGGLE_OPEN = 1;

    /***********************************************************************************************
     * 电池设备状态通知
     **********************************************************************************************/

    public static final int SPECIAL_DEVICE_MINICUBE = 0x00;
    /**
     * Declared out of numeric order. The codes in this group run from 0x00 to 0x08 with no
     * repeats, so a new kind needs a value outside that range.
     */
    public static final int SPECIAL_DEVICE_MINICUBE_M103 = 0x08;        //电池IPC-M103
    public static final int SPECIAL_DEVICE_PANTILT = 0x01;
    public static final int SPECIAL_DEVICE_MINIBULLET = 0x02;
    public static final int SPECIAL_DEVICE_ULTRAWIDE = 0x03;
    public static final int SPECIAL_DEVICE_BATTERY = 0x04;
    public static final int SPECIAL_DEVICE_LIGHT_BULLET = 0x05;
    public static final int SPECIAL_DEVICE_LIGHT_BULLET_500W = 0x06;
    public static final int SPECIAL_DEVICE_LIGHT_BULLET_M212 = 0x07;        //电池IPC-M212

    /***********************************************************************************************
     * 不同设备类型数字代号
     **********************************************************************************************/
    public static final int JOYLITE_OLD_SDK = 0;
    /**
     * Device-type codes run from 0 to 7 without gaps, starting with JOYLITE_OLD_SDK at 0. Two of
     * the names share a misspelt suffix, which any lookup must match exactly as written.
     */
    public static final int JOYLITE_NEW_SDK = 1;
    public static final int OVERSEAS_360 = 2;
    public static final int SMART_SKY = 3;
    public static final int ZTE = 4;
    public static final int RDS_BATTETRY = 5;   //电池摄像机-设备码
    public static final int GAO_TONG_IPC = 6;   //高通摄像机-设备码
    public static final int BRTD_BATTETRY = 7;// 电池摄像机-设备码
    /**
     * Role names kept as lowercase strings; comparing against them with String.equals is
     * case-sensitive.
     */
    public static final String GUEST = "guest";
    public static final String ADMIN = "admin";


    /**
     * Stream quality choices numbered 1 to 5, from the higher 1080P rate down to 360P. None of
     * them uses 0.
     */
    public static final int HIGH_RATE_1080P = 1;
    public static final int LOW_RATE_1080P = 2;
    public static final int HIGH_RATE_720P = 3;
    public static final int LOW_RATE_720P = 4;
    public static final int RATE_360P = 5;

/***********************************************************************************************
 * IOCTRL 信令
 **********************************************************************************************/
    public static final int IOTYPE_USER_IPCAM_GETWIFI_REQ_YSX = 0x0348;
    /**
     * Response code for the Wi-Fi query. Like most pairs in this interface it is the request code
     * plus one (0x0348 and 0x0349).
     */
    public static final int IOTYPE_USER_IPCAM_GETWIFI_RESP_YSX = 0x0349;

    /**
     * Each share command pairs a request with the next code as its response: 0x602/0x603 and
     * 0x604/0x605.
     */
    public static final int IOTYPE_USER_IPCAM_ADD_SHARE_REQ = 0x602;// 添加分享设备
    public static final int IOTYPE_USER_IPCAM_ADD_SHARE_RESP = 0x603;
    public static final int IOTYPE_USER_IPCAM_DEL_SHARE_REQ = 0x604;// 取消分享设备
    public static final int IOTYPE_USER_IPCAM_DEL_SHARE_RESP = 0x605;
    public static final int IOTYPE_USER_IPCAM_SET_TIME_REQ = 0x606; //设置设备时间
    public static final int IOTYPE_USER_IPCAM_SET_TIME_RESP = 0x607;           //设置设备时间应答

    /**
     * Request and response for the device type query are adjacent codes, 0x0680 and 0x0681.
     */
    public static final int IOTYPE_USER_IPCAM_TYPE_REQ = 0x0680;            //设备类型
    public static final int IOTYPE_USER_IPCAM_TYPE_RESP = 0x0681;           //应答

    /**
     * The GET pair (0x688/0x689) has higher codes than the SET pair (0x686/0x687), so pairs are
     * not ordered by read before write.
     */
    public static final int IOTYPE_USER_IPCAM_GET_ALERT_PROMPT_REQ = 0x688;         //获取报警提示
    public static final int IOTYPE_USER_IPCAM_GET_ALERT_PROMPT_RESP = 0x689;        //应答
    public static final int IOTYPE_USER_IPCAM_SET_ALERT_PROMPT_REQ = 0x686;         //设置报警提示
    public static final int IOTYPE_USER_IPCAM_SET_ALERT_PROMPT_RESP = 0x687;        //应答

    /**
     * Set and get requests share the single response code 0x698 declared below them, so a response
     * handler cannot tell which request it answers from the code alone.
     */
    public static final int IOTYPE_USER_IPCAM_SET_TCP_LOGIN_SERVER_REQ = 0x697;
    public static final int IOTYPE_USER_IPCAM_GET_TCP_LOGIN_SERVER_REQ = 0x696;
    public static final int IOTYPE_USER_IPCAM_TCP_LOGIN_SERVER_RESP = 0x698;


    /**
     * Whole-list queries use 0x812/0x813 and by-day queries use 0x810/0x811, so a response handler
     * tells the two listings apart by code.
     */
    public static final int IOTYPE_USER_IPCAM_ALL_RECORDLIST_YSX_REQ = 0x812;//查询录像文件列表(所有的录像文件(分页))
    public static final int IOTYPE_USER_IPCAM_ALL_RECORDLIST_YSX_RESP = 0x813;//查询录像文件列表(所有的录像文件(分页))
    public static final int IOTYPE_USER_IPCAM_PART_RECORDLIST_YSX_REQ = 0x810;//按天查询录像文件列表
    public static final int IOTYPE_USER_IPCAM_PART_RECORDLIST_YSX_RESP = 0x811;//按天给录像文件列表
    /**
     * Storage resolution has a get pair 0x814/0x815 but only a set request 0x816; no set response
     * code is declared here.
     */
    public static final int IOTYPE_USER_IPCAM_ALL_GET_STORAGE_RESOLUTION_YSX_REQ = 0x814;
    public static final int IOTYPE_USER_IPCAM_ALL_GET_STORAGE_RESOLUTION_YSX_RESP = 0x815;
    public static final int IOTYPE_USER_IPCAM_ALL_SET_STORAGE_RESOLUTION_YSX_REQ = 0x816;
    public static final int IOTYPE_USER_IPCAM_LISTEVENT_YSX_REQ = 0x660;//事件文件列表
    public static final int IOTYPE_USER_IPCAM_LISTEVENT_YSX_RESP = 0x661;//事件文件列表
    /**
     * Online status and supply type each pair a request with the next code: 0x803/0x804 and
     * 0x801/0x802.
     */
    public static final int IOTYPE_USER_IPCAM_GET_BATTERY_ONLINESTATUS_REQ = 0x803;          //获取电池设备是否在线
    public static final int IOTYPE_USER_IPCAM_GET_BATTERY_ONLINESTATUS_RESP = 0x804;
    public static final int IOTYPE_USER_IPCAM_GET_BATTERY_SUPPLYTYPE_REQ = 0x801;   //电池设备的供电方式
    public static final int IOTYPE_USER_IPCAM_GET_BATTERY_SUPPLYTYPE_RESP = 0x802;
    /**
     * A response code with no matching request code in this interface.
     */
    public static final int IOTYPE_USER_IPCAM_GET_BATTERY_PREVIEWTIMEOUT_RESP = 0x805;


    /***********************************************************************************************
     * 电池相关
     **********************************************************************************************/
    public static final int IOTYPE_USER_IPCAM_BATTARYDEVICE_REQ = 0x700;    //获取设备电源设置
    /**
     * Battery commands from 0x700 upward alternate request and response, each response being its
     * request plus one, up to the unpair pair 0x708/0x709.
     */
    public static final int IOTYPE_USER_IPCAM_BATTARYDEVICE_RESP = 0x701;
    public static final int IOTYPE_USER_IPCAM_BATTARYSTATUS_REQ = 0x702;
    public static final int IOTYPE_USER_IPCAM_BATTARYSTATUS_RESP = 0x703;

    public static final int IOTYPE_USER_IPCAM_PAIRING_REQ = 0x704;      //设备配对
    public static final int IOTYPE_USER_IPCAM_PAIRING_RESP = 0x705;
    public static final int IOTYPE_USER_IPCAM_PAIREDSTATUS_REQ = 0x706;     //设备配对状态
    public static final int IOTYPE_USER_IPCAM_PAIREDSTATUS_RESP = 0x707;
    public static final int IOTYPE_USER_IPCAM_BATTERY_UNPAIR_REQ = 0x708;      // 设备取消配对
    public static final int IOTYPE_USER_IPCAM_BATTERY_UNPAIR_RESP = 0x709;

    /**
     * Response code only; this interface declares no PTZ command request code.
     */
    public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND_RESP = 0x1003;          //PTZ_COMMAND 回传

    //云台自动巡航
    public static final int IOTYPE_USER_IPCAM_PTZ_SET_AUTORUN_REQ = 0x682;
    /**
     * Set (0x682) and get (0x683) share the one response code 0x684.
     */
    public static final int IOTYPE_USER_IPCAM_PTZ_GET_AUTORUN_REQ = 0x683;
    public static final int IOTYPE_USER_IPCAM_PTZ_AUTORUN_RESP = 0x684;

    /**
     * Set 0x728 and get 0x729 share the response 0x730.
     */
    public static final int IOTYPE_USER_IPCAM_AI_DRAW_BOX_RESP = 0x730;          //是否画框回传
    public static final int IOTYPE_USER_IPCAM_GET_AI_DRAW_BOX_REQ = 0x729;
    public static final int IOTYPE_USER_IPCAM_SET_AI_DRAW_BOX_REQ = 0x728;

    /**
     * Set is 0x740, get 0x741 and the shared response 0x742. Auto bitrate (0x743 to 0x745) and HDR
     * mode (0x723 to 0x725) repeat the same set, get, response order.
     */
    public static final int IOTYPE_USER_IPCAM_GET_SL_NIGHT_MODE_REQ = 0x741;         //星光夜视 ---------------
    public static final int IOTYPE_USER_IPCAM_SET_SL_NIGHT_MODE_REQ = 0x740;        //星光夜视 ---------------
    public static final int IOTYPE_USER_IPCAM_SL_NIGHT_MODE_RESP = 0x742;

    public static final int IOTYPE_USER_IPCAM_GET_AUTO_BITRATE_REQ = 0x744;         //自动码率
    public static final int IOTYPE_USER_IPCAM_SET_AUTO_BITRATE_REQ = 0x743;            //自动码率
    public static final int IOTYPE_USER_IPCAM_AUTO_BITRATE_RESP = 0x745;
    public static final int IOTYPE_USER_IPCAM_GET_HDR_MODE_REQ = 0x724;             //背光模式
    public static final int IOTYPE_USER_IPCAM_SET_HDR_MODE_REQ = 0x723;                //背光模式
    public static final int IOTYPE_USER_IPCAM_HDR_MODE_RESP = 0x725;

    /**
     * Unlike most settings here, get and set each have their own response: get 0x817 is answered
     * by 0x818, and set 0x819 by 0x81a.
     */
    public static final int IOTYPE_USER_IPCAM_GET_CROSS_LINE_ALERT_REQ = 0x817;          //获取跨界提示
    public static final int IOTYPE_USER_IPCAM_SET_CROSS_LINE_ALERT_REQ = 0x819;        //设置跨界提示
    public static final int IOTYPE_USER_IPCAM_GET_CROSS_LINE_ALERT_RESP = 0x818;
    public static final int IOTYPE_USER_IPCAM_SET_CROSS_LINE_ALERT_RESP = 0x81a;

    /**
     * The value commands follow the same scheme one step higher: 0x81b/0x81c for get and
     * 0x81d/0x81e for set.
     */
    public static final int IOTYPE_USER_IPCAM_GET_CROSS_LINE_ALERT_VALUE_REQ = 0x81b;     //获取跨界提示
    public static final int IOTYPE_USER_IPCAM_SET_CROSS_LINE_ALERT_VALUE_REQ = 0x81d;   //设置跨界提示
    public static final int IOTYPE_USER_IPCAM_GET_CROSS_LINE_ALERT_VALUE_RESP = 0x81c;
    public static final int IOTYPE_USER_IPCAM_SET_CROSS_LINE_ALERT_VALUE_RESP = 0x81e;

    /**
     * Each PTZ tracking feature uses set, get and a shared response in consecutive codes: point
     * track 0x668 to 0x66a, cruise point 0x662 to 0x664, auto track 0x665 to 0x667.
     */
    public static final int IOTYPE_USER_IPCAM_SET_PTZ_PTRACK_REQ = 0x668;
    public static final int IOTYPE_USER_IPCAM_GET_PTZ_PTRACK_REQ = 0x669;
    public static final int IOTYPE_USER_IPCAM_PTZ_PTRACK_RESP = 0x66a;

    public static final int IOTYPE_USER_IPCAM_SET_PTZ_CPOINT_REQ = 0x662;
    public static final int IOTYPE_USER_IPCAM_GET_PTZ_CPOINT_REQ = 0x663;
    public static final int IOTYPE_USER_IPCAM_PTZ_CPOINT_RESP = 0x664;

    public static final int IOTYPE_USER_IPCAM_SET_PTZ_ATRACK_REQ = 0x665;
    public static final int IOTYPE_USER_IPCAM_GET_PTZ_ATRACK_STATUS_REQ = 0x666;
    public static final int IOTYPE_USER_IPCAM_PTZ_ATRACK_RESP = 0x667;


    /**
     * These local message codes are all above 65535, so they cannot collide with the small
     * HANDLER_MESSAGE codes below. Within this interface no two of them share a value.
     */
    public static final int MESSAGE_SEARCH_SD_RECORD_LOADED_ALL = 65558;//全部加载完成
    public static final int RECORD_STATE_STOPPED = 65584;
    public static final int RECORD_STATE_PLAYING = 65585;
    public static final int RECORD_STATE_PAUSED = 65586;
    public static final int RECORD_STATE_OPENING = 65587;
    public static final int MESSAGE_RECORD_PLAY_TIMEOUT = 65588;

    /**
     * Record command and SD card codes continue the run directly after
     * MESSAGE_RECORD_PLAY_TIMEOUT, from 65589 to 65593.
     */
    public static final int RECORD_COMMAND_GET_LIST = 65589;
    public static final int RECORD_FORMAT_SD_CARD = 65590;
    public static final int RECORD_INFO_SD_CARD = 65591;
    public static final int HANDLER_MESSAGE_SNAPSHOT_FAIL = 65592;
    public static final int HANDLER_MESSAGE_RECORD_FAIL = 65593;

    ////自定义消息处理
    public static final int MESSAGE_RECORD_CTRL_PLAY = 65572;
    /**
     * Record control codes 65572 to 65577 sit just above the command-result codes 65570 and 65571
     * declared further down.
     */
    public static final int MESSAGE_RECORD_CTRL_STOP = 65573;
    public static final int MESSAGE_RECORD_CTRL_END = 65574;
    public static final int MESSAGE_RECORD_CTRL_PLAY_FAIL = 65575;
    public static final int MESSAGE_RECORD_UPDATE_TIME = 65576;
    public static final int MESSAGE_RECORD_SNAPSHOT_SUCCESS = 65577;

    /**
     * Small handler codes declared out of numeric order. The values in use are 4 to 9, 16 to 18,
     * 21 to 24, 48 and 49; check them all before adding one, so no value repeats.
     */
    public static final int HANDLER_MESSAGE_FRAME_SUCCESS = 4;
    public static final int HANDLER_MESSAGE_FRAME_FAIL = 5;
    public static final int HANDLER_MESSAGE_BIT_RATE = 6;
    public static final int HANDLER_MESSAGE_OPEN_RECORD = 7;
    public static final int HANDLER_MESSAGE_CLOSE_RECORDING = 8;
    public static final int HANDLER_MESSAGE_CLOSE_RECORD = 9;
    public static final int HANDLER_MESSAGE_REDUCE_BIT_RATE = 48;
    public static final int HANDLER_MESSAGE_HW_DECODE_FAIL = 49;
    public static final int HANDLER_MESSAGE_RESOLUTION_UPDATE = 17;
    public static final int HANDLER_MESSAGE_SNAPSHOT_COMPLETE = 16;
    public static final int HANDLER_MESSAGE_DECODE_QR_IMAGE = 18;
    public static final int HANDLER_MESSAGE_ENCODE_QR_IMAGE = 21;
    public static final int HANDLER_MESSAGE_OPEN_RECORD_FAIL = 22;

    public static final int HANDLER_MESSAGE_TIMER_FAIL = 23;
    public static final int HANDLER_MESSAGE_TIMER_SUCCESS = 24;


    /**
     * Sits at 65600, apart from the other codes. The 65568 to 65571 codes below fill the gap
     * between the search result code 65561 and the record control codes starting at 65572.
     */
    public static final int HANDLER_MESSAGE_FIRST_IFRAME = 65600;
    public static final int MESSAGE_SEARCH_SD_CARD_NO_EXIST = 65568;
    public static final int MESSAGE_RECORD_RECONNECT = 65559;
    public static final int MESSAGE_SEARCH_SD_RECORD_NO_RESULT = 65560;//没有回放录像记录
    public static final int MESSAGE_SEARCH_SD_RECORD_SUCCESS = 65561;//查询录像文件成功
    public static final int MESSAGE_SEARCH_SD_RECORD_TIMEOUT = 65569;//查询录像文件超时
    public static final int MESSAGE_SEND_CMD_TIMEOUT = 65570;//命令超时
    public static final int MESSAGE_SEND_CMD_SUCCESS = 65571;

    /**
     * Motion detection commands use set, get and a shared response in consecutive codes: time
     * 0x670 to 0x672, region 0x66b to 0x66d, OSD 0x673 to 0x675, time switch 0x676 to 0x678, level
     * 0x679 to 0x67b.
     */
    public static final int IOTYPE_USER_IPCAM_GET_MD_TIME_REQ = 0x671;          //获取移动侦测时间
    public static final int IOTYPE_USER_IPCAM_SET_MD_TIME_REQ = 0x670;
    public static final int IOTYPE_USER_IPCAM_MD_TIME_RESP = 0x672;
    public static final int IOTYPE_USER_IPCAM_GET_MD_REGION_REQ = 0x66c;            //获取移动侦测区域
    public static final int IOTYPE_USER_IPCAM_SET_MD_REGION_REQ = 0x66b;
    public static final int IOTYPE_USER_IPCAM_MD_REGION_RESP = 0x66d;
    public static final int IOTYPE_USER_IPCAM_GET_MOVE_OSD_REQ = 0x674;
    public static final int IOTYPE_USER_IPCAM_SET_MOVE_OSD_REQ = 0x673;
    public static final int IOTYPE_USER_IPCAM_MOVE_OSD_RESP = 0x675;
    public static final int IOTYPE_USER_IPCAM_GET_TIME_SWITCH_REQ = 0x677;
    public static final int IOTYPE_USER_IPCAM_SET_TIME_SWITCH_REQ = 0x676;
    public static final int IOTYPE_USER_IPCAM_TIME_SWITCH_RESP = 0x678;
    public static final int IOTYPE_USER_IPCAM_GET_MD_LEVEL_REQ = 0x67a;             //获取侦测灵敏度
    public static final int IOTYPE_USER_IPCAM_SET_MD_LEVEL_REQ = 0x679;
    public static final int IOTYPE_USER_IPCAM_MD_LEVEL_RESP = 0x67b;

    /**
     * Alarm ring pairs: set 0x806 is answered by 0x807, get 0x808 by 0x809.
     */
    public static final int IOTYPE_USER_IPCAM_GET_AlARM_RING_REQ = 0x808;       //获取报警铃声
    public static final int IOTYPE_USER_IPCAM_SET_AlARM_RING_REQ = 0x806;       //设置报警铃声
    public static final int IOTYPE_USER_IPCAM_GET_AlARM_RING_RESP = 0x809;
    public static final int IOTYPE_USER_IPCAM_SET_AlARM_RING_RESP = 0x807;


    /**
     * The 4-byte payload is made entirely of the bitrate argument, in the byte order
     * Packet.intToByteArray_Little produces.
     */
    public static class SMsgAVIoctrlGetAutoBitrateReq {
        public static byte[] parseContent(int bitrate) {
            byte[] b = new byte[4];

            byte[] _status = Packet.intToByteArray_Little(bitrate);
            // Exactly 4 bytes are copied into a 4-byte buffer, so nothing is left zero.
            System.arraycopy(_status, 0, b, 0, 4);
            return b;
        }
    }

    public static class SMsgAVIoctrlSetAutoBitrateReq {
        /**
         * Layout: enable in bytes 0-3, bitrate in 4-7. For enable 1 and bitrate 512, the result is
         * the 4 bytes of 1 followed by the 4 bytes of 512.
         */
        public static byte[] parseContent(int enable, int bitrate) {
            byte[] b = new byte[8];

            byte[] _status = Packet.intToByteArray_Little(enable);
            byte[] _bitrate = Packet.intToByteArray_Little(bitrate);
            System.arraycopy(_status, 0, b, 0, 4);
            System.arraycopy(_bitrate, 0, b, 4, 4);

            return b;
        }
    }

    public static class SMsgAVIoctrlGetSLNightModeReq {
        /**
         * Only the first 4 bytes carry mode. Bytes 4-7 stay zero from array creation, giving an
         * 8-byte payload.
         */
        public static byte[] parseContent(int mode) {
            byte[] b = new byte[8];

            byte[] _mode = Packet.intToByteArray_Little(mode);
            System.arraycopy(_mode, 0, b, 0, 4);

            return b;
        }
    }

    public static class SMsgAVIoctrlSetSLNightModeReq {
        /**
         * Payload size depends on second_mode. Zero gives 8 bytes (mode, then second_mode) and
         * ignores the other four arguments. Any other value, negative included, gives 24 bytes
         * holding all six ints in argument order at offsets 0, 4, 8, 12, 16 and 20.
         */
        public static byte[] parseContent(int mode, int second_mode, int first_time, int last_time, int ir_mode, int ir_degree) {
            byte[] b;

            // Example: parseContent(1, 0, 100, 200, 2, 3) returns 8 bytes and drops 100, 200, 2
            // and 3. parseContent(1, 1, 100, 200, 2, 3) returns 24 bytes, ending with the bytes of
            // 3 at offset 20.
            if (second_mode == 0) {
                b = new byte[8];
                byte[] _mode = Packet.intToByteArray_Little(mode);
                byte[] _second_mode = Packet.intToByteArray_Little(second_mode);
                System.arraycopy(_mode, 0, b, 0, 4);
                System.arraycopy(_second_mode, 0, b, 4, 4);
            } else {
                b = new byte[24];

                byte[] _mode = Packet.intToByteArray_Little(mode);
                byte[] _second_mode = Packet.intToByteArray_Little(second_mode);
                byte[] _first_time = Packet.intToByteArray_Little(first_time);
                byte[] _last_time = Packet.intToByteArray_Little(last_time);
                byte[] _ir_mode = Packet.intToByteArray_Little(ir_mode);
                byte[] _ir_degree = Packet.intToByteArray_Little(ir_degree);

                System.arraycopy(_mode, 0, b, 0, 4);
                System.arraycopy(_second_mode, 0, b, 4, 4);
                System.arraycopy(_first_time, 0, b, 8, 4);
                System.arraycopy(_last_time, 0, b, 12, 4);
                System.arraycopy(_ir_mode, 0, b, 16, 4);
                System.arraycopy(_ir_degree, 0, b, 20, 4);
            }

            return b;
        }
    }

    //绘图信息回传Resp
    public static class SMsgAVIoctrlAIDrawBoxResp {
    }

    public static class SMsgAVIoctrlGetAIDrawBoxReq {
        /**
         * 8-byte buffer with reserve in bytes 0-3 and bytes 4-7 zero.
         */
        public static byte[] parseContent(int reserve) {
            byte[] b = new byte[8];
            byte[] _reserve = Packet.intToByteArray_Little(reserve);
            System.arraycopy(_reserve, 0, b, 0, 4);

            return b;
        }
    }

    public static class SMsgAVIoctrlSetAIDrawBoxReq {
        /**
         * 12 bytes: reserve at 0-3, enable at 4-7, and bytes 8-11 left zero.
         */
        public static byte[] parseContent(int reserve, int enable) {
            byte[] b = new byte[12];
            byte[] _reserve = Packet.intToByteArray_Little(reserve);
            byte[] _enable = Packet.intToByteArray_Little(enable);
            System.arraycopy(_reserve, 0, b, 0, 4);
            System.arraycopy(_enable, 0, b, 4, 4);

            return b;
        }
    }

    public static class SMsgAVIoctrlStorageResolutionResp {
    }

    public static class SMsgAVIoctrlGetStorageResolutionReq {
        /**
         * Same 8-byte shape as the AI draw box get request: one int followed by four zero bytes.
         */
        public static byte[] parseContent(int resolution) {
            byte[] b = new byte[8];
            byte[] _resolution = Packet.intToByteArray_Little(resolution);
            System.arraycopy(_resolution, 0, b, 0, 4);

            return b;
        }
    }

    public static class SMsgAVIoctrlSetStorageResolutionReq {
        /**
         * Same 12-byte shape as the AI draw box set request: resolution, enable, then four zero
         * bytes.
         */
        public static byte[] parseContent(int resolution, int enable) {
            byte[] b = new byte[12];
            byte[] _resolution = Packet.intToByteArray_Little(resolution);
            byte[] _enable = Packet.intToByteArray_Little(enable);
            System.arraycopy(_resolution, 0, b, 0, 4);
            System.arraycopy(_enable, 0, b, 4, 4);

            return b;
        }
    }

    public static class SMsgAVIoctrlCameraHdrModeResp {
    }

    public static class SMsgAVIoctrlGetCameraHdrModeReq {
        /**
         * The single int fills bytes 0-3 of an 8-byte buffer; the rest stay zero.
         */
        public static byte[] parseContent(int resolution) {
            byte[] b = new byte[8];
            byte[] _resolution = Packet.intToByteArray_Little(resolution);
            System.arraycopy(_resolution, 0, b, 0, 4);

            return b;
        }
    }

    public static class SMsgAVIoctrlSetCameraHdrModeReq {
        /**
         * 12-byte buffer with the two ints at offsets 0 and 4, and bytes 8-11 zero.
         */
        public static byte[] parseContent(int resolution, int enable) {
            byte[] b = new byte[12];
            byte[] _resolution = Packet.intToByteArray_Little(resolution);
            byte[] _enable = Packet.intToByteArray_Little(enable);
            System.arraycopy(_resolution, 0, b, 0, 4);
            System.arraycopy(_enable, 0, b, 4, 4);

            return b;
        }
    }


    public static class SMsgAVIoctrlSetTcpLoginReq {
        /**
         * Only status is written, into bytes 0-3. Bytes 4-11 of the 12-byte payload stay zero.
         */
        public static byte[] parseContent(int status) {
            byte[] b = new byte[12];
            byte[] _status = Packet.intToByteArray_Little(status);
            System.arraycopy(_status, 0, b, 0, 4);

            return b;
        }
    }

    public static class SMsgAVIoctrlTestFuncReq {
        /**
         * funId goes in bytes 0-3; the remaining 8 bytes are zero.
         */
        public static byte[] parseContent(int funId) {
            byte[] b = new byte[12];

            byte[] _funId = Packet.intToByteArray_Little(funId);
            System.arraycopy(_funId, 0, b, 0, 4);

            return b;
        }
    }

    //预览自动巡航
    public static class SMsgAVIoctrlGetAutoCruiseReq {
        /**
         * Requests without arguments, like this one, only fix the payload length. Each call
         * returns a new all-zero array, so a caller may write into it without affecting later
         * calls.
         */
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    public static class SMsgAVIoctrlGetPointTrackStateReq {
        public static byte[] parseContent() {
            // All 24 bytes stay zero; the method writes nothing into them.
            byte[] b = new byte[24];  //6个int值
            return b;
        }
    }

    public static class SMsgAVIoctrlSetPointTrackReq {
        /**
         * trackConfig must hold at least four entries, read as mode, num, presetId and interval.
         * Fewer entries throw ArrayIndexOutOfBoundsException and a null array throws
         * NullPointerException. Extra entries are ignored.
         */
        public static byte[] parseContent(int[] trackConfig) {
            int mode = trackConfig[0];
            int num = trackConfig[1];
            int presetId = trackConfig[2];
            int interval = trackConfig[3];
            byte[] b = new byte[16];

            byte[] _mode = Packet.intToByteArray_Little(mode);
            byte[] _num = Packet.intToByteArray_Little(num);
            byte[] _presetId = Packet.intToByteArray_Little(presetId);
            byte[] _interval = Packet.intToByteArray_Little(interval);
            // The four ints fill the 16 bytes completely, at offsets 0, 4, 8 and 12.
            System.arraycopy(_mode, 0, b, 0, 4);
            System.arraycopy(_num, 0, b, 4, 4);
            System.arraycopy(_presetId, 0, b, 8, 4);
            System.arraycopy(_interval, 0, b, 12, 4);

            return b;
        }
    }

    public static class SMsgAVIoctrlGetAutoTrackStateReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    public static class SMsgAVIoctrlSetAutoTrackReq {
        /**
         * enable fills the whole 4-byte payload.
         */
        public static byte[] parseContent(int enable) {
            byte[] b = new byte[4];

            byte[] _enable = Packet.intToByteArray_Little(enable);
            System.arraycopy(_enable, 0, b, 0, 4);

            return b;
        }
    }

    //预览预置点
    public static class SMsgAVIoctrlLocationsReq {
        /**
         * 8 zero bytes; no arguments are written.
         */
        public static byte[] parseContent() {
            byte[] b = new byte[8];

            return b;
        }
    }

    //预览操作预置点
    public static class SMsgAVIoctrlLocationFuncReq {
        /**
         * locationFunc goes to bytes 0-3 and locationId to bytes 4-7, filling the 8-byte buffer.
         */
        public static byte[] parseContent(int locationFunc, int locationId) {
            byte[] b = new byte[8];

            byte[] _locationFunc = Packet.intToByteArray_Little(locationFunc);
            byte[] _locationId = Packet.intToByteArray_Little(locationId);
            System.arraycopy(_locationFunc, 0, b, 0, 4);
            System.arraycopy(_locationId, 0, b, 4, 4);

            return b;
        }
    }

    //存储格式化
    public static class SMsgAVIoctrlFormatSDCardReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    //移动侦测时间获取
    public static class SMsgAVIoctrlGetMDTimeReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    //移动侦测时间设置
    public static class SMsgAVIoctrlSetMDTimeReq {
        /**
         * Both parameters are plain ints, written at offsets 0 and 4 of an 8-byte buffer.
         */
        public static byte[] parseContent(int array, int num) {
            byte[] b = new byte[8];

            byte[] _array = Packet.intToByteArray_Little(array);
            byte[] _num = Packet.intToByteArray_Little(num);
            System.arraycopy(_array, 0, b, 0, 4);
            System.arraycopy(_num, 0, b, 4, 4);

            return b;
        }
    }

    //移动侦测区域的获取
    public static class SMsgAVIoctrlGetMDRegionReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    //移动侦测区域的设置
    public static class SMsgAVIoctrlSetMDRegionReq {
        /**
         * num fills all four bytes of the payload.
         */
        public static byte[] parseContent(int num) {
            byte[] b = new byte[4];

            byte[] _mCount = Packet.intToByteArray_Little(num);
            System.arraycopy(_mCount, 0, b, 0, 4);

            return b;
        }
    }

    //预览是否启动巡航
    public static class SMsgAVIoctrlSetAutoCruiseReq {
        /**
         * enable fills all four bytes of the payload.
         */
        public static byte[] parseContent(int enable) {
            byte[] b = new byte[4];

            byte[] _mCount = Packet.intToByteArray_Little(enable);
            System.arraycopy(_mCount, 0, b, 0, 4);

            return b;
        }
    }

    public static class SMsgAVIoctrlSDRecordRep {
        /**
         * Builds a 24-byte layout: status 0-3, channel 4-7, plan 8-11, the 8-byte time from
         * STimeDay at 12-19, type at 20 and zero padding at 21-23.
         */
        public static byte[] parseContent(int status, int channel, int plan, long time, byte type) {
            byte[] b = new byte[24];

            byte[] _status = Packet.intToByteArray_Little(status);
            byte[] _channel = Packet.intToByteArray_Little(channel);
            byte[] _plan = Packet.intToByteArray_Little(plan);

            // time is epoch milliseconds broken into calendar fields in GMT, not the phone's zone.
            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so this
            // lookup yields GMT either way.
            Calendar calDate = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            calDate.setTimeInMillis(time);
            int year = calDate.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, hence the +1. DAY_OF_WEEK is passed as Calendar gives
            // it, 1 for Sunday to 7 for Saturday. Example: time 0 yields 1970, month 1, day 1,
            // weekday 5 (Thursday), 0:00:00.
            int month = calDate.get(Calendar.MONTH) + 1;
            int day = calDate.get(Calendar.DAY_OF_MONTH);
            int wday = calDate.get(Calendar.DAY_OF_WEEK);
            int hour = calDate.get(Calendar.HOUR_OF_DAY);
            int minute = calDate.get(Calendar.MINUTE);
            int second = calDate.get(Calendar.SECOND);
            byte[] _addtime = AVIOCTRLDEFs.STimeDay.parseContent(year, month, day, wday, hour, minute, second);

            System.arraycopy(_status, 0, b, 0, 4);
            System.arraycopy(_channel, 0, b, 4, 4);
            System.arraycopy(_plan, 0, b, 8, 4);
            // arraycopy takes exactly 8 bytes from the STimeDay result and throws if that result
            // is shorter.
            System.arraycopy(_addtime, 0, b, 12, 8);

            // type is placed in a 4-byte slot with only its first byte set, so bytes 21-23 stay
            // zero.
            byte[] _type = new byte[4];
            _type[0] = type;
            System.arraycopy(_type, 0, b, 20, 4);

            return b;
        }
    }

    public static class SMsgAVIoctrlGetSDRecordListReq {
        /**
         * 24 bytes: channel 0-3, start time 4-11, end time 12-19, sct at 20, ect at 21, and bytes
         * 22-23 zero.
         */
        public static byte[] parseContent(int channel, long stime, long etime, byte sct, byte ect) {
            // Both bounds are converted from epoch milliseconds to GMT calendar fields, the same
            // way as in SMsgAVIoctrlSDRecordRep.
            Calendar stCalDate = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            Calendar etCalDate = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
            stCalDate.setTimeInMillis(stime);
            etCalDate.setTimeInMillis(etime);

            byte[] b = new byte[24];

            byte[] _channel = Packet.intToByteArray_Little(channel);
            //转换为utc时间
            byte[] _sTime = AVIOCTRLDEFs.STimeDay.parseContent(stCalDate.get(Calendar.YEAR),
                    stCalDate.get(Calendar.MONTH) + 1, stCalDate.get(Calendar.DAY_OF_MONTH),
                    stCalDate.get(Calendar.DAY_OF_WEEK), stCalDate.get(Calendar.HOUR_OF_DAY),
                    stCalDate.get(Calendar.MINUTE), 0);
            // Seconds are forced to 0 for both bounds. A stime of 10:15:42 GMT is sent as
            // 10:15:00, so the range is cut to whole minutes.
            byte[] _eTime = AVIOCTRLDEFs.STimeDay.parseContent(etCalDate.get(Calendar.YEAR),
                    etCalDate.get(Calendar.MONTH) + 1, etCalDate.get(Calendar.DAY_OF_MONTH),
                    etCalDate.get(Calendar.DAY_OF_WEEK), etCalDate.get(Calendar.HOUR_OF_DAY),
                    etCalDate.get(Calendar.MINUTE), 0);
            System.arraycopy(_channel, 0, b, 0, 4);
            System.arraycopy(_sTime, 0, b, 4, 8);
            System.arraycopy(_eTime, 0, b, 12, 8);

            // The two bytes are stored directly, with no conversion.
            b[20] = sct;
            b[21] = ect;

            return b;
        }
    }

    //移动追踪状态获取
    public static class SMsgAVIoctrlGetMoveTrackStateReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    //移动追踪状态设置
    public static class SMsgAVIoctrlSetMoveTrackReq {
        /**
         * enable fills the 4-byte payload.
         */
        public static byte[] parseContent(int enable) {
            byte[] b = new byte[4];

            byte[] _enable = Packet.intToByteArray_Little(enable);
            System.arraycopy(_enable, 0, b, 0, 4);

            return b;
        }
    }

    //APP给DEVICE设置时间，使时间同步
    public static class SMsgAVIoctrlTimeReq {
        /**
         * The long is copied as all 8 bytes from Packet.longToByteArray_Little. No calendar or
         * time-zone conversion is done here, unlike the record list requests.
         */
        public static byte[] parseContent(long time) {
            byte[] b = new byte[8];

            byte[] _time = Packet.longToByteArray_Little(time);
            System.arraycopy(_time, 0, b, 0, 8);
            return b;
        }
    }

    //取消分享
    public static class SMsgAVIoctrlDelShareReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    //添加分享
    public static class SMsgAVIoctrlAddShareReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    public static class SMsgAVIoctrlDevTypeReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    public static class SMsgAVIoctrlGetSwitchWifiReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

/**********************************************************************
 * 以下为电池设备相关信令
 **********************************************************************/
    public static class SMsgAVIoctrlWakeUpCameraReq {
        /**
         * interval fills the 4-byte payload.
         */
        public static byte[] parseContent(int interval) {
            byte[] b = new byte[4];

            byte[] _inter = Packet.intToByteArray_Little(interval);
            System.arraycopy(_inter, 0, b, 0, 4);
            return b;
        }
    }

    //获取电池电量
    public static class SMsgAVIoctrlBatteryLevelReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    public static class SMsgAVIoctrlPairingDeviceReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    public static class SMsgAVIoctrlPairedStatusReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    //设备取消配对
    public static class SMsgAVIoctrlunPairedReq {
        /**
         * status fills all four bytes of the payload.
         */
        public static byte[] parseContent(int status) {
            byte[] b = new byte[4];

            byte[] _status = Packet.intToByteArray_Little(status);
            System.arraycopy(_status, 0, b, 0, 4);
            return b;
        }
    }

    //获取电池供电类型
    public static class SMsgAVIoctrlGetSupplyTypeReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    public static class SMsgAVIoctrlGetOnlineStatusReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    //获取侦测灵敏度
    public static class SMsgAVIoctrlGetMDLevelReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    public static class SMsgAVIoctrlSetMDLevelReq {
        /**
         * level fills all four bytes of the payload.
         */
        public static byte[] parseContent(int level) {
            byte[] b = new byte[4];

            byte[] _level = Packet.intToByteArray_Little(level);
            System.arraycopy(_level, 0, b, 0, 4);
            return b;
        }
    }

    //定时开关
    public static class SMsgAVIoctrlGetTimeSwitchReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    public static class SMsgAVIoctrlSetTimeSwitchReq {
        /**
         * Reads switchContent[0], [1] and [2] as id, time and status. At least three entries are
         * required and extras are ignored. Bytes 12-15 of the 16-byte result stay zero.
         */
        public static byte[] parseContent(int[] switchContent) {
            byte[] b = new byte[16];

            byte[] _switchID = Packet.intToByteArray_Little(switchContent[0]);
            byte[] _switchTime = Packet.intToByteArray_Little(switchContent[1]);
            byte[] _switchStatus = Packet.intToByteArray_Little(switchContent[2]);
            System.arraycopy(_switchID, 0, b, 0, 4);
            System.arraycopy(_switchTime, 0, b, 4, 4);
            System.arraycopy(_switchStatus, 0, b, 8, 4);
            return b;
        }
    }

    public static class SMsgAVIoctrlSetTxAlertPromptReq {
        /**
         * 5-byte payload with alertId at offset 0 and status at offset 2; bytes 1, 3 and 4 stay
         * zero. Example: alertId 3 and status 1 give {3, 0, 1, 0, 0}.
         */
        public static byte[] parseContent(byte alertId, byte status) {
            byte[] b = new byte[5];
            byte[] _alertId = {0};
            _alertId[0] = alertId;
            byte[] _status = {0};
            _status[0] = status;
            System.arraycopy(_alertId, 0, b, 0, 1);
            System.arraycopy(_status, 0, b, 2, 1);
            return b;
        }
    }

    public static class SMsgAVIoctrlSetAlertPromptReq {
        /**
         * setStatus fills the 4-byte payload.
         */
        public static byte[] parseContent(int setStatus) {
            byte[] b = new byte[4];

            byte[] _setStatus = Packet.intToByteArray_Little(setStatus);
            System.arraycopy(_setStatus, 0, b, 0, 4);
            return b;
        }
    }

    public static class SMsgAVIoctrlGetTxAlertPromptReq {
        /**
         * alertId is placed at offset 2 of a 5-byte buffer, so alertId 3 gives {0, 0, 3, 0, 0}.
         * Every other byte is zero.
         */
        public static byte[] parseContent(byte alertId) {
            byte[] b = new byte[5];
            byte[] _alertId = {0};
            _alertId[0] = alertId;

            System.arraycopy(_alertId, 0, b, 2, 1);
            return b;
        }
    }

    public static class SMsgAVIoctrlGetAlertPromptReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }


    public static class SMsgAVIoCtrlSetTxVideoModeReq {
        /**
         * status at 0-3, mode at 4, valid at 5, and bytes 6-7 zero. Each byte argument is wrapped
         * in a one-element array only so it can go through arraycopy.
         */
        public static byte[] parseContent(int status, byte mode, byte valid) {
            byte[] b = new byte[8];

            byte[] _status = Packet.intToByteArray_Little(status);
            byte[] _mode = new byte[]{mode};
            byte[] _valid = new byte[]{valid};
            System.arraycopy(_status, 0, b, 0, 4);
            System.arraycopy(_mode, 0, b, 4, 1);
            System.arraycopy(_valid, 0, b, 5, 1);
            return b;
        }
    }

    public static class SMsgAVIoCtrlSetTxMicReq {
        /**
         * 10 bytes: status 0-3, enter 4-7, type at 8, and byte 9 zero. The Tx voice, volume and
         * infrared requests below build this identical layout from the same three arguments.
         */
        public static byte[] parseContent(int status, int enter, byte type) {
            byte[] b = new byte[10];

            byte[] _status = Packet.intToByteArray_Little(status);
            byte[] _enter = Packet.intToByteArray_Little(enter);
            byte[] _type = new byte[]{type};
            System.arraycopy(_status, 0, b, 0, 4);
            System.arraycopy(_enter, 0, b, 4, 4);
            System.arraycopy(_type, 0, b, 8, 1);
            return b;
        }
    }

    public static class SMsgAVIoCtrlSetTxVoiceReq {
        public static byte[] parseContent(int status, int enter, byte type) {
            byte[] b = new byte[10];

            byte[] _status = Packet.intToByteArray_Little(status);
            byte[] _enter = Packet.intToByteArray_Little(enter);
            byte[] _type = new byte[]{type};
            System.arraycopy(_status, 0, b, 0, 4);
            System.arraycopy(_enter, 0, b, 4, 4);
            System.arraycopy(_type, 0, b, 8, 1);
            return b;
        }
    }

    public static class SMsgAVIoCtrlSetTxVolReq {
        public static byte[] parseContent(int status, int enter, byte type) {
            byte[] b = new byte[10];

            byte[] _status = Packet.intToByteArray_Little(status);
            byte[] _enter = Packet.intToByteArray_Little(enter);
            byte[] _type = new byte[]{type};
            System.arraycopy(_status, 0, b, 0, 4);
            System.arraycopy(_enter, 0, b, 4, 4);
            System.arraycopy(_type, 0, b, 8, 1);

            return b;
        }
    }

    public static class SMsgAVIoCtrlSetTxMDRegionReq {
        /**
         * areaNum at 0-3, type at byte 4, and bytes 5-7 zero.
         */
        public static byte[] parseContent(int areaNum, byte type) {
            byte[] b = new byte[8];

            byte[] _areaNum = Packet.intToByteArray_Little(areaNum);
            byte[] _type = new byte[]{type};
            System.arraycopy(_areaNum, 0, b, 0, 4);
            System.arraycopy(_type, 0, b, 4, 1);

            return b;
        }
    }

    public static class SMsgAVIoCtrlSetTxMDTimeReq {
        /**
         * day at 0-3, time at 4-7, type at byte 8, and byte 9 zero; the same shape as the Tx mic
         * request.
         */
        public static byte[] parseContent(int day, int time, byte type) {
            byte[] b = new byte[10];

            byte[] _day = Packet.intToByteArray_Little(day);
            byte[] _time = Packet.intToByteArray_Little(time);
            byte[] _type = new byte[]{type};
            System.arraycopy(_day, 0, b, 0, 4);
            System.arraycopy(_time, 0, b, 4, 4);
            System.arraycopy(_type, 0, b, 8, 1);
            return b;
        }
    }

    public static class SMsgAVIoCtrlSetTxInOutReq {
        /**
         * status and mode as ints at offsets 0 and 4, type at byte 8, and byte 9 zero.
         */
        public static byte[] parseContent(int status, int mode, byte type) {
            byte[] b = new byte[10];

            byte[] _status = Packet.intToByteArray_Little(status);
            byte[] _mode = Packet.intToByteArray_Little(mode);
            byte[] _type = new byte[]{type};
            System.arraycopy(_status, 0, b, 0, 4);
            System.arraycopy(_mode, 0, b, 4, 4);
            System.arraycopy(_type, 0, b, 8, 1);
            return b;
        }
    }

    public static class SMsgAVIoCtrlSetTxIrReq {
        public static byte[] parseContent(int status, int enter, byte type) {
            byte[] b = new byte[10];

            byte[] _status = Packet.intToByteArray_Little(status);
            byte[] _enter = Packet.intToByteArray_Little(enter);
            byte[] _type = new byte[]{type};
            System.arraycopy(_status, 0, b, 0, 4);
            System.arraycopy(_enter, 0, b, 4, 4);
            System.arraycopy(_type, 0, b, 8, 1);
            return b;
        }
    }

    public static class SMsgAVIoCtrlGetTxPirLevelReq {
        /**
         * type goes to byte 0 and bytes 1-3 are zero. The Tx MD time, MD region and info get
         * requests below produce the same 4-byte form.
         */
        public static byte[] parseContent(byte type) {
            byte[] b = new byte[4];
            byte[] _type = new byte[]{type};
            System.arraycopy(_type, 0, b, 0, 1);
            return b;
        }
    }

    public static class SMsgAVIoCtrlSetTxPirLevelReq {
        /**
         * status at 0-3, type at byte 4, and bytes 5-7 zero. The Tx stream control get request
         * below uses the same layout.
         */
        public static byte[] parseContent(int status, byte type) {
            byte[] b = new byte[8];

            byte[] _status = Packet.intToByteArray_Little(status);
            byte[] _type = new byte[]{type};
            System.arraycopy(_status, 0, b, 0, 4);
            System.arraycopy(_type, 0, b, 4, 1);
            return b;
        }
    }

    public static class SMsgAVIoCtrlGetTxMDTimeReq {
        public static byte[] parseContent(byte type) {
            byte[] b = new byte[4];

            byte[] _type = new byte[]{type};
            System.arraycopy(_type, 0, b, 0, 1);
            return b;
        }
    }

    public static class SMsgAVIoCtrlGetTxMDRegionReq {
        public static byte[] parseContent(byte type) {
            byte[] b = new byte[4];

            byte[] _type = new byte[]{type};
            System.arraycopy(_type, 0, b, 0, 1);
            return b;
        }
    }

    public static class SMsgAVIoCtrlGetTxInfoReq {
        public static byte[] parseContent(byte type) {
            byte[] b = new byte[4];

            byte[] _type = new byte[]{type};
            System.arraycopy(_type, 0, b, 0, 1);
            return b;
        }
    }

    public static class SMsgAVIoCtrlGetTxStreamCtrlReq {
        public static byte[] parseContent(int status, byte type) {
            byte[] b = new byte[8];

            byte[] _status = Packet.intToByteArray_Little(status);
            byte[] _type = new byte[]{type};
            System.arraycopy(_status, 0, b, 0, 4);
            System.arraycopy(_type, 0, b, 4, 1);
            return b;
        }
    }

    public static class SMsgAVIoCtrlSetTxStreamCtrlReq {
        /**
         * Like the get form, but with mode added at byte 5; bytes 6-7 stay zero.
         */
        public static byte[] parseContent(int status, byte type, byte mode) {
            byte[] b = new byte[8];

            byte[] _status = Packet.intToByteArray_Little(status);
            byte[] _type = new byte[]{type};
            byte[] _mode = new byte[]{mode};
            System.arraycopy(_status, 0, b, 0, 4);
            System.arraycopy(_type, 0, b, 4, 1);
            System.arraycopy(_mode, 0, b, 5, 1);
            return b;
        }
    }

    public static class SMsgAVIoCtrlBatteryPreviewTimeout {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }

    public static class SMsgAVIoCtrlPartRecordListReq {
        /**
         * 24 bytes: channel 0-3, start time 4-11, sct at 12, and bytes 13-23 zero. stime must not
         * be null, and SDateTime.parseContent must return at least 8 bytes or arraycopy throws.
         */
        public static byte[] parseContent(int channel, SDateTime stime, byte sct) {
            byte[] b = new byte[24];

            byte[] _channel = Packet.intToByteArray_Little(channel);
            // The fields come straight from the SDateTime object, seconds included, with no
            // time-zone conversion, unlike the GMT-based record list request.
            byte[] _stime = SDateTime.parseContent(stime.getYear(), stime.getMonth(), stime.getDay(),
                    stime.getwDay(), stime.getHour(), stime.getMinute(), stime.getSecond());
            byte[] _sct = new byte[]{sct};
            System.arraycopy(_channel, 0, b, 0, 4);
            System.arraycopy(_stime, 0, b, 4, 8);
            System.arraycopy(_sct, 0, b, 12, 1);
            return b;
        }
    }

    public static class SMsgAVIoCtrlAllRecordListReq {
        /**
         * channel in bytes 0-3; bytes 4-7 stay zero.
         */
        public static byte[] parseContent(int channel) {
            byte[] b = new byte[8];

            byte[] _channel = Packet.intToByteArray_Little(channel);
            System.arraycopy(_channel, 0, b, 0, 4);
            return b;
        }
    }

    public static class SMsgAVIoCtrlSetCrossLineAlertValueReq {
        public static byte[] parseContent(int type, short[] array) {
            // Payload size grows with the array: 4 bytes of type, then 2 bytes per short. Example:
            // type 1 with three shorts gives 4 + 3 * 2 = 10 bytes. An empty array gives just the 4
            // type bytes, and a null array throws NullPointerException.
            byte[] b = new byte[4 + array.length * 2];

            byte[] _type = Packet.intToByteArray_Little(type);
            System.arraycopy(_type, 0, b, 0, 4);

            byte[] _array = Packet.shortArray2byteArray_Little(array, array.length);
            // Copies as many bytes as the helper returned. If that is more than 2 * array.length,
            // arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(_array, 0, b, 4, _array.length);
            return b;
        }
    }


    public static class SMsgAVIoCtrlGetCrossLineAlertValueReq {
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }


    public static class SMsgAVIoCtrlSetCrossLineAlertReq {
        public static byte[] parseContent(int num) {
            byte[] b = new byte[4];
            // Only the low 8 bits of num are kept, in byte 0: 5 stays 5, 300 becomes 44, and 200
            // becomes -56 as a signed byte. Bytes 1-3 stay zero.
            b[0] = (byte) num;
            return b;
        }
    }

    public static class SMsgAVIoCtrlGetCrossLineAlertReq {
        /**
         * 4 zero bytes; no arguments are written.
         */
        public static byte[] parseContent() {
            byte[] b = new byte[4];

            return b;
        }
    }
}
