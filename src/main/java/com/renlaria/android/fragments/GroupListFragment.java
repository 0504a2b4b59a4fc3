/*
 * Shows a list of groups that can be split into sections, searched locally and globally, refreshed
 * by pulling, and tapped to open a profile or report a selection. setData copies the groups,
 * rebuilds the search index and calls createSections, which fills the shared sections list.
 * GroupsAdapter and GroupsPhotosAdapter both read that sections list, so each change to it is
 * followed by updateList. A non-empty filter swaps in two search sections: local index matches and
 * a global section that loadMore fills page by page from GroupsSearch, holding one page back in
 * preloadedSearch.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.renlaria.android.Global;
import com.renlaria.android.MultiSectionImageLoaderAdapter;
import com.renlaria.android.Navigate;
import com.renlaria.android.R;
import com.renlaria.android.SearchIndexer;
import com.renlaria.android.TimeUtils;
import com.renlaria.android.VKApplication;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.Group;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.groups.GroupsSearch;
import com.renlaria.android.data.Groups;
import com.renlaria.android.data.VKList;
import com.renlaria.android.ui.EmptyView;
import com.renlaria.android.ui.LoadMoreFooterView;
import com.renlaria.android.ui.MultiSectionAdapter;
import com.renlaria.android.ui.PinnedHeaderListView;
import com.renlaria.android.ui.imageloader.ListImageLoaderWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Pull-to-refresh calls back into onRefreshStarted, which reloads either the search or the group
 * data.
 */
public class GroupListFragment extends VKFragment implements OnRefreshListener{
    private PullToRefreshLayout contentView;
    private PinnedHeaderListView list;
    private GroupsAdapter adapter;
    private EmptyView emptyView;
    /**
     * The sections currently shown; the adapters map list positions onto these, so index 1 is the
     * global search section while a search is active.
     */
    private ArrayList<Section> sections=new ArrayList<Section>();
    /**
     * Every group from the last setData call, in the order createSections sorts them into.
     */
    private ArrayList<Group> groups=new ArrayList<Group>();
    private ListImageLoaderWrapper imgLoader;
    private boolean showOnline=false;
    /**
     * Rebuilt from groups on each setData so that updateFilter searches the current data.
     */
    private SearchIndexer<Group> indexer=new SearchIndexer<Group>();
    /**
     * When true the groups are treated as events, split by start time, and the empty view shows
     * the no-events text.
     */
    private boolean showHints=true;
    private boolean isMe;
    /**
     * Request in flight for global search; loadMore starts no other while this is set, and
     * updateFilter cancels it.
     */
    private APIRequest currentSearchReq;
    /**
     * Null when no search is active; loadMore does nothing in that state.
     */
    private String searchQuery=null;
    private LoadMoreFooterView footerView;
    /**
     * Global results already fetched but not yet shown; the next loadMore moves them into the
     * visible section.
     */
    private ArrayList<Group> preloadedSearch=new ArrayList<Group>();
    /**
     * Set when loadMore finds nothing preloaded but a page already shown, so the next response is
     * shown at once instead of being held back.
     */
    private boolean preloadOnReady=false;
    /**
     * Becomes false once a global search page comes back empty; the footer visibility follows it.
     */
    private boolean moreAvailable=true;
    private boolean useSections=true;
    /**
     * One-shot task, run and cleared at the end of the next createSections call.
     */
    private Runnable runAfterInit;
    /**
     * When set, taps on a group from groups go here instead of opening its profile.
     */
    private SelectionListener selListener;

