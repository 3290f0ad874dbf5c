package com.peltanix.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nordavik.Library.util.L;

/**
 * 快照浏览ViewPager. A pinch on a ZoomImageView page can leave ViewPager with a pointer id that
 * is no longer in the event, which makes it throw "pointerIndex out of range" (an
 * IllegalArgumentException on devices, an IllegalStateException under Robolectric); such events
 * are dropped here.
 */
public class SnapshotViewPager extends ViewPager {

    private static final String TAG = "SnapshotViewPager";

    public SnapshotViewPager(Context context) {
        super(context);
    }

    public SnapshotViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException | IllegalStateException e) {
            L.i(TAG, "onInterceptTouchEvent " + e.getMessage());
            // Returning false leaves this event to the child; only this one event is dropped, and
            // the next one goes through the pager as usual.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException | IllegalStateException e) {
            L.i(TAG, "onTouchEvent " + e.getMessage());
            // The failed event counts as not handled; later events are passed to ViewPager as
            // usual.
            return false;
        }
    }
}
