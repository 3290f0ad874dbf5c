/*
 * Holds one day in a device's recording list, as year, month, day and a count, built from a 6-byte
 * record or from ints, with zero-padded text made once at construction for getDate.
 */
package com.nordavik.Library.model;

import com.tutk.IOTC.Packet;

/**
 * Description: 设备时间列表信息
 * <p>
 */
public class SDayRecordInfo {

    public short year;
    public byte month;
    public byte day;
    public short number;
    String yearText = "";
    String monthText = "";
    String dayText = "";

    public SDayRecordInfo(byte[] byteArray) {
        // Bytes 0-1 hold the year and bytes 4-5 the count, both as little-endian shorts; bytes 2
        // and 3 hold the month and the day.
        this.year = Packet.byteArrayToShort_Little(byteArray, 0);
        this.month = byteArray[2];
        this.day = byteArray[3];
        this.number = Packet.byteArrayToShort_Little(byteArray, 4);
        yearText = String.valueOf(year);
        monthText = String.valueOf(month);
        dayText = String.valueOf(day);
        // Pads a month or day under 10, so month 3, day 7 gives text ending "-03-07"; the setters
        // later change only the numbers, not this text.
        if (month < 10)
            monthText = "0" + monthText;
        if (day < 10)
            dayText = "0" + dayText;
    }

    public String getDate() {
        return yearText + "-" + monthText + "-" + dayText;
    }

    public byte getDay() {
        return day;
    }

    public byte getMonth() {
        return month;
    }

    public short getNumber() {
        return number;
    }

    public short getYear() {
        return year;
    }

    public void setDay(byte day) {
        this.day = day;
    }

    public void setMonth(byte month) {
        this.month = month;
    }

    public void setNumber(short number) {
        this.number = number;
    }

    public void setYear(short year) {
        this.year = year;
    }

    public SDayRecordInfo(int year, int month, int day, int number) {
        // The casts narrow the ints, but the text is built from the original ints, so out-of-range
        // input can make getDate disagree with the fields.
        this.year = (short) year;
        this.month = (byte) month;
        this.day = (byte) day;
        this.number = (short) number;
        yearText = String.valueOf(year);
        monthText = String.valueOf(month);
        dayText = String.valueOf(day);
        if (month < 10)
            monthText = "0" + monthText;
        if (day < 10)
            dayText = "0" + dayText;
    }

}