    /**
     * Builds the view tree in code: a pull-to-refresh layout holding the list and the empty view.
     * imgLoader is created here, and onDestroyView clears it again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        contentView=new PullToRefreshLayout(getActivity());

        footerView=new LoadMoreFooterView(getActivity());

        contentView.setBackgroundColor(0xFFFFFFFF);
        list=new PinnedHeaderListView(getActivity());
        // The footer is added before setAdapter, which older platform versions require for list
        // footers; it stays hidden until a search starts.
        list.addFooterView(footerView, null, false);
        footerView.setVisible(false);
        list.setAdapter(adapter=new GroupsAdapter());
        list.setSelector(R.drawable.highlight);
        list.setPadding(getResources().getDimensionPixelOffset(R.dimen.list_side_padding), 0, getResources().getDimensionPixelOffset(R.dimen.list_side_padding), 0);
        list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        list.setDivider(new ColorDrawable(0xFFE5E5E5));
        list.setDividerHeight(Global.scale(1.0f));
        list.setHeaderDividersEnabled(false);
        contentView.addView(list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // The header count is subtracted first; resolveIndex is read as a pair of section
                // index and item index within that section.
                int[] s=adapter.resolveIndex(position-list.getHeaderViewsCount());
                final Group group=sections.get(s[0]).list.get(s[1]);
                final int gid=group.id;
                // The listener receives the instance from groups that has the same id; a global
                // search result not in groups finds no match and falls through to navigation.
                if(selListener!=null){
                    for(Group g:groups){
                        if(g.id==gid){
                            selListener.onItemSelected(g);
                            return;
                        }
                    }
                }
                Bundle args=new Bundle();
                // The profile screen receives the group id negated.
                args.putInt("id",-gid);
                Navigate.to("ProfileFragment",args,getActivity());
            }
        });
        emptyView=EmptyView.create(getActivity());
        contentView.addView(emptyView);
        list.setEmptyView(emptyView);
        emptyView.setButtonText(R.string.empty_find_groups);
        emptyView.setOnBtnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Navigate.to("SuggestionsRecommendationsFragment",new Bundle(),getActivity());
            }
        });
        // GroupsPhotosAdapter mirrors the sections so image positions line up with list rows;
        // reaching the last row pages in more global search results.
        imgLoader=new ListImageLoaderWrapper(new GroupsPhotosAdapter(), list, new ListImageLoaderWrapper.Listener(){
            public void onScrolledToLastItem(){
                loadMore();
            }

            public void onScrollStopped(){

            }

            @Override
            public void onScrollStarted(){
                Activity act=getActivity();
                if(act.getCurrentFocus()!=null){ // hide the keyboard when the user starts scrolling the list
                    InputMethodManager imm=(InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    act.getCurrentFocus().clearFocus();
                }
            }
        });
        // With showHints the events text wins; otherwise the text and the button depend on whether
        // the list is the user's own.
        emptyView.setText(showHints ? R.string.no_events : (isMe ? R.string.no_groups_me : R.string.no_groups));
        emptyView.setButtonVisible(!showHints && isMe);
        // Every child can start a pull, so pulling on the empty view also refreshes.
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(contentView);
        return contentView;
    }

    /**
     * Nulling the views lets later callbacks such as updateList, imageLoaded and the search
     * callbacks detect a destroyed view and skip their work.
     */
    @Override
    public void onDestroyView(){
        list=null;
        adapter=null;
        imgLoader=null;
        footerView=null;
        emptyView=null;
        contentView=null;
        super.onDestroyView();
    }

    /**
     * Safe to call from any thread: the adapter notify is posted to the UI thread, and it returns
     * early when detached.
     */
    public void updateList(){
        if(getActivity()==null)
            return;
        getActivity().runOnUiThread(new Runnable(){
            @Override
            public void run(){
                if(adapter!=null)
                    adapter.notifyDataSetChanged();
            }
        });
        // Images are refreshed 100 ms later so the loader works on the rows rebuilt by the notify
        // posted just before.
        if(list!=null)
            list.postDelayed(new Runnable(){
                @Override
                public void run(){
                    if(imgLoader!=null)
                        imgLoader.updateImages();
                }
            }, 100);
    }

    public void runAfterInit(Runnable task){
        runAfterInit=task;
    }

    public void setSelectionListener(SelectionListener l){
        selListener=l;
    }

    /**
     * Works whether or not the view exists yet; the view-dependent steps run only when list is
     * set.
     */
    public void setData(ArrayList<Group> data, boolean hints, boolean me){
        isMe = me;
        groups.clear();
        groups.addAll(data);
        // The index is bound to the fragment's own groups list, so it searches the copy and not
        // the caller's data.
        indexer.bind(groups);
        indexer.build();
        showHints=hints;
        createSections();
        if(list!=null){
            if(contentView.isRefreshing())
                contentView.setRefreshComplete();
            updateList();
            emptyView.setText(showHints ? R.string.no_events : (me ? R.string.no_groups_me : R.string.no_groups));
            emptyView.setButtonVisible(!showHints && me);
        }
        // New data under an active search is filtered again, so the search sections stay.
        if(searchQuery!=null)
            updateFilter(searchQuery);
    }

