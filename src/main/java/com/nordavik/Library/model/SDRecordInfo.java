/*
 * Serializable record of one SD-card recording: a timestamp and a name string whose date and time
 * parts are split out on the first space each time they are read.
 */
package com.nordavik.Library.model;

import java.io.Serializable;

/**
 * Description: sd卡录像
 * <p>
 */
public class SDRecordInfo implements Serializable {
    private long timeStamp;
    // 日期与时间以空格分隔
    private String timeName;

    public SDRecordInfo(long timeStamp, String timeName) {
        this.timeStamp = timeStamp;
        this.timeName = timeName;
    }

    private String parseDate() {
        // The date is the text before the first space; with no space, indexOf gives -1 and
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        int i = timeName.indexOf(" ");
        return timeName.substring(0, i);
    }

    private String parseTime() {
        // Returns everything after the first space, so any later spaces stay in the time; with no
        // space, i + 1 is 0 and the whole name comes back.
        int i = timeName.indexOf(" ");
        return timeName.substring(i + 1);
    }

    public String getmDate() {
        return parseDate();
    }

    public String getmTime() {
        return parseTime();
    }

    public String getmTimeName() {
        return timeName;
    }

    public long getmTimeStamp() {
        return timeStamp;
    }

    public void setmDate(String mDate) {
    }

    public void setmTime(String mTime) {
    }

    public void setmTimeName(String timeName) {
        this.timeName = timeName;
    }

    public void setmTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
