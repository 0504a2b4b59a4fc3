/*
 * Shows the people and groups banned from the news feed in two list sections and lets the user
 * unban each one with a button on its row. One request at creation fills the shared users and
 * groups lists. BanListAdapter builds rows from those lists, and PhotosAdapter gives the image
 * loader the photo URLs, both by section (0 is users, 1 is groups). A successful unban removes the
 * entry and refreshes both adapters. On finish, after a successful load, the number of entries
 * left is returned as "new_count".
 */
package com.renlaria.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renlaria.android.api.ResultlessCallback;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.newsfeed.NewsfeedDeleteBan;
import com.renlaria.android.api.newsfeed.NewsfeedGetBanned;
import com.renlaria.android.ui.MultiSectionAdapter;
import com.renlaria.android.ui.imageloader.ListImageLoaderWrapper;

import java.util.ArrayList;

public class NewsfeedBanlistActivity extends VKActivity implements AdapterView.OnItemClickListener, ListImageLoaderWrapper.Listener{
	protected ListView list;
	protected FrameLayout contentView;
	private FrameLayout contentWrap;
	private TextView emptyView;
	/**
	 * Users are section 0 and groups are section 1, shared by both adapters; each change is
	 * followed by notifyDataSetChanged and updateImages so rows and image requests stay in step.
	 */
	private ArrayList<UserProfile> users=new ArrayList<UserProfile>();
	private ArrayList<UserProfile> groups=new ArrayList<UserProfile>();
	private ListImageLoaderWrapper imgLoader;
	private BanListAdapter adapter;
	protected ProgressBar progress;
	/**
	 * Set only after the first successful load, so finish reports a count only when the lists hold
	 * real data.
	 */
	private boolean loaded;
	protected boolean dataLoading=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		contentView=new FrameLayout(this);
		contentView.setBackgroundColor(0xFFFFFFFF);
		if(getIntent().hasExtra("title"))
			setTitle(getIntent().getStringExtra("title"));
		setContentView(contentView);
		list = new ListView(this);
		// The loader wraps PhotosAdapter, which reads the same lists as the row adapter, so both
		// agree on positions.
		imgLoader=new ListImageLoaderWrapper(new PhotosAdapter(), list, this);
		list.setAdapter(adapter = new BanListAdapter());
		list.setDivider(new ColorDrawable(0xFFE5E5E5));
		list.setDividerHeight(Global.scale(1));
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
			list.setCacheColorHint(0xFFFFFFFF);
			list.setBackgroundColor(0xFFFFFFFF);
		}
		list.setVerticalFadingEdgeEnabled(false);
		list.setOnScrollListener(imgLoader);
		list.setSelector(R.drawable.highlight);
		list.setPadding(getResources().getDimensionPixelOffset(R.dimen.list_side_padding), 0, getResources().getDimensionPixelOffset(R.dimen.list_side_padding), 0);
		list.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		list.setOnItemClickListener(this);
		contentWrap=new FrameLayout(this);
		contentWrap.addView(list);
		emptyView=new TextView(this);
		emptyView.setTextAppearance(this, R.style.EmptyTextView);
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setText(R.string.news_banlist_empty);
		emptyView.setPadding(Global.scale(10), 0, Global.scale(10), 0);
		contentWrap.addView(emptyView);
		// The list shows emptyView on its own whenever the adapter has no items in either section.
		list.setEmptyView(emptyView);
		
		// Content stays hidden behind the spinner until loadData succeeds.
		contentWrap.setVisibility(View.INVISIBLE);
		contentView.addView(contentWrap);
		progress=new ProgressBar(this);
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(Global.scale(40), Global.scale(40));
		lp.gravity=Gravity.CENTER;
		progress.setLayoutParams(lp);
		progress.setVisibility(View.VISIBLE);
		contentView.addView(progress);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		loadData();
	}
	
	private void loadData(){
		new NewsfeedGetBanned().setCallback(new SimpleCallback<NewsfeedGetBanned.Result>(this) {
			@Override
			public void success(NewsfeedGetBanned.Result result) {
				// Results are appended rather than replacing the lists; this is safe because
				// loadData runs once from onCreate, while both lists are still empty.
				users.addAll(result.users);
				groups.addAll(result.groups);
				adapter.notifyDataSetChanged();
				ViewUtils.setVisibilityAnimated(contentWrap, View.VISIBLE);
				ViewUtils.setVisibilityAnimated(progress, View.GONE);
				imgLoader.updateImages();
				loaded = true;
			}
		}).exec(this);
	}
	
	/**
	 * The sign of the id picks the section: a positive id is searched in users, any other in
	 * groups, so unban(-5) removes the group with uid -5.
	 */
	private void unban(final int id){
		new NewsfeedDeleteBan(id).setCallback(new ResultlessCallback(this) {
			@Override
			public void success() {
				if(id>0){
					for(UserProfile p:users){
						if(p.uid==id){
							// Breaking right after remove is required, because advancing a
							// for-each over an ArrayList after removing from it throws
							// ConcurrentModificationException.
							users.remove(p);
							break;
						}
					}
					Toast.makeText(NewsfeedBanlistActivity.this, R.string.news_unbanned_user, Toast.LENGTH_LONG).show();
				}else{
					for(UserProfile p:groups){
						if(p.uid==id){
							groups.remove(p);
							break;
						}
					}
					Toast.makeText(NewsfeedBanlistActivity.this, R.string.news_unbanned_group, Toast.LENGTH_LONG).show();
				}
				adapter.notifyDataSetChanged();
				imgLoader.updateImages();
			}
		}).wrapProgress(this).exec(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		imgLoader.deactivate();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		imgLoader.activate();
		// On tablets the data set is invalidated 10 ms after resume, which forces every row to be
		// rebuilt.
		if(Global.isTablet){
			list.postDelayed(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetInvalidated();
				}
			}, 10);
		}
	}
	
	@Override
	public void finish(){
		if(loaded){
			Intent res=new Intent();
			// For example, 3 users and 2 groups left give new_count 5.
			res.putExtra("new_count", users.size()+groups.size());
			setResult(RESULT_OK, res);
		}
		super.finish();
	}
	
	protected class BanListAdapter extends MultiSectionAdapter{
		@Override
		public View getView(int section, int pos, View view) {
			if(view==null){
				view=View.inflate(NewsfeedBanlistActivity.this, R.layout.news_banlist_item, null);
				view.findViewById(R.id.flist_item_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v){
						unban((Integer)v.getTag());
					}
				});
			}
			view.setFocusable(false);
			UserProfile user= section == 0 ? users.get(pos) : groups.get(pos);
			((TextView) view.findViewById(R.id.flist_item_text)).setText(user.fullName);
			// A cached bitmap is shown at once; otherwise a placeholder is chosen by the uid sign,
			// positive for users.
			if(imgLoader.isAlreadyLoaded(user.photo)){
				((ImageView) view.findViewById(R.id.flist_item_photo)).setImageBitmap(imgLoader.get(user.photo));
			}else{
				((ImageView) view.findViewById(R.id.flist_item_photo)).setImageResource(user.uid > 0 ? R.drawable.user_placeholder : R.drawable.group_placeholder);
			}
			view.findViewById(R.id.flist_item_btn).setTag(user.uid);
			return view;
		}

		@Override
		public String getSectionTitle(int section) {
			switch(section){
				case 0:
					return getResources().getString(R.string.people);
				case 1:
					return getResources().getString(R.string.groups);
			}
			// Only sections 0 and 1 exist, so any other index has no title.
			return null;
		}

		@Override public int getSectionCount(){return 2;}
		@Override
		public int getItemCount(int section) {
			switch(section){
				case 0:
					return users.size();
				case 1:
					return groups.size();
			}
			return 0;
		}
		@Override
		public long getItemId(int section, int position) {
			// Every item reports id 0; onItemClick works from the position instead.
			return 0;
		}
		@Override
		public boolean isSectionHeaderVisible(int section) {
			switch(section){
				case 0:
					return users.size()>0;
				case 1:
					return groups.size()>0;
			}
			return false;
		}
	}
	
	private class PhotosAdapter extends MultiSectionImageLoaderAdapter{
		@Override public int getSectionCount(){return 2;}
		@Override
		public int getItemCount(int section) {
			switch(section){
				case 0:
					return users.size();
				case 1:
					return groups.size();
			}
			return 0;
		}
		@Override
		public boolean isSectionHeaderVisible(int section) {
			switch(section){
				case 0:
					return users.size()>0;
				case 1:
					return groups.size()>0;
			}
			return false;
		}
		/**
		 * Each row has exactly one image: the entry's photo.
		 */
		@Override public int getImageCountForItem(int section, int position){ return 1;}
		@Override
		public String getImageURL(int section, int position, int num) {
			switch(section){
				case 0:
					return users.get(position).photo;
				case 1:
					return groups.get(position).photo;
			}
			return null;
		}

		@Override
		public void imageLoaded(int section, int position, Bitmap bitmap){
			if(section>=list.getFirstVisiblePosition() && section<=list.getLastVisiblePosition()){
				try{
					ImageView img=(ImageView) list.getChildAt(section-list.getFirstVisiblePosition()).findViewById(R.id.flist_item_photo);
					img.setImageBitmap(bitmap);
				}catch(Exception x){
					// ignore
				}
			}
		}
	}
	
	@Override
	public void onScrollStarted(){}
	@Override
	public void onScrollStopped(){}
	@Override
	public void onScrolledToLastItem(){}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		// Header views are subtracted first, so resolveIndex gets a position inside the adapter
		// and returns {section, index}.
		pos-=list.getHeaderViewsCount();
		int[] p=adapter.resolveIndex(pos);
		Bundle args=new Bundle();
		// A section of 0 reads from users and any other reads from groups; the uid is passed as
		// the profile id.
		args.putInt("id", (p[0]==0? users : groups).get(p[1]).uid);
		Navigate.to("ProfileFragment", args, this);
	}
}
