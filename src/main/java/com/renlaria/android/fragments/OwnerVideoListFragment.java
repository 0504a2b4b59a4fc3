/*
 * Lists one owner's videos in one album, using the current user when no "uid" argument is given.
 * Tapping a video opens its comments, or in select mode returns that video to the calling
 * activity. onAttach reads owner, album, select mode and title from the arguments and loads at
 * once unless "_no_autoload" is set. The request offset is tracked here instead of relying on the
 * base class: it grows by the page size after each success and shrinks by one for each removed
 * video.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.renlaria.android.Global;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.video.VideoGet;

public class OwnerVideoListFragment extends AbsVideoListFragment{

	private int uid;
	private int currentAlbum=0;
	private TabsInfoListener tabsListener;
	private int offset=0;
	private static final int COMMENTS_RESULT=236;
	
	@Override
	public void onAttach(Activity act) {
		uid=Global.uid;
		if(getArguments()!=null && getArguments().containsKey("uid"))
			uid=getArguments().getInt("uid");
		selectMode=getArguments()!=null && getArguments().getBoolean("select");
		if(getArguments()!=null)
			currentAlbum=getArguments().getInt("album_id", 0);
		super.onAttach(act);
		if(getArguments()!=null && getArguments().containsKey("title"))
			setTitle(getArguments().getString("title"));
		
		if(getArguments()==null || !getArguments().getBoolean("_no_autoload"))
			loadData();
	}

	@Override
	protected void doLoadData(final int offset, final int count) {
		if(offset==0)
			this.offset=0;
		// Album -2 asks for tab counts as well, and only with the first page.
		final boolean tabsRequested=currentAlbum==-2 && offset==0;
		currentRequest=new VideoGet(uid, this.offset, count, currentAlbum, tabsRequested).setCallback(new SimpleCallback<VideoGet.Result>(this) {
			@Override
			public void success(final VideoGet.Result result) {
				// More pages remain if this page was not empty and the held, preloaded and new
				// items are still fewer than the total; for example 30 + 0 + 20 = 50 < 60 means
				// there are more.
				onDataLoaded(result.list, result.list.size()>0 && data.size()+result.list.size()+preloadedData.size()<result.list.total());
				// The offset grows by the requested count, not by the number of videos returned.
				OwnerVideoListFragment.this.offset+=count;
				// A fresh first page scrolls the list back to the top.
				if(offset==0)
					list.setSelectionFromTop(0, 0);
				if(tabsRequested && tabsListener!=null){
					tabsListener.onTabsInfoLoaded(result.userVideosCount>0, result.albumsCount>0, result.uploadedCount>0);
				}
			}
		}).exec(getActivity());
	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		if(reqCode==COMMENTS_RESULT)
		{
			// result code 2: the video was deleted
			if(resCode==2)
			{
				// The deleted video's owner and id arrive in the "oid" and "pid" extras.
				int oid=data.getIntExtra("oid", 0);
				int vid=data.getIntExtra("pid", 0);
				removeItem(oid, vid);
			}
		}
		else
			super.onActivityResult(reqCode, resCode, data);
	}

	@Override
	public void removeItem(int oid, int vid) {
		super.removeItem(oid, vid);
		// Each removed item moves the following server items back by one, so the next page's
		// offset drops to match.
		offset--;
	}


	@Override
	protected String getReferer(){
		// Non-negative owner ids count as users and negative ones as groups.
		return uid>=0 ? "videos_user" : "videos_group";
	}


	@Override
	protected int getOwnerID() {
		// Album -1001 reports owner 0 instead of uid.
		if (currentAlbum==-1001)
			return 0;
		else
			return uid;
	}

	@Override
	protected int getAlbumID() {
		return currentAlbum;
	}

	public void setTabsInfoListener(TabsInfoListener l){
		tabsListener=l;
	}

	/**
	 * Setting the album it already shows does nothing; a different album first cancels the pending
	 * request, then reloads.
	 */
	private void setCurrentAlbum(int album){
		if(currentAlbum!=album){
			cancelLoading();
			currentAlbum=album;
			reload();
		}
	}

	@Override public void onItemClick(AdapterView<?> aview, View view, int pos, long id) {
		// Select mode puts the tapped video into the "video" extra with RESULT_OK and closes the
		// activity.
		if(selectMode){
			Intent intent=new Intent();
			intent.putExtra("video", data.get(pos));
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}else
			openVideoComments(data.get(pos));
	}

	public interface TabsInfoListener{
		public void onTabsInfoLoaded(boolean myVideosExist, boolean albumsExist, boolean userAdded);
	}	
}