    /**
     * Callable before the view is created: it keeps retrying every 100 ms until the footer exists.
     */
    public void updateFilter(final String filter){
        // A pending global search would add results for the old query, so it is cancelled first.
        if(currentSearchReq!=null){
            currentSearchReq.cancel();
            currentSearchReq=null;
        }
        if(footerView==null){
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run(){
                    updateFilter(filter);
                }
            }, 100);
            return;
        }
        if(contentView.isRefreshing())
            return;
        preloadedSearch.clear();
        moreAvailable=true;
        preloadOnReady=false;
        // An empty or null filter leaves search mode, rebuilds the normal sections and enables
        // pulling again.
        if(filter==null || filter.length()==0){
            searchQuery=null;
            footerView.setVisible(false);
            createSections();
            updateList();
            list.setSelection(0);
            emptyView.setText(showHints ? R.string.no_events : (isMe ? R.string.no_groups_me : R.string.no_groups));
            emptyView.setButtonVisible(!showHints && isMe);
            contentView.setEnabled(true);
            return;
        }
        // Pull-to-refresh is disabled and fast scroll turned off while searching, since the search
        // sections carry no startPos values.
        contentView.setEnabled(false);
        emptyView.setButtonVisible(false);
        emptyView.setText(R.string.nothing_found);
        footerView.setVisible(true);
        searchQuery=filter;
        list.setFastScrollEnabled(false);
        sections.clear();
        Section search=new Section();
        sections.add(search);
        search.title=getResources().getString(R.string.search_results);
        // Local matches form section 0 and are shown at once.
        List<Group> results=indexer.search(filter);
        search.list=new ArrayList<Group>();
        search.list.addAll(results);
        // Section 1 starts empty; loadMore fills it from the server and depends on it sitting at
        // index 1.
        Section gsearch=new Section();
        gsearch.title=getResources().getString(R.string.search_global);
        gsearch.list=new ArrayList<Group>();
        sections.add(gsearch);
        updateList();
        list.setSelection(0);
    }

    public void setUseSections(boolean use){
        useSections=use;
        createSections();
    }

    /**
     * Replaces sections outright, so calling it during a search drops the search sections; setData
     * re-applies the filter afterwards for that reason.
     */
    public void createSections(){
        if(showHints){
            // Orders by start time ascending, with ties ordered by id.
            Collections.sort(groups, new Comparator<Group>(){
                @Override
                public int compare(Group lhs, Group rhs){
                    if(lhs.startTime == rhs.startTime)
                        return (lhs.id > rhs.id) ? 1 : -1;
                    return (lhs.startTime > rhs.startTime) ? 1 : -1;
                }
            });
            int now= TimeUtils.getCurrentTime();
            Section future=new Section();
            future.list=new ArrayList<Group>();
            future.title= VKApplication.context.getResources().getString(R.string.groups_upcoming_events);
            Section past=new Section();
            past.list=new ArrayList<Group>();
            past.title=VKApplication.context.getResources().getString(R.string.groups_past_events);
            // Upcoming events keep ascending order while past ones are prepended, so the latest
            // past event comes first: with now 100 and start times 50, 80, 120, 150 this gives
            // upcoming 120, 150 and past 80, 50.
            for(Group e:groups){
                if(e.startTime>now)
                    future.list.add(e);
                else
                    past.list.add(0,e);
            }
            sections.clear();
            // Empty sections are left out, so with no upcoming events the past section sits at
            // index 0.
            if(future.list.size()>0)
                sections.add(future);
            if(past.list.size()>0)
                sections.add(past);
        }else{
            // The single untitled section shares the groups list itself, and a null title hides
            // its header.
            Section s=new Section();
            s.list=groups;
            sections.clear();
            sections.add(s);
        }
        // Each startPos is the flat row of the section's first row, counting one header row for a
        // titled non-empty section: upcoming with 2 items gets 0, past then gets 3. This must
        // match isSectionHeaderVisible in both adapters.
        int pos=0;
        for(Section sec:sections){
            sec.startPos=pos;
            pos+=sec.list.size()+(sec.title!=null && sec.list.size()>0 ? 1 : 0);
        }
        // Runs after the sections exist, so the task can rely on them.
        if(runAfterInit!=null){
            runAfterInit.run();
            runAfterInit=null;
        }
    }

    /**
     * Shows any preloaded page, then fetches the next page of global results at an offset equal to
     * the visible count.
     */
    private void loadMore(){
        if(searchQuery==null || currentSearchReq!=null)
            return;
        // A page held back from the previous response is shown right away without waiting for the
        // network.
        if(preloadedSearch.size()>0){
            sections.get(1).list.addAll(preloadedSearch);
            preloadedSearch.clear();
            updateList();
        }else if(sections.get(1).list.size()>0){
            preloadOnReady=true;
        }
        if(!moreAvailable)
            return;
        // The first request asks for 100 so one page of 50 can be shown and another held back;
        // later requests ask for 50 from offset 50, 100 and so on.
        currentSearchReq=new GroupsSearch(searchQuery, sections.get(1).list.size(),sections.get(1).list.size()==0 ? 100 : 50)
                .setCallback(new SimpleCallback<VKList<Group>>(this){
                    @Override
                    public void success(final VKList<Group> result){
                        try{
                            // Up to 50 results go either straight to the section or into the
                            // preload buffer; a larger page is split, first 50 shown and the rest
                            // preloaded.
                            if(result.size()<=50){
                                if(preloadOnReady)
                                    sections.get(1).list.addAll(result);
                                else
                                    preloadedSearch.addAll(result);
                            }else{
                                sections.get(1).list.addAll(result.subList(0,50));
                                preloadedSearch.addAll(result.subList(50,result.size()));
                            }
                            updateList();
                            currentSearchReq=null;
                            // The follow-up loadMore runs before moreAvailable is updated from
                            // this result, so it sees the previous value.
                            if(preloadOnReady){
                                preloadOnReady=false;
                                loadMore();
                            }
                            // Only an empty page marks the end of the results.
                            moreAvailable=result.size()>0;
                            if(getActivity()==null)
                                return;
                            getActivity().runOnUiThread(new Runnable(){
                                @Override
                                public void run(){
                                    footerView.setVisible(moreAvailable);
                                }
                            });
                        }catch(Exception ignore){
                        }
                        // Any refresh indicator still running is stopped on the UI thread.
                        if(GroupListFragment.this.list!=null && contentView.isRefreshing()){
                            GroupListFragment.this.getActivity().runOnUiThread(new Runnable(){
                                @Override
                                public void run(){
                                    contentView.setRefreshComplete();
                                }
                            });
                        }
                    }

                    // Clearing the request lets the next scroll to the end retry; the base handler
                    // is skipped once the fragment is detached.
                    @Override
                    public void fail(APIRequest.ErrorResponse err){
                        currentSearchReq=null;
                        if(getActivity()==null)
                            return;
                        super.fail(err);
                        if(list!=null && contentView.isRefreshing()){
                            contentView.setRefreshComplete();
                        }
                    }
                })
                .exec();
    }

    /**
     * Serves the shared sections to the pinned-header list and, through SectionIndexer, to fast
     * scroll.
     */
    private class GroupsAdapter extends MultiSectionAdapter implements SectionIndexer{
        @Override
        public View getView(int section, int item, View convertView){
            // Recycled rows are reused as they are, so every field below is reset on each call.
            View view=convertView!=null ? convertView : View.inflate(getActivity(), R.layout.friend_list_item_subtitle, null);

            Group g=sections.get(section).list.get(item);

            ((TextView) view.findViewById(R.id.flist_item_text)).setText(g.name);
            String subtitle="";
            // Type 0 is labelled by isClosed 0, 1 or 2, any other value leaves the subtitle empty;
            // type 2 is a public page and type 1 shows the start date.
            if(g.type==0){
                switch(g.isClosed){
                    case 0:
                        subtitle=getResources().getString(R.string.open_group);
                        break;
                    case 1:
                        subtitle=getResources().getString(R.string.closed_group);
                        break;
                    case 2:
                        subtitle=getResources().getString(R.string.private_group);
                        break;
                }
            }else if(g.type==2){
                subtitle=getResources().getString(R.string.public_page);
            }else if(g.type==1){
                subtitle=TimeUtils.langDate(g.startTime);
            }
            ((TextView) view.findViewById(R.id.flist_item_subtext)).setText(subtitle);
            View v=view.findViewById(R.id.flist_item_online);
            // The online indicator in the shared row layout is always hidden for groups.
            v.setVisibility(View.GONE);
            // A cached bitmap is shown at once; otherwise the placeholder stays until imageLoaded
            // replaces it.
            if(imgLoader.isAlreadyLoaded(g.photo))
                ((ImageView) view.findViewById(R.id.flist_item_photo)).setImageBitmap(imgLoader.get(g.photo));
            else
                ((ImageView) view.findViewById(R.id.flist_item_photo)).setImageResource(R.drawable.group_placeholder);

            return view;
        }

        @Override
        public String getSectionTitle(int section){
            return sections.get(section).title;
        }

        @Override
        public int getSectionCount(){
            return sections.size();
        }

        @Override
        public int getItemCount(int section){
            return sections.get(section).list.size();
        }

        @Override
        public long getItemId(int section, int position){
            // All rows report id 0.
            return 0;
        }

        /**
         * Same rule as the startPos calculation in createSections: a header only for a titled,
         * non-empty section.
         */
        @Override
        public boolean isSectionHeaderVisible(int section){
            return sections.get(section).title!=null && sections.get(section).list.size()>0;
        }


        /**
         * Out-of-range sections map to row 0 instead of throwing.
         */
        @Override
        public int getPositionForSection(int section){
            if(section>=sections.size())
                return 0;
            return sections.get(section).startPos;
        }

        /**
         * Fast scroll labels come from Section.toString, that is the short title or else the
         * title.
         */
        @Override
        public Object[] getSections(){
            return sections.toArray(new Section[0]);
        }
    }

    /**
     * One block of rows: its groups, an optional header title and the flat row where it starts.
     */
    private class Section{
        public ArrayList<Group> list;
        public String title;
        public int startPos;
        public String shortTitle=null;

        @Override
        public String toString(){
            return shortTitle==null ? title : shortTitle;
        }
    }

    /**
     * In search mode the filter is re-run; otherwise the group data is reloaded through Groups.
     */
    @Override
    public void onRefreshStarted(View v){
        if(searchQuery!=null){
            updateFilter(searchQuery);
        }else{
            Groups.reload(true);
        }
    }

    /**
     * Lets a host screen pick a group instead of opening its profile.
     */
    public interface SelectionListener{
        public void onItemSelected(Group g);
    }

    /**
     * Describes the same sections to the image loader, one photo per group, so its item numbers
     * match list rows.
     */
    private class GroupsPhotosAdapter extends MultiSectionImageLoaderAdapter{
        @Override
        public int getSectionCount(){
            return sections.size();
        }

        @Override
        public int getItemCount(int section){
            return sections.get(section).list.size();
        }

        @Override
        public boolean isSectionHeaderVisible(int section){
            return sections.get(section).title!=null && sections.get(section).list.size()>0;
        }

        @Override
        public int getImageCountForItem(int section, int position){
            return 1;
        }

        /**
         * Any lookup failure, such as sections changing during a load, yields a null URL.
         */
        @Override
        public String getImageURL(int section, int position, int image){
            String url=null;
            try{
                url=sections.get(section).list.get(position).photo;
            }catch(Exception ignore){
            }
            return url;
        }

        /**
         * The item is a flat row index; header views are added back and only rows on screen are
         * updated, located relative to the first visible position.
         */
        @Override
        public void imageLoaded(int item, int image, Bitmap bitmap){
            if(list==null)
                return;
            int listItem=item+list.getHeaderViewsCount();
            if(listItem<list.getFirstVisiblePosition() || listItem>list.getLastVisiblePosition())
                return;
            View v=list.getChildAt(listItem-list.getFirstVisiblePosition());
            if(v==null)
                return;
            View vv;
            if((vv=v.findViewById(R.id.flist_item_photo))!=null)
                ((ImageView) vv).setImageBitmap(bitmap);
        }
    }
}
