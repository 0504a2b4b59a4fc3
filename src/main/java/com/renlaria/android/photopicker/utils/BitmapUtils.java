/*
 * Draws a small placeholder bitmap for images that can't be decoded.
 */
package com.renlaria.android.photopicker.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapUtils {

    /**
     * A dark square with a cross, shown for an image that can't be read.
     */
    public static Bitmap getFailedBitmap(int width) {
        // The side is a quarter of the width and at least 1 px. For width 1080 the square is 270
        // px, the stroke is 13 px, and both diagonals run from 90 to 180 px, a cross in the middle
        // third.
        int size = Math.max(1, width / 4);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xff3a3a3a);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xff888888);
        paint.setStrokeWidth(Math.max(1, size / 20));
        canvas.drawLine(size / 3, size / 3, size * 2 / 3, size * 2 / 3, paint);
        canvas.drawLine(size * 2 / 3, size / 3, size / 3, size * 2 / 3, paint);
        return bitmap;
    }
}
