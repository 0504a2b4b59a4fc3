/*
 * Lets the user pick friends and whole friend lists for a privacy setting. Search input filters
 * the list, and the Done button returns the selection as "users" with RESULT_OK. Each friend list
 * is turned into a stand-alone profile whose uid is the list id plus 2000000000, and these are
 * appended to the friends. createSections adds a leading section for them. Users passed in
 * "selected" start out checked and change the button label. A receiver registered in onCreate and
 * removed in onDestroy rebuilds the data when friend lists change and updates online status.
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
import android.widget.TextView;

import com.renlaria.android.R;
import com.renlaria.android.UserProfile;
import com.renlaria.android.VKApplication;
import com.renlaria.android.data.Friends;
import com.renlaria.android.ui.SearchViewWrapper;

import java.util.ArrayList;

public class PrivacyFriendPickerFragment extends FriendListFragment{
	private SearchViewWrapper searchView;
    private View sendBtn;

	@Override public void onAttach(Activity act) {
		super.onAttach(act);
		// Arguments are required here; a missing bundle throws.
		setTitle(getArguments().getString("title"));

        ArrayList<UserProfile> fl=new ArrayList<>();
        ArrayList<Friends.Folder> lists=new ArrayList<>();
        Friends.getLists(lists);
        Friends.getFriends(fl);
        for(Friends.Folder l:lists){
            UserProfile p=new UserProfile();
            // The offset lets a list travel as a profile next to real friends; for example, list 5
            // becomes uid 2000000005.
            p.uid=l.id+2000000000;
            p.fullName=l.name;
            fl.add(p);
        }
		setData(fl, true, false);
		setMultiSelection();
        sendBtn=View.inflate(act, R.layout.ab_done_right, null);
        ((TextView)sendBtn.findViewById(R.id.ab_done_text)).setText(R.string.done);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("users", getSelectedUsers());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        // When a preselected set is passed, those users start checked and the button reads "next"
        // instead of "done".
        ArrayList<UserProfile>sel=getArguments().getParcelableArrayList("selected");
        if(sel!=null){
            setSelectedUsers(sel);
            ((TextView) sendBtn.findViewById(R.id.ab_done_text)).setText(getResources().getString(R.string.welcome_next));
        }
		searchView=new SearchViewWrapper(getActivity(), new SearchViewWrapper.SearchListener() {
			@Override
			public void onQuerySubmitted(String query) {}

			@Override
			public void onQueryConfirmed(String query) {}

			@Override
			public void onQueryChanged(String query) {
				// Only edits to the query matter; the filter follows each change, and submit or
				// confirm do nothing.
				updateFilter(query);
			}
		});

		// Needed so onCreateOptionsMenu runs and adds the search view and the Done button.
		setHasOptionsMenu(true);
	}

	@Override public void createSections() {
		// The Runnable is queued through runAfterInit before the parent builds its sections. When
		// it runs, it shifts those sections and puts the lists section at the front.
		runAfterInit(new Runnable() {
			@Override
			public void run() {
				Section listsSection=new Section();
				listsSection.list=new ArrayList<>();
				listsSection.shortTitle="≣";
				listsSection.title=getString(R.string.friend_lists);
				listsSection.startPos=0;
                ArrayList<Friends.Folder> lists=new ArrayList<>();
                Friends.getLists(lists);
				for(Friends.Folder l:lists){
					UserProfile p=new UserProfile();
					p.uid=l.id+2000000000;
					p.fullName=l.name;
					listsSection.list.add(p);
				}
				for(Section s:sections){
					// Every existing section moves down by the number of lists; with 3 lists, a
					// section that started at 0 now starts at 3.
					s.startPos+=lists.size();
				}
				// When sortPref is 0, the first existing section is renamed "friends" before the
				// lists section is put in front of it.
				if(sortPref==0)
					sections.get(0).title=getString(R.string.friends);

				sections.add(0, listsSection);
				updateList();
			}
		});
		super.createSections();
	}

    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.renlaria.android.FRIEND_LIST_CHANGED".equals(intent.getAction())){
                // Rebuilds the same combined friends-plus-lists data that onAttach builds.
                ArrayList<UserProfile> fl=new ArrayList<>();
                ArrayList<Friends.Folder> lists=new ArrayList<>();
                Friends.getLists(lists);
                Friends.getFriends(fl);
                for(Friends.Folder l:lists){
                    UserProfile p=new UserProfile();
                    p.uid=l.id+2000000000;
                    p.fullName=l.name;
                    fl.add(p);
                }
                setData(fl, true, false);
            }
            if("com.renlaria.android.USER_PRESENCE".equals(intent.getAction())){
                // Missing extras default to 0 for both the uid and the online status.
                setUserOnline(intent.getIntExtra("uid", 0), intent.getIntExtra("online", 0));
            }
        }
    };

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renlaria.android.USER_PRESENCE");
        filter.addAction("com.renlaria.android.FRIEND_LIST_CHANGED");
        VKApplication.context.registerReceiver(receiver, filter,
                "com.renlaria.android.permission.ACCESS_DATA", null);
    }

    @Override public void onDestroy() {
        super.onDestroy();
        VKApplication.context.unregisterReceiver(receiver);
    }
	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		searchView.onCreateOptionsMenu(menu);

        // The button exists only after onAttach has created it; as an action view it is always
        // shown in the action bar.
        if(sendBtn!=null){
            MenuItem item=menu.add(R.string.send);
            item.setActionView(sendBtn);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

		super.onCreateOptionsMenu(menu, inflater);
	}

}
