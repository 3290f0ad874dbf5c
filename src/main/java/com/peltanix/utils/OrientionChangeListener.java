package com.peltanix.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Turns the activity between portrait and landscape when the phone is turned. It acts only when
 * the sensor moves into another zone, so an orientation the screen chose itself (the full-screen
 * button, back) stays until the phone is turned again.
 */
public class OrientionChangeListener extends OrientationEventListener {

    private Activity activity;
    /**
     * -1 is never requested here, so the first reading in a zone always acts.
     */
    private int lastOrientation = -1;

    public OrientionChangeListener(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        int requested;
        // The zones are 60° wide with 30° gaps between them, so jitter near a border does not flip
        // the screen.
        if (orientation > 330 || orientation < 30) {
            requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation > 240 && orientation < 300) {
            requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (orientation > 60 && orientation < 120) {
            requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else {
            // Between zones, or upside down: keep what is shown.
            return;
        }
        if (requested == lastOrientation) {
            return;
        }
        lastOrientation = requested;
        // No request is made if the activity already has this orientation.
        if (activity.getRequestedOrientation() != requested) {
            activity.setRequestedOrientation(requested);
        }
    }
}
