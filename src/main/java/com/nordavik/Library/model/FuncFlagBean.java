/*
 * Groups one FuncFlag per device feature into a single object, so a call can carry a whole set of
 * per-feature choices in one argument instead of many. Every flag starts at FUNC_NONE and changes
 * only through its setter. Nothing here checks or combines flags, so the code that receives the
 * bean decides which ones it reads and how it acts on them.
 */
package com.nordavik.Library.model;

/**
 * Description: 代替函数形参
 * <p>
 */
public class FuncFlagBean {
    /**
     * The fields are independent: setting one never changes another, so one bean can carry
     * FUNC_SET for one feature and FUNC_GET for another.
     */
    private FuncFlag autoCruise = FuncFlag.FUNC_NONE;
    private FuncFlag pushTime = FuncFlag.FUNC_NONE;
    private FuncFlag pushRegion = FuncFlag.FUNC_NONE;
    private FuncFlag locationSave = FuncFlag.FUNC_NONE;
    private FuncFlag autoTrack = FuncFlag.FUNC_NONE;
    private FuncFlag pointTrack = FuncFlag.FUNC_NONE;
    private FuncFlag moveTrackRect = FuncFlag.FUNC_NONE;
    private FuncFlag timerOnOff = FuncFlag.FUNC_NONE;
    private FuncFlag pushSensitivity = FuncFlag.FUNC_NONE;
    private FuncFlag hdrMode = FuncFlag.FUNC_NONE; //hdr开关
    private FuncFlag sdRecordResolution = FuncFlag.FUNC_NONE; //录像分辨率
    private FuncFlag aiDrawBox = FuncFlag.FUNC_NONE; //ai人脸识别是否显示框
    private FuncFlag slNightMode = FuncFlag.FUNC_NONE; //夜视兼容
    private FuncFlag autoBitrate = FuncFlag.FUNC_NONE;



    /**
     * Five operations a flag can name. FUNC_NONE is declared first, so its ordinal is 0, and it is
     * the value every field starts with; code that switches on this enum or stores ordinals
     * depends on this order.
     */
    public enum FuncFlag {
        FUNC_NONE, FUNC_SET, FUNC_GET, FUNC_ADD, FUNC_DELETE
    }

    public FuncFlag getAiDrawBox() {
        return aiDrawBox;
    }

    public FuncFlag getAutoBitrate() {
        return autoBitrate;
    }

    public FuncFlag getAutoCruise() {
        return autoCruise;
    }

    public FuncFlag getAutoTrack() {
        return autoTrack;
    }

    public FuncFlag getHdrMode() {
        return hdrMode;
    }

    public FuncFlag getLocationSave() {
        return locationSave;
    }

    public FuncFlag getMoveTrackRect() {
        return moveTrackRect;
    }

    public FuncFlag getPointTrack() {
        return pointTrack;
    }

    public FuncFlag getPushRegion() {
        return pushRegion;
    }

    public FuncFlag getPushSensitivity() {
        return pushSensitivity;
    }

    public FuncFlag getPushTime() {
        return pushTime;
    }

    /**
     * The slNightMode pair is named getSLNightMode and setSLNightMode, with a capital SL, unlike
     * the field.
     */
    public FuncFlag getSLNightMode() {
        return slNightMode;
    }

    public FuncFlag getSdRecordResolution() {
        return sdRecordResolution;
    }

    public FuncFlag getTimerOnOff() {
        return timerOnOff;
    }

    public void setAiDrawBox(FuncFlag aiDrawBox) {
        this.aiDrawBox = aiDrawBox;
    }

    public void setAutoBitrate(FuncFlag autoBitrate) {
        this.autoBitrate = autoBitrate;
    }

    public void setAutoCruise(FuncFlag autoCruise) {
        this.autoCruise = autoCruise;
    }

    public void setAutoTrack(FuncFlag autoTrack) {
        this.autoTrack = autoTrack;
    }

    public void setHdrMode(FuncFlag hdrMode) {
        this.hdrMode = hdrMode;
    }

    public void setLocationSave(FuncFlag locationSave) {
        this.locationSave = locationSave;
    }

    public void setMoveTrackRect(FuncFlag moveTrackRect) {
        this.moveTrackRect = moveTrackRect;
    }

    public void setPointTrack(FuncFlag pointTrack) {
        this.pointTrack = pointTrack;
    }

    public void setPushRegion(FuncFlag pushRegion) {
        this.pushRegion = pushRegion;
    }

    public void setPushSensitivity(FuncFlag pushSensitivity) {
        this.pushSensitivity = pushSensitivity;
    }

    public void setPushTime(FuncFlag pushTime) {
        this.pushTime = pushTime;
    }

    public void setSLNightMode(FuncFlag slNightMode) {
        this.slNightMode = slNightMode;
    }

    public void setSdRecordResolution(FuncFlag sdRecordResolution) {
        this.sdRecordResolution = sdRecordResolution;
    }

    public void setTimerOnOff(FuncFlag timerOnOff) {
        this.timerOnOff = timerOnOff;
    }
}
