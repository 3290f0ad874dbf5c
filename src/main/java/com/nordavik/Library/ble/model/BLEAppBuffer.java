/*
 * Builds the byte frames exchanged with a device and checks frames coming back. Each outgoing
 * frame ends in a two-byte big-endian CRC that calcCrc16 computes over all bytes before it. The
 * frames are Wi-Fi credentials as type-length-value entries, fixed four-byte requests, a challenge
 * payload and an acknowledgement. On receipt, packTotalPackage joins the packageData of
 * LinkPackage fragments in list order and keeps the result only if its own trailing CRC matches,
 * and analysisDataToWifiList splits such bytes into type-length-value entries. The class holds
 * only fixed size constants, so its methods may be called in any order.
 */
package com.nordavik.Library.ble.model;

import com.tutk.IOTC.Packet;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class BLEAppBuffer {

    // 数据头的长度1
    int headerSize = 1;
    // 本次数据长度的长度1
    int lengthSize = 1;
    // 数据包的个数1
    int countSize = 1;
    // 标志1
    int flagSize = 1;

    // crc的长度2
    int crcSize = 2;

    /**
     * 发送协议包
     * @return data
     */
    public byte[] sendWifiInfoData(byte[] pssidBuffer, byte[] ppwdBuffer, byte encrypt) {

        // Size is ssid + password + 15: six header bytes, the encrypt byte, two tag/length pairs,
        // two zero terminators and the CRC; a 4-byte SSID and an 8-byte password give 27 bytes.
        byte[] data = new byte[pssidBuffer.length + 9 + 1 + 1 + 1 + ppwdBuffer.length + 1 + 2];

        // Holds every byte except the trailing two. It is filled only after the password
        // terminator is written, so the CRC sees the finished frame.
        byte[] packData = new byte[data.length - 2];

        data[0] = 0;
        data[1] = 3;
        data[2] = 3;
        data[3] = 0;
        data[4] = 0;
        data[5] = 1;

        // index marks the next free byte from here on; in the 4+8 example it ends at 25, exactly
        // where the CRC goes.
        int index = 6;

         // 加密方式
         data[index] = encrypt;
         index += 1;

        // Tag 1 marks the SSID entry. Its length byte counts the SSID plus its zero terminator,
        // and the byte cast wraps once that sum passes 255.
        data[index] = 1;
        index += 1;
        data[index] = (byte) (pssidBuffer.length + 1);
        index += 1;
        // SSID
        System.arraycopy(pssidBuffer, 0, data, index, pssidBuffer.length);
        index += pssidBuffer.length;
        // 添加SSID的截止符号
        data[index] = 0;
        index += 1;
        // Tag 2 starts the password entry, laid out the same way as the SSID.
        data[index] = 2;
        index += 1;

        data[index] = (byte) (ppwdBuffer.length + 1);
        index += 1;        
        // PASSWORD
        System.arraycopy(ppwdBuffer, 0, data, index, ppwdBuffer.length);
        index += ppwdBuffer.length;
        data[index] = 0;
        index += 1;


        // CRC
        System.arraycopy(data, 0, packData, 0, packData.length);
        int crc = calcCrc16(packData);
        byte[] crcData = Packet.shortToByteArray_Big((short)crc);
        // The CRC fills the last two bytes, high byte first.
        System.arraycopy(crcData, 0, data, index, 2);


        return data;
    }

    public int lOfTLV(int i) {
        return i>127 ? 2 : 1;
    }

    public byte[] getSSidListData() {

        // Six-byte request: bytes 0, 3, 5, 0 followed by the CRC of those four bytes.
        byte[] data = new byte[headerSize + lengthSize + countSize + flagSize + crcSize];
        byte[] packData = new byte[headerSize + lengthSize + countSize + flagSize];

        data[0] = 0;
        data[1] = 3;
        data[2] = 5;
        data[3] = 0;

        System.arraycopy(data, 0, packData, 0, packData.length);
        byte[] en_data = Packet.shortToByteArray_Big((short) calcCrc16(packData));
        System.arraycopy(en_data, 0, data, 4, 2);

        // Each log call recomputes the CRC, and calcCrc16 logs as well, so one call writes the
        // checksum to the log several times.
        L.i("BLEAppBuffer", "getSSidListData1: " + calcCrc16(packData));
        L.i("BLEAppBuffer", "getSSidListData2: " + Utils.byteToHex(Packet.shortToByteArray_Big((short) calcCrc16(packData))));

        return data;
    }

    public byte[] packChallengeData(byte[] pData) {

        // The frame is pData.length + 7 bytes: four header bytes, the payload, one flag byte and
        // the CRC. An 8-byte payload gives 15 bytes, with the flag at 12 and the CRC at 13 and 14.
        byte[] data = new byte[headerSize + lengthSize + countSize + flagSize + (pData.length + 1) + crcSize];
        byte[] packData = new byte[headerSize + lengthSize + countSize + flagSize + (pData.length + 1)];

        data[0] = 0;
        data[1] = 3;
        data[2] = 5;
        // The payload length is stored in one byte, so lengths above 255 wrap.
        data[3] = (byte) pData.length;

        System.arraycopy(pData, 0, data, 4, pData.length);

        // The flag sits right after the payload, three bytes from the end.
        int flagIndex = data.length - 1 - 2;
        data[flagIndex] = 0;

        System.arraycopy(data, 0, packData, 0, packData.length);

        int crc = calcCrc16(packData);
        System.arraycopy(Packet.shortToByteArray_Big((short) crc), 0, data, data.length - 2, 2);

        return data;
    }

    // 每个字节只移位一次的CRC，与设备端保持一致
    private int calcCrc16(byte[] pData) {
        // The register starts at 0xFFFF, so an empty array yields 65535.
        int l = 65535;

        for (int i = 0; i < pData.length; i++) {
            // Turns the signed byte into 0..255.
            int value = pData[i];
            if (value < 0) {
                value += 256;
            }

            // The byte, moved into the high half, is XORed with the register. The register then
            // shifts left, and 0x1021 is folded in if the top bit of that mix was set. A single
            // 0x00 byte gives mix 0xFFFF and register 0xFFFE, and 0xFFFE ^ 0x1021 = 0xEFDF.
            int mixed = ((value & 0xff) << 8 & 0xffff ^ l) & 0xffff;
            l = l << 1 & 0xffff;

            if ((mixed & 0x8000) != 0) {
                l = (l ^ 0x1021) & 0xffff;
            }
        }
        int result = 0xffff & l;

        L.i("CRC", "evalCrc16: " + result);

        return result;
    }

    public byte[] packAckInfoToDevice() {
        int ackLength = 1;
        // Six bytes: marker 0xAA (-86 as a signed byte), the value 1 as a big-endian short in
        // bytes 1-2, byte 3 set to 1, and the CRC of bytes 0-3 in bytes 4-5.
        byte[] data = new byte[6];
        data[0] = -86;
        byte[] id = Packet.shortToByteArray_Big((short) ackLength);
        System.arraycopy(id, 0, data, 1, id.length);

        data[3] = 1;

        byte[] temp = new byte[4];

        System.arraycopy(data, 0, temp, 0, temp.length);

        byte[] en_data = Packet.shortToByteArray_Big((short) calcCrc16(temp));

        System.arraycopy(en_data, 0, data, 4, 2);

        return data;
    }

    /**
     * 合并连包数据并校验末尾的CRC，校验失败返回空数组
     */
    public byte[] packTotalPackage(List<LinkPackage> list) {
        // The first pass sums fragment sizes so the whole message fits in one array; a null
        // packageData in any element throws here.
        int totalLength = 0;
        for (LinkPackage subInfo : list) {
            totalLength += subInfo.packageData.length;
        }
        byte[] allData = new byte[totalLength];
        int offset = 0;
        for (LinkPackage subInfo : list) {
            byte[] packageData = subInfo.packageData;
            System.arraycopy(packageData, 0, allData, offset, packageData.length);
            offset += subInfo.packageData.length;
        }

        byte[] totalData = new byte[offset];
        System.arraycopy(allData, 0, totalData, 0, offset);

        // With fewer than two bytes there is no CRC to check. An empty list ends here too and
        // yields an empty array.
        if (totalData.length < this.crcSize) {
            return new byte[0];
        }

        byte[] payload = new byte[totalData.length - this.crcSize];
        System.arraycopy(totalData, 0, payload, 0, payload.length);

        byte[] crcBytes = new byte[crcSize];
        System.arraycopy(totalData, payload.length, crcBytes, 0, crcSize);

        // The last two bytes are read as the big-endian CRC of everything before them. On a match,
        // the returned array still ends with those two CRC bytes.
        int crc1 = calcCrc16(payload);
        int crc2 = Packet.byteArrayToInt_Big(crcBytes);
        L.i("BLEAppBuffer", "crc1: " + crc1 + ", crc2: " + crc2);

        return crc1 != crc2 ? new byte[0] : totalData;
    }

    /**
     * 解析从设备端收到的wifi信息
     */
    public List<BLEWifiInfo> analysisDataToWifiList(byte[] data) {
        List<BLEWifiInfo> list = new ArrayList<BLEWifiInfo>();

        int index = 0;

        int nextFlag = 2;

        // For bytes 1,3,'a','b','c',2,0 this yields two entries: type 1 with value "abc", then
        // type 2 with an empty value, after which index reaches 7 and the loop ends.
        for (index = 0; index < data.length; index += nextFlag) {

            if (index + 1 >= data.length) {
                break;
            }
            // Each entry is a type byte, a length byte, then that many value bytes. A length byte
            // above 127 reads as negative and stops parsing, as does an entry running past the
            // end; entries already read are kept.
            int valueLength = data[index + 1];
            if (valueLength < 0 || index + 2 + valueLength > data.length) {
                break;
            }

            // The step is set here before the loop increment uses it, so the initial value 2 is
            // never the step taken.
            nextFlag = valueLength + 2;

            BLEWifiInfo info = new BLEWifiInfo();
            // 类型
            info.setType(data[index]);
            // 长度
            info.setLength(data[index + 1]);
            // value
            byte[] buffer = new byte[info.getLength()];

            System.arraycopy(data, index + 2, buffer, 0, info.getLength());

            info.setValue(buffer);

            // 解析ssid
            info.setSsid(Utils.byteToString(buffer));

            list.add(info);
        }

        return list;
    }

    public byte[] unpackChallengeData(byte[] data) {
        // Returns the same array it was given.
        return data;
    }

    /**
     * 获取链接包的uid数据包
     */
    public byte[] getDevUidData() {

        // Same six-byte shape as the SSID-list request, with header bytes 0, 1, 4, 0.
        byte[] data = new byte[6];

        byte[] buffer = new byte[4];

        data[0] = 0;
        data[1] = 1;
        data[2] = 4;
        data[3] = 0;

        System.arraycopy(data, 0, buffer, 0, buffer.length);

        byte[] en_data = Packet.shortToByteArray_Big((short) calcCrc16(buffer));

        System.arraycopy(en_data, 0, data, 4, 2);

        return data;
    }

}
