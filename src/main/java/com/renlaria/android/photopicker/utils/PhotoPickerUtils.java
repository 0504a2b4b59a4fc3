/*
 * Small static helpers: whether the caller runs on the main thread, and the display width and
 * height in pixels from the system resources.
 */
package com.renlaria.android.photopicker.utils;

import android.content.res.Resources;
import android.os.Looper;

public class PhotoPickerUtils {

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
