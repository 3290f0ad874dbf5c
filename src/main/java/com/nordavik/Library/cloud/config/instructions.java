/*
 * Defines device message types as request and response pairs, each response one above its request,
 * and builds the payloads sent with the requests.
 */
package com.nordavik.Library.cloud.config;

import com.tutk.IOTC.Packet;

public  interface instructions {
	/** 获取设备设管上报设置 **/
	public static final int IOTYPE_USER_IPCAM_GET_DEVICE_AREA_REQ = 0x0690; //1680
	public static final int IOTYPE_USER_IPCAM_GET_DEVICE_AREA_RESP = 0x0691; //1681
	
	/** 设置设备设管数据上报 **/
	public static final int IOTYPE_USER_IPCAM_SET_DEVICE_AREA_REQ = 0x0692; //1682
	public static final int IOTYPE_USER_IPCAM_SET_DEVICE_AREA_RESP = 0x0693; //1683
	
	/** 让设备刷新设管信息 **/
	public static final int IOTYPE_USER_IPCAM_UPDATE_ATTRIBTUE_REQ = 0x0694; //1684
	public static final int IOTYPE_USER_IPCAM_UPDATE_ATTRIBTUE_RESP = 0x0695; //1685
	
	/** 获取设备设管上报设置 **/
	public static class SMsgAVIoctrlGetCloudDeviceState{
		/**
		 * Request payload of four zero bytes.
		 */
		public static byte[] parseContent(){
			byte[] bytes = new byte[4];
			return bytes;
		}
	}
	/** 让设备刷新设管信息 **/
	public static class SMsgAVIoctrlUpdateCloudAttribute{
		public static byte[] parseContent(){
			byte[] bytes = new byte[4];
			return bytes;
		}
	}
	/** 设置设备设管数据上报 **/
	public static class SMsgAVIoctrlSetCloudDeviceState{
		/**
		 * Builds an eight-byte payload: data1 converted by Packet.intToByteArray_Little fills
		 * bytes 0 to 3 and data2 fills bytes 4 to 7; the copies assume each conversion yields at
		 * least four bytes.
		 */
		public static byte[] parseContent(int data1, int data2){
			byte[] data = new byte[8];
			System.arraycopy(Packet.intToByteArray_Little(data1), 0, data, 0, 4);
			System.arraycopy(Packet.intToByteArray_Little(data2), 0, data, 4, 4);
			return data;
		}
	}
}
