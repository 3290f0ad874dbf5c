/*
 * Shows a stream of frame bitmaps on a translucent SurfaceView and lets the user pinch to zoom and
 * drag to pan. Frames arrive through receiveBitmap, which sizes the source rectangle frameRect to
 * the bitmap. A thread started in surfaceCreated redraws the latest frame about every 66 ms,
 * scaling frameRect onto surfaceRect, the whole surface, over a blurred background. Touch gestures
 * shrink, grow and shift frameRect within the limits minX to maxY, with rules that depend on
 * orientation and playType. surfaceChanged recomputes the rectangles for a new surface size, and
 * surfaceDestroyed stops the thread under surfaceLock before recycling the bitmaps.
 */
package com.peltanix.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.nordavik.Library.callback.IFrameDataListen;
import com.nordavik.Library.util.FastBlurUtil;
import com.nordavik.Library.util.ImageUtils;
import com.peltanix.utils.PathUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @Description: Surface监控视图
 */
public class SurfaceMonitor extends SurfaceView implements SurfaceHolder.Callback, IFrameDataListen {
    private Context context = null;
    private SurfaceHolder holder = null;
    /**
     * Canvas locked from the holder for the draw in progress; displayView calls share it, and
     * surfaceLock serialises them.
     */
    private Canvas canvas = null;

    /**
     * Each instance keeps its own surface size, bitmap size and the three rectangles.
     */
    private float surfaceWidth, surfaceHeight, bitmapWidth, bitmapHeight;
    /**
     * Source rectangle in frame-bitmap pixels that is drawn onto the whole surface; it may extend
     * past the bitmap edges, and a smaller rectangle means a closer zoom.
     */
    private Rect frameRect = new Rect();

    private Rect surfaceRect = new Rect();
    /**
     * Source rectangle taken from the background bitmap; surfaceRect always spans from (0, 0) to
     * the surface width and height.
     */
    private Rect backgroundRect = new Rect();

    /**
     * Starts true so that the first frame computes the scaled size and frameRect; it is set again
     * whenever the frame size changes.
     */
    private boolean needResize = true;
    /**
     * viewWidth and viewHeight copy the surface size; backgroundWidth and backgroundHeight give
     * the size of the crop taken from the background bitmap.
     */
    private float viewWidth, viewHeight, backgroundWidth, backgroundHeight;
    // 显示宽除以高
    private float viewRatio;
    // 图片宽除以高
    private float bitmapRatio;
    // 图片以图片自身适应 View 窗口，缩放的宽度和高度（图片宽/高比例与 View 宽/高比例不同时）
    private float scaledWidth, scaledHeight;

    /**
     * In portrait, value 36 and values 37 to 40 each have their own zoom rules, and only 37 to 40
     * allow vertical panning and vertical clamping.
     */
    private int playType = 0;

    private Bitmap backgroundBitmap = null;
    private Bitmap frameBitmap = null;
    /**
     * Returned by getRectSize; it becomes true after a surface or frame size change, or when a
     * pinch leaves the source covering the whole bitmap on both axes, and false when a pinch zooms
     * in past that.
     */
    private boolean rectSizeChanged = true;
    /**
     * The render loop runs while this field is non-null; surfaceDestroyed clears it to end the
     * loop.
     */
    private Thread renderThread = null;
    /**
     * Stays false until the first frame arrives, so draws before that show only the background.
     */
    private boolean frameReady = false;

    /**
     * Held around each draw and around clearing renderThread, so a shutdown waits for any draw in
     * progress.
     */
    Lock surfaceLock = new ReentrantLock();

    //Touch事件第一根手指坐标
    private float touchX1, touchY1;
    //Touch事件第二根手指坐标
    private float touchX2, touchY2;
    //Touch事件第一根手指上次坐标
    private float lastTouchX, lastTouchY;
    //缩放手指之间的的上一个推送的距离
    private float lastPinchDistance;

    // full-screen 的 X 坐标
    private float fitLeft, fitRight;
    // full-screen 的 Y 坐标
    private float fitTop, fitBottom;
    // full-screen 的宽度和高度
    private float fitWidth, fitHeight;

