/*
 * Stores a name and a UID given at construction, each readable and replaceable through its own
 * getter and setter, with no further logic.
 */
package com.peltanix.ui.bean;

public class BindDeviceInfo {
	private String mName;
	private String mUID;
	
	public BindDeviceInfo(String mName, String mUID){
		this.mName = mName;
		this.mUID = mUID;
	}
	
	public String getmName() {
		return mName;
	}
	public String getmUID() {
		return mUID;
	}
	public void setmName(String mName) {
		this.mName = mName;
	}
	public void setmUID(String mUID) {
		this.mUID = mUID;
	}
	
}
