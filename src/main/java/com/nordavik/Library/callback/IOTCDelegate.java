/*
 * Adapter base class that implements the IRegisterIOTCListener callbacks with empty bodies, so a
 * subclass overrides only the ones it cares about. It holds no state and calls nothing. Each
 * callback here, from frame, session and channel results to the debug reports, returns at once
 * unless it is overridden.
 */
package com.nordavik.Library.callback;

import android.graphics.Bitmap;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

public abstract class IOTCDelegate implements IRegisterIOTCListener {

	/**
	 * Both frame callbacks do nothing here. A subclass that wants decoded bitmaps or raw codec
	 * buffers must override the matching one.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isI) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length,
                                              int type, byte[] sps, boolean isI, int no) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, 
			 int onlineNm, int frameCount, int incompleteFrameCount) {
	}
	
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}

	@Override
	public void retStartListen(Camera camera, int resultCode, Boolean isRegistered) {
	}

	@Override
	public void retStartChannel(Camera camera, int resultCode, int channel) {
	}

	@Override
	public void debugSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void debugChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void debugIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, int dataSize, byte[] data) {
	}

}
