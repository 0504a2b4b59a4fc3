/*
 * Lists the sticker packs of one store section, taken from the "section" argument, and lets the
 * user buy and download them; phones get one column, tablets a two-column MultiColumnListView. A
 * single StoreGetInventory request fills the shared data list. A row's action button either starts
 * a purchase through PurchasesManager and downloads when it succeeds, or downloads straight away,
 * and StickerDownloaderService then reports back through broadcasts that patch rows in place. A
 * spacer header of height mTopPadding sits above the rows, and its top offset goes to a
 * ScrollListener so a host can track it. The host activity must be a FragmentWrapperActivity,
 * which forwards activity results to the purchase manager.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renlaria.android.FragmentWrapperActivity;
import com.renlaria.android.Global;
import com.renlaria.android.Log;
import com.renlaria.android.R;
import com.renlaria.android.StickerDownloaderService;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.store.StoreGetInventory;
import com.renlaria.android.data.PurchasesManager;
import com.renlaria.android.data.orm.StickerStockItem;
import com.renlaria.android.stickers.Stickers;
import com.renlaria.android.ui.ActivityResulter;
import com.renlaria.android.ui.MultiColumnListView;
import com.renlaria.android.ui.holder.StickerStoreListHolder;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

import java.util.List;

public class StickersStoreListFragment extends PreloadingListFragment<StickerStockItem> implements ActivityResulter{

    public StickersStoreListFragment(){
        super(20);
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // The "_autoload" flag starts the request at attach time, before any views exist;
        // getArguments() must be non-null here.
        setRefreshEnabled(false);
        if(getArguments().getBoolean("_autoload"))
            loadData();

        // Registering with the host activity routes purchase-flow results into onActivityResult
        // below; the cast fails if the host is any other activity.
        mManager=new PurchasesManager<StickerStockItem>(this);
        ((FragmentWrapperActivity)act).registerActivityResult(this);
    }

    @Override
    public void onDetach() {
        ((FragmentWrapperActivity)getActivity()).unregisterActivityResult(this);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.renlaria.android.STICKERS_UPDATED");
        filter.addAction("com.renlaria.android.STICKERS_DOWNLOAD_PROGRESS");
        filter.addAction("com.renlaria.android.STICKERS_RELOADED");
        // Only senders holding this permission reach the receiver, and because it is unregistered
        // in onStop, updates arrive only while the fragment is started.
        getActivity().registerReceiver(mReceiver, filter, "com.renlaria.android.permission.ACCESS_DATA", null);
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    protected void doLoadData(int offset, int count) {
        // Offset and count are ignored, so the whole section arrives in one response; it passes
        // false as the second argument, whereas the paged friends list passes whether the page was
        // non-empty.
        currentRequest = new StoreGetInventory(getArguments().getString("section")).setCallback(new SimpleCallback<List<StickerStockItem>>(){
            @Override
            public void success(List<StickerStockItem> result) {
                onDataLoaded(result, false);
                // Viewing a loaded store clears the new-items counter.
                if(Stickers.get().getNumNewStockItems()>0)
                    Stickers.get().setNumNewItems(0);
            }
        }).exec(getActivity());
    }

    @Override
    protected ListAdapter getAdapter() {
        // Created lazily and reused; StickerThumbsAdapter reads mAdapter directly, so this must
        // run before its count is asked.
        if(mAdapter==null){
            mAdapter=new StoreAdapter();
        }
        return mAdapter;
    }

    @Override
    protected ListImageLoaderAdapter getImageLoaderAdapter() {
        return new StickerThumbsAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // On phones the spacer header takes list position 0, so with one header a tap at position
        // 3 opens data item 2; on tablets the position is used as the data index unchanged.
        int i=Global.isTablet? position: (position-list.getHeaderViewsCount());
        StickersDetailsFragment.show(data.get(i), getFragmentManager());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=super.onCreateView(inflater, container, savedInstanceState);
        list.setDividerHeight(0);
        list.setSelector(new ColorDrawable(0));
        mHeaderView=new View(getActivity());
        // This spacer's height is mTopPadding, and it is added as not selectable.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mTopPadding));
        list.addHeaderView(mHeaderView, null, false);
        // Tablets replace the transparent selector set above with a highlight.
        if(Global.isTablet)
            list.setSelector(R.drawable.highlight_post);
        imgLoader.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.i("vk", "scroll "+firstVisibleItem);
                if(mScrollListener!=null){
                    // While the spacer is the first visible row its top, zero or negative as it
                    // scrolls away, is reported; otherwise the sentinel goes out, matching
                    // getHeaderScrollOffset.
                    mScrollListener.onHeaderScroll(StickersStoreListFragment.this, firstVisibleItem==0 ? mHeaderView.getTop() : -9999);
                }
            }
        });
        v.setBackgroundColor(0);
        return v;
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Forwards the result so a purchase started from a row can finish.
        if(mManager!=null)
            mManager.onActivityResult(reqCode, resCode, data);
    }

    @Override
    protected ListView createListView() {
        ListView lv;
        if(Global.isTablet){
            MultiColumnListView multiColumnListView=new MultiColumnListView(getActivity());
            lv=multiColumnListView;
            multiColumnListView.setColumnCount(2);
        }else{
            lv=super.createListView();
        }
        return lv;
    }

    public void setOnHeaderScrollListener(ScrollListener l){
        mScrollListener=l;
    }

    // -9999 means the header has scrolled out of view
    public int getHeaderScrollOffset(){
        // Before onCreateView there is no spacer yet, so 0 is reported.
        if(mHeaderView==null)
            return 0;
        if(list.getFirstVisiblePosition()>0)
            return -9999;
        return mHeaderView.getTop();
    }

    public interface ScrollListener{
        public void onHeaderScroll(StickersStoreListFragment fragment, int scrollOffset);
    }
    private StoreAdapter mAdapter;
    private PurchasesManager<StickerStockItem> mManager;
    private ScrollListener mScrollListener;
    private View mHeaderView;
    /**
     * Stays 0 until setTopPadding is called.
     */
    private int mTopPadding;
    private View.OnClickListener mActionListener=new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The button is disabled for 300 ms to swallow repeated taps.
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 300);
            final StickerStockItem item=(StickerStockItem)v.getTag();
            // An unpurchased pack downloads only from the success callback, after the purchase
            // completes.
            if(!item.purchased){
                mManager.purchase(item, new PurchasesManager.OnSuccessListener<StickerStockItem>() {
                    @Override
                    public void onSuccess(StickerStockItem result) {
                        downloadPack(result);
                    }
                });
            }else{
                downloadPack(item);
            }
        }
    };

    private void downloadPack(StickerStockItem item){
        StickerDownloaderService.download(getActivity(), item);
    }

    private BroadcastReceiver mReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "com.renlaria.android.STICKERS_UPDATED":{
                    // Locating the row depends on how StickerStockItem defines equality; an item
                    // not in the list is ignored.
                    StickerStockItem updated=intent.getParcelableExtra("item");
                    int pos=data.indexOf(updated);
                    if(pos>=0){
                        data.set(pos, updated);
                        updateList();
                    }
                }
                break;
                case "com.renlaria.android.STICKERS_DOWNLOAD_PROGRESS":{
                    // The progress fraction is scaled to 0–100 with rounding, so 0.456 shows as
                    // 46.
                    int packID=intent.getIntExtra("id", 0);
                    float progress=intent.getFloatExtra("progress", 0);
                    // Positions start after the header on phones; for example, with one header the
                    // third pack is at position 3, and if the first visible position is 2 its view
                    // is child 1.
                    int i=Global.isTablet ? 0 : list.getHeaderViewsCount();
                    for(StickerStockItem pck:data){
                        // Only rows currently on screen are touched; off-screen rows pick up the
                        // new state when they are bound again.
                        if(pck.id==packID && i>=list.getFirstVisiblePosition() && i<=list.getLastVisiblePosition()){
                            View v=Global.isTablet ? ((MultiColumnListView)list).getItemView(i) : list.getChildAt(i-list.getFirstVisiblePosition());
                            v.findViewById(R.id.sticker_progress).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.sticker_button).setVisibility(View.GONE);
                            ((ProgressBar)v.findViewById(R.id.sticker_progress)).setProgress(Math.round(progress*100));
                        }
                        i++;
                    }
                }
                break;
                case "com.renlaria.android.STICKERS_RELOADED":
                    // A reload refetches only if data was already shown once.
                    if(loaded){
                        loadData();
                    }
                    break;
            }
        }
    };

    /**
     * Called before onCreateView, the value sizes the spacer when it is made; called after, the
     * existing spacer is resized.
     */
    public void setTopPadding(int pad){
        mTopPadding=pad;
        if(mHeaderView!=null){
            mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, pad));
        }
    }

    private class StoreAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public StickerStockItem getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view carries its holder in its tag, so only new views are inflated, and
            // setData binds the item and returns the row view.
            View itemView=(convertView==null ? new StickerStoreListHolder(parent, imgLoader, mActionListener).inflate() : (StickerStoreListHolder)convertView.getTag()).setData(getItem(position));
            // On phones with several items, the rows form one grouped card: with three items they
            // get top, mid and bottom backgrounds; a single item or any tablet row gets the plain
            // post background.
            if(!Global.isTablet && getCount()!=1){
                if(position==0){
                    itemView.setBackgroundResource(R.drawable.bg_post_comments_top);
                }else if(position==data.size()-1){
                    itemView.setBackgroundResource(R.drawable.bg_post_comments_btm);
                }else{
                    itemView.setBackgroundResource(R.drawable.bg_post_comments_mid);
                }

            }else{
                itemView.setBackgroundResource(R.drawable.bg_post);
            }
            return itemView;
        }
    }
    private class StickerThumbsAdapter implements ListImageLoaderAdapter{

        @Override
        public int getCount() {
            // Header rows are counted so indices here match list positions.
            return mAdapter.getCount()+list.getHeaderViewsCount();
        }

        @Override
        public int getImageCountForItem(int item) {
            int h=list.getHeaderViewsCount();
            // Headers have no image; each pack row has exactly one thumbnail.
            return item<h ? 0 : 1;
        }

        @Override
        public String getImageURL(int item, int image) {
            // Converts a list position to a data index; a header position gives no URL.
            item-=list.getHeaderViewsCount();
            return item<0 ? null : data.get(item).getThumbUrl();
        }

        @Override
        public void imageLoaded(int item, int image, Bitmap bitmap) {
            if(getActivity()==null && (item<list.getFirstVisiblePosition() || item>list.getLastVisiblePosition()))
                return;
            // Tablets look up the row by data index, phones by child offset from the first visible
            // position; a row that is not laid out gives null and is skipped.
            View v=Global.isTablet ? ((MultiColumnListView)list).getItemView(item-list.getHeaderViewsCount()) : list.getChildAt(item-list.getFirstVisiblePosition());
            if(v!=null){
                View vv=v.findViewById(R.id.sticker_thumb);
                if(vv!=null)
                    ((ImageView)vv).setImageBitmap(bitmap);
            }
        }
    }

}
