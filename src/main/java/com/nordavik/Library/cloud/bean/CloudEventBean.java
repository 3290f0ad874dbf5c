/*
 * One page of cloud events with its total count and timestamp string.
 */
package com.nordavik.Library.cloud.bean;

import java.util.List;

public class CloudEventBean {

	public List<CloudEventInfo> events;

	public String timestamp;

	public int total;


}
