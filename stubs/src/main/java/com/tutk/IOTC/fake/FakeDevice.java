// Stands in for a camera device: keeps its settings and answers the IO control requests the app sends.
package com.tutk.IOTC.fake;

import com.peltanix.utils.EncryptUtils;
import com.tutk.IOTC.Packet;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One stand-in camera, shared by every Camera connected to its UID. Replies use the layouts the
 * app parses (ControlManager, MyCamera, DeviceManager, SDRecordManager, CloudControlManager).
 * Request types nobody answers (for example 4097 PTZ) are only logged.
 */
public class FakeDevice {

    /** Model "FAKE-C1", firmware 10.0.0.1 and type flag 1: the app shows it on the Bitmap path. */
    static final String MODEL = "FAKE-C1";
    static final int FW_VERSION = 0x0A000001;
    static final int TYPE_FLAG = 1;
    static final int PLAYBACK_CHANNEL = 1;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One request the device got, or one reply it sends. */
    public static class Msg {
        public final int type;
        public final byte[] data;

        Msg(int type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    /** A live session to this device; dropped when the device goes offline. */
    public interface Link {
        void drop(boolean notify);
    }

    private final String uid;
    private final List<Msg> requests = new ArrayList<Msg>();
    private final List<Link> links = new CopyOnWriteArrayList<Link>();
    private boolean online;
    private boolean onLan;
    private String model = MODEL;
    private int typeFlag = TYPE_FLAG;
    private boolean talking;

    private String password;
    /** The code of the open share, or null. */
    private String shareCode;
    private int zone;
    private int quality = 1;
    /** camToggle, inOut, IR, rotate, mic, voice, light, volume: the ints at 0-28 of reply 1631. */
    private final int[] camInfo = {1, 0, 0, 0, 1, 1, 1, 60};
    private int location;
    private int autoTrack;
    private final int[] pointTrack = new int[4];
    private int mdRegion;
    private int[] mdTime = {0, 23};
    private int moveTrack;
    private int mdLevel = 2;
    private int alertPrompt = 1;
    private int autoBitrate;
    private int storageResolution;
    private int crossLineEnable;
    private short[] crossLinePoints = new short[0];
    private int cloudState;
    private final int sdTotal = 30000;
    private int sdFree = 20000;
    /** Recordings on the SD card: {start, epoch seconds UTC; length in minutes}. */
    private final List<long[]> recordings = new ArrayList<long[]>();
    private String wifiSsid = "FakeHome";
    private String wifiPwd = "";
    private byte wifiMode = 1;
    private byte wifiEnctype = 9;

    FakeDevice(String uid, String password, boolean online) {
        this.uid = uid;
        this.password = password;
        this.online = online;
        long now = System.currentTimeMillis() / 60000L * 60L;
        recordings.add(new long[]{now - 60 * 60, 20});
        recordings.add(new long[]{now - 20 * 60, 10});
    }

    public String getUid() {
        return uid;
    }

    /** Going offline drops every live session; the cameras report session result 8. */
    public void setOnline(boolean online) {
        synchronized (this) {
            this.online = online;
        }
        if (!online) {
            dropAll(true);
        }
    }

    /** Whether Camera.SearchLAN finds this device (when it is online too). */
    public synchronized void setOnLan(boolean onLan) {
        this.onLan = onLan;
    }

    /** Reports another model and type flag in 817 and 1665 (e.g. "M103", or type 5 or 6). */
    public synchronized void setModel(String model, int typeFlag) {
        this.model = model;
        this.typeFlag = typeFlag;
    }

    /** One more recording on the SD card, from start (epoch seconds) for the minutes given. */
    public synchronized void addRecording(long start, int minutes) {
        recordings.add(new long[]{start, minutes});
    }

    /** Whether the phone's voice is being played on the device (Camera.startSpeaking). */
    public synchronized boolean isTalking() {
        return talking;
    }

    /** Used by Camera. */
    public synchronized void setTalking(boolean talking) {
        this.talking = talking;
    }

    /** Live stream size for the stream quality (800): an FHD/HD model, 1080p for 1-2, else 720p. */
    public synchronized int[] streamSize() {
        return quality <= 2 ? new int[]{1920, 1080} : new int[]{1280, 720};
    }

    /** The requests this device got, oldest first. */
    public synchronized List<Msg> requests() {
        return new ArrayList<Msg>(requests);
    }

    synchronized boolean isFoundOnLan() {
        return online && onLan;
    }

    void dropAll(boolean notify) {
        for (Link link : links) {
            links.remove(link);
            link.drop(notify);
        }
    }

    /** Opens a session unless the device is offline. */
    public synchronized boolean attach(Link link) {
        if (!online) {
            return false;
        }
        links.add(link);
        return true;
    }

    public void detach(Link link) {
        links.remove(link);
    }

    /**
     * Passwords are compared in the form the app sends them. A device registered without a
     * password takes any login until 818 sets one; after that a guest needs the open share's
     * code, which the app encrypts with the key it shares with the camera.
     */
    public synchronized boolean acceptsLogin(String account, String pwd) {
        if (password == null) {
            return true;
        }
        if ("guest".equals(account)) {
            return shareCode != null && Base64.getEncoder().encodeToString(
                    EncryptUtils.EncryptAES(shareCode.getBytes(StandardCharsets.US_ASCII))).equals(pwd);
        }
        return password.equals(pwd);
    }

    /** Applies one request and returns the replies to send back, in order. */
    public synchronized List<Msg> handle(int type, byte[] data) {
        requests.add(new Msg(type, data));
        List<Msg> out = new ArrayList<Msg>();
        switch (type) {
            case 794: {
                int command = intAt(data, 4);
                if (command == 16) {
                    out.add(new Msg(795, ints(16, PLAYBACK_CHANNEL)));
                } else if (command == 0) {
                    out.add(new Msg(795, ints(0, 0)));
                }
                break;
            }
            case 800:
                quality = data[4];
                out.add(new Msg(801, new byte[8]));
                break;
            case 802: {
                byte[] r = new byte[8];
                r[4] = (byte) quality;
                out.add(new Msg(803, r));
                break;
            }
            case 808:
            case 810:
                out.add(new Msg(type + 1, new byte[8]));
                break;
            case 816:
                out.add(new Msg(817, deviceInfo()));
                break;
            case 818:
                password = text(data, 64, 64);
                out.add(new Msg(819, new byte[4]));
                break;
            case 832:
                out.add(new Msg(833, wifiList()));
                break;
            case 834:
                wifiSsid = text(data, 0, 32);
                wifiPwd = text(data, 32, 32);
                wifiMode = data[64];
                wifiEnctype = data[65];
                out.add(new Msg(835, new byte[4]));
                break;
            case 836:
                out.add(new Msg(837, wifiInfo()));
                break;
            case 840:
                out.add(new Msg(841, new byte[]{2, 0, 0, 0}));
                break;
            case 880:
                camInfo[3] = data[4];
                out.add(new Msg(881, new byte[8]));
                break;
            case 896:
                sdFree = sdTotal;
                recordings.clear();
                out.add(new Msg(897, new byte[8]));
                break;
            case 928:
                out.add(new Msg(929, ints(12, 1, zoneMinutes())));
                break;
            case 944:
                zone = intAt(data, 8);
                out.add(new Msg(945, ints(12, 1, zone)));
                break;
            case 1538:
                // a new random code for each share, in base 36 so it holds no "_"
                shareCode = Long.toString(RANDOM.nextLong() >>> 1, 36);
                out.add(new Msg(1539, shareCode.getBytes(StandardCharsets.US_ASCII)));
                break;
            case 1540:
                shareCode = null;
                out.add(new Msg(1541, ints(1)));
                break;
            case 1542:
                out.add(new Msg(1543, ints(0)));
                break;
            case 1616:
            case 1618:
            case 1620:
            case 1622:
            case 1624:
            case 1626:
            case 1628: {
                int slot = (type - 1616) / 2;
                camInfo[slot < 3 ? slot : slot + 1] = intAt(data, 4);
                out.add(new Msg(type + 1, ints(1, 0)));
                break;
            }
            case 1630:
                out.add(new Msg(1631, ints(camInfo[0], camInfo[1], camInfo[2], camInfo[3],
                        camInfo[4], camInfo[5], camInfo[6], camInfo[7], zone, 0, 0)));
                break;
            case 1632:
                out.add(new Msg(1633, recordList(data)));
                break;
            case 1634:
                if (intAt(data, 4) == 0) {
                    location |= 1 << (intAt(data, 0) - 1);
                } else {
                    location &= ~intAt(data, 0);
                }
                out.add(new Msg(1636, ints(location, 0)));
                break;
            case 1635:
                out.add(new Msg(1636, ints(location, 0)));
                break;
            case 1637:
                autoTrack = intAt(data, 0);
                out.add(new Msg(1639, ints(autoTrack, 0)));
                break;
            case 1638:
                out.add(new Msg(1639, ints(autoTrack, 0)));
                break;
            case 1640:
                for (int i = 0; i < 4; i++) {
                    pointTrack[i] = intAt(data, 4 * i);
                }
                out.add(new Msg(1642, pointTrackReply()));
                break;
            case 1641:
                out.add(new Msg(1642, pointTrackReply()));
                break;
            case 1643:
                mdRegion = intAt(data, 0);
                out.add(new Msg(1645, ints(mdRegion, 0, 0)));
                break;
            case 1644:
                out.add(new Msg(1645, ints(mdRegion, 0, 0)));
                break;
            case 1648:
                mdTime = new int[]{intAt(data, 0), intAt(data, 4)};
                out.add(new Msg(1650, ints(mdTime[0], mdTime[1], 0, 0)));
                break;
            case 1649:
                out.add(new Msg(1650, ints(mdTime[0], mdTime[1], 0, 0)));
                break;
            case 1651:
                moveTrack = intAt(data, 0);
                out.add(new Msg(1653, ints(moveTrack, 0)));
                break;
            case 1652:
                out.add(new Msg(1653, ints(moveTrack, 0)));
                break;
            case 1657:
                mdLevel = intAt(data, 0);
                out.add(new Msg(1659, ints(mdLevel, 0)));
                break;
            case 1658:
                out.add(new Msg(1659, ints(mdLevel, 0)));
                break;
            case 1664:
                out.add(new Msg(1665, ints(typeFlag)));
                break;
            case 1670:
                alertPrompt = intAt(data, 0);
                out.add(new Msg(1671, new byte[]{(byte) alertPrompt, 0, 0, 0}));
                break;
            case 1672:
                out.add(new Msg(1673, new byte[]{(byte) alertPrompt, 0, 0, 0}));
                break;
            case 1682:
                cloudState = intAt(data, 4);
                out.add(new Msg(1683, ints(0, cloudState)));
                break;
            case 1684:
                out.add(new Msg(1685, ints(0, 0)));
                break;
            case 1859:
                autoBitrate = intAt(data, 4);
                out.add(new Msg(1861, ints(0, autoBitrate)));
                break;
            case 1860:
                out.add(new Msg(1861, ints(0, autoBitrate)));
                break;
            case 2068:
                out.add(new Msg(2069, ints(storageResolution, 0)));
                break;
            case 2070:
                storageResolution = intAt(data, 4);
                out.add(new Msg(2069, ints(storageResolution, 0)));
                break;
            case 2071:
                out.add(new Msg(2072, new byte[]{0, (byte) crossLineEnable, 0, 0}));
                break;
            case 2073:
                crossLineEnable = data[0];
                out.add(new Msg(2074, new byte[]{0, (byte) crossLineEnable, 0, 0}));
                break;
            case 2075:
                out.add(new Msg(2076, crossLineReply()));
                break;
            case 2077:
                crossLinePoints = Packet.byteArray2shortArray_Little(
                        Arrays.copyOfRange(data, 4, data.length), data.length - 4);
                out.add(new Msg(2078, crossLineReply()));
                break;
            default:
                break;
        }
        return out;
    }

    /** Model 0-15, firmware int at 32, channel count at 36, SD total and free (MB) at 40 and 44. */
    private byte[] deviceInfo() {
        byte[] r = new byte[48];
        putText(r, 0, 16, model);
        putInt(r, 32, FW_VERSION);
        putInt(r, 36, 1);
        putInt(r, 40, sdTotal);
        putInt(r, 44, sdFree);
        return r;
    }

    /** Count at 0, then 36-byte entries: ssid[32], mode, enctype, status, signal. */
    private byte[] wifiList() {
        String[] names = {"FakeHome", "FakeOffice", "FakeOpen"};
        byte[] enctypes = {9, 9, 1};
        byte[] signals = {90, 70, 40};
        byte[] r = new byte[4 + 36 * names.length];
        putInt(r, 0, names.length);
        for (int i = 0; i < names.length; i++) {
            int pos = 4 + 36 * i;
            putText(r, pos, 32, names[i]);
            r[pos + 32] = 1;
            r[pos + 33] = enctypes[i];
            r[pos + 35] = signals[i];
        }
        return r;
    }

    /** ssid 0-31, password 32-63, mode, enctype, enable, signal, ip 68-83, mac 84-101. */
    private byte[] wifiInfo() {
        byte[] r = new byte[102];
        putText(r, 0, 32, wifiSsid);
        putText(r, 32, 32, wifiPwd);
        r[64] = wifiMode;
        r[65] = wifiEnctype;
        r[66] = 1;
        r[67] = 90;
        putText(r, 68, 16, "127.0.0.1");
        putText(r, 84, 18, "00:11:22:33:44:55");
        return r;
    }

    /** Recordings that overlap the asked range (two STimeDay values in UTC at 4 and 12). */
    private byte[] recordList(byte[] req) {
        long from = epochSeconds(req, 4);
        long to = epochSeconds(req, 12) + 59;
        List<long[]> found = new ArrayList<long[]>();
        for (long[] rec : recordings) {
            if (rec[0] + rec[1] * 60 > from && rec[0] <= to && found.size() < 127) {
                found.add(rec);
            }
        }
        byte[] r = new byte[4 + 8 * found.size()];
        r[0] = (byte) found.size();
        for (int i = 0; i < found.size(); i++) {
            putInt(r, 4 + 8 * i, (int) found.get(i)[0]);
            putInt(r, 8 + 8 * i, (int) found.get(i)[1]);
        }
        return r;
    }

    /** The stored point-track request: @0 to @0, @4 to @8 (times), @8 and @12 to @12 and @16. */
    private byte[] pointTrackReply() {
        return ints(pointTrack[0], 0, pointTrack[1], pointTrack[2], pointTrack[3], 0);
    }

    private byte[] crossLineReply() {
        byte[] points = Packet.shortArray2byteArray_Little(crossLinePoints, crossLinePoints.length);
        byte[] r = new byte[8 + points.length];
        putInt(r, 4, crossLinePoints.length / 4);
        System.arraycopy(points, 0, r, 8, points.length);
        return r;
    }

    /** The stored zone is hhmm (800 = GMT+08:00); reply 929 gives it in minutes. */
    private int zoneMinutes() {
        int abs = Math.abs(zone);
        int minutes = abs / 100 * 60 + abs % 100;
        return zone < 0 ? -minutes : minutes;
    }

    private static long epochSeconds(byte[] b, int off) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(Packet.byteArrayToShort_Little(b, off), b[off + 2] - 1, b[off + 3], b[off + 5],
                b[off + 6], b[off + 7]);
        return c.getTimeInMillis() / 1000L;
    }

    private static int intAt(byte[] b, int off) {
        return b != null && b.length >= off + 4 ? Packet.byteArrayToInt_Little(b, off) : 0;
    }

    private static byte[] ints(int... values) {
        byte[] r = new byte[4 * values.length];
        for (int i = 0; i < values.length; i++) {
            putInt(r, 4 * i, values[i]);
        }
        return r;
    }

    private static void putInt(byte[] b, int off, int v) {
        System.arraycopy(Packet.intToByteArray_Little(v), 0, b, off, 4);
    }

    private static void putText(byte[] b, int off, int max, String s) {
        byte[] t = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(t, 0, b, off, Math.min(t.length, max));
    }

    private static String text(byte[] b, int off, int max) {
        int end = off;
        while (end < off + max && end < b.length && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off, StandardCharsets.US_ASCII);
    }
}
