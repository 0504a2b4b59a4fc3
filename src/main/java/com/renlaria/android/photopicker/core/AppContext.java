/*
 * Keeps one application Context in a static field for code that has no Context of its own; it
 * stays null until setAppContext runs.
 */
package com.renlaria.android.photopicker.core;

import android.content.Context;

public class AppContext {
    private static Context context;

    public static void setAppContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
