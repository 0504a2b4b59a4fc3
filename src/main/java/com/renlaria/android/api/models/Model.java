/*
 * Lets every model carry one untyped tag plus any number of tags keyed by int. The keyed tags live
 * in a SparseArray that is created on the first keyed set.
 */
package com.renlaria.android.api.models;

import android.support.annotation.Nullable;
import android.util.SparseArray;

public abstract class Model {

    private Object mTag;
    private SparseArray mTags;

    public final void setTag(@Nullable Object tag) {
        mTag = tag;
    }

    public final void setTag(int key, @Nullable Object tag) {
        if (mTags == null) {
            mTags = new SparseArray();
        }
        mTags.put(key, tag);
    }

    @Nullable
    public final Object getTag() {
        return mTag;
    }

    @Nullable
    public final Object getTag(int key) {
        // Before any keyed tag is set, every key reads as null.
        return mTags == null ? null : mTags.get(key);
    }
}
