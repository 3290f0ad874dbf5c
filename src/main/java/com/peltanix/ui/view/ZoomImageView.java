/*
 * Shows one picture fitted inside the view's padding and lets the user pinch it larger and drag it
 * while enlarged. baseMatrix is rebuilt by updateBaseMatrix whenever the drawable or size changes,
 * and zoomMatrix is changed by the scale and scroll listeners. After each gesture step,
 * checkBounds corrects zoomMatrix, and applyMatrix draws base followed by zoom. The checkBounds
 * result tells onScroll when a drag reached a side edge, so the parent pager may take the touch.
 */
package com.peltanix.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可双指缩放的ImageView. The picture is fitted to the view (min scale) and can be zoomed in up to
 * MAX_SCALE times and moved while zoomed.
 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

    private static final float MAX_SCALE = 4.0f;

    /**
     * baseMatrix fits the drawable into the view; zoomMatrix is the user's zoom and move on top.
     * Both are null while the ImageView constructor runs.
     */
    private Matrix baseMatrix;
    private Matrix zoomMatrix;
    /**
     * Scratch matrix holding base followed by zoom; checkBounds and applyMatrix overwrite it on
     * each call, so it carries no state between them.
     */
    private Matrix drawMatrix;
    private final float[] values = new float[9];
    private final RectF displayRect = new RectF();

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        baseMatrix = new Matrix();
        zoomMatrix = new Matrix();
        drawMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1 or during a pinch the drag is not applied, so a fitted picture never
                // moves.
                if (getScale() <= 1f || scaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX and distanceY are the previous position minus the current one, so the
                // picture is moved by their negatives to follow the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                boolean atEdge = checkBounds(distanceX);
                applyMatrix();
                // At the left or right edge the pager may take over and turn the page.
                if (atEdge && e2.getPointerCount() == 1) {
                    disallowParentIntercept(false);
                }
                return true;
            }
        });
        // Runs again here because any call made from the ImageView constructor found baseMatrix
        // null and returned without fitting.
        updateBaseMatrix();
    }

    /**
     * 恢复到最小缩放(适应屏幕)
     */
    public void setDefaultMinScale() {
        if (zoomMatrix == null) {
            return;
        }
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector is fed first so that isInProgress is already current when the gesture
        // detector calls onScroll for the same event.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            // A pinch, or any touch on a zoomed picture, belongs to this view, not to the pager.
            disallowParentIntercept(event.getPointerCount() > 1 || getScale() > 1f);
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scale = getScale();
        float factor = detector.getScaleFactor();
        // Clamps so the zoom after this step stays in 1..MAX_SCALE: at scale 3.5 a factor of 1.5
        // would give 5.25, so it becomes 4 / 3.5, about 1.14, and the result is exactly 4.
        if (scale * factor < 1f) {
            factor = 1f / scale;
        } else if (scale * factor > MAX_SCALE) {
            factor = MAX_SCALE / scale;
        }
        // The focus point is shifted into the padded content area, the space the image matrix
        // works in, so the point under the fingers stays put.
        zoomMatrix.postScale(factor, factor, detector.getFocusX() - getPaddingLeft(), detector.getFocusY() - getPaddingTop());
        // Zooming out can open gaps at the edges, so they are closed before drawing; the edge
        // result is not needed here, hence 0.
        checkBounds(0);
        applyMatrix();
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        disallowParentIntercept(true);
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * Only the X scale is read, which equals the Y scale because every scale step uses one factor
     * for both; 1 means the fitted size.
     */
    private float getScale() {
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private void updateBaseMatrix() {
        if (baseMatrix == null) {
            return;
        }
        // Any user zoom is dropped too, since zoomMatrix was built against the old fit and would
        // place the new picture or size wrongly.
        baseMatrix.reset();
        zoomMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            // CENTER scales evenly to fit and centres: a 2000x1000 picture in a 1000x800 area is
            // scaled by 0.5 to 1000x500 and moved down 150.
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * Keeps the picture on screen: centred where it is smaller than the view, otherwise with no
     * gap at the edges. Returns true when a horizontal move of distanceX hit the left or right edge.
     */
    private boolean checkBounds(float distanceX) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return true;
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);

        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0, dy = 0;
        boolean atEdge = false;
        if (displayRect.width() <= viewWidth) {
            // Example: a 600-wide picture at left 100 in a 1000-wide view gets dx = 200 - 100 =
            // 100, leaving 200 on each side.
            dx = (viewWidth - displayRect.width()) / 2 - displayRect.left;
            atEdge = true;
        } else if (displayRect.left > 0) {
            dx = -displayRect.left;
            atEdge = distanceX < 0;
        } else if (displayRect.right < viewWidth) {
            dx = viewWidth - displayRect.right;
            atEdge = distanceX > 0;
        }
        if (displayRect.height() <= viewHeight) {
            dy = (viewHeight - displayRect.height()) / 2 - displayRect.top;
        } else if (displayRect.top > 0) {
            dy = -displayRect.top;
        } else if (displayRect.bottom < viewHeight) {
            dy = viewHeight - displayRect.bottom;
        }
        zoomMatrix.postTranslate(dx, dy);
        return atEdge;
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }
}
