/*
 * Event total and href for one date inside a month.
 */
package com.nordavik.Library.cloud.bean;

public class CloudGroupEventDate {

	public String date;

	public String total;

	public String href;

}
