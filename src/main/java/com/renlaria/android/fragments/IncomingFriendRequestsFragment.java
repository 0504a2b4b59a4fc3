/*
 * Lists incoming friend requests page by page and lets the user mark them all as viewed from the
 * options menu. Pages are loaded through FriendsGetRequests and handed to the base class with
 * onDataLoaded. Marking sends FriendsDeleteAllRequests, then sets pending entries to viewed in the
 * local data, refreshes the list and broadcasts a change.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.renlaria.android.R;
import com.renlaria.android.VKApplication;
import com.renlaria.android.api.FriendRequest;
import com.renlaria.android.api.ResultlessCallback;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.friends.FriendsDeleteAllRequests;
import com.renlaria.android.api.friends.FriendsGetRequests;

import java.util.ArrayList;

public class IncomingFriendRequestsFragment extends AbsFriendRequestsFragment {

		@Override
		public void onAttach(Activity act){
			super.onAttach(act);
			setTitle(R.string.sett_friend_requests);
			// Without this flag, onCreateOptionsMenu is not called and the mark-as-viewed item
			// never appears.
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
			menu.add(getString(R.string.friend_reqs_mark_viewed));
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item){
			// Every selected item runs this, since the menu built here adds a single item.
			markAllAsViewed();
			return true;
		}

		private void markAllAsViewed(){
			new FriendsDeleteAllRequests()
					.setCallback(new ResultlessCallback(getActivity()){
						@Override
						public void success(){
							// Requests still pending (state 0) are marked as viewed (state 3)
							for (FriendRequest r:data){
								if (r.state==0){
									r.state=3;
								}
							}
							updateList();
							// Lets components registered for this action learn that request states
							// changed.
							VKApplication.context.sendBroadcast(new Intent("com.renlaria.android.FRIEND_REQUESTS_CHANGED"));
						}
					})
					.wrapProgress(getActivity())
					.exec(getActivity());
		}

		@Override
		protected void doLoadData(int offset, int count){
			currentRequest=new FriendsGetRequests(offset, count, false)
					.setCallback(new SimpleCallback<ArrayList<FriendRequest>>(this){
						@Override
						public void success(ArrayList<FriendRequest> reqs){
							// The second argument is true whenever the page held at least one
							// request; an empty page gives false.
							onDataLoaded(reqs, reqs.size()>0);
						}
					})
					.exec(getActivity());
		}

	}
