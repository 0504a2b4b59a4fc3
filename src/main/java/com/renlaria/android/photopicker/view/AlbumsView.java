/*
 * A centred text tile labelled from a string resource and measured square.
 */
package com.renlaria.android.photopicker.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.renlaria.android.photopicker.R;

/**
 * The grid tile that leads to the album list.
 */
public class AlbumsView extends TextView {

    public AlbumsView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xff2b2b2b);
        setTextColor(0xffffffff);
        setText(R.string.picker_albums);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height makes the tile as tall as it is wide.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
