/*
 * Detail of one cloud event; toString joins all six fields on one line.
 */
package com.nordavik.Library.cloud.bean;

public class CloudEventDetailInfo {

	public String summary;
	public int read_time;
	public int event_level;
	public String event_id;
	public String title;
	public String msg;
	@Override
	public String toString() {
		return "@ summary = "+summary+" , read_time = "+read_time+" , event_level = "+event_level+" , event_id = "+event_id+" , title = "+title+" , msg = "+msg;
	}
}
