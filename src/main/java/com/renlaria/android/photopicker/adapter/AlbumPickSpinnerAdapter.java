/*
 * Adapts the album list to the action-bar spinner. The closed spinner shows the chosen album's
 * name as a white, single-line, 18sp TextView. The open list shows the base adapter's album rows.
 */
package com.renlaria.android.photopicker.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlaria.android.photopicker.model.AlbumEntry;

import java.util.ArrayList;

/**
 * The album spinner of the action bar: the chosen album's name, the album rows when open.
 */
public class AlbumPickSpinnerAdapter extends AlbumPickAdapter {
    private final Context context;

    public AlbumPickSpinnerAdapter(Context context, ArrayList<AlbumEntry> bucketsList) {
        super(context, bucketsList);
        this.context = context;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView; otherwise a new one is made, and the
        // styling is applied on every call.
        TextView title = view instanceof TextView ? (TextView) view : new TextView(context);
        title.setTextColor(0xffffffff);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine(true);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setText(getItem(position).getName());
        return title;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        // Drop-down rows come from the base adapter's getView, so they match the album rows.
        return super.getView(position, view, parent);
    }
}
