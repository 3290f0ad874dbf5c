package com.nordavik.Library.cloud.callback;

/**
 * Single callback for raw request results, passing the device UID and the untyped result object.
 */
public interface ICloudRequestListener {

	public void onRequestResponse(String uid, Object result, int responseCode, int requestId);
	
}
