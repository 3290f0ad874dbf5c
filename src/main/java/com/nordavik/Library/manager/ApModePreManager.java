/*
 * Drives one camera session for a UID logged in as "admin". Construction creates the camera,
 * registers a delegate, starts the device and publishes the manager as a static instance. Once
 * channel 0 is connected, callers can send Wi-Fi settings or a timezone; device replies arrive in
 * the delegate, where a Wi-Fi reply reports FLAG_DEV_NETWORK_SWITCH and a timezone reply triggers
 * a time sync. Frame callbacks post messages to the supplied Handler and forward frames to an
 * optional frame listener. releaseManager unregisters the delegate and clears the static instance.
 */
package com.nordavik.Library.manager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.Packet;
import com.nordavik.Library.callback.IFrameDataListen;
import com.nordavik.Library.callback.IOTCDelegate;
import com.nordavik.Library.config.Constants;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.Utils;

public class ApModePreManager implements MyCamera.ICamreaRespListen {
	/**
	 * The flags run 1, 2, 3 and are the status values passed to ISetDeviceListener.
	 */
	public final static int FLAG_DEV_CONNECTED = 1;
	public final static int FLAG_DEV_NETWORK_SWITCH = FLAG_DEV_CONNECTED + 1;
	public final static int FLAG_DEV_SYNC_TIME = FLAG_DEV_NETWORK_SWITCH + 1;

	private MyCamera m_myCamera = null;
	private CameraDelegate MyCameraListen = null;
	private Handler handler=null;
	/**
	 * Holds the most recently constructed manager until releaseManager clears it.
	 */
	private static ApModePreManager instance;
	private ISetDeviceListener setDeviceListener = null;
	public interface ISetDeviceListener {
		/**
		 * callback when the calling for the action is finished
		 *
		 * @param status - one of the FLAG_DEV_* values
		 * @param success - <code>true</code> for success, <code>false</code> for failure
		 */
		public void setDevice(int status, boolean success);
	}
	
	public void setSetDeviceListener(ISetDeviceListener setDeviceListener){
		this.setDeviceListener = setDeviceListener;
	}
	
	public ApModePreManager(String strUid, Handler handler) {
		// Uses an empty pin code.
		this("", strUid, handler);
	}
	
	public ApModePreManager(String strPinCode, String strUid, Handler handler) {
		super();
		this.m_myCamera = new MyCamera(strPinCode, strUid, true, "admin");
		init(handler);
	}
	
	public static ApModePreManager getApModePreManager() {
		if (instance == null) {
			return null;
		}
		return instance;
	}
	
	/**
	 * The delegate is registered before startDevice so connection callbacks reach it.
	 */
	private void init(Handler handler){
		MyCameraListen = new CameraDelegate();
		m_myCamera.registerIOTCListener(MyCameraListen);
		m_myCamera.startDevice(this);
		this.handler=handler;
		instance = this;
	}
	
	public void controlFunction(int type,byte[] ssid, byte[] pwd, byte mode,byte auth){
		// Requests are dropped without any listener callback while channel 0 is not connected.
		if(m_myCamera.isChannelConnected(0)==false){
			return;
		}
		// Only FLAG_DEV_NETWORK_SWITCH is acted on; other types do nothing.
		switch(type){
		case FLAG_DEV_NETWORK_SWITCH:
			sendWifiSettings(ssid, pwd, mode, auth);
			break;
		}
	}
	
	public void controlFunction(int type){
		if(m_myCamera.isChannelConnected(0)==false){
			return;
		}
		switch(type){
		case FLAG_DEV_SYNC_TIME:
			// The device's reply to this timezone request (type 945 in the delegate) starts the
			// time sync.
			int zoneRaw = Utils.setTimeZone(Utils.autoGetTimeZone());
			syncTimeZone(zoneRaw);
			break;
		}
	}	
	
	public void disConnect(){
		if(m_myCamera!=null){
			m_myCamera.disConnectDev();
		}
	}
	
	public void releaseManager(){
		m_myCamera.unregisterIOTCListener(MyCameraListen);
		if(instance!=null){
			instance=null;
		}
		// Cancels the delayed message 5 that each frame schedules in onResolutionChanged.
		handler.removeMessages(5);
	}
	
	//========================control camera====================
	private void showVideo(boolean avChannel) {
		m_myCamera.startShow(0, avChannel, true, false, false, false, false);
	}
	
