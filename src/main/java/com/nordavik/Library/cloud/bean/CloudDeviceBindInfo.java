/*
 * Holds a device's bind details; string fields start as empty strings, not null.
 */
package com.nordavik.Library.cloud.bean;

public class CloudDeviceBindInfo {
	public int code;
	public String account_id = "";
	public String email = "";
	public String phone = "";
	public String type = "";
	public String username = "";
	public String uid = "";
}
