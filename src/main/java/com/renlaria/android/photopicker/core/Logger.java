/*
 * Passes error, debug and warning messages, with their tag and a throwable where given, on to
 * android.util.Log.
 */
package com.renlaria.android.photopicker.core;

import android.util.Log;

public class Logger {

    public static void e(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }

    public static void d(String tag, String message, Throwable e) {
        Log.d(tag, message, e);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
