/*
 * Keeps both sizes when the parent fixes them exactly; otherwise the height follows the width, so
 * the cell is square.
 */
package com.renlaria.android.photopicker.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A square thumbnail cell, cropped to fill.
 */
public class ThumbnailImageView extends LocalImageView {

    public ThumbnailImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public ThumbnailImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The width spec stands in for the height spec, which gives a square cell.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