    // 缩放及拉大后允许出现的边界，默认为 full-screen 边界
    private float minX, minY, maxX, maxY;

    /**
     * While false, incoming frames are dropped and the last stored frame keeps being redrawn.
     */
    private boolean playing = true;


    public SurfaceMonitor(Context context) {
        this(context, null);
    }

    public SurfaceMonitor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SurfaceMonitor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);
        // 隐藏SurfaceView主可见页面，开启透明
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    public SurfaceMonitor setPlayType(int playType) {
        this.playType = playType;
        return this;
    }

    /**
     * 设置背景图
     */
    public SurfaceMonitor setSurfaceBackground(int bitmapId) {
        // The decoded resource is blurred and kept as the background; backgroundRect is not
        // recomputed here but in the next surfaceChanged.
        Bitmap fromResource = BitmapFactory.decodeResource(getResources(), bitmapId);
        backgroundBitmap = Bitmap.createBitmap(FastBlurUtil.fastBlur(context, fromResource));
        return this;
    }

    /**
     * 设置背景图
     */
    public SurfaceMonitor setSurfaceBackground(String cameraID, int bitmapId) {
        // Uses the stored snapshot for this camera and falls back to the resource when the
        // snapshot cannot be loaded; either way the image is blurred.
        Bitmap bitmapFromPath = ImageUtils.getBitmapFromPath(PathUtil.getSnapshotPath(context, cameraID));
        if (bitmapFromPath == null) {
            bitmapFromPath = BitmapFactory.decodeResource(getResources(), bitmapId);
        }
        backgroundBitmap = Bitmap.createBitmap(FastBlurUtil.fastBlur(context, bitmapFromPath));
        // Before the surface size is known the view size is still 0; surfaceChanged calls this
        // again with the real size.
        computeBackgroundRect();
        return this;
    }

    /**
     * 重新计算背景图，根据 View 大小数据填充 backgroundWidth 和 backgroundHeight 参数。
     */
    private void computeBackgroundRect() {
        if (backgroundBitmap != null) {
            // In portrait a centred strip of full height with the view's aspect ratio is used. For
            // example, a 1280x720 background on a 1080x1920 view gives a width of 720*1080/1920 =
            // 405 and a left edge of (1280-405)/2 = 437. In landscape the whole bitmap is used.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                backgroundHeight = backgroundBitmap.getHeight();
                backgroundWidth = backgroundHeight * viewWidth / viewHeight;
            } else {
                backgroundWidth = backgroundBitmap.getWidth();
                backgroundHeight = backgroundBitmap.getHeight();
            }
            backgroundRect.left = (int) ((backgroundBitmap.getWidth() - backgroundWidth) / 2);
            backgroundRect.top = (int) ((backgroundBitmap.getHeight() - backgroundHeight) / 2);
            backgroundRect.right = backgroundRect.left + (int) backgroundWidth;
            backgroundRect.bottom = backgroundRect.top + (int) backgroundHeight;
        }
    }

    /**
     * 根据 Surface 大小填充 viewWidth、viewHeight 及 surfaceRect。
     */
    private void updateSurfaceRect() {
        viewWidth = surfaceWidth;
        viewHeight = surfaceHeight;
        surfaceRect.left = 0;
        surfaceRect.top = 0;
        surfaceRect.right = (int) viewWidth;
        surfaceRect.bottom = (int) viewHeight;
    }

    /**
     * 根据图片比例计算 scaledWidth 和 scaledHeight 参数。
     */
    private void computeScaledSize() {
        // Gives the source rectangle the view's aspect ratio, so drawing it onto the surface
        // scales both axes equally. Portrait keeps the full bitmap width; landscape keeps the full
        // width or the full height, whichever makes the rectangle cover the whole bitmap. For
        // example, a 2000x900 view (ratio 2.22) and a 1280x720 bitmap (1.78) keep the height of
        // 720 and widen the source to 1600.
        viewRatio = viewWidth / viewHeight;
        bitmapRatio = bitmapWidth / bitmapHeight;

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            scaledWidth = bitmapWidth;
            scaledHeight = scaledWidth * viewHeight / viewWidth;
        } else {
            if (viewRatio < bitmapRatio) {
                scaledWidth = bitmapWidth;
                scaledHeight = scaledWidth / viewRatio;
            } else if (viewRatio > bitmapRatio) {
                scaledHeight = bitmapHeight;
                scaledWidth = scaledHeight * viewRatio;
            } else {
                scaledWidth = bitmapWidth;
                scaledHeight = bitmapHeight;
            }
        }
    }

    /**
     * 根据图片比例计算 frameRect 参数。
     */
    private void computeFrameRect() {
        // Centres the source on the bitmap; in the 1600x720 example, left is (1280-1600)/2 = -160
        // and right is 1440, so the source reaches past both side edges.
        frameRect.left = (int) ((bitmapWidth - scaledWidth) / 2);
        frameRect.top = (int) ((bitmapHeight - scaledHeight) / 2);
        frameRect.right = frameRect.left + (int) scaledWidth;
        frameRect.bottom = frameRect.top + (int) scaledHeight;

        // 定义该区域为 full-screen 区域
        fitWidth = scaledWidth;
        // The centred rectangle is stored as the full-screen fit state and as the starting pan
        // limits, so every later zoom or pan begins from it.
        fitHeight = scaledHeight;
        fitLeft = frameRect.left;
        fitTop = frameRect.top;
        fitRight = frameRect.right;
        fitBottom = frameRect.bottom;
        minX = fitLeft;
        minY = fitTop;
        maxX = fitRight;
        maxY = fitBottom;
    }

    /**
     * 设置图片大小。
     */
    private void setBitmapSize(Bitmap bitmap) {
        // A zero-sized bitmap leaves all state unchanged.
        if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }

        // 如果当前位图的大小与最近存储的大小不同，开始与新位图进行比例缩放。
        if (bitmap.getWidth() != bitmapWidth || bitmap.getHeight() != bitmapHeight) {
            needResize = true;
            rectSizeChanged = true;
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }

        // 如果需要调整新大小，按照自适应方式按比例调整。
        if (needResize) {
            if (bitmapWidth == 0 || bitmapHeight == 0) {
                return;
            }

            // This also runs on the first frame, because needResize starts true.
            computeScaledSize();
            computeFrameRect();
            needResize = false;
        }
    }

    private void setScaleImage(float scale) {
        // The scale is the last pinch distance divided by the current one, so spreading the
        // fingers gives a value below 1 and a smaller source, which zooms in. Going from 200 to
        // 250 px gives 0.8 and turns a 1600 px wide source into 1280. The aspect ratio is kept, so
        // each clamp below recomputes the other side from it.
        float width = scaledWidth * scale;
        float height = scaledHeight * scale;
        float ratio = width / height;

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (playType == 36) {
                // For playType 36 the source can be neither wider nor shorter than the bitmap; it
                // keeps its horizontal centre and is recentred vertically on the bitmap.
                if (width > bitmapWidth) {
                    width = bitmapWidth;
                    height = width / ratio;
                }

                if (height < bitmapHeight) {
                    height = bitmapHeight;
                    width = height * ratio;
                }

                frameRect.left -= (width - scaledWidth) / 2;
                frameRect.right = (int) (frameRect.left + width);
                frameRect.top = (int) (-(height - bitmapHeight) / 2);
                frameRect.bottom = (int) (frameRect.top + height);

                setLimits(1, 0, bitmapWidth);
            } else if (playType == 40 ||
                    playType == 37
                    || playType == 38
                    || playType == 39) {
                // For 37 to 40 the width stays between a quarter of the bitmap width and all of
                // it, for example 320 to 1280 px for a 1280 bitmap, and both axes are limited to
                // the bitmap.
                if (width > bitmapWidth) {
                    width = bitmapWidth;
                    height = width / ratio;
                }

                if (width < bitmapWidth / 4) {
                    width = bitmapWidth / 4;
                    height = width / ratio;
                }

                // Subtracting half the size change keeps the source centred where it was: growing
                // from 1024 to 1280 wide moves left 128 px further left.
                frameRect.left -= (width - scaledWidth) / 2;
                frameRect.right = (int) (frameRect.left + width);
                frameRect.top -= (height - scaledHeight) / 2;
                frameRect.bottom = (int) (frameRect.top + height);

                setLimits(1, 0, bitmapWidth);
                setLimits(2, 0, bitmapHeight);
            }
        } else {
            // In landscape the source never grows wider than the fit rectangle, so zooming out
            // stops at the initial fit. The horizontal limits are the fit bounds while the source
            // is wider than the bitmap, and the bitmap itself otherwise.
            if (width > fitWidth) {
                width = fitWidth;
                height = width / ratio;
            }
            if (width > bitmapWidth) {
                setLimits(1, fitLeft, fitRight);
            } else {
                setLimits(1, 0, bitmapWidth);
            }

            if (width < bitmapWidth / 4) {
                width = bitmapWidth / 4;
                height = width / ratio;
            }

            // A source taller than the bitmap is recentred vertically on the fit rectangle and
            // limited to it; otherwise it grows or shrinks around its current centre within the
            // bitmap. In both cases the width is also resized around the current centre.
            if (scaledHeight > bitmapHeight) {
                adjustFrameRect(2, true, width, height);
                setLimits(2, fitTop, fitBottom);
            } else if (scaledHeight <= bitmapHeight) {
                adjustFrameRect(2, false, width, height);
                setLimits(2, 0, bitmapHeight);
            } else if (scaledWidth > bitmapWidth) {
                adjustFrameRect(1, true, width, height);
                setLimits(1, fitLeft, fitRight);
            } else if (scaledWidth <= bitmapWidth) {
                adjustFrameRect(1, false, width, height);
                setLimits(1, 0, bitmapWidth);
            }
        }
        // Moves the resized rectangle back inside the limits just set, before the new size is
        // stored.
        clampFrameRect(width, height);

        scaledWidth = width;
        scaledHeight = height;
    }


    /**
     * 实现图片无法越过其父视图的边界。
     */
    private void moveFrame(float dx, float dy) {
        // Horizontal bounds are reset before panning, to the fit view while the source is wider
        // than the bitmap and otherwise to the full bitmap. Panning moves the
        // source opposite to the finger so the image follows the touch.
        if (scaledWidth > bitmapWidth) {
            setLimits(1, fitLeft, fitRight);
        } else {
            setLimits(1, 0, bitmapWidth);
        }
        frameRect.left -= (int) dx;
        frameRect.right -= (int) dx;

        // In landscape the vertical limits follow the same taller-than-bitmap test, and vertical
        // panning happens only while the source is shorter than the bitmap; in portrait only
        // playTypes 37 to 40 pan vertically.
        if (this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (scaledHeight > bitmapHeight) {
                setLimits(2, fitTop, fitBottom);
            } else if (scaledHeight <= bitmapHeight) {
                setLimits(2, 0, bitmapHeight);
            } else if (scaledWidth > bitmapWidth) {
                setLimits(1, fitLeft, fitRight);
            } else if (scaledWidth <= bitmapWidth) {
                setLimits(1, 0, bitmapWidth);
            }

            if (scaledHeight < bitmapHeight) {
                frameRect.top -= (int) dy;
                frameRect.bottom -= (int) dy;
            }
        } else {
            int mode = playType;
            switch (mode) {
                case 40:
                case 37:
                case 38:
                case 39:
                    frameRect.top -= (int) dy;
                    frameRect.bottom -= (int) dy;
                    break;
            }
        }

        // Clamps with the current size, so panning never resizes the source.
        clampFrameRect(scaledWidth, scaledHeight);
    }

    /**
     * 调整 / 针对该图片不再与父 View 边界对齐的情况。
     */
    private void adjustFrameRect(int dir, boolean reset, float width, float height) {
        // dir 1 resizes around the vertical centre and lets reset centre the new width on the fit
        // rectangle; dir 2 does the same with the axes swapped. Without reset, both axes grow or
        // shrink around the current centre.
        if (dir == 1) {
            frameRect.top -= (height - scaledHeight) / 2;
            frameRect.bottom += (height - scaledHeight) / 2;
            if (reset) {
                frameRect.left = (int) (fitLeft - (width - fitWidth) / 2);
                frameRect.right = (int) (fitRight + (width - fitWidth) / 2);
            } else {
                frameRect.left -= (width - scaledWidth) / 2;
                frameRect.right = (int) (frameRect.left + width);
            }
        } else if (dir == 2) {
            frameRect.left -= (width - scaledWidth) / 2;
            frameRect.right = (int) (frameRect.left + width);
            if (reset) {
                frameRect.top = (int) (fitTop - (height - fitHeight) / 2);
                frameRect.bottom = (int) (fitBottom + (height - fitHeight) / 2);
            } else {
                frameRect.top -= (height - scaledHeight) / 2;
                frameRect.bottom += (height - scaledHeight) / 2;
            }
        }
    }

    private void setLimits(int dir, float min, float max) {
        // dir 1 sets the horizontal range and dir 2 the vertical one; any other value is ignored.
        if (dir == 1) {
            minX = min;
            maxX = max;
        } else if (dir == 2) {
            minY = min;
            maxY = max;
        }
    }

    private void clampFrameRect(float width, float height) {
        // Moves the rectangle into the limits without resizing it. The right and bottom checks run
        // last, so a rectangle larger than its range ends up aligned to maxX or maxY. For example,
        // limits 0 to 1280 and a 1024 wide rectangle at left -50 give 0 to 1024. Vertical clamping
        // applies only in landscape or for playTypes 37 to 40.
        if (frameRect.left < minX) {
            frameRect.left = (int) minX;
            frameRect.right = (int) (minX + width);
        }

        if (frameRect.right > maxX) {
            frameRect.left = (int) (maxX - width);
            frameRect.right = (int) maxX;
        }

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (frameRect.top < minY) {
                frameRect.top = (int) minY;
                frameRect.bottom = (int) (minY + height);
            }

            if (frameRect.bottom > maxY) {
                frameRect.top = (int) (maxY - height);
                frameRect.bottom = (int) maxY;
            }
        } else {
            switch (playType) {
                case 40:
                case 37:
                case 38:
                case 39:
                    if (frameRect.top < minY) {
                        frameRect.top = (int) minY;
                        frameRect.bottom = (int) (minY + height);
                    }

                    if (frameRect.bottom > maxY) {
                        frameRect.top = (int) (maxY - height);
                        frameRect.bottom = (int) maxY;
                    }
                    break;
            }
        }
    }

    public void displayView(Bitmap bitmap) {
        // Holding the lock makes surfaceDestroyed wait until this draw has been posted.
        surfaceLock.lock();
        try {
            // 获取画布
            canvas = holder.lockCanvas();
            if (canvas != null) {
                // The surface is translucent, so it is cleared to transparent first; otherwise
                // parts of the previous frame could remain.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // 位图显示前绘制背景
                if (backgroundBitmap != null) {
                    canvas.drawBitmap(backgroundBitmap, backgroundRect, surfaceRect, null);
                }

                if (bitmap != null && !bitmap.isRecycled() && frameReady) {
                    // Draws the frameRect part of the frame, scaled to fill the whole surface.
                    canvas.drawBitmap(bitmap, frameRect, surfaceRect, null);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (canvas != null) {
                // Posting in finally means the canvas is released even when drawing throws.
                holder.unlockCanvasAndPost(canvas);
            }
        }
        surfaceLock.unlock();
    }

    public boolean getRectSize() {
        return this.rectSizeChanged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Lifting any finger resets all gesture state, so the next move starts a new pinch or drag
        // instead of jumping from old positions.
        if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP || event.getActionMasked() == MotionEvent.ACTION_POINTER_2_UP) {
            touchX1 = 0;
            touchX2 = 0;
            touchY1 = 0;
            touchY2 = 0;
            lastPinchDistance = 0;
            lastTouchX = 0;
            lastTouchY = 0;
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (event.getPointerCount() == 2) {
                touchX1 = event.getX(0);
                touchX2 = event.getX(1);
                touchY1 = event.getY(0);
                touchY2 = event.getY(1);

                float currentPinchDistance = pointDistance(touchX1, touchY1, touchX2, touchY2);
                // The first two-finger move only records a baseline distance; zooming begins with
                // the next one.
                if (lastPinchDistance == 0) {
                    lastPinchDistance = currentPinchDistance;
                    return true;
                }

                setScaleImage(lastPinchDistance / currentPinchDistance);

                if (scaledWidth >= bitmapWidth && scaledHeight >= bitmapHeight) {
                    rectSizeChanged = true;
                } else {
                    rectSizeChanged = false;
                }
                lastPinchDistance = currentPinchDistance;
            } else if (event.getPointerCount() == 1) {
                // Zero doubles as unset: the first one-finger move stores x, the second stores y,
                // and panning begins with the third. A finger at exactly 0 on either axis is
                // treated as unset in the same way.
                if (lastTouchX == 0) {
                    lastTouchX = event.getX();
                    return true;
                }
                if (lastTouchY == 0) {
                    lastTouchY = event.getY();
                    return true;
                }

                // The change since the previous move is passed to moveFrame, which shifts the
                // source the opposite way.
                float dX = event.getX() - lastTouchX;
                float dY = event.getY() - lastTouchY;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                moveFrame(dX, dY);
            }
        }
        // Returning true for every event, including the initial down, keeps the rest of the
        // gesture coming to this view.
        return true;
    }


    private float pointDistance(float x1, float y1, float x2, float y2) {
        // Straight-line distance between the two fingers.
        return (float) Math.sqrt((Math.abs((x1 - x2) * (x1 - x2))) + (Math.abs((y1 - y2) * (y1 - y2))));
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only one render thread exists at a time; surfaceDestroyed sets the field back to null,
        // so a recreated surface starts a new one.
        if (renderThread == null) {
            //开启绘制线程
            renderThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (renderThread != null) {
                        long start = SystemClock.currentThreadTimeMillis();
                        // Draws whatever frameBitmap holds at each pass, so the last frame keeps
                        // being redrawn when no new one arrives.
                        displayView(frameBitmap);
                        long renderingSpend = SystemClock.currentThreadTimeMillis() - start;
                        // Sleeps for the rest of a 66 ms slot: a 10 ms draw gives a 56 ms sleep,
                        // and a draw of 66 ms or more starts the next pass at once.
                        long sleepTime = 66 - renderingSpend;
                        if (sleepTime > 0) {
                            //保持每个帧渲染间隔时间相同，15帧* 66毫秒=1秒
                            try {
                                Thread.sleep(sleepTime);
                            } catch (InterruptedException e) {
                                // The interrupt from surfaceDestroyed ends the sleep early, and
                                // the loop then sees renderThread as null and exits.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            renderThread.start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Recomputes every rectangle for the new surface size. frameRect is rebuilt only once a
        // frame size is known, and it goes back to the centred fit, dropping any zoom or pan.
        surfaceWidth = width;
        surfaceHeight = height;
        updateSurfaceRect();
        computeBackgroundRect();
        if (bitmapWidth != 0 && bitmapHeight != 0) {
            computeScaledSize();
            computeFrameRect();
        }
        rectSizeChanged = true;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (renderThread != null) {
            Thread thread = renderThread;
            // Clearing the field under the lock waits for a draw in progress, the interrupt wakes
            // a sleeping thread, and join waits for it to end, so the bitmaps below are recycled
            // only after the loop has stopped.
            surfaceLock.lock();
            renderThread = null;
            surfaceLock.unlock();
            thread.interrupt();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // After this the background is gone, so a recreated surface shows none until
        // setSurfaceBackground is called again.
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }

        System.gc();
    }

    @Override
    public void receiveBitmap(Bitmap bitmap) {
        // Empty or zero-sized frames are ignored and the previous frame stays on screen.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }

        if (!playing) {
            return;
        }

        // Updates the rectangles for the new frame size before the frame is stored and marked
        // ready.
        setBitmapSize(bitmap);
        frameBitmap = Bitmap.createBitmap(bitmap);
        frameReady = true;
    }

    @Override
    public void receiveData(byte[] bytes, int i, int i1, byte[] bytes1, boolean b, int i2) {

    }


    @Override
    public void receiveImageInfo(long l, int i, int i1, int i2) {

    }

    public void setPlayStatus(boolean isPlaying) {
        // Pausing only gates receiveBitmap; the render thread keeps drawing the stored frame.
        playing = isPlaying;
    }


}
