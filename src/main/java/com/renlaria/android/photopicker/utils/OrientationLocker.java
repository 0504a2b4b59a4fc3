/*
 * Locks an activity's requested orientation and later restores it, with the previous request
 * remembered in the instance.
 */
package com.renlaria.android.photopicker.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Holds the screen in its current orientation while another app (the camera) is in front.
 */
public class OrientationLocker {
    private boolean locked;
    private int previousOrientation;

    public void lockOrientation(Activity activity) {
        // A second lock while already locked is ignored, so the saved orientation is not
        // overwritten with the locked value.
        if (activity == null || locked) {
            return;
        }
        previousOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        locked = true;
    }

    public void unlockOrientation(Activity activity) {
        if (activity == null || !locked) {
            return;
        }
        // Restores the request saved by lockOrientation; use the same instance for both calls.
        activity.setRequestedOrientation(previousOrientation);
        locked = false;
    }
}
