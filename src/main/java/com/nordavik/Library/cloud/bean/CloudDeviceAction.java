/*
 * Plain data holder for one device action: its type, timestamp, exp value, attribute list and an
 * allowed flag.
 */
package com.nordavik.Library.cloud.bean;

import java.util.List;

public class CloudDeviceAction {

	public int timestamp;

	public String type;

	public int exp;

	public List<CloudDeviceAttribute> attributes;

	/**
	 * Defaults to false when the no-argument constructor is used.
	 */
	public boolean allowed = false;

	public CloudDeviceAction() {
		super();
	}

	public CloudDeviceAction(boolean allowed, int timestamp, String type,
			int exp, List<CloudDeviceAttribute> attributes) {
		super();
		this.allowed = allowed;
		this.timestamp = timestamp;
		this.type = type;
		this.exp = exp;
		this.attributes = attributes;
	}

	

}
