// Stands in for the camera vendor's SDK (com.tutk.IOTC): request payload builders the app uses.
package com.tutk.IOTC;

/**
 * Layouts are little-endian and chosen to match the app's own request builders in
 * com.nordavik.Library.config.Constants: a channel int at 0 and the value at 4.
 */
public class AVIOCTRLDEFs {

    private static byte[] chValue(int channel, int value) {
        byte[] b = new byte[8];
        System.arraycopy(Packet.intToByteArray_Little(channel), 0, b, 0, 4);
        System.arraycopy(Packet.intToByteArray_Little(value), 0, b, 4, 4);
        return b;
    }

    private static void putString(byte[] b, int off, int max, byte[] s) {
        System.arraycopy(s, 0, b, off, Math.min(s.length, max));
    }

    public static class SMsgAVIoctrlDeviceInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlGetCameraInfoReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlGetSupportStreamReq {
        public static byte[] parseContent() {
            return new byte[8];
        }
    }

    public static class SMsgAVIoctrlGetAudioOutFormatReq {
        public static byte[] parseContent() {
            return new byte[8];
        }
    }

    public static class SMsgAVIoctrlListWifiApReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    public static class SMsgAVIoctrlGetWifiReq {
        public static byte[] parseContent() {
            return new byte[4];
        }
    }

    /** {int size = 12, int supported, int zone}; the zone is hhmm, e.g. 800 for GMT+08:00. */
    public static class SMsgAVIoctrlTimeZone {
        public static byte[] parseContent() {
            return parseContent(0, 0);
        }

        public static byte[] parseContent(int zone) {
            return parseContent(1, zone);
        }

        private static byte[] parseContent(int supported, int zone) {
            byte[] b = new byte[12];
            System.arraycopy(Packet.intToByteArray_Little(12), 0, b, 0, 4);
            System.arraycopy(Packet.intToByteArray_Little(supported), 0, b, 4, 4);
            System.arraycopy(Packet.intToByteArray_Little(zone), 0, b, 8, 4);
            return b;
        }
    }

    /** old[64] new[64], NUL-padded ASCII. */
    public static class SMsgAVIoctrlSetPasswdReq {
        public static byte[] parseContent(String oldPwd, String newPwd) {
            byte[] b = new byte[128];
            putString(b, 0, 64, oldPwd.getBytes());
            putString(b, 64, 64, newPwd.getBytes());
            return b;
        }
    }

    public static class SMsgAVIoctrlPtzCmd {
        public static byte[] parseContent(byte control, byte speed, byte point, byte limit,
                                          byte aux, byte channel) {
            return new byte[]{control, speed, point, limit, aux, channel, 0, 0};
        }
    }

    public static class SMsgAVIoctrlSetStreamCtrlReq {
        public static byte[] parseContent(int channel, byte quality) {
            byte[] b = chValue(channel, 0);
            b[4] = quality;
            return b;
        }
    }

    public static class SMsgAVIoctrlGetStreamCtrlReq {
        public static byte[] parseContent(int channel) {
            return chValue(channel, 0);
        }
    }

    public static class SMsgAVIoctrlSetVideoModeReq {
        public static byte[] parseContent(int channel, byte mode) {
            byte[] b = chValue(channel, 0);
            b[4] = mode;
            return b;
        }
    }

    public static class SMsgAVIoctrlSetCameraEnReq {
        public static byte[] parseContent(int channel, int value) {
            return chValue(channel, value);
        }
    }

    public static class SMsgAVIoctrlSetCameraInOutReq {
        public static byte[] parseContent(int channel, int value) {
            return chValue(channel, value);
        }
    }

    public static class SMsgAVIoctrlSetCameraIrReq {
        public static byte[] parseContent(int channel, int value) {
            return chValue(channel, value);
        }
    }

    public static class SMsgAVIoctrlSetCameraMicReq {
        public static byte[] parseContent(int channel, int value) {
            return chValue(channel, value);
        }
    }

    public static class SMsgAVIoctrlSetCameraVoiceReq {
        public static byte[] parseContent(int channel, int value) {
            return chValue(channel, value);
        }
    }

    public static class SMsgAVIoctrlSetCameraLightReq {
        public static byte[] parseContent(int channel, int value) {
            return chValue(channel, value);
        }
    }

    public static class SMsgAVIoctrlSetCameraVolReq {
        public static byte[] parseContent(int channel, int value) {
            return chValue(channel, value);
        }
    }

    /** ssid[32] password[32] mode enctype, 2 bytes padding. */
    public static class SMsgAVIoctrlSetWifiReq {
        public static byte[] parseContent(byte[] ssid, byte[] password, byte mode, byte enctype) {
            byte[] b = new byte[68];
            putString(b, 0, 32, ssid);
            putString(b, 32, 32, password);
            b[64] = mode;
            b[65] = enctype;
            return b;
        }
    }

    /** 8 bytes: short year, month 1-12, day, weekday (Calendar 1-7), hour, minute, second. */
    public static class STimeDay {
        public static byte[] parseContent(int year, int month, int day, int wday, int hour,
                                          int minute, int second) {
            byte[] b = new byte[8];
            System.arraycopy(Packet.shortToByteArray_Little((short) year), 0, b, 0, 2);
            b[2] = (byte) month;
            b[3] = (byte) day;
            b[4] = (byte) wday;
            b[5] = (byte) hour;
            b[6] = (byte) minute;
            b[7] = (byte) second;
            return b;
        }
    }

    /** One access point as listed by the camera: ssid[32], mode, enctype, status, signal. */
    public static class SWifiAp {
        public byte[] ssid;
        public byte mode;
        public byte enctype;
        public byte status;
        public byte signal;

        public SWifiAp(byte[] ssid, byte mode, byte enctype, byte status, byte signal) {
            this.ssid = ssid;
            this.mode = mode;
            this.enctype = enctype;
            this.status = status;
            this.signal = signal;
        }

        public static int getTotalSize() {
            return 36;
        }
    }
}
