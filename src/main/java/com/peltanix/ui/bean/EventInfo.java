/*
 * Serializable record of one event. It holds a device UID, an int type, date, time and timestamp
 * strings, a file path, a thumbnail path, and a flag marking whether the event is a cloud one.
 * Every field can be replaced through its setter. Nothing here checks or derives values; the
 * strings are kept exactly as the caller supplies them.
 */
package com.peltanix.ui.bean;

import java.io.Serializable;

public class EventInfo implements Serializable{
	
	private String mUID;
	private int    mType;
	private String mTimeStamp;
	private String mDate;
	private String mTime;
	private String mPath;
	private String recordThumbPath;
	private boolean cloudEvent;
	
	/**
	 * The parameter order is date, time, then timestamp, which differs from the field order. All
	 * three are Strings, so swapping them would still compile.
	 */
	public EventInfo(String mUID, int mType, String mDate, String mTime, String mTimeStamp, String mPath, String recordThumbPath, boolean isCloudEvent) {
		this.mUID = mUID;
		this.mType = mType;
		this.mDate = mDate;
		this.mTime = mTime;
		this.mTimeStamp = mTimeStamp;
		this.mPath = mPath;
		this.recordThumbPath = recordThumbPath;
		// The isCloudEvent argument is stored in the cloudEvent field, which isCloudEvent() and
		// setCloudEvent use.
		this.cloudEvent = isCloudEvent;
	}
	
	public String getRecordThumbPath() {
		return recordThumbPath;
	}
	public String getmDate() {
		return mDate;
	}
	public String getmPath() {
		return mPath;
	}
	public String getmTime() {
		return mTime;
	}
	public String getmTimeStamp() {
		return mTimeStamp;
	}
	public int getmType() {
		return mType;
	}
	public String getmUID() {
		return mUID;
	}
	
	public boolean isCloudEvent() {
		return cloudEvent;
	}

	public void setCloudEvent(boolean cloudEvent) {
		this.cloudEvent = cloudEvent;
	}

	public void setRecordThumbPath(String recordThumbPath) {
		this.recordThumbPath = recordThumbPath;
	}
	
	public void setmDate(String mDate) {
		this.mDate = mDate;
	}

	public void setmPath(String mPath) {
		this.mPath = mPath;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	public void setmTimeStamp(String mTimeStamp) {
		this.mTimeStamp = mTimeStamp;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public void setmUID(String mUID) {
		this.mUID = mUID;
	}
	
}
