/*
 * Base for list item holders that wrap one item view. Each constructor either takes a ready view
 * or inflates a layout into one, then tags the view with the holder and caches its context.
 * Subclasses fill the view from an item in bind, and the other methods are shortcuts that resolve
 * views, strings and drawables through that context or start image loading with a placeholder.
 */
package com.renlaria.android.ui.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import me.grishka.appkit.imageloader.ListImageLoaderWrapper;
import me.grishka.appkit.imageloader.ViewImageLoader;

abstract public class ListHolder<T> {
    @Nullable
    private final BaseAdapter mAdapter;
    @Nullable
    protected final ListImageLoaderWrapper mImgLoader;
    /**
     * Nothing in this class assigns it, so getParent returns null unless a subclass stores a
     * value.
     */
    @Nullable
    protected ViewGroup mParent;
    /**
     * Taken once from the item view in the constructor; every resource helper below reads
     * resources through it.
     */
    private final Context mContext;
    public final View itemView;

    /** Использовать для создания холдера, проинициализированного во view */
    public ListHolder(View view) {
        this(view, null, null);
    }

    /**
     * Эта версия используется с холдерами, у которые могут как создавать свой вью сами, так и использовать переданную
     * view
     */
    public ListHolder(View view, @Nullable ListImageLoaderWrapper imgLoader, @Nullable BaseAdapter adapter) {
        itemView = view;
        // Tagging the view with this holder lets code that only has the view get the holder back
        // via getTag.
        itemView.setTag(this);
        mImgLoader = imgLoader;
        mAdapter = adapter;
        mContext = itemView.getContext();
    }

    /** Использовать для создания холдера с вью созданием с помощью инфлайтинга */
    public ListHolder(@LayoutRes int res, @NonNull ViewGroup parent) {
        // With attachToRoot false, the parent only supplies layout params for the inflated root;
        // adding the view is left to the list.
        this(LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    /**
     * Эта версия используется с холдерами, у которые могут как создавать свой вью сами, так и использовать переданную
     * view
     */
    public ListHolder(@LayoutRes int res, @NonNull ViewGroup parent, @Nullable ListImageLoaderWrapper imgLoader,
            @Nullable BaseAdapter adapter) {
        this(LayoutInflater.from(parent.getContext()).inflate(res, parent, false), imgLoader, adapter);
    }

    /**
     * Called with the item to show; subclasses copy its data into itemView here.
     */
    abstract public void bind(T item);

    /**
     * This type parameter shadows the class's T and is inferred from the assignment, so a wrong
     * view type fails with ClassCastException at the caller, and a missing id gives null.
     */
    public <T extends View> T $(@IdRes int viewId) {
        //noinspection unchecked
        return (T) itemView.findViewById(viewId);
    }

    public Resources getResources() {
        return getContext().getResources();
    }

    public Context getContext() {
        return mContext;
    }

    @Nullable
    public ListImageLoaderWrapper getImgLoader() {
        return mImgLoader;
    }

    public ViewGroup getParent() {
        return mParent;
    }

    public String getString(int id) throws Resources.NotFoundException {
        return getResources().getString(id);
    }

    public String getString(int id, Object... formatArgs) throws Resources.NotFoundException {
        return getResources().getString(id, formatArgs);
    }

    public String getQuantityString(int id, int quantity, Object... formatArgs) throws Resources.NotFoundException {
        return getResources().getQuantityString(id, quantity, formatArgs);
    }

    public String getQuantityString(int id, int quantity) throws Resources.NotFoundException {
        return getResources().getQuantityString(id, quantity);
    }

    public String[] getStringArray(int id) throws Resources.NotFoundException {
        return getResources().getStringArray(id);
    }

    public Drawable getDrawable(@DrawableRes int id) throws Resources.NotFoundException {
        return getResources().getDrawable(id);
    }

    /**
     * The placeholder is resolved before loading starts, so an invalid resource id throws
     * Resources.NotFoundException and no load is begun.
     */
    public void setImage(ImageView view, String url, @DrawableRes int placeholder) {
        ViewImageLoader.load(view, getResources().getDrawable(placeholder), url);
    }
}
