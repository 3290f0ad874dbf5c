/*
 * Splits a message into numbered fragments of at most 10 payload bytes, and checks and strips
 * single fragments on receipt. packLinkData gives every fragment a 0xAA marker, a big-endian
 * length, a zero flag, the fragment total and a 1-based index, followed by a CRC over all
 * preceding bytes. unPackLinkData reads the same layout back and rejects a fragment whose CRC
 * differs. calcCrc16 computes the same per-byte routine as in BLEAppBuffer, so both classes agree
 * on checksums.
 */
package com.nordavik.Library.ble.model;

import com.tutk.IOTC.Packet;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class BLELinkedBuff {

    // 表示身份1
    int identificationSize = 1;
    // 数据长度2
    int dataLenSize = 2;
    // flag1
    int flagSize = 1;
    // package total2
    int packageTotalSize = 2;
    // packageIndex2
    int packageIndexSize = 2;
    // crc2
    int crcSize = 2;

    /**
     * Fixed overhead per fragment is 10 bytes, CRC included, so an n-byte payload gives an (n +
     * 10)-byte fragment.
     */
    int headerSize = identificationSize + dataLenSize + flagSize + packageTotalSize + packageIndexSize + crcSize;


    /**
     * 处理连包
     *
     * @param data
     */
    public List<LinkPackage> packLinkData(byte[] data) {

        int sub_count;

        // The fragment count is the length divided by 10, rounded up. 25 bytes give 3 fragments
        // carrying 10, 10 and 5 bytes, and an empty array gives none.
        if (data.length % 10 == 0) {
            sub_count = data.length / 10;
        } else {
            sub_count = data.length / 10 + 1;
        }

        List<LinkPackage> list = new ArrayList<LinkPackage>();

        for (int i = 0; i < sub_count; i++) {
            LinkPackage subInfo = new LinkPackage(); // 每个数据单元

            byte[] validData = null; // 每次具体有效数据单元
            byte[] packageData = null; // 包含头尾信息的数据单元
            // Only the last fragment can be short; full fragments are 20 bytes.
            if ((data.length - i * 10) >= 10) {
                validData = new byte[10];
                packageData = new byte[20];
            } else {
                validData = new byte[data.length - i * 10];
                packageData = new byte[(data.length - i * 10) + 10];
            }

            // identification
            byte preFlag = (byte) 0xAA;
            packageData[0] = preFlag;
            subInfo.setIdentification(packageData[0]);

            //data len
            L.i("BLELinkedBuff", "validData.length = " + validData.length);
            // The length field counts the payload plus flag, total and index (5 bytes), leaving
            // out the marker, the field itself and the CRC: 15 for a full fragment, 10 for the
            // 5-byte tail in the example.
            short dataLen = (short) (validData.length + 1 + 2 + 2);

            L.i("BLELinkedBuff", "dataLen = " + dataLen);

            System.arraycopy(Packet.shortToByteArray_Big(dataLen), 0, packageData, 1, dataLenSize);
            subInfo.setDataLen(dataLen);

            //flag
            packageData[3] = 0;
            subInfo.setFlag(packageData[3]);

            //package total
            System.arraycopy(Packet.shortToByteArray_Big((short) (sub_count)), 0,
                    packageData, 4,
                    packageTotalSize);
            // Total and index are stored as shorts, so counts above 32767 wrap.
            subInfo.setPackageTotal((short) (sub_count));

            //packageIndex当前链包sub
            System.arraycopy(Packet.shortToByteArray_Big((short) (i + 1)), 0,
                    packageData, 6,
                    packageIndexSize);
            subInfo.setPackageIndex((short) (i + 1));

            // 复制链包当前有效的数据
            System.arraycopy(data, i * 10,
                    packageData, 8,
                    validData.length);

            //crc

            byte[] tempCrc = new byte[packageData.length - 2];

            // The CRC covers everything from the marker through the end of the payload.
            System.arraycopy(packageData, 0, tempCrc, 0, tempCrc.length);

            int crc = calcCrc16(tempCrc);

            // Only bytes 2 and 3 of the four-byte big-endian form are copied. These are the low 16
            // bits, where the CRC value lies, and they go right after the payload.
            byte[] crcByte = Packet.intToByteArray_Big(crc);
            L.i("BLELinkedBuff", "packLinkData>>>tempCrc: " + Utils.byteToHex(crcByte));

            System.arraycopy(crcByte, 2, packageData, validData.length + 8,
                    crcSize);

            L.i("BLELinkedBuff", "packLinkData>>>packageData: " + Utils.byteToHex(packageData));

            subInfo.setCrc(crc);

            L.i("BLELinkedBuff", "packLinkData>>>crc: " + crc);

            // Here packageData holds the whole framed fragment ready to send, whereas
            // unPackLinkData stores only the payload.
            subInfo.setPackageData(packageData);

            L.d("BLELinkedBuff", "subInfo.dataLen = " + subInfo.dataLen);

            list.add(subInfo);

        }

        return list;
    }

    /**
     * 解析连包
     *
     * @param data
     * @return 校验失败时返回null
     */
    public LinkPackage unPackLinkData(byte[] data) {

        // Input shorter than the 10-byte overhead cannot hold a header and CRC, so it is refused
        // before any array is sized from it.
        if (data == null || data.length < headerSize) {
            return null;
        }

        LinkPackage info = new LinkPackage();
        byte[] crcData = new byte[data.length - crcSize];
        // Payload size comes from the array length; the received length field is only recorded.
        byte[] sendData = new byte[data.length - headerSize];

        info.setIdentification(data[0]);

        byte[] len = new byte[dataLenSize];
        System.arraycopy(data, 1, len, 0, dataLenSize);
        short dataLen = (short) Packet.byteArrayToInt_Big(len);
        L.i("BLELinkedBuff", "unPackLinkData: " + dataLen);
        info.setDataLen(dataLen);

        info.setFlag(data[3]);

        byte[] packageTotal = new byte[packageTotalSize];
        System.arraycopy(data, 4, packageTotal, 0, packageTotalSize);
        info.setPackageTotal((short) Packet.byteArrayToInt_Big(packageTotal));

        byte[] packageIndex = new byte[packageIndexSize];
        System.arraycopy(data, 6, packageIndex, 0, packageIndexSize);
        info.setPackageIndex((short) Packet.byteArrayToInt_Big(packageIndex));

        System.arraycopy(data, 8, sendData, 0, sendData.length);

        //crcData

        System.arraycopy(data, 0, crcData, 0, crcData.length);
        L.e("BLELinkedBuff", "unPackLinkData>>>preCrcData: " + Utils.byteToHex(crcData));

        byte[] tempCrcData = new byte[crcSize];
        // The trailing CRC starts at 8 + payload length, which is the last two bytes of the frame.
        System.arraycopy(data, sendData.length + 8, tempCrcData, 0, tempCrcData.length);

        L.e("BLELinkedBuff", "unPackLinkData>>>tempCrc: " + Utils.byteToHex(tempCrcData));

        int crc1 = calcCrc16(crcData);

        int crc2 = Packet.byteArrayToInt_Big(tempCrcData);

        info.setCrc(crc2);

        L.e("BLELinkedBuff", "unPackLinkData>>>crc1: " + crc1 + ", crc2: " + crc2);

        // A CRC mismatch discards the fragment and returns null, the same result as input that is
        // too short.
        if (crc1 != crc2) {
            return null;
        }

        // Only the payload is kept, so BLEAppBuffer.packTotalPackage can join these fragments
        // directly.
        info.setPackageData(sendData);

        return info;
    }

    // 每个字节只移位一次的CRC，与设备端保持一致
    private int calcCrc16(byte[] pData) {
        int l = 65535;

        for (int i = 0; i < pData.length; i++) {
            int value = pData[i];
            if (value < 0) {
                value += 256;
            }

            int mixed = ((value & 0xff) << 8 & 0xffff ^ l) & 0xffff;
            l = l << 1 & 0xffff;

            if ((mixed & 0x8000) != 0) {
                l = (l ^ 0x1021) & 0xffff;
            }
        }

        return l & 0xffff;
    }
}
