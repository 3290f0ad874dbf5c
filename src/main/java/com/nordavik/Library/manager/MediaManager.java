/*
 * Drives one camera's live view on channel 0: video, audio and talk-back, pan-tilt commands,
 * resolution requests, snapshots and recordings. Each constructor picks a MyCamera and registers a
 * FrameDelegate. The delegate passes decoded bitmaps, raw codec packets and stream statistics to
 * the IFrameDataListen given to startVideo, and reports to the Handler as what-codes. The preview
 * frame, snapshot path and audio flag are static, so all instances share them. Recording and
 * snapshot results reach the Handler only after the written file is checked.
 */
package com.nordavik.Library.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.libmediaconvert.VideoDecoder;
import com.nordavik.Library.callback.IFrameDataListen;
import com.nordavik.Library.callback.IOTCDelegate;
import com.nordavik.Library.db.DeviceInfoDao;
import com.nordavik.Library.model.DevBasicInfo;
import com.nordavik.Library.model.MyCamera;
import com.nordavik.Library.util.L;
import com.nordavik.Library.util.Utils;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * 功能描述: 媒体管理器
 */

public class MediaManager {
	/**
	 * 云台控制部分
	 */
	/**云台停止转*/
    public static final int CTRL_TO_STOP = 0;
    /**云台左*/
    public static final int CTRL_TO_LEFT = 1;
    /**云台上*/
    public static final int CTRL_TO_UP = 2;
    /**云台右*/
    public static final int CTRL_TO_RIGHT = 3;
    /**云台下*/
    public static final int CTRL_TO_DOWN = 4;
    /**云台正中*/
    public static final int CTRL_TO_CENTER = 5;

	/**
	 * 分辨率部分
	 */
    public static final int VIDEO_RESOLUTION_SD_240P = 240;
    public static final int VIDEO_RESOLUTION_VGA_360P = 360;
    public static final int VIDEO_RESOLUTION_HD_720P = 720;
    public static final int VIDEO_RESOLUTION_FHD_1080P = 1080;
	
    /**
     * Receives every status message sent here; all are bare what-codes except 6 and 17, which
     * carry a value in obj.
     */
    private Handler handler;
    private Context context;
	/**
	 * Static, so the noAudio setting of the most recently constructed manager decides whether
	 * showStream requests audio for every instance.
	 */
	private static boolean audioEnabled;
	/**
	 * Starts muted; startVideo and stopSpeak reapply it to the camera.
	 */
	public boolean isMute = true;
	private String recordPath = null;
	private FrameDelegate frameDelegate;
	private DevBasicInfo devBasicInfo;

	/**
	 * Installed only by OnSnapshot, so only those snapshots are checked and reported; it reads the
	 * static snapshotPath, which a later OnSnapshot from any instance replaces.
	 */
	private CameraListener cameraListener = new CameraListener(){
		@Override
		public void OnSnapshotComplete() {
			notifyFileSaved(snapshotPath, "image/*");
		}
	};

	private MyCamera camera;
	private IFrameDataListen frameDataListener;
	/**
	 * Replaced on each I-frame by either frame callback, cleared by initialize, and recycled and
	 * nulled 200 ms after savePreviewBmp saves it.
	 */
	private static Bitmap currentFrame;
	private static String snapshotPath = "";
	private int resolutionTolerance = 10;

	/**
	 * The path is stored before the snapshot starts so OnSnapshotComplete can report it.
	 */
	public void OnSnapshot(String pathname){
		snapshotPath = pathname;
		camera.SetCameraListener(cameraListener);
		camera.setSnapshot(context, 0, pathname);
	}
	
	/**
	 * 功能描述： 拍照
	 * @param pathname 拍照本地路径
	 * @return 总是返回 true
	 */
	public boolean capture(String pathname) {
		// Nothing is taken and no message is sent unless channel 0 is connected.
		if (camera != null && camera.isChannelConnected(0)) {
			OnSnapshot(pathname);
		}
		return true;
	}

	/**
	 * Created lazily on the first codec packet; decoderReady records whether create succeeded.
	 */
	private VideoDecoder videoDecoder = null;
	private boolean decoderReady = false;
	/**
	 * 功能描述： 控制摄像头云台转动
	 * @param state 云台转动方向
	 */
	public void ctrlPTZCmd(int state){
		if (camera == null)
			return;
		
		// Every case sends request 4097 on channel 0 and differs only in the first byte given to
		// parseContent; an unknown state sends nothing.
		switch (state) {
		case CTRL_TO_STOP:
			camera.sendIOCtrl(0, 4097,
					AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
							(byte) 0, (byte) 0x01, (byte) 0, (byte) 0,
							(byte) 0, (byte) 0));
			break;

		case CTRL_TO_LEFT:
			camera.sendIOCtrl(0, 4097,
					AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
							(byte) 3, (byte) 0x01, (byte) 0, (byte) 0,
							(byte) 0, (byte) 0));
			break;
		
