/*
 * Serializable holder for a battery-powered camera's settings, each an int code set and read
 * through plain accessors with no checking, so any value is stored as given. The array returned by
 * getTimeRange is the stored array itself, so writing into it changes this object.
 */
package com.nordavik.Library.model;

import java.io.Serializable;

/**
 * Description: 低功耗摄像机参数
 * <p>
 */

public class BatteryCamInfo implements Serializable {

    private int microphone;//麦克风 开启1  关闭0
    private int voicePrompt;//语音提示开关 开启1 关闭0
    private int region;//电池设备所在地区 国内：0    国外：1
    private int voiceNum;//电池设备语音播报语言 国内 为 0  国外为 1
    private int inOutDoor;
    private int channel;//频道
    private int resolutionLevel;
    private int infraredMode;//电池设备红外信息（表示[0]：红外关闭，[1]：红外开启 [2]：智能模式）
    /**
     * Starts as two zeros; setTimeRange replaces the reference, so afterwards the length is
     * whatever the caller passed and the caller's array is shared with this object.
     */
    private int[] timeRange = new int[2];//电池设备推送时间段
    private int camRotate;//0x00：镜头正装，0x01：镜头倒装，0x02：镜头翻转


    public int getCamRotate() {
        return camRotate;
    }

    public int getInOutDoor() {
        return inOutDoor;
    }

    public int getInfraredMode() {
        return infraredMode;
    }

    public int getMicrophone() {
        return microphone;
    }

    public int getRegion() {
        return region;
    }

    public int getResolutionLevel() {
        return resolutionLevel;
    }

    public int[] getTimeRange() {
        return timeRange;
    }

    public int getVoiceNum() {
        return voiceNum;
    }

    public int getVoicePrompt() {
        return voicePrompt;
    }

    /**
     * The accessor pair for channel is named getiChannel and setiChannel, so a search for
     * getChannel finds nothing.
     */
    public int getiChannel() {
        return channel;
    }

    public void setCamRotate(int camRotate) {
        this.camRotate = camRotate;
    }

    public void setInOutDoor(int inOutDoor) {
        this.inOutDoor = inOutDoor;
    }

    public void setInfraredMode(int infraredMode) {
        this.infraredMode = infraredMode;
    }

    public void setMicrophone(int microphone) {
        this.microphone = microphone;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public void setResolutionLevel(int resolutionLevel) {
        this.resolutionLevel = resolutionLevel;
    }

    public void setTimeRange(int[] timeRange) {
        this.timeRange = timeRange;
    }

    public void setVoiceNum(int voiceNum) {
        this.voiceNum = voiceNum;
    }

    public void setVoicePrompt(int voicePrompt) {
        this.voicePrompt = voicePrompt;
    }

    public void setiChannel(int channel) {
        this.channel = channel;
    }
}
