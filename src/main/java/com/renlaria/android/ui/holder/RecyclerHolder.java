/*
 * A typed RecyclerView holder built from a view or from a layout resource. Subclasses fill their
 * views in bind, and $ finds child views cast to the type the caller expects.
 */
package com.renlaria.android.ui.holder;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclerHolder<T> extends RecyclerView.ViewHolder {

    public RecyclerHolder(View view) {
        super(view);
    }

    /**
     * Inflates with the parent so layout params resolve, without attaching, because RecyclerView
     * attaches the view itself.
     */
    public RecyclerHolder(@LayoutRes int res, @NonNull ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    /**
     * Without a parent, the layout's root layout params are not applied.
     */
    public RecyclerHolder(@LayoutRes int res, @NonNull Context context) {
        this(LayoutInflater.from(context).inflate(res, null, false));
    }

    public abstract void bind(T item);

    /**
     * The cast is unchecked. A wrong type fails at the caller's assignment, and a missing id gives
     * null.
     */
    public <V extends View> V $(@IdRes int viewId) {
        //noinspection unchecked
        return (V) itemView.findViewById(viewId);
    }
}
