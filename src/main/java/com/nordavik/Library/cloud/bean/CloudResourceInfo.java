/*
 * Links an event id to its image and video resource ids; toString prints all three.
 */
package com.nordavik.Library.cloud.bean;

public class CloudResourceInfo {
	public String eventID;
	public String imageResourceID;
	public String videoResourceID;
	
	@Override
	public String toString() {
		return "eventID = "+eventID+", imageResourceID = "+imageResourceID+", videoResourceID = "+videoResourceID;
	}
}
