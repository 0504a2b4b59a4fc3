/*
 * Extends the base merge adapter so that one fixed View can be inserted as its own single-row
 * section, wrapped in an inner BaseAdapter.
 */
package com.renlaria.android.photopicker.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The app's MergeAdapter with single views as their own sections.
 */
public class MergeAdapter extends com.renlaria.android.ui.MergeAdapter {

    public void addView(final View view) {
        addAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public Object getItem(int position) {
                return view;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemViewType(int position) {
                // This view type makes the list leave the row out of recycling, so this view is
                // never offered as convertView to another position.
                return IGNORE_ITEM_VIEW_TYPE;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Returns the same view every time and ignores convertView, since the section has
                // only this one row.
                return view;
            }
        });
    }
}
