/*
 * Turns touches on a frame into pan, pinch-zoom and tap callbacks for a
 * FloatingLayerTouchListener. Every event first passes through dispatchTouchEvent to the
 * GestureDetector. onTouchEvent then sends multi-pointer events to the ScaleGestureDetector and
 * single-pointer events to the GestureDetector again, but the latter only while the listener
 * reports a scaled display. The scaleInProgress flag is set when a pinch begins and cleared 500 ms
 * after it ends. While it is set, onScroll ignores drags, so the finger left on screen after a
 * pinch does not pan the picture. Each callback checks for a missing listener, so setTouchListener
 * may be called at any time.
 */
package com.peltanix.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.nordavik.Library.util.L;

/**
 *

 *	touch监听类 
 *
 */
public class TouchFrameLayout extends FrameLayout
				implements ScaleGestureDetector.OnScaleGestureListener {
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private FloatingLayerTouchListener touchListener;
	/**
	 * Shared between the scale callbacks and onScroll. It is cleared from a delayed Runnable on
	 * the thread that handled onScaleEnd.
	 */
	private boolean scaleInProgress = false;
	
	public interface FloatingLayerTouchListener{
		/**
		 * 移动
		 * @param scrollX
		 * @param scrollY
		 */
		void onDisplayerOffset(int scrollX, int scrollY);
		/**
		 * Receives the pinch focus point, truncated to int, and the detector's scale factor for
		 * the current event.
		 */
		void onScaleGesture(int x, int y, float scaleFactor);
		/**
		 * Gates single-finger event delivery in onTouchEvent.
		 */
		boolean isScaleDisplayer();
		/**
		 * Its return value is ignored by onSingleTapConfirmed.
		 */
		boolean onLayerClickDone();
	}
	
    
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Feeding the detector here lets it see each event even when a child consumes it, before
		// normal dispatch continues.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scaleFactor = detector.getScaleFactor();
		L.i("TouchFrameLayout", "onScale scaleFactor="+scaleFactor
				+",x="+detector.getFocusX()
				+",y="+detector.getFocusY());
		if (null != touchListener)
			touchListener.onScaleGesture((int)detector.getFocusX()
											, (int)detector.getFocusY()
											, scaleFactor);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		L.i("TouchFrameLayout","onScale begin");
		scaleInProgress = true;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		L.i("TouchFrameLayout","onScaleend 缩放结束，为了防止单指滑动误判，延迟500毫秒!");
		//延迟清除缩放标识，防止单指滑动误判
		Handler h = new Handler();
		// The Handler binds to the current thread's Looper, which for touch callbacks is the UI
		// thread, so the flag is cleared on that same thread.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				L.i("TouchFrameLayout","延迟时间到,设备缩放结束标识!");
				scaleInProgress = false;
			}
		}, 500);
	}
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	super.onTouchEvent(event);
    	
        // The scale detector only receives events while two or more pointers are down.
        if (event.getPointerCount() > 1) {
        	L.i("TouchFrameLayout", "onTouchEvent1");
        	if (null != scaleDetector)
        		scaleDetector.onTouchEvent(event);
        }
        /**
         * 	当前是缩放状态，接受监听到的滑动事件，未处于缩放状态，忽略滑动事件。
         */
        else {
        	L.i("TouchFrameLayout", "onTouchEvent2");
			if (null != touchListener && touchListener.isScaleDisplayer()) {
				L.i("TouchFrameLayout", "onTouchEvent2 is scae state");
				if (null != gestureDetector)
					gestureDetector.onTouchEvent(event);
			}
		}

        // Returning true claims the gesture, so the later move and up events of the same stream
        // are also delivered here.
        return true;
    }
    
    public void setTouchListener(FloatingLayerTouchListener lis){
    	this.touchListener = lis;
    }
    
    
    private void initView(Context context){
    	L.i("TouchFrameLayout", "initView...");
    	scaleDetector = new ScaleGestureDetector(context, this);
    	
    	gestureDetector = new GestureDetector(context
    			, new GestureDetector.SimpleOnGestureListener(){
    			@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    				if (scaleInProgress) {
    					L.i("TouchFrameLayout", "当前处于手势缩放进行中，禁止一切单指滑动操作!");
						return false;
					}
					else {
						L.i("TouchFrameLayout", "当前处于视频画面缩放状态，滑动触发画面移动移动!");
						if (null != touchListener)
							touchListener.onDisplayerOffset(((int)distanceX),(int)-distanceY);
						return true;
					}
				}
    			
    			@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
    				L.i("TouchFrameLayout", "onSingleTapConfirmed");
    				if (null != touchListener)
    					touchListener.onLayerClickDone();
					return true;
				}
    	});
    }

	public TouchFrameLayout(Context context) {
		super(context);
		initView(context);
		L.i("TouchFrameLayout", "TouchFrameLayout oncreate");
    }

    public TouchFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TouchFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }
}
