/*
 * Converts dp to pixels with the system display density, rounded; at density 2.75, 10 dp gives 28
 * px.
 */
package com.renlaria.android.photopicker.core;

import android.content.res.Resources;

public class Dp {

    public static int toPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
