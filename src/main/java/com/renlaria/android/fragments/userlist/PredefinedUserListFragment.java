/*
 * Shows a fixed user list taken from the fragment arguments ("users", plus the "extended" flag)
 * instead of loading it from the network.
 */
package com.renlaria.android.fragments.userlist;

import com.renlaria.android.UserProfile;
import com.renlaria.android.fragments.AbsUserListFragment;

import java.util.ArrayList;

public class PredefinedUserListFragment extends AbsUserListFragment{
	@Override
	protected boolean hasExtended(){
		return getArguments().getBoolean("extended");
	}

	@Override
	protected void doLoadData(int offset, int count){
		ArrayList<UserProfile> profiles=getArguments().getParcelableArrayList("users");
		onDataLoaded(profiles, false);
		// Whatever sits in preloadedData after onDataLoaded is moved into data and cleared, and
		// then the rows are shown.
		data.addAll(preloadedData);
		preloadedData.clear();
		updateList();
	}
}
