/*
 * Describes one cloud device by uid, a main or share type string, and its attribute and action
 * lists; toString renders the attributes.
 */
package com.nordavik.Library.cloud.bean;

import com.nordavik.Library.util.L;

import java.util.List;

public class CloudDeviceInfo {
	public static enum DeviceType{
		main("main"),
		share("share");
		
		private String deviceType;
		private DeviceType(String deviceType) {
			this.deviceType = deviceType;
		}
		public String getDeviceType(){
			return deviceType;
		}
	}
	public String type;

	public String uid;

	public List<CloudDeviceAttribute> attributes;
	public List<CloudDeviceAction> actions;

	public CloudDeviceInfo() {
	}
	
	
	/**
	 * Returns "" when attributes is null; otherwise each attribute appends its name, value and
	 * type followed by **, so one attribute a=1 of type t gives **name = a,value = 1, type = t**.
	 */
	@Override
	public String toString() {
		if(attributes == null) return "";
		String str = "**";
		for(int i=0; i<attributes.size(); i++){
			CloudDeviceAttribute ca = attributes.get(i);
			str += "name = "+ca.name + ",value = " + ca.value + ", type = " + ca.type+"**";
		}
		L.i("CloudService", "type = "+type+",+ uid = "+uid + ",attributes.size = "+attributes.size() + ", str = "+str);
		return str;
	}

	/**
	 * Stores the enum's string, so type becomes main or share; a null type throws
	 * NullPointerException.
	 */
	public CloudDeviceInfo(DeviceType type, String uid,
			List<CloudDeviceAttribute> attributes,
			List<CloudDeviceAction> actions) {
		super();
		this.type = type.getDeviceType();
		this.uid = uid;
		this.attributes = attributes;
		this.actions = actions;
	}

	

}
