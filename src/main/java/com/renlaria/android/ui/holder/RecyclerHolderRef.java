/*
 * Holder whose item is a Ref that remembers which holder shows it. bind stores the item and calls
 * attachHolder, which records the holder and then calls the Ref's own bind to fill it.
 */
package com.renlaria.android.ui.holder;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class RecyclerHolderRef<T extends RecyclerHolderRef.Ref> extends RecyclerHolder<T> {
    private T ref;

    public RecyclerHolderRef(View view) {
        super(view);
    }

    public RecyclerHolderRef(@LayoutRes int res, @NonNull ViewGroup parent) {
        super(res, parent);
    }

    public RecyclerHolderRef(@LayoutRes int res, @NonNull Context context) {
        super(res, context);
    }

    @Override
    public final void bind(T item) {
        ref = item;
        item.attachHolder(this);
    }

    protected T getRef() {
        return ref;
    }

    public static abstract class Ref<T extends RecyclerHolderRef> {
        /**
         * Weak, so the item never keeps a holder alive. getHolder gives null before the first
         * attach or after collection, and it still returns a holder that was rebound to another
         * item.
         */
        private WeakReference<T> weakReference = null;

        void attachHolder(T holder) {
            weakReference = new WeakReference<>(holder);
            bind(holder);
        }

        public T getHolder() {
            return weakReference == null ? null : weakReference.get();
        }

        protected abstract void bind(@NonNull T holder);
    }
}
