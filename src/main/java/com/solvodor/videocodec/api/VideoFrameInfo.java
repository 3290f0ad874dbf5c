/*
 * Metadata buffer handed to native code as a raw array: bytes 8 to 11 hold a position and bytes 12
 * to 15 a timestamp, each little-endian 32 bits.
 */
package com.solvodor.videocodec.api;

public class VideoFrameInfo {
    byte[] data;
    public VideoFrameInfo() {
        data = new byte[16];
    }
    // 获取数据接口
    public byte[] getData() {
        return data;
    }
    // 获取数据长度接口
    public int getDataLength() {
        return data.length;
    }
    // 获取pos
    public long getPos() {
        // Reads back only 32 bits: data[8..11] = 01 00 00 00 gives 1.
        return ((data[11] & 0xff) << 24)
                | ((data[10] & 0xff) << 16)
                | ((data[9] & 0xff) << 8)
                | (data[8] & 0xff);
    }
    // 获取时间戳
    public long getTimeStamp() {
        return (data[12] & 0xff)
                | ((data[13] & 0xff) << 8)
                | ((data[14] & 0xff) << 16)
                | ((data[15] & 0xff) << 24);
    }
    // 设置pos
    public void setPos(long pos) {
        // Only the low 32 bits are kept, so pos 0x100000002 reads back as 2.
        data[8] = (byte) pos;
        data[9] = (byte) (pos >>> 8);
        data[10] = (byte) (pos >>> 16);
        data[11] = (byte) (pos >>> 24);
    }

    // 设置时间戳
    public void setTimeStamp(long tim) {
        data[12] = (byte) tim;
        data[13] = (byte) (tim >>> 8);
        data[14] = (byte) (tim >>> 16);
        data[15] = (byte) (tim >>> 24);
    }

    /**
     * A null array or one shorter than 16 bytes leaves the data field null.
     */
    public VideoFrameInfo(byte[] data) {
        if (null != data && data.length >= 16) {
            this.data = data;
        }
    }
}
