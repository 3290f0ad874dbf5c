/*
 * One resource of an event: its id and its href.
 */
package com.nordavik.Library.cloud.bean;

public class CloudEventResource {

	public String href;

	public String resource_id;


}
