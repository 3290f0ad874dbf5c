package com.nordavik.Library.cloud.callback;

/**
 * Single callback for raw request results, passing the method name and the untyped result object.
 */
public interface ICloudRequestListener {

	public void onRequestResponse(String method, Object object, int requestType, int returnType);
	
}
