/*
 * Passes encoded video frames to a decoder and lets the user pinch and drag the view. receiveData
 * picks the codec per frame, restarts the decoder on the first key frame after a codec change, and
 * skips frames until a key frame follows each start. On failure it closes the decoder and notifies
 * handler. onTouchEvent resizes the view through its FrameLayout params and shifts it with
 * margins; it does nothing until setParentView has been called.
 */
package com.peltanix.ui.view.hardware;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.nordavik.Library.callback.IFrameDataListen;
import com.nordavik.Library.util.L;
import com.peltanix.ui.frame.ISurfaceView;

import java.util.Arrays;

/**
 * Raw H.264/H.265 frames decoded by MediaCodec (DecoderThread) straight onto this surface.
 * Pinch zoom and drag resize and move the view inside its parent FrameLayout.
 */
public class hwSurface extends ISurfaceView implements IFrameDataListen {
    private static final String TAG = "hwSurface";

    // a decoder that is not ready this long after it was started counts as failed
    private static final long START_TIMEOUT = 3000;
    private static final float MAX_SCALE = 4f;

    private Handler handler;
    private FrameLayout parentView;
    private int playType = 0;
    private boolean playing = true;

    private boolean supported = false;
    private boolean started = false;
    private boolean waitIFrame = true;
    private long startTime = 0;

    // size given by the activity's layout, before any zoom
    private int baseWidth, baseHeight;
    private int offsetX, offsetY;
    private float lastTouchX, lastTouchY;
    private float lastPinchDistance;

    public hwSurface(Context context) {
        super(context);
    }

    public hwSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public hwSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    /**
     * Called before the activity lays the view out again; any zoom is dropped.
     */
    public void setParentView(FrameLayout parentView) {
        this.parentView = parentView;
        baseWidth = 0;
        baseHeight = 0;
        offsetX = 0;
        offsetY = 0;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params != null) {
            params.leftMargin = 0;
            params.topMargin = 0;
        }
    }

    public void setPlayStatus(boolean isPlaying) {
        playing = isPlaying;
    }

    /**
     * synchronized like surfaceDestroyed, so surface teardown cannot run in the middle of handling
     * a frame.
     */
    @Override
    public synchronized void receiveData(byte[] data, int length, int frameNo, byte[] pSPS, boolean isI, int codecId) {
        if (!playing || data == null || !surfaceReady) {
            return;
        }
        if (length <= 0 || length > data.length) {
            length = data.length;
        }
        // The copy keeps later writes to the caller's array from reaching the frame.
        byte[] frame = Arrays.copyOf(data, length);
        String mime = codecId == 80 ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;

        // a decoder is (re)started on the first key frame of a stream or after a codec change
        if (!mime.equals(mMime)) {
            // Frames of a new codec before its first key frame are dropped, leaving any running
            // decoder untouched.
            if (!isI) {
                return;
            }
            L.i(TAG, "mime " + mMime + " -> " + mime);
            close();
            mMime = mime;
            ISurfaceView.MIME = mime;
            supported = isSupport();
            started = false;
            waitIFrame = true;
            if (!supported) {
                L.i(TAG, "no decoder for " + mime);
                return;
            }
            init(mime, (pSPS != null && pSPS.length > 0) ? pSPS : frame);
            startTime = SystemClock.elapsedRealtime();
        }
        // When no decoder exists for this codec, every later frame of it stops here until the
        // codec changes.
        if (!supported) {
            return;
        }

        if (isFail()) {
            // Before any frame has been accepted, failure is tolerated for START_TIMEOUT. With a
            // start at 1000 ms, a failing check at 3500 just drops the frame, and one at 4100
            // (3100 ms later) ends the decoder.
            if (started || SystemClock.elapsedRealtime() - startTime > START_TIMEOUT) {
                L.i(TAG, "hardware decode fail");
                close();
                // Clearing mMime makes the next key frame's codec differ from it, so decoding
                // starts again.
                mMime = "";
                if (handler != null) {
                    handler.sendEmptyMessage(49);
                }
            }
            return;
        }
        // started is set before the key frame wait, so a later failure is reported at once even if
        // no frame has reached decoder yet.
        started = true;

        if (waitIFrame) {
            if (!isI) {
                return;
            }
            waitIFrame = false;
        }
        decoder(frame);
    }

    @Override
    public void receiveBitmap(Bitmap bitmap) {

    }

    @Override
    public void receiveImageInfo(long timestamp, int videoWidth, int videoHeight, int videoFPS) {

    }

    @Override
    public synchronized void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL) {
            lastPinchDistance = 0;
            lastTouchX = 0;
            lastTouchY = 0;
            return true;
        }
        if (action != MotionEvent.ACTION_MOVE || parentView == null) {
            return true;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params == null) {
            return true;
        }
        // The base size is read on the first move after setParentView. Non-positive params such as
        // MATCH_PARENT or WRAP_CONTENT fall back to the measured size, and a view that is not yet
        // measured ignores the move.
        if (baseWidth == 0 || baseHeight == 0) {
            baseWidth = params.width > 0 ? params.width : getWidth();
            baseHeight = params.height > 0 ? params.height : getHeight();
            if (baseWidth == 0 || baseHeight == 0) {
                return true;
            }
        }

        if (event.getPointerCount() == 2) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            // The first two-finger move only records the distance; a zero distance would divide by
            // zero in the ratio below.
            if (lastPinchDistance == 0 || distance == 0) {
                lastPinchDistance = distance;
                return true;
            }
            int width = params.width > 0 ? params.width : getWidth();
            // Width follows the finger spread, clamped to 1..MAX_SCALE times the base, and height
            // keeps the base aspect. Example: base 800x450 at width 800, spread going from 200 to
            // 300, gives width 1200 and height 1200*450/800 = 675.
            width = (int) (width * distance / lastPinchDistance);
            width = Math.max(baseWidth, Math.min(width, (int) (baseWidth * MAX_SCALE)));
            params.width = width;
            params.height = width * baseHeight / baseWidth;
            lastPinchDistance = distance;
            // Clearing the drag point stops a finger left after the pinch from jumping the view by
            // the distance it moved meanwhile.
            lastTouchX = 0;
            lastTouchY = 0;
        } else if (event.getPointerCount() == 1) {
            if (lastTouchX == 0 && lastTouchY == 0) {
                // Raw screen coordinates are used because the view moves under the finger, which
                // would shift its local ones.
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                return true;
            }
            offsetX += (int) (event.getRawX() - lastTouchX);
            offsetY += (int) (event.getRawY() - lastTouchY);
            lastTouchX = event.getRawX();
            lastTouchY = event.getRawY();
        } else {
            return true;
        }

        // the view is centred in its parent; the margins move it, but never so far that the
        // area it had before the zoom shows an edge
        int maxX = Math.max(0, (params.width - baseWidth) / 2);
        int maxY = Math.max(0, (params.height - baseHeight) / 2);
        // Example: width 1200 over base 800 gives maxX 200, so offsetX stays in -200..200; at base
        // size the view cannot move at all.
        offsetX = Math.max(-maxX, Math.min(offsetX, maxX));
        offsetY = Math.max(-maxY, Math.min(offsetY, maxY));
        // in portrait the live view (36) moves only sideways
        if (playType == 36 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            offsetY = 0;
        }
        params.leftMargin = offsetX;
        params.topMargin = offsetY;
        setLayoutParams(params);
        return true;
    }
}
