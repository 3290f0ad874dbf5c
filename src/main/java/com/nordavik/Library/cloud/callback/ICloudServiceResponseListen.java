/*
 * Lists the callbacks for cloud service responses, one per result kind, each with a request type
 * and return code. Overloads of onResponse and cloudEventOnResponse are told apart only by their
 * parameter lists.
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

public interface ICloudServiceResponseListen {
	void cloudServiceAccessOnResponse(CloudDeviceAction cloudDeviceAction, int requestType, int returnCode);
	/**
	 * Argument order here is returnCode then requestType, the reverse of the group-event overload
	 * below.
	 */
	void cloudEventOnResponse(CloudEventBean events, int returnCode, int requestType);
	void cloudResourceOnResponse(File eventDetail, int requestType, int returnCode);
	void cloudEventResourceOnResponse(CloudResourceInfo resourceInfo, int requestType, int returnCode);
	/**
	 * bindInfo is the last argument, after both codes.
	 */
	void cloudBindInfoOnResponse(int requestType, int returnCode, CloudDeviceBindInfo bindInfo );
	void onResponse(int requestType, int returnCode, String uuid );
	void onResponse(List<CloudDeviceInfo> cloudDeviceInfo, int requestType, int returnCode);
	/**
	 * Carries only the two codes, no payload.
	 */
	void onResponse(int requestType, int returnCode);
	void onResponse(int requestType, int returnCode, String deviceUid, String resource_id, JsonObject object);
	void cloudEventOnResponse(List<CloudGroupEvent> groupEvent, int requestType, int returnCode);
}
