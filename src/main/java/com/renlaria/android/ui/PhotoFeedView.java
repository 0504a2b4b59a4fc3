/*
 * Shows a fixed-height strip of photo thumbnails for one owner id and opens a photo viewer when a
 * thumbnail is tapped. `init(List, int, int)` seeds the first batch. Later batches are fetched in
 * groups of 25 through `PhotosGetAll` when scrolling nears the end. Each batch goes through
 * `appendPhotos`, which queues visible photos in `unsortedPhotos`, and then `makePages`, which
 * packs queued photos into `PhotoLayout` rows sized from their aspect ratios. The two adapters
 * both read the shared `photos` list: one builds the views and one feeds URLs to the image loader.
 * Tap positions are translated back to indexes in `allPhotos` through `mClickToPhotoProjection`.
 */
package com.renlaria.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renlaria.android.Global;
import com.renlaria.android.Log;
import com.renlaria.android.Navigate;
import com.renlaria.android.Photo;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.photos.PhotosGetAll;
import com.renlaria.android.data.VKList;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;
import com.renlaria.android.ui.imageloader.ListImageLoaderWrapper;

import java.util.ArrayList;
import java.util.List;

public class PhotoFeedView extends FrameLayout {
    private HorizontalListView list;
    private PhotoViewsAdapter adapter;
    /**
     * Photos that are received and not hidden but not yet packed into a page; `makePages` consumes
     * them from the front.
     */
    private ArrayList<Photo> unsortedPhotos = new ArrayList<>();
    /**
     * Laid-out entries in display order; both adapters index into this list, so its size is the
     * item count of the list view.
     */
    private ArrayList<PhotoLayout> photos = new ArrayList<>();
    private ListImageLoaderWrapper imgLoader;
    private int oid;
    private int offset = 0;
    private int totalPhotos = 0;
    /**
     * Every received photo, hidden ones included, in arrival order; the whole list is handed to
     * the viewer on a tap.
     */
    private ArrayList<Photo> allPhotos = new ArrayList<>();
    private boolean dataLoading = false;
    private boolean moreAvailable = true;
    private int visiblePhotosCount = 0;
    /**
     * Maps a visible photo's ordinal, which is its list position because layouts are appended in
     * queue order, to its index in `allPhotos`; `get` returns 0 for an unknown key.
     */
    private SparseIntArray mClickToPhotoProjection = new SparseIntArray(25);

    public PhotoFeedView(Context context) {
        super(context);
        init();
    }

    public PhotoFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public PhotoFeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        Paint bg = new Paint();
        bg.setColor(0xfff1f1f1);

        Paint photoBg = new Paint();
        photoBg.setAntiAlias(true);
        photoBg.setFilterBitmap(true);

        setFocusable(true);
        setFocusableInTouchMode(true);

