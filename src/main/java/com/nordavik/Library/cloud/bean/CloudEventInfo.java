/*
 * Summary of one cloud event with its resource list; toString prints every field except resource.
 */
package com.nordavik.Library.cloud.bean;

import java.util.List;

public class CloudEventInfo {

	public String timestamp;

	public int event_level;

	public String event_id;

	public String title;

	public List<CloudEventResource> resource;

	public boolean is_read;

	@Override
	public String toString() {
		return "@ timestamp = "+timestamp+" , event_level = "+event_level+" , event_id = "+event_id+" , title = "+title+" , is_read = "+is_read;
	}
}
