/*
 * Plays back recordings stored on a camera's SD card and saves local videos and snapshots of the
 * played stream. A constructor looks up a MyCamera, and init registers a RecordDelegate on it,
 * reconnecting channel 0 if the session is down. Requests go to the device as IO control commands
 * (record list, time zone, play/pause/stop). Replies arrive in RecordDelegate, which fills the
 * caller's list, moves playback to the channel the device names, and updates recordState. Progress
 * goes back to the caller's Handler as integer message codes, and recordState and curRecordChannel
 * are shared by the public methods, the timeout handler and the delegate callbacks.
 */
package com.nordavik.Library.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.Packet;
import com.nordavik.Library.callback.IFrameDataListen;
import com.nordavik.Library.callback.IOTCDelegate;
import com.nordavik.Library.config.Constants;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.model.SDRecordInfo;
import com.nordavik.Library.model.SDayEventInfo;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class SDRecordManager {

	/**
	 * Static, so it is shared by every instance; OnSnapshot sets it and the snapshot listener
	 * reads it when the snapshot completes.
	 */
	private static String snapshotPath = "";
	private RecordDelegate delegate;
	private List<SDRecordInfo> recordList = new ArrayList<>();
	private MyCamera camera;
	
	/**
	 * Static and rewritten by every init, so the muted flag of the most recently built manager
	 * applies to all instances.
	 */
	private static boolean audioOn;

	private int recordIndex = 0;
	private int channel;
	private Context context;
	private IFrameDataListen frameListener;
	/**
	 * Stays -1 until a play-start reply gives a channel; most playback methods do nothing while it
	 * is negative.
	 */
	private int curRecordChannel = -1;
	/**
	 * Holds one of 65584 (stopped, the start value), 65587 (start requested), 65585 (playing) or
	 * 65586 (paused), going by the state logs in the play-start reply.
	 */
	private int recordState = 65584;
	private String recordPath = null;
	private Handler handler;
	private String timeZone;
	/**
	 * Milliseconds of the recording to play; every play, pause and stop command sends it.
	 */
	long timeStamp;
	/**
	 * Message 65588 is posted 5 s after a play request made with no channel; if still no channel
	 * has been given and the state is still 65587, it falls back to stopped.
	 */
	Handler timeoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 65588){
				if(curRecordChannel < 0){
					if(recordState == 65587){
						recordState = 65584;
					}
				}
			}
			
		}
	};
	private CameraListener snapshotListener = new CameraListener() {

		public void OnSnapshotComplete() {
			notifyRecordResult(snapshotPath, "image/*");
		}
	};

	public void OnSnapshot(String path) {
		snapshotPath = path;
		camera.SetCameraListener(snapshotListener);

		camera.setSnapshot(context, curRecordChannel, path);
	}

	/**
	 * Returns true even when the channel is not connected and no snapshot is taken.
	 */
	public boolean capture(String path) {
		if (camera != null && camera.isChannelConnected(curRecordChannel)) {
			OnSnapshot(path);
		}

		return true;
	}

	public int getCurRecordChannel() {
		return curRecordChannel;
	}

	public String getCurTimeZone() {
		return timeZone;
	}

	/**
	 * Keeps a reference to the caller's list; the 1633 reply clears and refills that same list.
	 * The 928 time zone request goes first, and its 929 reply replaces timeZone, which is used to
	 * format list entries.
	 */
	public void getRecordList(List<SDRecordInfo> list, long startTime,
			long endTime, int channelId) {
		Log.i("SDRecordManager","getRecordList mCamera = " + camera);
		this.recordList = list;
		if (camera != null) {
			camera.sendIOCtrl(
					0,
					928,
					AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
			camera.sendIOCtrl(
					0,
					1632,
					Constants.SMsgAVIoctrlGetSDRecordListReq.parseContent(
							recordIndex, startTime, endTime, (byte) channelId,
							(byte) 0));
		}
	}

	/**
	 * Stops only local audio and video; nothing is sent to the device.
	 */
	public void pauseRecord() {

		if (curRecordChannel >= 0 && camera != null) {
			camera.stopListening(curRecordChannel);
			camera.stopShow(curRecordChannel);
		}
	}

	/**
	 * 播放或暂停
	 */
	public void playOrPauseRecord() {
		Log.i("SDRecordManager","playOrPause");

		// The second argument 0 asks the device to toggle pause; the 795 reply with result 0 flips
		// recordState.
		if (curRecordChannel >= 0 && camera != null) {
			camera.sendIOCtrl(
					0,
					794,
					Constants.SMsgAVIoctrlSDRecordRep
							.parseContent(recordIndex, 0, 0,
									timeStamp, (byte) channel));

		}
	}

	public void playRecord() {
		if (curRecordChannel >= 0 && camera != null) {
			startShowRecord(false);
			camera.startListening(curRecordChannel, true);
		}
	}

	/**
	 * Clears the camera listener, so this snapshot does not report through notifyRecordResult, and
	 * the snapshot listener is detached until OnSnapshot sets it again.
	 */
	public void savePreview(String previewPath, int channel) {
		camera.SetCameraListener(null);

		camera.setSnapshot(context, channel, previewPath);
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setFrameDataListen(IFrameDataListen listener) {
		frameListener = listener;
	}

	public void startRecord(long timeStamp) {
		this.timeStamp = timeStamp;
		requestRecordPlay();
	}

	/**
	 * 停止录像
	 */
	public void stopRecord() {

		// Runs off the calling thread; the result is reported only for paths ending in .mp4.
		new Thread(new Runnable() {
			public void run() {

				if (camera != null) {
					if (camera.isRecordingStatus()) {
						camera.stopRecording();
						camera.setRecordingStatus(false);
					}
					notifyRecordResult(recordPath, "video/*");
				}
			}
		}).start();
	}

	/**
	 * Removes pending watchdog messages first, then sends command argument 1 and closes the
	 * playback channel.
	 */
	public void unInitRecordManager() {
		timeoutHandler.removeMessages(65588);
		handler.removeMessages(5);
		handler.removeMessages(65559);
		if (camera != null) {
			camera.unregisterIOTCListener(delegate);
			if (curRecordChannel >= 0) {
				camera.sendIOCtrl(
						0,
						794,
						Constants.SMsgAVIoctrlSDRecordRep
								.parseContent(recordIndex, 1, 0,
										timeStamp, (byte) channel));
				camera.stop(curRecordChannel);
			}
		}

	}

	private void stopCurrentChannel() {
		if (camera != null) {
			camera.stopListening(curRecordChannel);
			camera.stopShow(curRecordChannel);
			camera.stop(curRecordChannel);
		}

	}

	/**
	 * 开始播放回放
	 */
	private void requestRecordPlay() {

		if (camera != null) {
			camera.sendIOCtrl(
					0,
					794,
					Constants.SMsgAVIoctrlSDRecordRep.parseContent(recordIndex,
							16, 0, timeStamp, (byte) channel));
			// The timeout is armed only while no channel has yet been given.
			if (curRecordChannel == -1) {
				recordState = 65587;
				timeoutHandler.sendMessageDelayed(
						timeoutHandler.obtainMessage(65588), 5000);
			}
		}

	}

	public void startRecord(SDRecordInfo mInfo) {
		if (mInfo != null) {
			timeStamp = mInfo.getmTimeStamp();
			requestRecordPlay();
		}
	}

	/**
	 * Opens the AV channel with the stored account and password before starting display and audio
	 * on it.
	 */
	private void reconnectAndPlay() {
		if (camera != null) {
			MyCamera assistCamera = camera;
			assistCamera.start(curRecordChannel,
					assistCamera.getViewAccount(), assistCamera.getViewPassword());
			startShowRecord(false);
			assistCamera.startListening(curRecordChannel, true);
		}
	}

	public void startRecord(SDayEventInfo mInfo) {
		if (mInfo != null) {
			timeStamp = mInfo.getTimeInMillis();
			requestRecordPlay();
		}
	}

	private void init(Handler handler, Context context, boolean muted) {
		timeZone = camera != null ? camera.getTimeZone() : null;
		this.handler = handler;
		this.context = context.getApplicationContext();
		delegate = new RecordDelegate();
		audioOn = !muted;
		if (camera != null) {
			camera.registerIOTCListener(delegate);
			// A dead session is rebuilt by stopping channel 0, disconnecting, reconnecting by UID
			// and restarting channel 0.
			if (!camera.isSessionConnected()) {
				camera.stop(0);
				camera.disconnect();
				camera.connect(camera.getUID());
				camera.start(0, camera.getViewAccount(), camera.getViewPassword());
			}
			
		}
	}

	public void startRecord(final String recordPath, final String previewPath) {
		if(camera != null && camera.isChannelConnected(curRecordChannel)){
			new Thread(new Runnable() {
				public void run() {
					camera.setRecordingStatus(true);
					
					// recordPath is updated only on success, so a failed start leaves the earlier
					// path for stopRecord to report.
					if(camera.startRecording(recordPath,true,curRecordChannel)){
						savePreview(previewPath,curRecordChannel);
						handler.sendEmptyMessage(7);
						SDRecordManager.this.recordPath = recordPath;
					}else{
						Log.i("devuser", "run: 开启失败");
						camera.setRecordingStatus(false);
						handler.sendEmptyMessage(22);
					}
				
				}
			}).start();
		}
		
	}

	/**
	 * Builds an unmuted manager for the device at this list index.
	 */
	public SDRecordManager(final int index, Handler handler, Context context) {
		camera = DeviceManager.getDeviceManager().getDevices().get(index);
		init(handler, context, false);
	}
	
	public SDRecordManager(final int index, Handler handler, Context context,boolean muted) {
		camera = DeviceManager.getDeviceManager().getDevices().get(index);
		init(handler, context,muted);
	}
	
	public SDRecordManager(final String cameraUid, Handler handler, Context context,boolean muted) {
		camera = DeviceManager.getDeviceManager().getDeviceByUidFromList(cameraUid);
		init(handler, context,muted);
	}

	private void startShowRecord(boolean hwDecode) {
		camera.startShow(curRecordChannel, 
				hwDecode,audioOn, 
				false, 
				false, false,false);
	}

	/**
	 * 回调到Activity
	 * 
	 * @param result
	 * @param type
	 */
	private void notifyRecordResult(String result, String type) {
		if (result != null) {
			if (result.endsWith(".mp4")) {
				if (isFileValid(result)) {
					handler.sendEmptyMessage(9);
				} else {
					handler.sendEmptyMessage(65593);
				}
			} else if (result.endsWith(".jpeg") || result.endsWith(".jpg")) {
				if (isFileValid(result)) {
					handler.sendEmptyMessage(16);
				} else {
					handler.sendEmptyMessage(65592);
				}
			}
		}
	}

	/**
	 * A file that exists with zero length is deleted and counts as invalid.
	 */
	private boolean isFileValid(String path) {
		boolean result = false;
		File f = new File(path);
		if (f.exists()) {
			long length = f.length();
			if (length > 0) {
				result = true;
			} else {
				f.delete();
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	private class RecordDelegate extends IOTCDelegate {
		public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp,boolean isIFrame) {
			if(isIFrame){
				L.i("SDRecord IFrame: this");
			}else{
				L.i("SDRecord PFrame: this");
			}
			if (frameListener != null) {
				frameListener.receiveBitmap(bmp);
			}
			// Message 5 is a watchdog: each frame cancels it and posts it again 7.5 s later, so it
			// fires only after 7.5 s with no frames.
			handler.removeMessages(5);
			handler.sendEmptyMessage(4);
			handler.sendEmptyMessageDelayed(5, 7500);
		}
		
		@Override
		public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
				byte[] buf, int length, int type,byte[] header,boolean isIFrame,int header_len) {
			if(isIFrame){
				L.i("SDRecord IFrame: this");
			}else{
				L.i("SDRecord PFrame: this");
			}
			if (frameListener != null) {
				frameListener.receiveData(buf, length,type,header,isIFrame,header_len);
			}
			handler.removeMessages(5);
			handler.sendEmptyMessage(4);
			handler.sendEmptyMessageDelayed(5, 7500);
		}

		public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,int frameRate, int onlineNumber, int frameCount, int incompleteFrameCount) {
			// The bit rate divided by 8 is sent as the message object, for example 800000 becomes
			// 100000.
			Message msg = handler.obtainMessage(6, bitRate / 8);
			handler.sendMessage(msg);
			// Any reported frames cancel 65559, which was posted 5 s after a channel switch.
			if(frameRate > 0 || frameCount > 0){
				handler.removeMessages(65559);
			}
		}
		
		public void receiveIOCtrlData(Camera camera, int channelIndex,
				int type, byte[] data) {

			switch (type) {
			case 795:
				// The payload is two little-endian ints: the result code at offset 0 and a value
				// at offset 4.
				if (data == null || data.length < 8) {
					break;
				}
				int res = Packet.byteArrayToInt_Little(data, 0);
				int value = Packet.byteArrayToInt_Little(data, 4);
				switch (res) {
				case 0:
					Log.i("SDRecordManager", "RECORD_PLAY_PAUSE result-->"
							+ value);
					handler.sendEmptyMessage(65571);
					if (curRecordChannel >= 0 && SDRecordManager.this.camera != null) {
						if (recordState == 65585) {
							recordState = 65586;
							handler.sendEmptyMessage(65573);
						} else {
							recordState = 65585;
							handler.sendEmptyMessage(65572);
						}
					}
					break;
				case 7:
					Log.i("SDRecordManager", "RECORD_PLAY_END result-->"
							+ value);
					recordState = 65584;
					handler.sendEmptyMessage(65574);

					break;

				case 16:
					
					Log.i("SDRecordManager", "RECORD_PLAY_START result-->"
							+ value);
					handler.sendEmptyMessage(65571);
					if(curRecordChannel == -1){
						timeoutHandler.removeMessages(65588);
					}
					// value is the playback channel and must lie in 0..31; anything else sends
					// 65575 and stops here.
					if (value < 0 || value > 31) {
						handler.sendEmptyMessage(65575);
						break;
					}
					handler.sendEmptyMessage(65576);

					// When the device names a new channel, the old one is fully stopped before the
					// new one is opened and shown.
					if (curRecordChannel != value) {

						if (curRecordChannel >= 0) {
							stopCurrentChannel();
						}
						curRecordChannel = value;
						reconnectAndPlay();
						handler.sendEmptyMessage(65572);
						handler.sendEmptyMessageDelayed(65559,5000);
					}
					switch (recordState) {
					case 65584:
						L.i("SDRecordManager",
								"RECORD_PLAY_START: mRecordState-->播放停止");
						break;
					case 65587:
						L.i("SDRecordManager",
								"RECORD_PLAY_START: mRecordState-->播放开始");
						break;
					case 65586:
						L.i("SDRecordManager",
								"RECORD_PLAY_START: mRecordState-->播放暂停");
						break;
					case 65585:
						L.i("SDRecordManager",
								"RECORD_PLAY_START: mRecordState-->播放继续");
						break;
					}
					// Message 65572 is sent unless playback was already marked playing; after that
					// the state is always playing.
					if (recordState == 65586 || recordState == 65584
							||recordState == 65587) {
						handler.sendEmptyMessage(65572);
					}
					recordState = 65585;

					

					break;
				}
				break;
			case 1633:
				if (data == null || data.length < 4) {
					handler.sendEmptyMessage(65560);
					break;
				}
				// Layout is byte 0 entry count, byte 1 status, then 8-byte entries from offset 4;
				// the count is a signed byte, so values above 127 read as negative and count as
				// empty.
				byte totalNum = data[0];
				byte status = data[1];
				recordList.clear();
				if (status == 1) {
					handler.sendEmptyMessage(65568);
					break;
				}
				if (totalNum <= 0) {
					handler.sendEmptyMessage(65560);

					break;
				}
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timeZone));
				// 服务器返回的数据包里面标记的是一段时间的起始时间，以秒为单位
				Log.i("SDRecordManager", "START-->" + totalNum);
				int count = 0;
				// Caps the entries by the bytes received: with 24 bytes and a count of 5, only
				// min(5, 20 / 8 = 2) = 2 entries are read.
				int entryCount = Math.min(totalNum, (data.length - 4) / 8);
				for (int i = 0; i < entryCount; i++) {
					int pos = 4 + i * 8;

					// Each entry has the start time in seconds at its offset and the length in
					// minutes four bytes later.
					long startTimeOri = Packet.byteArrayToLong_Little2(data,
							pos);
					// 单位：min
					int duration = Packet.byteArrayToInt_Little(data, pos + 4);
					count += duration;
					long start = startTimeOri * 1000;

					// One item is added per minute: start 1000 s with duration 3 gives 1000000,
					// 1060000 and 1120000 ms.
					for (int index = 0; index < duration; index++) {
						long sTimeStamp = start + index * 60 * 1000;
						String time = simpleDateFormat.format(sTimeStamp);
						recordList.add(new SDRecordInfo(sTimeStamp, time));
					}
				}
				Log.i("SDRecordManager", "END-->" + count);

				handler.sendEmptyMessage(65561);
				break;
			case 929:
				if (data == null || data.length < 12) {
					break;
				}
				// The time zone value is the int at offset 8, turned into a zone name by
				// Utils.getZoneTime.
				int stampTime = Packet.byteArrayToInt_Little(data, 8);
				timeZone = Utils.getZoneTime(stampTime);
				Log.i("SDRecordManager", "TimeZone-->" + timeZone);
				break;

			}
		}
	}

}
