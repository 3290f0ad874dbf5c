/*
 * Gives empty bodies for every listener callback, so a subclass overrides only the responses it
 * handles and the rest are ignored. Being abstract, it must be subclassed before it can be passed
 * as a listener.
 */
package com.nordavik.Library.cloud.callback;

import com.google.gson.JsonObject;
import com.nordavik.Library.cloud.bean.CloudDeviceAction;
import com.nordavik.Library.cloud.bean.CloudDeviceBindInfo;
import com.nordavik.Library.cloud.bean.CloudDeviceInfo;
import com.nordavik.Library.cloud.bean.CloudEventBean;
import com.nordavik.Library.cloud.bean.CloudGroupEvent;
import com.nordavik.Library.cloud.bean.CloudResourceInfo;

import java.io.File;
import java.util.List;

public abstract class CloudServiceResponseDelegate implements ICloudServiceResponseListen {

	@Override
	public void cloudServiceAccessOnResponse(
			CloudDeviceAction cloudDeviceAction, int requestType,
			int returnCode) {
	}

	/**
	 * Unlike the other callbacks, this one takes returnCode before requestType; an override must
	 * keep that order.
	 */
	@Override
	public void cloudEventOnResponse(CloudEventBean events, int returnCode,
			int requestType) {
	}
	/**
	 * Group-event overload, told apart from the CloudEventBean one by its list argument and by
	 * putting requestType first.
	 */
	@Override
	public void cloudEventOnResponse(List<CloudGroupEvent> groupEvent,
			int requestType, int returnCode) {
		
	}

	/**
	 * The third argument is named returnCode here, as in the interface; both take the
	 * same value by position.
	 */
	@Override
	public void cloudResourceOnResponse(File eventDetail, int requestType,
			int returnCode) {
	}

	@Override
	public void cloudEventResourceOnResponse(CloudResourceInfo resourceInfo,
			int requestType, int returnCode) {
		
	}
	@Override
	public void onResponse(int requestType, int returnCode) {
	}

	@Override
	public void onResponse(List<CloudDeviceInfo> cloudDeviceInfo,
			int requestType, int returnCode) {
	}

	/**
	 * The bind info comes last here, after both codes.
	 */
	@Override
	public void cloudBindInfoOnResponse(int requestType, int returnCode,
			CloudDeviceBindInfo bindInfo) {
		
	}
	
	@Override
	public void onResponse(int requestType, int returnCode, String uuid) {
		
	}

	/**
	 * Five-argument overload carrying a device uid, a resource id and a Gson JsonObject along with
	 * the codes.
	 */
	@Override
	public void onResponse(int requestType, int returnCode, String deviceUid,
			String resource_id, JsonObject object) {
		
	}

}