		case CTRL_TO_UP:
			camera.sendIOCtrl(0, 4097,
					AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
							(byte) 1, (byte) 0x01, (byte) 0, (byte) 0,
							(byte) 0, (byte) 0));
			break;
			
		case CTRL_TO_RIGHT:
			camera.sendIOCtrl(0, 4097,
					AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
							(byte) 6, (byte) 0x01, (byte) 0, (byte) 0,
							(byte) 0, (byte) 0));
			break;
			
		case CTRL_TO_DOWN:
			camera.sendIOCtrl(0, 4097,
					AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
							(byte) 2, (byte) 0x01, (byte) 0, (byte) 0,
							(byte) 0, (byte) 0));
			break;

		case CTRL_TO_CENTER:
			camera.sendIOCtrl(0, 4097,
					AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent(
							(byte) 35, (byte) 0x01, (byte) 0, (byte) 0,
							(byte) 0, (byte) 0));
			break;
		default:
			break;
		}
	}

	private DeviceManager deviceManager = DeviceManager.getDeviceManager();

	public MediaManager(int deviceIndex, Handler handler,Context ctx) {
		this(deviceIndex, handler,ctx, false);
	}
	
	/**
	 * May return null before the first I-frame or after savePreviewBmp's delayed clear.
	 */
	public Bitmap getCurrentBitmap() {
		return currentFrame;
	}
	
	/**
	 * 功能描述： 获取预览图片
	 * @return 返回当前位图文件
	 **/
	static Bitmap getSharedBitmap() {
		return currentFrame;
	}

	/**
	 * Needs a non-null camera; isHost is true only when the view account is exactly "admin".
	 */
	public DevBasicInfo prepareDevice() {
		devBasicInfo = new DevBasicInfo();
		devBasicInfo.uid = camera.getUID();
		devBasicInfo.isHost = camera.getViewAccount().equals("admin") ? true:false;
		devBasicInfo.devName = camera.getDeviceName();
		devBasicInfo.devType = camera.getDevTypeFlag();
		devBasicInfo.devModel = camera.getDeviceType();
		devBasicInfo.isHD_VGA = camera.isHD_VGA();
		devBasicInfo.isFHD_VGA = camera.isFHD_VGA();
		devBasicInfo.isFHD_HD = camera.isFHD_HD();
		devBasicInfo.isUHD_VGA = camera.isUHD_VGA();
		devBasicInfo.fwVersion = camera.getDeviceVersion();

		
		return devBasicInfo;
	}

	/**
	 * Removes, then re-adds the same FrameDelegate; needs a non-null camera.
	 */
	public void refreshFields() {
		camera.unregisterIOTCListener(frameDelegate);
		camera.registerIOTCListener(frameDelegate);		
	}

	public void releaseIFrameDataListen(){
		frameDataListener = null;
	}

	/**
	 * Stops frame delivery, releases the decoder only if create had succeeded, and drops the
	 * pending message 5 so no timeout fires after release.
	 */
	public void releaseManager() {
		camera.unregisterIOTCListener(frameDelegate);

		if (videoDecoder != null && decoderReady) {
			videoDecoder.release();
		}
		videoDecoder = null;

		handler.removeMessages(5);//keep alive
	}
	
	/**
	 * Clearing the camera listener means this snapshot sends no completion message; startRecord
	 * uses it for the recording's preview image.
	 */
	public void savePreview(String pathname) {
		camera.SetCameraListener(null);
		camera.setSnapshot(context ,0, pathname);
	}

	/**
	 * 功能描述：保存预览图像
	 * @param pathname
	 * @return 是否保存成功
	 */
	public boolean savePreviewBmp(String pathname) {
		boolean result = false;
		
		// With no live, unrecycled frame, false is returned and nothing is scheduled.
		if (currentFrame != null &&!currentFrame.isRecycled()) {
			result = Utils.savePreBitmap(currentFrame, pathname, 20);
			// new Handler() binds to the calling thread's Looper, so the caller needs one; after
			// the delayed clear, a second call before the next I-frame returns false.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (getSharedBitmap() != null &&!getSharedBitmap().isRecycled()) {
						getSharedBitmap().recycle();
					}

					currentFrame = null;
					System.gc();
				} }, 200);
		}
		
		return result;
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * 功能描述： 静音
	 * @param mute 是否开启静音模式
	 * @return  摄像头是否存在
	 */
	public boolean setMute(boolean mute) {
		// Returns false only without a camera; an unchanged value returns true without contacting
		// the camera.
		if (camera != null) {	
			if (this.isMute == mute) {
				return true;
			} else {
				this.isMute = mute;
				camera.setClientMute(0, mute);
				return true;
			}
		} else {
			return false;
		}
	}
	
	

	/**
	 * 功能描述： 设置摄像头分辨率
	 * @param resolution 摄像头分辨率
	 */
	public void setResolution(int resolution) {
		if (camera != null) {
			// Request 800 for stream channel 0; the cast keeps only the low 8 bits of resolution.
			// Display then stops until something such as startVideoWhenSwitchResolution restarts
			// it.
			camera.sendIOCtrl(0, 800,
					AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(
							0, (byte) resolution));

			camera.stopShow(0);
		}
	}
	
	/**
	 * 功能描述： 开启摄像头录像
	 *
	 * @param recordFileFullName 摄像头录像文件名
	 * @param snapshotPathName 摄像头快照文件名
	 */
	public  void  startRecord(final String recordFileFullName, final String snapshotPathName) {
		if (camera != null && camera.isChannelConnected(0)) {
			// Runs off the calling thread: success sends 7 and then sets recordPath, failure
			// resets the recording status and sends 22.
			new Thread(new Runnable() {

				@Override
				public void run() {
					camera.setRecordingStatus(true);
					boolean ok = camera.startRecording(recordFileFullName, true);
					if (ok) {
						savePreview(snapshotPathName);
						handler.sendEmptyMessage(7);
						recordPath = recordFileFullName;
					} else {
						camera.setRecordingStatus(false);
						handler.sendEmptyMessage(22);
					}		
				}

			}).start();
		}
	}

	public void startVideoWhenSwitchResolution() {
		if (camera != null) {
			camera.stopShow(0);
			showStream(true);
		}		
	}

	/**
	 * 功能描述： 停止摄像头录像
	 *
	 */
	public void stopRecord() {
		// Stops only if recording, but always reports recordPath; a null path or one not ending in
		// .mp4 sends no message.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (camera != null) {
					if (camera.isRecordingStatus()) {
						camera.stopRecording();
						camera.setRecordingStatus(false);
					}
					
					notifyFileSaved(recordPath, "video/*");
				}
			}
		}).start();
	}

	/**
	 * 功能描述： 停止摄像头录像
	 *
	 * @param path 摄像头录像存储地址
	 */
	public void stopRecord(String path) {
		// Replaces the path that is checked and reported, whatever name the recording was started
		// with.
		recordPath = path;
		stopRecord();
	}
	
	/**
	 * 功能描述： 设置摄像头分辨率
	 *
	 * @param channel 通道
	 * @param resolution 摄像头分辨率
	 */
	public void setResolution(int channel, int 	resolution){
		// Like setResolution(int), but with a caller-chosen stream channel and without stopping
		// the display.
		if (camera != null) {
			camera.sendIOCtrl(
					0,
					800,
					AVIOCTRLDEFs.SMsgAVIoctrlSetStreamCtrlReq.parseContent(
							channel, (byte) resolution));
		}
	}
	
	public MediaManager(int deviceIndex, Handler handler, Context ctx, boolean noAudio) {
		// Throws if the index is outside the device list.
		camera = deviceManager.getDevices().get(deviceIndex);
		initialize(handler, ctx, noAudio);	
	}

	public MediaManager(String uid, Handler handler, Context ctx, boolean noAudio) {
		// Searches the device manager's list first, then the database; if both miss, initialize is
		// skipped and handler, context, delegate and camera stay null.
		camera = deviceManager.getDeviceByUidFromList(uid);
		if (camera == null)
			camera = new DeviceInfoDao(ctx).queryForUid(uid);
		if (camera == null)
			return;

		initialize(handler, ctx, noAudio);	
	}
	
	/**
	 * 功能描述： 开启摄像头语音
	 *
	 * @return 返回说话是否开启
	 */
	public Boolean startSpeak() {
		Boolean ok = false;
			
		if (camera != null) {
			// The local speaker is muted while talking; stopSpeak restores isMute.
			camera.setClientMute(0, true);
			camera.startSpeaking(0);
			ok = true;
		}
		
		return ok;
	}
	
	/**
	 * 功能描述： 开启摄像头视频
	 *
	 * @return 返回播放视频是否开启
	 */
	public Boolean startVideo(IFrameDataListen listen) {
		boolean ok = false;

		if (camera != null) {
			// The listener is stored before the stream starts so the first frames reach it.
			frameDataListener = listen;
			camera.startListening(0, true);
			camera.setClientMute(0, isMute);
			showStream(true);
			ok = true;
		}
		return ok;
	}
	
	
	/**
	 * 功能描述： 停止摄像头语音
	 *
	 * @return 返回说话是否停止
	 */
	public Boolean stopSpeak() {
		Boolean ok = false;

		if (camera != null) {
			camera.stopSpeaking(0);
			camera.setClientMute(0, isMute);
			ok = true;
		}
		
		return ok;
	}
	
	/**
	 * 功能描述： 停止摄像头视频
	 *
	 * @return 视频停止是否成功 
	 */
	public Boolean stopVideo() {
		boolean ok = false;
		
		if (camera != null) {
			camera.stopSpeaking(0);
			camera.stopListening(0);
			camera.stopShow(0);
			ok = true;
		}
		
		return ok;
	}

	/**
	 * Needs camera set; clearing the static frame discards a preview left by any earlier instance.
	 */
	private void initialize(Handler handler, Context ctx, boolean noAudio) {
		frameDelegate = new FrameDelegate();
		camera.registerIOTCListener(frameDelegate);
		this.handler = handler;
		this.context = ctx;		
		audioEnabled = !noAudio;
		if (currentFrame != null)
			currentFrame = null;		
	}

	/**
	 * .mp4 sends 9 if the file is valid, else 65593; .jpeg or .jpg sends 16, else 65592; a null
	 * path or other extension sends nothing.
	 */
	private void notifyFileSaved(String pathname, String type) {
		if (pathname != null) {
			if (pathname.endsWith(".mp4")) {
				final boolean isCorrectVideo = isValidFile(pathname);
				if (isCorrectVideo)
					handler.sendEmptyMessage(9);
				else
					handler.sendEmptyMessage(65593);
			} else if (pathname.endsWith(".jpeg") || pathname.endsWith(".jpg")) {
				final boolean isCorrectPhoto =  isValidFile(pathname);
				if (isCorrectPhoto)
					handler.sendEmptyMessage(16);
				else
					handler.sendEmptyMessage(65592);
			}
		}
	}

	/**
	 * Valid means the file exists and is over 100 bytes; an existing file of 100 bytes or fewer is
	 * deleted first.
	 */
	private boolean isValidFile(String filename) {
		final File tmp = new File(filename);
		if (tmp.exists()) {
			if (tmp.length() > 100)
				return true;
			else {
				tmp.delete();
				return false;
			}
		}
		else {
			return false;
		}
	}
	
	/**
	 * The first matching band wins, else -1. With tolerance 10: 320x240 gives 240; 640x480 gives
	 * 360, as the two height tests together accept any height up to 490; 1280x720 gives 720;
	 * 1920x1080 gives 1080; 1024x768 gives -1.
	 */
	private int resolveResolution(int width, int height) {
		int ret = -1;//unsupported now
		if (width <= (320 +resolutionTolerance) && height <= (240 + resolutionTolerance)){
			ret = VIDEO_RESOLUTION_SD_240P;
		} else if (width <= (640 + resolutionTolerance) && 
				((height <= (360 + resolutionTolerance)) ||
				(height <= (480 + resolutionTolerance)))){
			ret = VIDEO_RESOLUTION_VGA_360P;
		} else if (width >= (1280 - resolutionTolerance) && 
				width <= (1280 + resolutionTolerance) && 
				height >= (720 - resolutionTolerance) && 
				height <= (720 + resolutionTolerance)){
			ret = VIDEO_RESOLUTION_HD_720P;
		} else if (width >= (1920 - resolutionTolerance) && 
				height >= (1080 - resolutionTolerance)){
			ret = VIDEO_RESOLUTION_FHD_1080P;
		}
		return ret;
	}

	private void showStream(boolean enabled) {
		camera.startShow(0, enabled, audioEnabled, false, false, false, false);
	}
	
	/**
	 * lastWidth and lastHeight hold the size last accepted on an I-frame; count rises per bitmap
	 * and is reset in receiveFrameInfo.
	 */
	private class FrameDelegate extends IOTCDelegate {
		private int lastWidth = 0;
		private int lastHeight = 0;
		private long count = 0;
		private long total = 0;
		
		@Override
		public void receiveFrameData(Camera camera, int channel, Bitmap bitmap, boolean isIFrame) {
			count ++;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			if (isIFrame)
				L.i("receiveFrameData IFrame: " + width + ", " + height);
			else 
				L.i("receiveFrameData PFrame: " + width + ", " + height);

			if(isIFrame) {
				// Copied before the size check, so every I-frame updates the shared preview.
				currentFrame = Bitmap.createBitmap(bitmap);
			}

			// Frames of the accepted size are forwarded; a new size is accepted only on an
			// I-frame, so frames before the first I-frame and P-frames of a new size are dropped.
			if (width != 0 && height != 0) {
				if (width == lastWidth && height == lastHeight) {
					if (frameDataListener != null)
						frameDataListener.receiveBitmap(bitmap);
					
					// Removing and reposting 5 with a 7500 ms delay means it is delivered only if
					// no frame arrives for 7.5 s; 4 is sent per frame.
					handler.removeMessages(5);//keep alive
					handler.sendEmptyMessage(4);
					handler.sendEmptyMessageDelayed(5, 2500*3);									
				} else {
					if (isIFrame) {
						lastWidth = width;
						lastHeight = height;
										
						// obj holds the resolveResolution result as an Integer, e.g. 720 for
						// 1280x720.
						Message msg = handler.obtainMessage(17, 
								resolveResolution(lastWidth, lastHeight));
						handler.sendMessage(msg);

						if (frameDataListener != null)
							frameDataListener.receiveBitmap(bitmap);
						
						handler.removeMessages(5);//keep alive
						handler.sendEmptyMessage(4);
						handler.sendEmptyMessageDelayed(5, 2500*3);									
					}
				}
			}
		}

		@Override
		public void receiveFrameInfo(Camera camera, int channel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
			// obj holds bitRate / 8 as a Long.
			Message msg = handler.obtainMessage(6, bitRate / 8);
			handler.sendMessage(msg);


			total += frameCount;
			// Threshold is 30 * 2.5 = 75: with count 10 and frameCount 100 the gap is 90, so count
			// becomes 175 and 48 is sent.
			if (frameCount - count > 30 * 2.5) {
				count = frameCount + (int)(30 * 2.5);
				handler.sendEmptyMessage(48);
			}

			if (frameDataListener != null)
				frameDataListener.receiveImageInfo(bitRate, frameRate, onlineNum, frameCount);
		}

		@Override
		public void receiveFrameDataForMediaCodec(Camera camera, int channel, byte[] buf, int offset, int length, byte[] extraData, boolean isIFrame, int codecID) {
			if (isIFrame)
				L.i("receiveFrameDataForMediaCodec IFrame: ");
			else
				L.i("receiveFrameDataForMediaCodec PFrame: ");

			if (frameDataListener != null) {
				frameDataListener.receiveData(buf, offset, length, extraData, isIFrame, codecID);
			}

			// create is retried on each I-frame until it succeeds; codecID 80 selects HEVC, any
			// other H.264.
			if (videoDecoder == null)
				videoDecoder = new VideoDecoder();
			if (isIFrame) {
				if (!decoderReady) {
					if (codecID == 80) {
						decoderReady = videoDecoder.create(VideoDecoder.VideoCodec.VIDEO_CODEC_HEVC);
					} else {
						decoderReady = videoDecoder.create(VideoDecoder.VideoCodec.VIDEO_CODEC_H264);
					}
				}

				if (decoderReady) {
					// Each decoded I-frame gets a 2048*2048*3 = 12,582,912-byte buffer; its pixels
					// become a new RGB_565 shared frame sized from imgResolution. P-frames are not
					// decoded here.
					byte[] imgData = new byte[2048*2048*3];
					int[] imgResolution = new int[2];

					boolean result = videoDecoder.decode(buf, offset, imgData, imgResolution, 1);
					if (result) {
						ByteBuffer byteBuffer = ByteBuffer.wrap(imgData);

						currentFrame = Bitmap.createBitmap(imgResolution[0], imgResolution[1], Bitmap.Config.RGB_565);
						getSharedBitmap().copyPixelsFromBuffer(byteBuffer);
						byteBuffer.clear();

					}
					System.gc();
				}
			}

			// Every packet, decoded or not, sends 4 and reschedules 5.
			handler.removeMessages(5);//keep alive
			handler.sendEmptyMessage(4);
			handler.sendEmptyMessageDelayed(5, 2500*3);
		}

		@Override
		public void receiveIOCtrlData(Camera camera, int avChannel,
				int avIOCtrlMsgType, byte[] data) {}
	}

}
