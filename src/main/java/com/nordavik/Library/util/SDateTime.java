/*
 * Holds a date and time as seven numeric fields and converts to and from an 8-byte little-endian
 * wire form. Bytes 0 and 1 hold the year, followed by one byte each for month, day, week day,
 * hour, minute and second. Both value constructors also build zero-padded text for each field, and
 * getDate, getDateTime and getTime join those texts. The setters change only the numeric fields,
 * so the text methods keep returning the values captured at construction.
 */
package com.nordavik.Library.util;

import com.tutk.IOTC.Packet;

public class SDateTime {
	public short year; //year
	public byte month; //month
	public byte day;   //day
	public byte wDay;  //week day
	public byte hour;  //hour
	public byte minute;  //minute
	public byte second; // second
	
	/**
	 * These texts are filled once at construction and never updated by the setters.
	 */
	String yearText = "";
	String monthText = "";
	String dayText = "";
	String wDayText = "";
	String hourText = "";
	String minuteText = "";
	String secondText = "";
	
	
	public SDateTime(byte[] data){
		// Reads bytes 0 and 1 as a little-endian short. The array needs at least 8 bytes, or the
		// index reads below throw.
		this.year = Packet.byteArrayToShort_Little(data, 0);
		this.month =data[2];
		this.day =data[3];
		this.wDay =data[4];
		this.hour =data[5];
		this.minute =data[6];
		this.second =data[7];
		
		yearText = String.valueOf(year);
		monthText = String.valueOf(month);
		dayText = String.valueOf(day);
		wDayText = String.valueOf(wDay);
		hourText = String.valueOf(hour);
		minuteText = String.valueOf(minute);
		secondText = String.valueOf(second);
		
		// Pads values below 10 to two characters, so month 3 becomes "03". The year is never
		// padded, so year 999 prints as "999".
		if(month < 10) monthText = "0" + monthText;
		if(day < 10) dayText = "0"  + dayText;
		if(wDay < 10) wDayText = "0"  + wDayText;
		if(hour < 10) hourText = "0" + hourText;
		if(minute < 10) minuteText = "0" + minuteText;
		if(second < 10) secondText = "0" + secondText;
		
	}
	
	/**
	 * Writes the same 8-byte layout the byte-array constructor reads, so feeding its result back
	 * in restores each value that fits its type.
	 */
	public static byte[] parseContent(int year, int month, int day, int wDay, int hour, int minute, int second) {
		byte [] result = new byte [8];
		System.arraycopy(Packet.shortToByteArray_Little((short) year), 0, result, 0, 2);
		result[2] = (byte) month;
		result[3] = (byte) day;
		result[4] = (byte) wDay;
		result[5] = (byte) hour;
		result[6] = (byte) minute;
		result[7] = (byte) second;
		return result;
	}
	
	public SDateTime(){
		// With every field zero, getDate returns "0-00-00" and getTime returns "00:00:00".
		this(0, 0, 0, 0, 0, 0, 0);
	}
	
	public SDateTime(int year, int month, int day, int wDay, int hour, int minute, int second){
		// The narrowing casts keep only the low bits, while the texts below come from the int
		// arguments. The two forms therefore agree only while each value fits its type.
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
		
		if(month < 10) monthText = "0" + monthText;
		if(day < 10) dayText = "0"  + dayText;
		if(wDay < 10) wDayText = "0"  + wDayText;
		if(hour < 10) hourText = "0" + hourText;
		if(minute < 10) minuteText = "0" + minuteText;
		if(second < 10) secondText = "0" + secondText;
		
	}
	
	public String getDate(){
		return yearText + "-" + monthText + "-" + dayText;
	}
	
	/** Get hour*/
	public byte getHour() {
	    return hour;
	}
	
	/** Get minute*/
	public byte getMinute() {
	    return minute;
	}
	
	/** Get second*/
	public byte getSecond() {
	    return second;
	}

	
	/** Get year*/
	public short getYear() {
	    return year;
	}
	
	/** Get month*/
	public byte getMonth() {
	    return month;
	}
	
	/** Get day*/
	public byte getDay() {
	    return day;
	}

	/** Get week day*/
	public byte getwDay() {
	    return wDay;
	}


	/** Set hour*/
	public void setHour(byte hour){
	    // Only the numeric field changes here. getTime and getDateTime still show the hour from
	    // construction.
	    this.hour = hour;
	}
	
	/** Set minute*/
	public void setMinute(byte minute){
	    this.minute = minute;
	}
	
	/** Set second*/
	public void setSecond(byte second){
	    this.second = second;
	}
	
	/** Set year*/
	public void setYear(short year){
	    this.year = year;
	}
	
	/** Set month*/
	public void setMonth(byte month){
	    this.month = month;
	}
	
	/** Set day*/
	public void setDay(byte day){
	    this.day = day;
	}
	
	/** Set week day*/
	public void setwDay(byte wDay){
	    this.wDay = wDay;
	}


	/**
	 * Joins the cached texts as year-month-day hour:minute:second. For example, hour 7, minute 5
	 * and second 0 appear as "07:05:00".
	 */
	public String getDateTime() {
		return yearText + "-" + 
			   monthText + "-" +
			   dayText + " "    +
			   hourText + ":" + 
			   minuteText + ":" +
			   secondText;	
	}
	
	public String getTime() {
		return hourText + ":" + 
			   minuteText + ":" +
			   secondText;	
	}

}
