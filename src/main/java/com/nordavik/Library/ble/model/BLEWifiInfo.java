/*
 * Serializable holder for one type-length-value entry parsed from device data: the raw value
 * bytes, plus the value decoded as text in ssid. analysisDataToWifiList fills type, length, value
 * and ssid, and leaves encrypt and rssi at their defaults.
 */
package com.nordavik.Library.ble.model;

import java.io.Serializable;

public class BLEWifiInfo implements Serializable {

    // 表示类型
    byte type;
    // 长度
    byte length;
    // 数据
    byte[] value;
    // SSID
    String ssid;
    // Encrypt
    byte encrypt;
    // RSSI
    byte rssi;

    public byte getEncrypt() {
        return encrypt;
    }

    public byte getLength() {
        return length;
    }

    public byte getRssi() {
        return rssi;
    }

    public String getSsid() {
        return ssid;
    }

    public byte getType() {
        return type;
    }

    /**
     * Returns the stored array itself, so changes made to it show through.
     */
    public byte[] getValue() {
        return value;
    }

    public void setEncrypt(byte encrypt) {
        this.encrypt = encrypt;
    }

    public void setLength(byte length) {
        this.length = length;
    }

    public void setRssi(byte rssi) {
        this.rssi = rssi;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }
}
