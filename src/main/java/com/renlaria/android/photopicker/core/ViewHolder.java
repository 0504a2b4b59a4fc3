package com.renlaria.android.photopicker.core;

import android.content.Context;
import android.view.View;

/**
 * Keeps the views of one list cell. The root view carries the holder as its tag.
 */
public abstract class ViewHolder<T> {
    private View root;

    public abstract View initialize(Context context, int viewType);

    public abstract void update(Context context, int position, int viewType, T data);

    public abstract void clear();

    public View getView(Context context, View convertView, int position, int viewType, T data) {
        if (convertView == null || convertView.getTag() != this || root == null) {
            root = initialize(context, viewType);
            root.setTag(this);
        } else {
            clear();
        }
        update(context, position, viewType, data);
        return root;
    }
}
