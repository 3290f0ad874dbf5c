/*
 * Represents a single cloud event. It keeps the parent's day grouping and folder paths, and also
 * stores the raw seconds string and its time of day as HH:mm:ss.
 */
package com.peltanix.ui.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 云录事件 Bean
 *
 */
public class CloudEventDetailBean extends CloudEventBean {
	private String strTime;
	private String strTimeStamp;

	public CloudEventDetailBean(String strUID, String strDate, String eventID, String baseDir) {
		super(strUID, strDate, eventID, baseDir);
		// This class's private formatDate is called here, not the parent's yyyy-MM-dd one. For
		// example, 3600 seconds gives 01:00:00 when the default zone is UTC.
		this.strTime = formatDate(strDate);
		this.strTimeStamp = strDate;
	}
	
	private String formatDate(String strDate){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		int timeStamp = Integer.parseInt(strDate);
		return sdf.format( new Date(timeStamp*1000L));
	}
	
	public String getStrTime() {
		return strTime;
	}
	
	public String getStrTimeStamp() {
		// Turns a null timestamp into an empty string.
		if ( strTimeStamp == null ) {
			return "";
		} else {
			return strTimeStamp;
		}
	}

	@Override
	public String toString() {
		return "strTime = "+ strTime + "," + super.toString();
	}
}
