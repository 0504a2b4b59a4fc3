/*
 * Backs a list of photo albums where each row shows an album's name, its image count and a preview
 * thumbnail, or a grey fill when there is no preview. getView takes the holder from a recycled
 * view's tag, or makes a new one, and hands it the row's AlbumEntry to bind. The adapter keeps the
 * caller's list by reference, so its size and order are read again on every call.
 */
package com.renlaria.android.photopicker.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlaria.android.photopicker.R;
import com.renlaria.android.photopicker.core.Dp;
import com.renlaria.android.photopicker.core.ViewHolder;
import com.renlaria.android.photopicker.model.AlbumEntry;
import com.renlaria.android.photopicker.view.ThumbnailImageView;

import java.util.ArrayList;

public class AlbumPickAdapter extends BaseAdapter {
    /**
     * Positions index straight into this list, so getItem throws for any position outside
     * 0..size-1.
     */
    private final ArrayList<AlbumEntry> bucketsList;
    private final Context context;

    private final int borderPadding = Dp.toPx(1);

    public AlbumPickAdapter(Context context, ArrayList<AlbumEntry> bucketsList) {
        this.bucketsList = bucketsList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return bucketsList.size();
    }

    @Override
    public AlbumEntry getItem(int position) {
        return bucketsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up the row's child views once in initialize, then rewrites them in update on each
     * bind.
     */
    private class BucketViewHolder extends ViewHolder<AlbumEntry> {
        private ThumbnailImageView image;
        private TextView title;
        private TextView imagesCount;
        private FrameLayout main;

        /**
         * Opaque grey fill, made once per holder and reused for every row that holder binds
         * without a preview.
         */
        private final Drawable noImageDrawable = new ColorDrawable(0xffaaaaaa);

        @Override
        public View initialize(Context context, int viewType) {
            // Inflated with no parent, so the layout's root layout parameters are not applied
            // here.
            main = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.adapter_album_picker, null);

            image = (ThumbnailImageView) main.findViewById(R.id.tiv_album);
            title = (TextView) main.findViewById(R.id.tv_title);
            imagesCount = (TextView) main.findViewById(R.id.tv_count);

            return main;
        }

        /**
         * Null data leaves the row as it was. Without a preview, the thumbnail shows the grey
         * placeholder.
         */
        @Override
        public void update(Context context, int position, int viewType, AlbumEntry data) {
            if (data != null) {
                title.setText(data.getName());
                imagesCount.setText(String.valueOf(data.getImagesCount()));
                if (data.getPreview() != null)
                    image.setImage(data.getPreview(), false);
                else {
                    image.cancelRequest();
                    image.setImageDrawable(noImageDrawable);
                }
            }
        }

        @Override
        public void clear() {
            // Only the title is reset; the count and thumbnail keep whatever the last bind left.
            title.setText("");
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        BucketViewHolder holder;
        // A recycled view without a tag cannot supply a holder, so it is handled like no view at
        // all.
        if (view != null && view.getTag() != null)
            holder = (BucketViewHolder) view.getTag();
        else
            holder = new BucketViewHolder();

        // The view type is always 0 because the adapter has only one row layout.
        return holder.getView(context, view, position, 0, getItem(position));
    }
}
