/*
 * Holds a device's Wi-Fi state as raw bytes: text-like values as byte arrays and single-byte codes
 * for mode, encryption type, signal and status. Getters hand back the stored arrays themselves and
 * setters keep the caller's arrays, so a change made through either reference is seen on both
 * sides.
 */
package com.nordavik.Library.model;

/**
 * Description: wifi信息
 * <p>
 */
public class DevWiFiInfo {
    /**
     * The constructor always replaces these sized arrays with its arguments, so the real lengths
     * are whatever the caller passes, including null.
     */
    byte[] ssid = new byte[32];
    byte[] password = new byte[32];
    /**
     * Each is a signed byte, so a raw value above 127 reads as negative unless it is masked with
     * 0xFF.
     */
    byte mode, enctype, signal, status;
    byte[] ip = new byte[16];
    byte[] mac = new byte[18];

    public DevWiFiInfo(byte[] ssid, byte[] password, byte mode, byte enctype,
                       byte signal, byte status, byte[] ip, byte[] mac) {
        super();
        this.ssid = ssid;
        this.password = password;
        this.mode = mode;
        this.enctype = enctype;
        this.signal = signal;
        this.status = status;
        this.ip = ip;
        this.mac = mac;
    }

    public byte getDevEnctype() {
        return enctype;
    }

    public byte[] getDevIp() {
        return ip;
    }

    public byte[] getDevMac() {
        return mac;
    }

    public byte getDevMode() {
        return mode;
    }

    public byte[] getDevPassword() {
        return password;
    }

    public byte getDevSignal() {
        return signal;
    }

    public byte[] getDevSsid() {
        return ssid;
    }

    public byte getDevStatus() {
        return status;
    }

    public void setDevEnctype(byte enctype) {
        this.enctype = enctype;
    }

    public void setDevIp(byte[] ip) {
        this.ip = ip;
    }

    public void setDevMac(byte[] mac) {
        this.mac = mac;
    }

    public void setDevMode(byte mode) {
        this.mode = mode;
    }

    public void setDevPassword(byte[] password) {
        this.password = password;
    }

    public void setDevSignal(byte signal) {
        this.signal = signal;
    }

    public void setDevSsid(byte[] ssid) {
        this.ssid = ssid;
    }

    public void setDevStatus(byte status) {
        this.status = status;
    }

}
