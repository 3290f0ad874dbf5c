/*
 * Sends cloud-configuration requests to one camera found by uid and handles its replies.
 * Construction looks the camera up and registers an inner listener on it; the get, set and update
 * methods each send one request on channel 0, and the listener decodes the matching response
 * types. Only the update response reaches the caller, through IDeviceCloudConfig. Call
 * releaseManager when done so the camera drops the listener.
 */
package com.nordavik.Library.cloud.manager;

import android.content.Context;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.nordavik.Library.callback.IOTCDelegate;
import com.nordavik.Library.cloud.config.instructions;
import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.manager.DeviceManager;
import com.nordavik.Library.model.MyCamera;

public class CloudControlManager{

	private IOCtrlDelegate ioctrlDelegate = new IOCtrlDelegate();
	private DeviceManager deviceManager = DeviceManager.getDeviceManager();
	private IDeviceCloudConfig  cloudConfig;
	private MyCamera camera;
	/**
	 * Tries DeviceManager's list first, then the DeviceInfoDao; if neither finds the uid, camera
	 * stays null and every request method returns without sending.
	 */
	public CloudControlManager(String uid, Context context) {
		camera = deviceManager.getDeviceByUidFromList(uid);
		if(camera == null) {
			camera = new DeviceInfoDao(context).queryForUid(uid);
		}
		if(camera == null) return;
		camera.registerIOTCListener(ioctrlDelegate);
		
	}
	public CloudControlManager(String uid, Context context, IDeviceCloudConfig  cloudConfig) {
		// The listener is registered inside this call before cloudConfig is set, which is why the
		// delegate checks cloudConfig for null.
		this(uid, context);
		this.cloudConfig = cloudConfig;
		
	}
	/** Unregisters the listener, so the camera stops calling back into this manager. */
	public void releaseManager() {
		if(camera == null) return;
		camera.unregisterIOTCListener(ioctrlDelegate);
	}
	/** 获取设备端云服务配置**/
	public void getCloudDeviceState(){
		if(camera == null) return;
		camera.sendIOCtrl(0, instructions.IOTYPE_USER_IPCAM_GET_DEVICE_AREA_REQ, instructions.SMsgAVIoctrlGetCloudDeviceState.parseContent());
	}
	/** 设置设备端云服务配置**/
	public void setCloudDeviceState(int status){
		if(camera == null) return;
		// The first int of the payload is fixed at 0 and status goes in the second.
		camera.sendIOCtrl(0, instructions.IOTYPE_USER_IPCAM_SET_DEVICE_AREA_REQ, instructions.SMsgAVIoctrlSetCloudDeviceState.parseContent(0, status));
	}
	/** 让设备端刷新云服务信息**/
	public void letDeviceUpdateCloudInfo(){
		if(camera == null) return;
		camera.sendIOCtrl(0, instructions.IOTYPE_USER_IPCAM_UPDATE_ATTRIBTUE_REQ, instructions.SMsgAVIoctrlUpdateCloudAttribute.parseContent());
	}
	
	
	/**
	 * Inner, not static, so it can read the outer cloudConfig field.
	 */
	private class IOCtrlDelegate extends IOTCDelegate{
		
		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType,
				byte[] data) {
			int type = 0;
			switch (avIOCtrlMsgType) {
			//设管状态数据
			case instructions.IOTYPE_USER_IPCAM_GET_DEVICE_AREA_RESP:
				type = Packet.byteArrayToInt_Little(data, 0);
				int status = Packet.byteArrayToInt_Little(data, 4);
				break;
			//设置设管状态
			case instructions.IOTYPE_USER_IPCAM_SET_DEVICE_AREA_RESP:
				type = Packet.byteArrayToInt_Little(data, 0);
				int setstatus = Packet.byteArrayToInt_Little(data, 4);
				break;
			//更新服务信息结果
			case instructions.IOTYPE_USER_IPCAM_UPDATE_ATTRIBTUE_RESP:
				// Reads the result from the first four bytes of data, so data must hold at least
				// four.
				int updateStatus = Packet.byteArrayToInt_Little(data, 0);
				if(cloudConfig != null) cloudConfig.onSetCloudConfigListener(updateStatus);
				break;
			default:
				break;
			}
		}
	}	
	/** 获取设备设管上报**/
	public interface IDeviceCloudConfig{
		public void onSetCloudConfigListener(int result);
	}

}
