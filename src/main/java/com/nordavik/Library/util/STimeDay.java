/*
 * Holds a device timestamp both as public fields and as an 8-byte little-endian array, with the
 * year in bytes 0 and 1 followed by month, day, week day, hour, minute and second. It converts the
 * fields to epoch milliseconds and local-time strings. The fields are read as GMT, and each
 * formatter renders that instant in the device's default zone. Assigning a public field does not
 * update the array, so toByteArray keeps the bytes from construction.
 */
package com.nordavik.Library.util;

import android.util.Log;

import com.tutk.IOTC.Packet;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 日期
 */
public class STimeDay{
	
	/* year  */
	public short year;
	
	/* month  */
	public byte month;
	public byte day;
	public byte wday;
	public byte hour;
	public byte minute;
	public byte second;
	
	/**
	 * The 8-byte wire form. The field-wise constructor fills this array and the public
	 * fields.
	 */
	private byte[] data = new byte[8];
	
	/**
	 * Fills the array and the fields from the same arguments. The narrowing casts keep only the
	 * low bits of each value.
	 */
	public STimeDay(int iyear, int imonth, int iday, int iwday,
			int ihour, int iminute, int isecond) {
		byte[] yearByte = Packet.shortToByteArray_Little((short) iyear);
		System.arraycopy(yearByte, 0, data, 0, 2);
		data[2] = (byte) imonth;
		data[3] = (byte) iday;
		data[4] = (byte) iwday;
		data[5] = (byte) ihour;
		data[6] = (byte) iminute;
		data[7] = (byte) isecond;
		this.year = (short) iyear;
		this.month = (byte) imonth;
		this.day = (byte) iday;
		this.wday = (byte) iwday;
		this.hour = (byte) ihour;
		this.minute = (byte) iminute;
		this.second = (byte) isecond;
		
		Log.i("XM", "month-->"+data[2] + " day-->" + data[3] + " hour-->" +data[5] + " minute-->"+data[6]);
		
	}

	public STimeDay(byte[] data) {
		// Copies the first 8 bytes, so later changes to the caller's array do not reach this
		// object. A shorter array makes arraycopy throw.
		System.arraycopy(data, 0, this.data, 0, 8);
		this.year = Packet.byteArrayToShort_Little(data, 0);
		this.month = data[2];
		this.day = data[3];
		this.wday = data[4];
		this.hour = data[5];
		this.minute = data[6];
		this.second = data[7];
	
	}
	
	/**
	 * Produces the same layout this class keeps in data, without creating an object.
	 */
	public static byte[] parseContent(int year, int month, int day, int wday, int hour, int minute, int second) 
	{
		byte [] result = new byte [8];
		System.arraycopy(Packet.shortToByteArray_Little((short) year), 0, result, 0, 2);
		result[2] = (byte) month;
		result[3] = (byte) day;
		result[4] = (byte) wday;
		result[5] = (byte) hour;
		result[6] = (byte) minute;
		result[7] = (byte) second;
		return result;
	}

	/**
	 * The fields are read as GMT, and month is 1-based, hence month-1. This depends on the fields
	 * being set, which both constructors do.
	 */
	public long getTimeInMillis()
	{		
		// getTimeZone falls back to GMT for IDs it does not recognize, so this zone is GMT either
		// way.
		TimeZone tz = TimeZone.getTimeZone("gmt");
		Calendar c = Calendar.getInstance(tz);
		// Calendar is lenient by default, so out-of-range values roll over. For example, month 13
		// becomes January of the following year.
		c.set(year, month-1, day, hour, minute, second);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
	
	public byte[] toByteArray() {
		return data;
	}
	
	public String getLocalTime() {
		TimeZone tz = TimeZone.getTimeZone("gmt");
		Calendar c = Calendar.getInstance(tz);
		// The calendar only carries the instant; the output zone is the one set on the formatter.
		c.setTimeInMillis(getTimeInMillis());
		SimpleDateFormat sdf = new SimpleDateFormat();		
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(c.getTime());
	}
	
	public String getLocalTimeYearMonth() {
		TimeZone tz = TimeZone.getTimeZone("gmt");
		Calendar c = Calendar.getInstance(tz);
		c.setTimeInMillis(getTimeInMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy");		
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(c.getTime());	
	}
	
	public String getLocalTimeSecond() {
		TimeZone tz = TimeZone.getTimeZone("gmt");
		Calendar c = Calendar.getInstance(tz);
		c.setTimeInMillis(getTimeInMillis());
		// "hh" is a 12-hour clock with no AM/PM marker, so 13:05:00 and 01:05:00 local both print
		// as "01:05:00".
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");		
		sdf.setTimeZone(TimeZone.getDefault());
		return sdf.format(c.getTime());	
	}
}