        list = new HorizontalListView(getContext());
        list.setAdapter(adapter = new PhotoViewsAdapter());
        list.setPadding(Global.scale(8.0f), 0, 0, 0);
        list.setClipToPadding(false);
        list.setDivider(new ColorDrawable(0x00000000));
        list.setDividerHeight(Global.scale(5.0f));
        list.setPadding(0, Global.scale(8.0f), 0, Global.scale(8.0f));
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1) {
            list.setCacheColorHint(0xFF313743);
            list.setBackgroundColor(0xFF313743);
        }
        addView(list);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Bundle args = new Bundle();
                // With `allPhotos` = [A, hidden B, C], tapping position 1 sends index 2, which
                // opens C.
                args.putInt("position", mClickToPhotoProjection.get(pos));
                args.putParcelableArrayList("list", allPhotos);
                args.putInt("all_uid", oid);
                args.putInt("total", totalPhotos);
                Navigate.to("PhotoViewerFragment", args, (Activity) getContext(), true, -1, -1);
            }
        });

       imgLoader =  new ListImageLoaderWrapper(new ImageAdapter(), list, null);
       imgLoader.setOnScrollListener(new AbsListView.OnScrollListener() {
           @Override
           public void onScrollStateChanged(AbsListView view, int scrollState) {

           }

           @Override
           public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
               // Requests the next batch once the last visible item is within 5 of the end. The
               // `dataLoading` flag keeps a second request from starting while one is in flight.
               if(firstVisibleItem + visibleItemCount > totalItemCount - 5 && !dataLoading && moreAvailable)
                   preloadMorePhotos();
           }
       });
    }

    /**
     * Must be called before scrolling can page anything, because `oid` is the owner passed to
     * every later request; `getWidth()` may still be 0 here, which `makePages` handles.
     */
    public void init(List<Photo> firstPhotos, int oid, int total)
    {
        this.oid = oid;
        appendPhotos(firstPhotos, total);
        makePages(getWidth());
    }

    private static final int FIRST_PADDING = 8;
    private static final float ROW_HEIGHT = 70;
    private static final float MIN_COLUMN_WIDTH = 80;
    private static final float MARGIN = 4;

    private void makePages(int viewWidth)
    {
        Log.d("vk", "ViewWidth=" + viewWidth + ", unsorted size=" + unsortedPhotos.size());
        // Before layout the view width is 0, so the decor view's visible width is used instead; if
        // that is also 0, the packing is retried on a later message-queue pass.
        if(viewWidth==0){
            View v=((Activity)getContext()).getWindow().getDecorView();
            Rect r=new Rect();
            v.getGlobalVisibleRect(r);
            viewWidth = r.width();
            Log.d("vk", "NEW ViewWidth=" + viewWidth);
            if(viewWidth == 0) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        makePages(0);
                    }
                });
                return;
            }
        }

        // Packs for 20% more than the view width. For example, viewWidth 1000 gives width 1200,
        // and with a scaled column width of 80 that gives `avgN` = 15.
        int width = viewWidth +  Math.round(0.2f * viewWidth);
        float avgN = width / Global.scale(MIN_COLUMN_WIDTH);
        if(Global.isTablet){
            avgN *= 0.85f;
        }


        // Keeps building pages while more photos are queued than roughly fit in one page. Once
        // everything has been fetched, it also keeps going so that the remainder is flushed; the
        // breaks below end that case.
        while(unsortedPhotos.size() > (int)avgN || allPhotos.size() == totalPhotos) {
            ArrayList<Float> ratios = new ArrayList<>();
            ArrayList<Float> ratios_small = new ArrayList<>();
            ArrayList<PhotoLayout> page = new ArrayList<>();


            // Aspect ratios come from the 'x' image, and 1.2 is used when that image is absent or
            // has no usable size.
            for (Photo p : unsortedPhotos) {
                Photo.Image im = p.getImage('x');
                if (im == null) {
                    Log.e("vk", "x image is null");
                    ratios.add(1.2f);
                    continue;
                }
                if (im.width > 0 && im.height > 0)
                    ratios.add(((float) im.width) / ((float) im.height));
                else ratios.add(1.2f);
            }

            if(ratios.size() == 0) break;

            // Capping at 1 stops wide photos from getting more than a square share of the row.
            for (float r : ratios) ratios_small.add(Math.min(1.0f, r));
            float max_w = width - Global.scale(3.0f);
            float margin_w = Global.scale(MARGIN);
            float line_h = Global.scale(ROW_HEIGHT);
            float nphotos = width / Global.scale(MIN_COLUMN_WIDTH);

            // Portrait photos (ratio below 0.9) add 0.3 and near-square ones add 0.2 to the target
            // count. Because the bound is re-evaluated each pass, a growing `nphotos` can pull
            // more photos into the check.
            for(int i = 0; i < Math.min(nphotos, ratios.size()); i++){
                float r = ratios.get(i);
                if(r < 0.9) nphotos = (float) (nphotos + 0.3);
                if(r<= 1.1 &&  r >= 0.9) nphotos = (float) (nphotos + 0.2);
            }
            if(max_w > Global.scale(800)) nphotos *= 0.85f;



            // Solves for the row height at which the chosen ratios plus their margins exactly fill
            // `max_w`.
            float line_height_real = calculateMultiThumbsHeight(
                    ratios_small.subList(0, Math.min(ratios_small.size(), Math.round(nphotos))),
                    max_w, margin_w);


            int maxphotos = Math.min(Math.round(nphotos), unsortedPhotos.size());
            // Waits for more data when too few photos are queued for a full page and more exist on
            // the server.
            if(unsortedPhotos.size() < Math.round(nphotos) && allPhotos.size() < totalPhotos || unsortedPhotos.size() == 0) {
                break;
            }

            // For the final short page, the target width shrinks to one column width per remaining
            // photo, so the few leftovers are not stretched across the full width.
            if(Math.round(nphotos) > unsortedPhotos.size()){
                max_w = Math.round(Global.scale(MIN_COLUMN_WIDTH) * maxphotos);
                line_height_real = calculateMultiThumbsHeight(ratios_small.subList(0, Math.min(ratios_small.size(), Math.round(nphotos))),
                        max_w, margin_w);
            }

            // Removing index 0 from both lists keeps `ratios_small` aligned with `unsortedPhotos`.
            // Widths vary by ratio, while every height is the fixed `line_h`.
            for (int i = 0; i < maxphotos; i++) {
                float ratio = ratios_small.remove(0);
                int w = (int) (ratio * line_height_real);
                PhotoLayout l = new PhotoLayout();
                l.width = w;
                l.height = (int) line_h;
                l.photo = unsortedPhotos.remove(0);
                if(l.photo != null) page.add(l);
            }
            photos.addAll(page);
            Log.i("vk", "Add page, size=" + page.size());

        }

        Log.i("vk", "photos : " + unsortedPhotos.size());
        updateEverything();
    }

    private float calculateMultiThumbsHeight(List<Float> ratios, float width, float margin){
        // For ratios [1, 1], width 204 and margin 4: (204 − 4) / 2 = 100.
        return (width - (ratios.size() - 1) * margin) / sum(ratios);
    }

    private float sum(List<Float> a){
        float sum = 0;
        for(float f : a) {
            sum += f;
        }
        return sum;
    }

    /**
     * Callbacks may arrive off the UI thread, so adapter and loader updates are posted to it; any
     * exception, such as the context not being an `Activity`, is only logged.
     */
    private void updateEverything(){
        try {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                    adapter.notifyDataSetChanged();
                    Log.i("vk", "Update photo feed images");
                    imgLoader.updateImages();
                }
            });
        }catch(Exception x){
            Log.w("vk", x);
        }
    }

    private void preloadMorePhotos()
    {
        // Cleared in both success and fail, so a failed request does not block later preloads.
        dataLoading = true;
        new PhotosGetAll(oid, offset, 25)
                .setCallback(new Callback<VKList<Photo>>() {
                    @Override
                    public void success(VKList<Photo> photos) {
                        dataLoading = false;
                        appendPhotos(photos);
                        makePages(getWidth());
                    }

                    @Override
                    public void fail(APIRequest.ErrorResponse error) {
                        dataLoading = false;
                    }
                })
                .exec(PhotoFeedView.this);
    }

    private void appendPhotos(VKList<Photo> photos)
    {
        appendPhotos(photos, photos.total());
    }

    private void appendPhotos(List<Photo> photos, int total){
        totalPhotos = total;
        // `offset` counts hidden photos too, so the next request continues after everything
        // received, not just what is shown.
        offset += photos.size();
        for(int i = 0; i < photos.size(); i++){
            Photo photo = photos.get(i);
            if(!photo.hidden) {
                // Records the current visible ordinal and the index this photo is about to get in
                // `allPhotos`.
                mClickToPhotoProjection.put(visiblePhotosCount, allPhotos.size());
                unsortedPhotos.add(photo);
                visiblePhotosCount++;

            }
            allPhotos.add(photo);
        }
        // For example, offset 50 with a total of 50 stops further preloading.
        moreAvailable = this.offset < this.totalPhotos;
    }

    private class PhotoViewsAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FixedImageView iv;
            if(convertView==null)
            {
                iv = new FixedImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }else
            {
                iv=(FixedImageView) convertView;
            }
            PhotoLayout l = photos.get(position);

            iv.w = l.width;
            iv.h = l.height;

            // Uses the 'm' image for display. A recycled view shows the cached bitmap if the
            // loader already has it, otherwise a light placeholder until `imageLoaded` arrives.
            if(imgLoader.isAlreadyLoaded(l.photo.getImage('m').url))
            {
                iv.setImageBitmap(imgLoader.get(l.photo.getImage('m').url));
            }else
            {
                iv.setImageDrawable(new ColorDrawable(0xFFF1f1f1));
            }
            return iv;
        }
    }

    private class ImageAdapter implements ListImageLoaderAdapter
    {
        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public int getImageCountForItem(int item) {
            return 1;
        }

        @Override
        public String getImageURL(int item, int image) {
            return photos.get(item).photo.getImage('m').url;
        }

        @Override
        public void imageLoaded(int item, int image, Bitmap bitmap) {
            // Only on-screen children are updated directly; off-screen positions get the bitmap
            // from the cache in `getView` when they are scrolled back in.
            if(item>=list.getFirstVisiblePosition() && item<=list.getLastVisiblePosition())
            {
                View v=list.getChildAt(item-list.getFirstVisiblePosition());
                if(v!=null)
                {
                    ((ImageView)v).setImageBitmap(bitmap);
                }
            }
        }
    }

    private class PhotoLayout
    {
        int width;
        int height;
        Photo photo;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int w=r-l;
        int h=b-t;
        // The list gets a w × w box whose bottom edge sits 5 scaled units above this view's
        // bottom.
        list.layout(0,-w+h-Global.scale(5.0f), w, h-Global.scale(5.0f));
    }


    public void onPause() {
        imgLoader.deactivate();
    }

    public void onResume() {
        imgLoader.activate();
    }

    @Override
    public void onMeasure(int wms, int hms) {
        // Height is forced to exactly the scaled 85 units, whatever the parent asks for; the width
        // spec passes through unchanged.
        super.onMeasure(wms, MeasureSpec.makeMeasureSpec(Global.scale(80+1.0f+4.0f), MeasureSpec.EXACTLY));
    }

    private class FixedImageView extends ImageView
    {
        int w, h;

        public FixedImageView(Context context) {
            super(context);
        }

        @Override
        public void onMeasure(int wms, int hms) {
            // Width and height are swapped to match the bitmap, which is rotated 90° in
            // `setImageBitmap`.
            setMeasuredDimension(h, w);
        }

        @Override
        public void setImageBitmap(Bitmap bmp) {
            if(bmp!=null){
                Matrix m=new Matrix();
                m.postRotate(90);
                // Builds a new rotated bitmap on every call; a null bitmap is passed through
                // unrotated.
                bmp=Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);
            }
            super.setImageBitmap(bmp);
        }
    }
}
