/*
 * Holds the date and time of a recorded event, built from an 8-byte device record or from separate
 * ints. Both of those constructors store the numeric fields, make zero-padded text copies for
 * getDate, getTime and getDateTime, and then compute timeInMillis from the numbers. The setters
 * change only the numeric field they name, so the text copies and timeInMillis keep their
 * construction values. The no-argument and millisecond constructors leave every text field empty,
 * so getDate on those instances returns "--" and getTime returns "::".
 */
package com.nordavik.Library.model;

import com.tutk.IOTC.Packet;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Description: 获取事件录像信息列表,时间
 * <p>
 */

public class SDayEventInfo implements Serializable {
    public SDayEventInfo() {
    }

    public short year;
    public byte month;
    public byte day;
    public byte wDay;
    public byte hour;
    public byte minute;
    public byte second;
    public long timeInMillis;
    String yearText = "";
    String monthText = "";
    String dayText = "";
    String wDayText = "";
    String hourText = "";
    String minuteText = "";
    String secondText = "";

    /**
     * Starts from the current moment and overwrites year through millisecond in the default time
     * zone. Month is reduced by one because Calendar months start at 0, so month 3 becomes
     * Calendar value 2. Calendar is lenient by default, so an out-of-range part rolls over into
     * the next unit instead of failing.
     */
    private long computeTimeInMillis(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR,year);
        calendar.set(Calendar.MONTH,month-1);
        calendar.set(Calendar.DATE,day);
        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.MINUTE,minute);
        calendar.set(Calendar.SECOND,second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public String getDate(){
        return yearText + "-" + monthText + "-" + dayText;
    }
    public String getDateTime(){
        return yearText + "-" + monthText + "-" + dayText + " " + hourText+":"+minuteText+":"+secondText;
    }

    public byte getDay() {
        return day;
    }

    public byte getHour() {
        return hour;
    }

    public byte getMinute() {
        return minute;
    }

    public byte getMonth() {
        return month;
    }

    public byte getSecond() {
        return second;
    }
    public String getTime(){
        return hourText+":"+minuteText+":"+secondText;
    }
    public long getTimeInMillis() {
        return timeInMillis;
    }

    public short getYear() {
        return year;
    }

    public byte getwDay() {
        return wDay;
    }

    public void setDay(byte day) {
        this.day = day;
    }
    public void setHour(byte hour) {
        this.hour = hour;
    }
    public void setMinute(byte minute) {
        this.minute = minute;
    }
    public void setMonth(byte month) {
        this.month = month;
    }
    public void setSecond(byte second) {
        this.second = second;
    }
    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public void setYear(short year) {
        this.year = year;
    }

    public void setwDay(byte wDay) {
        this.wDay = wDay;
    }

    public SDayEventInfo(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    /**
     * Reads bytes 0-1 as the year in a little-endian short, then one byte each at 2 through 7 for
     * month, day, weekday, hour, minute and second; reading byte 7 of an array shorter than 8
     * throws ArrayIndexOutOfBoundsException.
     */
    public SDayEventInfo(byte[] byteArray) {
        this.year = Packet.byteArrayToShort_Little(byteArray, 0);
        this.month = byteArray[2];
        this.day = byteArray[3];
        this.wDay = byteArray[4];
        this.hour = byteArray[5];
        this.minute = byteArray[6];
        this.second = byteArray[7];
        yearText = String.valueOf(year);
        monthText = String.valueOf(month);
        dayText = String.valueOf(day);
        wDayText = String.valueOf(wDay);
        hourText = String.valueOf(hour);
        minuteText = String.valueOf(minute);
        secondText = String.valueOf(second);
        // Values below 10 get a leading zero, so month 3 shows as "03" while 12 stays "12"; the
        // year is never padded.
        if (month < 10)
            monthText = "0" + monthText;
        if (day < 10)
            dayText = "0" + dayText;
        if (wDay < 10)
            wDayText = "0" + wDayText;
        if (hour < 10)
            hourText = "0" + hourText;
        if (minute < 10)
            minuteText = "0" + minuteText;
        if (second < 10)
            secondText = "0" + secondText;
        this.timeInMillis = computeTimeInMillis();
    }

    public SDayEventInfo(int year, int month, int day, int wDay, int hour, int minute, int second) {
        // The casts narrow the values, so a number outside the short or byte range wraps silently,
        // while the text copies below come from the original ints and can then disagree with the
        // fields.
        this.year = (short) year;
        this.month = (byte) month;
        this.day = (byte) day;
        this.wDay = (byte) wDay;
        this.hour = (byte) hour;
        this.minute = (byte) minute;
        this.second = (byte) second;
        yearText = String.valueOf(year);
        monthText = String.valueOf(month);
        dayText = String.valueOf(day);
        wDayText = String.valueOf(wDay);
        hourText = String.valueOf(hour);
        minuteText = String.valueOf(minute);
        secondText = String.valueOf(second);
        if (month < 10)
            monthText = "0" + monthText;
        if (day < 10)
            dayText = "0" + dayText;
        if (wDay < 10)
            wDayText = "0" + wDayText;
        if (hour < 10)
            hourText = "0" + hourText;
        if (minute < 10)
            minuteText = "0" + minuteText;
        if (second < 10)
            secondText = "0" + secondText;
        this.timeInMillis = computeTimeInMillis();
    }
}
