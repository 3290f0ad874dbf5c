/*
 * Decodes a stream of encoded H.264 or H.265 frames and draws them on an OpenGL surface. Frames
 * arrive through receiveData, which picks the codec and size from the media type and queues them.
 * DecodeThread drains the queue into a Decoder. FrameReceiveThread pulls decoded YUV planes into
 * the shared yPlane/uPlane/vPlane buffers that the renderer reads, then asks for a redraw. Both
 * threads share the running flag, the queue and the timing fields, and exit once running is false.
 * Progress, size and codec changes are reported to the host through the Handler as integer message
 * codes.
 */
package com.peltanix.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.solvodor.videocodec.api.Decoder;
import com.solvodor.videocodec.api.DecoderPar;
import com.solvodor.videocodec.api.VideoFrameInfo;
import com.nordavik.Library.callback.IFrameDataListen;
import com.nordavik.Library.util.L;
import com.peltanix.ui.frame.VideoFrame;
import com.peltanix.ui.frame.VideoFrameQueue;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class YUVSurfaceView2 extends GLSurfaceView implements IFrameDataListen {
    private static final String TAG = "YUVSurfaceView2";


    /**
     * Milliseconds per frame at 60 fps (about 16.67), used only to build synthetic timestamps;
     * frame 3 gets (long) 50.0 = 50.
     */
    public static final float INTERVAL = 1000 / 60f;
    public static final int FPS = 60;


    /**
     * Static, so every instance shares it: FrameReceiveThread writes the mean milliseconds per
     * decoded frame since the last size change, and getFps divides 1000 by it.
     */
    public static int decode_one_frame_time = 0;//一帧解码时间，单位ms, 根据此计算fps


    /**
     * Reduced aspect ratio set by upDateWH (1920x1080 gives 16 and 9), used by scaleView as the
     * step for each percent of zoom.
     */
    private int aspectHeight;
    private int aspectWidth;
    private GLFrameRenderer2 renderer;
    private Thread decodeThread;
    /**
     * Volatile because the caller's thread writes it while both worker threads poll it as their
     * loop condition.
     */
    private volatile boolean running = false;


    /**
     * Sized by upDateRender to w*h for Y and w*h/4 for each chroma plane, handed to the renderer,
     * and filled by Decoder.getFrame on the receive thread.
     */
    private byte[] yPlane;
    private byte[] uPlane;
    private byte[] vPlane;

    private Handler handler;


    /**
     * DecodeThread reads width and height when it is constructed and FORMAT when it starts
     * running, so changes made after play() do not reach a running decoder.
     */
    public com.solvodor.videocodec.api.DecoderPar.CodecFormat FORMAT = com.solvodor.videocodec.api.DecoderPar.CodecFormat.H264;
    public int width = 1280;
    public int height = 720;
    public boolean isSdReplay = false;
    /**
     * Only the value 1 selects 1920x1080 for H.264 SD replay; any other value gives 1280x720.
     */
    public int playbackResolution = 4; //SD 回放分辨率

    public YUVSurfaceView2(Context context, Handler handler) {
        super(context);
        Log.i(TAG, "YUVSurfaceView2 create1...");
        // RGBA at 8 bits each, 16-bit depth and no stencil, with a GLES 2.0 context. WHEN_DIRTY
        // means frames are drawn only on requestRender().
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setEGLContextClientVersion(2);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        renderer = new GLFrameRenderer2(this);
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        if (mVideoFrameQueue == null) {
            mVideoFrameQueue = new VideoFrameQueue();
        }
        this.handler = handler;
    }

    /**
     * Euclid's algorithm after swapping so that m >= n: (1920,1080) gives 840, then 240, then 120,
     * and 240 % 120 == 0 returns 120. Both arguments must be non-zero, because m % 0 throws
     * ArithmeticException.
     */
    public static int maxCommonDivisor(int m, int n) {
        if (m < n) {
            int temp = m;
            m = n;
            n = temp;
        }
        if (m % n == 0) {
            return n;
        } else {
            return maxCommonDivisor(n, m % n);
        }
    }

    /**
     * Makes message 65654 a one-shot per instance; upDateWH calls calcAvgFps only for widths above
     * 2500.
     */
    private boolean avgFpsSent = false;

    public void calcAvgFps() {
        if (!avgFpsSent) {
            handler.sendEmptyMessage(65654);
            avgFpsSent = true;
        }

    }

    /**
     * 停止解码，释放渲染器并清空帧队列
     */
    public void destroy() {
        // Both worker loops test running, so they leave at their next check.
        running = false;
        Log.i(TAG, "destory...");
        // Unlike stop(), this does not join the decode thread. That thread may still touch the
        // renderer until it sees that running is false or that the queue is gone.
        renderer = null;
        // With the queue set to null, putQueue drops incoming frames and DecodeThread breaks out
        // of its loop.
        if (mVideoFrameQueue != null) {
            mVideoFrameQueue.removeAll();
            mVideoFrameQueue = null;
        }
    }

    /**
     * 显示区域偏移
     */
    public void displayerOffset(int offsetX, int offsetY) {
        if (renderer != null) {
            renderer.changeOffset(offsetX, offsetY);
        }
        // Called even when the renderer is gone, so a redraw is still requested after destroy().
        requestRender();
    }

    public double getFps() {
        // Double division, so a zero frame time yields Infinity rather than throwing.
        return 1000.0 / (decode_one_frame_time * 1.0);
    }

    /**
     * 是否是放大显示
     */
    public boolean isScaleDisplay() {
        if (renderer != null) {
            return renderer.isScaleDisplayer();
        }
        return false;
    }

    /**
     * 开始解码
     */
    public void play() {
        // Allows one DecodeThread per running period. setDecodePar calls this every time, so a
        // repeat call while running only updates the fields.
        if (running) {
            return;
        }
        running = true;
        Log.i(TAG, "play...");
        // The thread copies width and height at this point, so they must be set before play().
        decodeThread = new DecodeThread(YUVSurfaceView2.this);
        decodeThread.start();
    }

    public VideoFrameQueue mVideoFrameQueue = null;

    protected void putQueue(VideoFrame frame) {
        if (mVideoFrameQueue != null) {
            mVideoFrameQueue.addLast(frame);
        }
    }

    @Override
    public void receiveData(byte[] data, int offset, int length, byte[] headerData, boolean isKeyFrame, int mediaType) {
        // Media type 80 means HEVC; any other value is treated as AVC.
        String mimeType = mediaType == 80 ? "video/hevc" : "video/avc";
        // mimeType starts empty and resetMimeType empties it, so the first frame of a stream
        // always enters this branch.
        if (!mimeType.equals(YUVSurfaceView2.this.mimeType)) {
            Log.i(TAG, "receive data change mime=" + mimeType + ",old=" + this.mimeType);

            if ("video/hevc".equals(mimeType)) {
                FORMAT = com.solvodor.videocodec.api.DecoderPar.CodecFormat.H265;
                if (isSdReplay) {
                    width = 2560;
                    height = 1920;
                }
            } else {
                FORMAT = com.solvodor.videocodec.api.DecoderPar.CodecFormat.H264;
                if (isSdReplay) {
                    if (playbackResolution == 1) {
                        width = 1920;
                        height = 1080;
                    } else {
                        width = 1280;
                        height = 720;
                    }

                }
            }
            // A non-empty previous type means the codec changed mid-stream. The decoder is stopped
            // and joined, then the host gets 65656 after 25 ms so it can restart. On a first
            // frame, only SD replay starts decoding here; otherwise the host must call
            // setDecodePar.
            if (!TextUtils.isEmpty(YUVSurfaceView2.this.mimeType)) {
                stop();
                Message msg = handler.obtainMessage(65656, mimeType);
                handler.sendMessageDelayed(msg, 25);
            } else {
                if (isSdReplay) {
                    Message msg = handler.obtainMessage(65657, mimeType);
                    handler.sendMessage(msg);

                    play();
                }
            }
            YUVSurfaceView2.this.mimeType = mimeType;
        }

        // stop() cleared the queue above, so this frame becomes the first one the restarted
        // decoder sees.
        putQueue(new VideoFrame(data, headerData, isKeyFrame, mimeType));
    }


    @Override
    public void receiveImageInfo(long enc_pos, int vmode, int moving, int coded_pic_width) {

    }


    @Override
    public void receiveBitmap(Bitmap bitmap) {
        //do nothing
    }

    public void resetMimeType() {
        mimeType = "";
    }


    private String mimeType = "";

    /**
     * 缩放大小
     */
    public void scaleView(int distanceX, int distanceY, float scaleRate) {
        // Percent change from the pinch factor, truncated: 1.5 gives 50 and 0.5 gives -50. Factors
        // that truncate to 0 are ignored.
        int rate = (int) ((scaleRate - 1) * 100);

        if (renderer == null || (rate == 0))
            return;
        // Scaling both sides by the reduced ratio keeps the aspect: 16:9 at rate 50 adds 800 by
        // 450 pixels.
        int dx = aspectWidth * rate * 1;
        int dy = aspectHeight * rate * 1;

        int newW = renderer.getDisplayW() + dx;
        int newH = renderer.getDisplayH() + dy;

        // Redraws only when the renderer reports that it accepted the new size.
        if (this.renderer.changeDisplayWH(distanceX, distanceY, newW, newH)) {
            requestRender();
        }
    }

    /**
     * Maps stream mode 1 to 4 and resolution code to codec and size; mode 4 with res 1 gives H.265
     * at 2560x1920. Unlisted combinations keep the previous values. Decoding is always started
     * afterward.
     */
    public void setDecodePar(int res, int mode) {
        Log.i(TAG, "setDecodePar res=" + res + ",resType=" + mode);

        // 根据码流类型和分辨率设置解码格式与尺寸
        switch (mode) {
            case 1: {
                FORMAT = com.solvodor.videocodec.api.DecoderPar.CodecFormat.H264;
                if (res == 5) {
                    width = 640;
                    height = 360;
                } else if (res == 1) {
                    width = 1920;
                    height = 1080;
                }

            }
            break;
            case 2: {
                FORMAT = com.solvodor.videocodec.api.DecoderPar.CodecFormat.H264;
                if (res == 1) {
                    width = 1920;
                    height = 1080;
                } else if (res == 5) {
                    width = 1280;
                    height = 720;
                }
            }
            break;
            case 3: {
                FORMAT = com.solvodor.videocodec.api.DecoderPar.CodecFormat.H264;
                if (res == 1) {
                    width = 1280;
                    height = 720;
                } else if (res == 5) {
                    width = 640;
                    height = 360;
                }
            }
            break;
            case 4: {
                if (res == 1) {
                    FORMAT = com.solvodor.videocodec.api.DecoderPar.CodecFormat.H265;
                    width = 2560;
                    height = 1920;
                } else if (res == 4) {
                    FORMAT = com.solvodor.videocodec.api.DecoderPar.CodecFormat.H264;
                    width = 1280;
                    height = 720;
                } else if (res == 5) {
                    FORMAT = com.solvodor.videocodec.api.DecoderPar.CodecFormat.H264;
                    width = 640;
                    height = 360;
                }
            } break;
        }
        play();
    }


    class DecodeThread extends Thread {
        FrameReceiveThread receiveThread;

        /**
         * Assigns the view's decoder field, which stop() leaves to this thread to release once its
         * loop ends.
         */
        public DecodeThread(YUVSurfaceView2 yuvView2) {
            super("DecoderThread");
            mWeakReference = new WeakReference<>(yuvView2);

            decoder = new Decoder();
        }

        WeakReference<YUVSurfaceView2> mWeakReference;

        VideoFrame currentFrame = null;

        int frameWidth = YUVSurfaceView2.this.width;
        int frameHeight = YUVSurfaceView2.this.height;

        @Override
        public void run() {
            // config Decoder parament
            DecoderPar decoderPar = new DecoderPar();
            // One buffer, software decoding and no automatic frame dropping.
            decoderPar.bufNum = 1;
            decoderPar.width_pix = frameWidth;
            decoderPar.height_pix = frameHeight;
            decoderPar.codecFormat = FORMAT;
            decoderPar.auto_remove_frame = false;
            decoderPar.hardDecode = false;

            // init decoder
            if (!decoder.initDecoder(decoderPar)) {
                Log.e(TAG, "codec init fail!!!");
                return;
            }
            if (mWeakReference != null && mWeakReference.get() != null) {
                // Allocates the planes before the receive thread exists, so getFrame always has
                // buffers to fill.
                mWeakReference.get().upDateRender(decoderPar.width_pix, decoderPar.height_pix);
                // starting the thread of getting frame
                receiveThread = new FrameReceiveThread(mWeakReference.get(), decoder);
                receiveThread.setPriority(Thread.MAX_PRIORITY);
                receiveThread.start();
            }
            VideoFrameInfo frameInfo = new VideoFrameInfo();
            long sleepTime = 0;
            int pendingCount = 0;
            boolean waitingForIFrame = true;
            int frameIndex = 0;

            // An empty queue leads to continue with no sleep, so this loop polls the queue
            // continuously.
            while (null != mWeakReference.get() && mWeakReference.get().running && !Thread.currentThread().isInterrupted()) {

                VideoFrameQueue queue = mVideoFrameQueue;
                if (queue == null) {
                    break;
                }
                pendingCount = queue.getCount();
                if (!(pendingCount > 0)) {
                    continue;
                }

                // 已有解码输出且画面宽度不小于700时，限制送帧间隔
                if ((lastReceiveTime != 0) &&
                    (lastReceiveTime <= 0 || (width >= 700))) {

                    long interval = System.currentTimeMillis() - lastDecodeTime;
                    // Paces input to about one frame per 66 ms: a putData 20 ms ago leads to a 46
                    // ms sleep.
                    if (lastDecodeTime > 0 && interval < 66) {
                        sleepTime = 66 - interval;
                    }


                    if (sleepTime > 0) {
                        try {
                            sleep(sleepTime);
                        } catch (Exception e) {

                        }
                    }


                    // This path feeds frames without the key-frame wait used below.
                    currentFrame = queue.removeHead();
                    if (currentFrame == null) {
                        continue;
                    }


                    byte[] read = currentFrame.frmData;
                    if (read != null && read.length != 0) {
                        int readlen = read.length;
                        if (readlen > 0) {
                            frameIndex++;
                            frameInfo.setPos(frameIndex);
                            frameInfo.setTimeStamp((long) (frameIndex * INTERVAL));
                            boolean result = decoder.putData(frameInfo, read, readlen, 1);
                            L.i(TAG, "decode readlen3=" + readlen);
                            // Retries until the decoder accepts the data. Only an interrupt, as
                            // sent by stop(), ends the retrying early.
                            while (!result && !Thread.currentThread().isInterrupted()) {
                                result = decoder.putData(frameInfo, read, readlen, 1);
                            }
                            lastDecodeTime = System.currentTimeMillis();
                        }
                    }

                    continue;
                }

                // Unthrottled path, used before any decoded output or when width is under 700.
                currentFrame = queue.removeHead();
                if (currentFrame == null) {
                    continue;
                }
                byte[] read = currentFrame.frmData;
                if (read == null || read.length == 0) { // 凡是不需要解码的帧存，在此处理掉
                    continue;
                }
                int readlen = read.length;
                boolean isKeyFrame = currentFrame.isIFrame();
                if (readlen <= 0) {
                    continue;
                }
                // Drops frames until the first key frame so decoding begins from a complete
                // picture.
                if (waitingForIFrame && !isKeyFrame) {
                    continue;
                }


                waitingForIFrame = false;


                frameIndex++;
                frameInfo.setPos(frameIndex);
                frameInfo.setTimeStamp((long) (frameIndex * INTERVAL));
                boolean result = decoder.putData(frameInfo, read, readlen, 1);
                L.i(TAG, "decode readlen1=" + readlen);
                while (!result && !Thread.currentThread().isInterrupted()) {
                    result = decoder.putData(frameInfo, read, readlen, 1);
                }
                lastDecodeTime = System.currentTimeMillis();
            }
            // Runs after the loop ends; interrupting the receive thread makes it exit too.
            decoder.release();
            decoder = null;
            if (receiveThread != null) {
                receiveThread.interrupt();
            }

            Log.i(TAG, "decode thread stop ");
        }
    }


    /**
     * Written by the receive thread and read by the decode thread; 0 means nothing has been
     * decoded since the receive thread started.
     */
    private long lastReceiveTime = 0;
    private long lastDecodeTime = 0;

    Decoder decoder;

    /**
     * Polls the decoder for finished pictures, tracks size changes and timing, and requests one
     * redraw per picture.
     */
    class FrameReceiveThread extends Thread {
        WeakReference<YUVSurfaceView2> mWeakReference;
        WeakReference<Decoder> decoderWeakReference;

        public FrameReceiveThread(YUVSurfaceView2 cameraView, Decoder decoder) {
            mWeakReference = new WeakReference<>(cameraView);
            decoderWeakReference = new WeakReference<>(decoder);
        }

        int lastFrameCode;

        @Override
        public void run() {
            VideoFrameInfo vfi = new VideoFrameInfo();
            int renderCount = 0;
            long renderStartTime = 0;
            boolean hasData = false;
            lastReceiveTime = 0;

            while (null != mWeakReference.get() && mWeakReference.get().running
                    && !Thread.currentThread().isInterrupted() && null != decoderWeakReference.get()) {
                if (hasData) {
                    // After the first picture, 8 s without output sends message 5. The timer is
                    // then reset, so the message repeats every 8 s while output is stalled.
                    if ((System.currentTimeMillis() - lastReceiveTime) > 8 * 1000) {
                        lastReceiveTime = System.currentTimeMillis();
                        handler.sendEmptyMessage(5);
                        Log.i(TAG, "receive frame timeout");
                    }
                }
                // get frame
                int resFrameSize = decoderWeakReference.get().getFrame(vfi, mWeakReference.get().yPlane, mWeakReference.get().uPlane, mWeakReference.get().vPlane);
                if (resFrameSize >= 0) {
                    // A new size updates the view and restarts the frame-time average.
                    if (lastFrameCode == 0 || lastFrameCode != resFrameSize) {
                        lastFrameCode = resFrameSize;
                        mWeakReference.get().upDateWH(resFrameSize >>> 16, resFrameSize & 0x0000FFFF);

                        hasData = true;
                        renderStartTime = 0;
                        renderCount = 0;
                    }
                    if (renderStartTime == 0) {
                        renderStartTime = System.currentTimeMillis();
                    }
                    lastReceiveTime = System.currentTimeMillis();
                    // Milliseconds since the first picture at this size; 10 pictures over 500 ms
                    // give 50 ms per frame, so getFps returns 20.
                    int renderInterval = BigDecimal.valueOf(System.currentTimeMillis())
                            .subtract(BigDecimal.valueOf(renderStartTime)).intValue();
                    ++renderCount;
                    YUVSurfaceView2.decode_one_frame_time = renderInterval / renderCount;
                    mWeakReference.get().requestRender();
                } else {
                    try {
                        // Short wait when no picture is ready. Restoring the interrupt flag ends
                        // the loop.
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    /**
     * Runs on the receive thread. It sends message 17 with the bucket from pickResolution, then
     * passes the size on to the renderer.
     */
    public void upDateWH(int w, int h) {
        Log.i(TAG, "decode updateWH  width:" + w + "height:" + h);

        // 2560x1920 has divisor 640, giving a 4:3 aspect.
        int maxCommon = maxCommonDivisor(w, h);

        this.width = w;
        this.height = h;
        aspectHeight = h / maxCommon;
        aspectWidth = w / maxCommon;


        int resolution = pickResolution(h);

        Message msg = handler.obtainMessage(17, resolution);
        handler.sendMessage(msg);

        if (w > 2500) {
            calcAvgFps();
        }

        renderer.setVideoDimension(w, h);
        renderer.onConfigChange(0);
    }

    /**
     * Sized from the configured decoder dimensions, not the decoded ones: 1280x720 gives 921600
     * bytes for Y and 230400 bytes for each chroma plane.
     */
    protected void upDateRender(int w, int h) {
        Log.i(TAG, "upDateRender w:" + w + " h:" + h);

        yPlane = new byte[w * h];
        uPlane = new byte[w * h / 4];
        vPlane = new byte[w * h / 4];


        if (null != renderer) {
            renderer.setVideoDimension(w, h);
        }
        if (null != renderer) {
            renderer.setDataPoint(yPlane, uPlane, vPlane);
        }

    }


    private int resolutionOffset = 5;

    /**
     * Buckets height in 16-pixel rows. Up to 35 rows (h < 576) gives 360, 40 to 50 rows (640 to
     * 815) gives 720, and 62 rows or more (h >= 992) gives 1080. The gaps return -1; 720 / 16 = 45
     * lands on 720.
     */
    private int pickResolution(int h) {
        h = h / 16;
        if (h <= 30 + resolutionOffset) {
            return 360;
        } else if (!(h >= 45 - resolutionOffset && h <= 45 + resolutionOffset)) {
            if (h >= 67 - resolutionOffset) {
                return 1080;
            } else {
                return -1;
            }

        } else {
            return 720;
        }
    }


    /**
     * 停止解码
     */
    public void stop() {
        // Clears the queue before joining, so the decode loop waits on no backlog. The join
        // returns once DecodeThread has released the decoder and interrupted the receive thread,
        // which is not joined itself.
        running = false;
        Log.i(TAG, "stop...");
        if (null != mVideoFrameQueue) {
            mVideoFrameQueue.removeAll();
        }
        if (decodeThread != null) {
            try {
                decodeThread.interrupt();
                decodeThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            decodeThread = null;
        }
        // Dropped only after the join, so the decode thread's allocation cannot run after them.
        yPlane = null;
        uPlane = null;
        vPlane = null;
    }
}
