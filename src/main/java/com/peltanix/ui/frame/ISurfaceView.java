/*
 * A SurfaceView that feeds raw video buffers to a DecoderThread, which renders into this view's
 * surface. The holder callbacks record the surface and whether it is ready. init stores the type
 * in the static MIME field and starts one decoder thread; decoder then queues each buffer and
 * copies the size the decoder last saw. init should come after surfaceCreated, because before that
 * surface is null and initCodec releases the codec instead of starting it. surfaceDestroyed and
 * close stop and drop the thread, so a later init creates a new one.
 */
package com.peltanix.ui.frame;

import android.content.Context;
import android.media.MediaFormat;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ISurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private DecoderThread decoderThread = null;

    private Surface surface;
    protected int mWidth = 0;
    protected int mHeight = 0;
    /**
     * Static, so init on one view changes the type used by isSupport and by every other view's
     * next decoder.
     */
    public static String MIME = "video/avc";
    public boolean ct = true;

    /**
     * Same path that DecoderThread.saveCsdToFile writes, so getHeadData returns the last saved
     * parameter sets followed by a newline byte.
     */
    private String csdFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HeadData/csdM301.data";
    public String mMime = "";
    public boolean surfaceReady = false;

    public ISurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHolder().addCallback(this);
    }

    public ISurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public ISurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    private void createDecoder(Surface surface, byte[] headData) {
        if (decoderThread == null) {
            // AVC decoders get no head data; other types get it for csd-0.
            if (MIME.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                decoderThread = new DecoderThread(surface, MIME, null);
            } else {
                decoderThread = new DecoderThread(surface, MIME, headData);
            }
            decoderThread.onStart();
        }
    }

    private byte[] readCsdFromFile() {
        Log.i("ISurfaceView", "readCsdFromFile..");
        try {
            File file = new File(csdFilePath);
            if (!file.exists()) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        FileInputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            inputStream = new FileInputStream(new File(csdFilePath));
            byte[] buffer = new byte[1024];
            int len;
            byteArrayOutputStream = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                if (byteArrayOutputStream != null)
                    byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean isSupport() {
        DecoderThread decoderThread = new DecoderThread();
        return decoderThread.isSupport(MIME);
    }

    public void changeFrameFormat(String MIME, byte[] headData) {
        // With no decoder, this starts one through init, which also updates the static MIME. With
        // a decoder running, only that decoder's own type changes.
        if (decoderThread == null)
            init(MIME, headData);
        else
            decoderThread.changeMediaCodec(MIME, headData);

    }

    public void close() {
        stopDecoder();
    }

    protected void decoder(byte[] buf) {
        // Buffers that arrive before decodeLoop starts or after a codec error are dropped. Width
        // and height are copied after each buffer and stay 0 until the decoder sees a format
        // change.
        if (decoderThread == null || !decoderThread.isReady())
            return;
        decoderThread.putBuffer(buf);
        mWidth = decoderThread.getWidth();
        mHeight = decoderThread.getHeight();
    }

    public byte[] getHeadData() {
        return readCsdFromFile();
    }

    public boolean init(String MIME, byte[] headData) {
        ISurfaceView.MIME = MIME;
        createDecoder(surface, headData);
        return true;
    }

    /**
     * True only when a decoder exists but is not ready, such as after a codec error or before its
     * loop has begun. Having no decoder counts as no failure.
     */
    protected boolean isFail() {
        if (decoderThread == null || decoderThread.isReady())
            return false;
        else
            return true;
    }

    protected void setFrameRate(int fps) {
        if (decoderThread != null)
            decoderThread.setmFrameRate(fps);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        holder.setFixedSize(width, height);
        surfaceReady = true;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("ISurfaceView", "surfaceCreated createDecoder1" + MIME);
        surface = holder.getSurface();
        surfaceReady = true;
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        Log.i("ISurfaceView", "surfaceDestroyed createDecoder1");
        stopDecoder();
        surface = null;
        mMime = "";
    }

    /**
     * onStop only sets a flag; the thread releases the codec when its loop next checks isStop. The
     * reference is dropped at once so that a new decoder can be created.
     */
    private void stopDecoder() {
        if (decoderThread != null)
            decoderThread.onStop();
        decoderThread = null;
    }
}
