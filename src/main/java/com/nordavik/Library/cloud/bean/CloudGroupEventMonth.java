/*
 * Event total for one month, broken down into dates.
 */
package com.nordavik.Library.cloud.bean;

import java.util.List;

public class CloudGroupEventMonth {
	public String month;
	public String total;
	public List<CloudGroupEventDate> dates;
}
