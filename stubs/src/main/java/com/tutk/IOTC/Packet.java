// Stands in for the camera vendor's SDK (com.tutk.IOTC): byte order helpers.
package com.tutk.IOTC;

public class Packet {

    public static int byteArrayToInt_Little(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16
                | (b[off + 3] & 0xFF) << 24;
    }

    public static int byteArrayToInt_Little(byte[] b) {
        return byteArrayToInt_Little(b, 0);
    }

    /** Reads every byte given, high byte first, e.g. {0x01, 0x02} gives 258. */
    public static int byteArrayToInt_Big(byte[] b) {
        int v = 0;
        for (int i = 0; i < b.length; i++) {
            v = (v << 8) | (b[i] & 0xFF);
        }
        return v;
    }

    /** Reads 4 bytes, low byte first, as an unsigned value. */
    public static long byteArrayToLong_Little2(byte[] b, int off) {
        return byteArrayToInt_Little(b, off) & 0xFFFFFFFFL;
    }

    public static short byteArrayToShort_Little(byte[] b, int off) {
        return (short) ((b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8);
    }

    public static byte[] intToByteArray_Little(int v) {
        return new byte[]{(byte) v, (byte) (v >>> 8), (byte) (v >>> 16), (byte) (v >>> 24)};
    }

    public static byte[] intToByteArray_Big(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }

    public static byte[] shortToByteArray_Little(short v) {
        return new byte[]{(byte) v, (byte) (v >>> 8)};
    }

    public static byte[] shortToByteArray_Big(short v) {
        return new byte[]{(byte) (v >>> 8), (byte) v};
    }

    public static byte[] longToByteArray_Little(long v) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (v >>> (8 * i));
        }
        return b;
    }

    public static byte[] shortArray2byteArray_Little(short[] a, int count) {
        byte[] b = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            b[2 * i] = (byte) a[i];
            b[2 * i + 1] = (byte) (a[i] >>> 8);
        }
        return b;
    }

    public static short[] byteArray2shortArray_Little(byte[] b, int byteLen) {
        short[] a = new short[byteLen / 2];
        for (int i = 0; i < a.length; i++) {
            a[i] = byteArrayToShort_Little(b, 2 * i);
        }
        return a;
    }
}
