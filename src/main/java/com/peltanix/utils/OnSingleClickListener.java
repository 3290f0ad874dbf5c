package com.peltanix.utils;

import android.view.View;

/**
 * Click listener whose onClick is debounced by the implementing base class, which then calls
 * onSingleClick.
 */
public interface OnSingleClickListener extends View.OnClickListener {
    /**
     * Put click handling here rather than in onClick.
     */
    void onSingleClick(View v);
}