	private void syncTime(long datetime) {
		// Milliseconds become whole seconds, e.g. 12345 becomes 12.
		long datatimeUT = datetime/1000;
		if(m_myCamera == null) return;
		byte[] btSendWifi = Constants.SMsgAVIoctrlTimeReq.parseContent(datatimeUT);
		m_myCamera.sendIOCtrl(0, 1542, btSendWifi);
	}
	
	private void syncTimeZone(int timeZone) {
		if(m_myCamera == null) return;
		byte[] btSendWifi = AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent(timeZone);
		m_myCamera.sendIOCtrl(0, 944, btSendWifi);
	}
	
	private void sendWifiSettings(byte[] ssid, byte[] pwd, byte mode,byte auth) {
		if(m_myCamera == null) return;
		byte[] btSendWifi = AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(ssid, pwd, mode, auth);
		m_myCamera.sendIOCtrl(0 , 834, btSendWifi);
	}
	
	private class CameraDelegate extends IOTCDelegate {
		private int width = 0, height = 0;
		private long frameCount = 0;

		@Override
		public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
			// Only result code 2 reports FLAG_DEV_CONNECTED; other codes are not passed on.
			if (resultCode == 2 && setDeviceListener != null){
				setDeviceListener.setDevice(FLAG_DEV_CONNECTED, true);
			}
		}

		@Override
		public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int nOnlineNum, int frameRate, int frameCount, int incompleteFrameCount) {
			// Message 6 carries bitRate divided by 8 as a Long, e.g. 8000 becomes 1000.
			Message message = handler.obtainMessage(6, Long.valueOf(bitRate / 8));
			handler.sendMessage(message);
			// The parameter shadows the field, which receiveFrameData also increments. With the
			// field at 0, a reported count of 80 exceeds it by more than 75, so message 48 is sent
			// and the field becomes 155; the next message needs a count above 230, or higher once
			// frame data has raised the field.
			if (frameCount - this.frameCount > 75) {
				this.frameCount = frameCount + 75;
				handler.sendEmptyMessage(48);
			}
			if (frameListener != null) {
				frameListener.receiveImageInfo(bitRate, nOnlineNum, frameRate, frameCount);
			}
		}

		@Override
		public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, boolean isIFrame) {
			frameCount += 1;
			if (frameListener != null) {
				frameListener.receiveBitmap(bmp);
			}
			onResolutionChanged(bmp.getWidth(), bmp.getHeight(), isIFrame);
		}
		
		private void onResolutionChanged(int newWidth, int newHeight, boolean isIFrame) {
			// A zero-sized frame skips all Handler messages.
			if (newWidth == 0 || newHeight == 0)
				return;

			// Width and height are kept only for this comparison; messages are sent whether or not
			// they changed.
			if (newWidth != width || newHeight != height) {
				width = newWidth;
				height = newHeight;
			}
			// Each frame cancels the pending message 5, sends 4 and schedules a new 5 after 5000
			// ms, so 5 fires only after 5 seconds without a nonzero-sized frame.
			handler.removeMessages(5);
			handler.sendEmptyMessage(4);
			handler.sendEmptyMessageDelayed(5, 5000);

		}
		
		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
			boolean result = false;
			switch (avIOCtrlMsgType) {
			case 835:
				// The first four bytes are read as a little-endian int, and 0 counts as success;
				// on success the camera disconnects before the listener is told.
				result = Packet.byteArrayToInt_Little(data, 0) == 0;
				if (result == true) {
					m_myCamera.disConnectDev();
				}
				if (setDeviceListener != null) {
					setDeviceListener.setDevice(FLAG_DEV_NETWORK_SWITCH, result);
				}
				break;
			case 945:
				L.i("ApModePreManager", "Bind Step -- SET Timezone OK.");
				L.i("ApModePreManager", "Bind Step -- SET Sync time ...");
				// Sends the current time as the next step after the timezone reply.
				syncTime(System.currentTimeMillis());
				break;
			}
		}
	}
	
	@Override
	public void receiveData(MyCamera camera, int sessionChannel) {}
	
	//=====================用于视频图像回调======================
	private IFrameDataListen frameListener = null;
	public Boolean startVideo(IFrameDataListen frameListener) {
		if (m_myCamera != null) {
			// The listener is set before the video starts so the first frames reach it.
			this.frameListener = frameListener;
			showVideo(false);
			return true;
		}
		return false;
	}
	
	public Boolean stopVideo() {
		if(m_myCamera!=null){
			// Stops speaking, listening and display on channel 0; frameListener stays set.
			m_myCamera.stopSpeaking(0);
			m_myCamera.stopListening(0);
			m_myCamera.stopShow(0);
			return true;
		}
		return false;
	}

}
