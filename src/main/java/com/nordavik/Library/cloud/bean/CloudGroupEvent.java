/*
 * Event total for a year, broken down into months.
 */
package com.nordavik.Library.cloud.bean;

import java.util.List;

public class CloudGroupEvent {
	public String year;
	public String total;
	public List<CloudGroupEventMonth> months;
}
