/*
 * Lets the user pick friends either to start a multi-user conversation or to open a chat with one
 * friend, as chosen by the boolean "chat" argument, and hands the pick back to the hosting
 * activity as its result. onAttach loads the friend list into the inherited list, wires up
 * selection handling and, in chat mode, builds an action-bar "next" button. That button's label
 * shows the selection count, and it is enabled only at two or more selections. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, reloads the list when the friend
 * list changes and updates online status on presence events. Typing in the search view narrows the
 * list through updateFilter.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renlaria.android.R;
import com.renlaria.android.UserProfile;
import com.renlaria.android.VKApplication;
import com.renlaria.android.data.Friends;
import com.renlaria.android.ui.SearchViewWrapper;

import java.util.ArrayList;

public class CreateChatFragment extends FriendListFragment{
	/**
	 * The two actions are checked with separate ifs, but an intent carries one action, so at most
	 * one branch runs per broadcast.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			if("com.renlaria.android.FRIEND_LIST_CHANGED".equals(intent.getAction())){
				// A fresh list is filled by Friends.getFriends and passed with the same flags as
				// the initial load in onAttach.
				ArrayList<UserProfile> fl=new ArrayList<UserProfile>();
				Friends.getFriends(fl);
				setData(fl, true, false);
			}if("com.renlaria.android.USER_PRESENCE".equals(intent.getAction())){
				// Missing "uid" or "online" extras read as 0.
				setUserOnline(intent.getIntExtra("uid", 0), intent.getIntExtra("online", 0));
			}
		}
	};
	private SearchViewWrapper searchView;
	private View sendBtn;

	@Override
	public void onAttach(Activity act){
		super.onAttach(act);
		// getArguments() must be non-null here; an absent "chat" flag reads as false, which gives
		// single-chat mode.
		setTitle(getArguments().getBoolean("chat") ? R.string.create_conversation : R.string.open_chat);
		
		ArrayList<UserProfile> fl=new ArrayList<UserProfile>();
		Friends.getFriends(fl);
		setData(fl, true, false);
		
		setSelectionListener(new SelectionListener(){
			@Override
			public void onItemSelected(UserProfile p){
				if(getArguments().getBoolean("chat")){
					// The label gets the count as a suffix. With 3 selected it reads the next text
					// plus " (3)", and with 0 there is no suffix. Below two selections the button
					// is disabled and its text is drawn at half alpha (0x80).
					int cnt=getSelectedUsers().size();
					((TextView)sendBtn.findViewById(R.id.ab_done_text)).setText(getResources().getString(R.string.welcome_next) + (cnt>0 ? " ("+cnt+")" : ""));
					if(cnt<2){
						sendBtn.setEnabled(false);
						((TextView)sendBtn.findViewById(R.id.ab_done_text)).setTextColor(0x80FFFFFF);
					}else{
						sendBtn.setEnabled(true);
						((TextView)sendBtn.findViewById(R.id.ab_done_text)).setTextColor(0xFFFFFFFF);
					}
				}else{
					// In single-chat mode, selecting one friend returns that profile under "user"
					// with RESULT_OK and closes the activity at once.
					Intent intent=new Intent();
					intent.putExtra("user", p);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
			}
		});

		if(getArguments().getBoolean("chat")){
			setMultiSelection();

			// sendBtn exists only in chat mode. onCreateOptionsMenu checks it for null, and the
			// selection listener touches it only in chat mode.
			sendBtn=View.inflate(act, R.layout.ab_done_right, null);
			((TextView)sendBtn.findViewById(R.id.ab_done_text)).setText(R.string.welcome_next);
			sendBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// The click re-checks the two-user minimum, so the enabled state is not the
					// only guard.
					if(getSelectedUsers().size()>=2){
						Intent intent=new Intent();
						intent.putExtra("users", getSelectedUsers());
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					}
				}
			});
			sendBtn.setEnabled(false);
			((TextView)sendBtn.findViewById(R.id.ab_done_text)).setTextColor(0x80FFFFFF);
			// Users passed in "selected" are restored, and the label and enabled state are
			// recomputed with the same rule the selection listener uses.
			ArrayList<UserProfile> sel=getArguments().getParcelableArrayList("selected");
			if(sel!=null){
				setSelectedUsers(sel);
				int cnt=getSelectedUsers().size();
				((TextView)sendBtn.findViewById(R.id.ab_done_text)).setText(getResources().getString(R.string.welcome_next) + (cnt>0 ? " ("+cnt+")" : ""));
				if(cnt<2){
					sendBtn.setEnabled(false);
					((TextView)sendBtn.findViewById(R.id.ab_done_text)).setTextColor(0x80FFFFFF);
				}else{
					sendBtn.setEnabled(true);
					((TextView)sendBtn.findViewById(R.id.ab_done_text)).setTextColor(0xFFFFFFFF);
				}
			}
		}
		
		// Only query changes are acted on; confirm and submit are ignored.
		searchView=new SearchViewWrapper(getActivity(), new SearchViewWrapper.SearchListener(){
			@Override
			public void onQueryConfirmed(String query){}
			@Override
			public void onQuerySubmitted(String query){}
			@Override
			public void onQueryChanged(String query){
				updateFilter(query);
			}
		});
		// Needed so onCreateOptionsMenu runs and adds the search item and the send button.
		setHasOptionsMenu(true);
	}

	@Override
	public void beforeSetListAdapter(ListView list){
		// Only in single-chat mode is a non-selectable header row added. Tapping it finishes with
		// result code 1 and no data, which differs from RESULT_OK (-1).
		if(!getArguments().getBoolean("chat")){
			View hdr=View.inflate(getActivity(), R.layout.create_chat, null);
			hdr.setBackgroundResource(R.drawable.highlight);
			list.addHeaderView(hdr, null, false);
			hdr.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view){
					getActivity().setResult(1);
					getActivity().finish();
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.renlaria.android.USER_PRESENCE");
		filter.addAction("com.renlaria.android.FRIEND_LIST_CHANGED");
		// The receiver is registered on the application context with a permission, so only
		// broadcasters holding that permission reach it. onDestroy must unregister this same
		// receiver object.
		VKApplication.context.registerReceiver(receiver, filter, "com.renlaria.android.permission.ACCESS_DATA", null);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		VKApplication.context.unregisterReceiver(receiver);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		searchView.onCreateOptionsMenu(menu);
		// sendBtn is null outside chat mode, so no send item is added there.
		if(sendBtn!=null){
			MenuItem item=menu.add(R.string.send);
			item.setActionView(sendBtn);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
}
