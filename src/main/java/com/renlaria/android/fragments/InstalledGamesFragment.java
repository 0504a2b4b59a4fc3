/*
 * Shows the user's installed games as a list of cards, fetched from the "installed" app catalog
 * through the paging base class and refreshed whenever a RELOAD_INSTALLED broadcast arrives.
 * AppsAdapter builds each row from the shared data list. AppIconsAdapter feeds icon URLs to the
 * image loader and writes each loaded bitmap into its row if that row is on screen. Both adapters
 * pick the icon with the same density rule, so the cache checks in getView match the URLs that
 * were loaded. Tapping a row opens the settings screen for that app.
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaria.android.Global;
import com.renlaria.android.Navigate;
import com.renlaria.android.R;
import com.renlaria.android.VKApplication;
import com.renlaria.android.api.SimpleListCallback;
import com.renlaria.android.api.apps.AppsGetCatalog;
import com.renlaria.android.data.ApiApplication;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;

public class InstalledGamesFragment extends PreloadingListFragment<ApiApplication>{

    private AppsAdapter adapter;
    /**
     * Only the RELOAD_INSTALLED action starts a refresh, the same path as a manual
     * pull-to-refresh, with contentView passed as the view.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.renlaria.android.games.RELOAD_INSTALLED".equals(intent.getAction())){
                onRefreshStarted(contentView);
            }
        }
    };

    public InstalledGamesFragment() {
        super(50);
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        loadData();
        setTitle(R.string.installed_games_title);
    }

    @Override
    protected void setListViewAppearance(ListView l) {
        contentView.setBackgroundColor(getResources().getColor(R.color.cards_bg));
        l.setDivider(null);
        l.setDividerHeight(0);
        l.setHeaderDividersEnabled(false);
        // A selector of color 0 is fully transparent, so pressing a row does not cover the card
        // backgrounds set in getView.
        l.setSelector(new ColorDrawable(0));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter=new IntentFilter();
        filter.addAction("com.renlaria.android.games.RELOAD_INSTALLED");
        // Only senders holding the ACCESS_DATA permission can reach this receiver. It is
        // registered on the application context, so onDestroy must remove it.
        VKApplication.context.registerReceiver(receiver, filter, "com.renlaria.android.permission.ACCESS_DATA", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // unregisterReceiver throws if the receiver is not registered; swallowing the
            // exception keeps onDestroy from crashing in that case.
            VKApplication.context.unregisterReceiver(receiver);
        }catch (Exception ignore){}
    }

    @Override
    protected void doLoadData(int offset, int count) {
        // Results go back to this fragment through SimpleListCallback, and exec with the main
        // looper delivers them on the UI thread.
        currentRequest=new AppsGetCatalog("installed", offset, count).setCallback(new SimpleListCallback<ApiApplication>(this)).exec(Looper.getMainLooper());
    }

    @Override
    protected ListAdapter getAdapter() {
        if(adapter==null)
            adapter=new AppsAdapter();
        return adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views, so they are subtracted; with one header, tapping
        // position 3 opens data[2].
        ApiApplication a=data.get(position-list.getHeaderViewsCount());
        Bundle args=new Bundle();
        args.putParcelable("app", a);
        Navigate.to("InstalledGameSettingsFragment", args, getActivity());
    }

    @Override
    protected ListImageLoaderAdapter getImageLoaderAdapter() {
        return new AppIconsAdapter();
    }

    private class AppIconsAdapter implements ListImageLoaderAdapter{

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public int getImageCountForItem(int item) {
            return 1;
        }

        @Override
        public String getImageURL(int item, int image) {
            // Index 4 of the icon array is used on screens denser than 1.0, otherwise index 2;
            // getView must use the same rule to find the same cached bitmap.
            return data.get(item).icons[Global.displayDensity>1f ? 4 : 2];
        }

        @Override
        public void imageLoaded(int item, int image, Bitmap bitmap) {
            // Loader indices refer to data, so the header count is added to get list positions.
            // Rows outside the visible range are skipped; getView picks their icon up from the
            // cache later.
            item+=list.getHeaderViewsCount();
            if(item<list.getFirstVisiblePosition() || item>list.getLastVisiblePosition())
                return;
            // getChildAt counts only visible rows, starting at zero; position 7 with first visible
            // position 5 is child 2.
            View v=list.getChildAt(item-list.getFirstVisiblePosition());
            if(v!=null) {
                View vv = v.findViewById(R.id.app_icon);
                if (vv != null)
                    ((ImageView) vv).setImageBitmap(bitmap);
            }
        }
    }


    private class AppsAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return data.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated once and then recycled; the ViewHolder in the tag saves repeated
            // findViewById calls.
            if(convertView==null){
                convertView=View.inflate(getActivity(), R.layout.installed_apps_item, null);
                ViewHolder holder=new ViewHolder();
                holder.icon=(ImageView)convertView.findViewById(R.id.app_icon);
                holder.title=(TextView)convertView.findViewById(R.id.app_title);
                convertView.setTag(holder);
            }
            ApiApplication a=data.get(position);
            ViewHolder vh=(ViewHolder)convertView.getTag();
            vh.title.setText(a.title);
            String icon=a.icons[Global.displayDensity>1f ? 4 : 2];
            // A cached icon is shown at once; otherwise the placeholder stays until imageLoaded
            // replaces it.
            if(imgLoader.isAlreadyLoaded(icon))
                vh.icon.setImageBitmap(imgLoader.get(icon));
            else
                vh.icon.setImageResource(R.drawable.group_placeholder);
            // The backgrounds join all rows into one card: a lone item gets the full card, and
            // with three items positions 0, 1 and 2 get top, middle and bottom.
            if(data.size()==1)
                convertView.setBackgroundResource(R.drawable.bg_post);
            else if(position==0)
                convertView.setBackgroundResource(R.drawable.bg_post_comments_top);
            else if(position==data.size()-1)
                convertView.setBackgroundResource(R.drawable.bg_post_comments_btm);
            else
                convertView.setBackgroundResource(R.drawable.bg_post_comments_mid);
            return convertView;
        }
    }

    private static class ViewHolder{
        ImageView icon;
        TextView title;
    }
}
