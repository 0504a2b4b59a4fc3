/*
 * Loads the user's bookmarked links page by page with FaveGetLinks into the base list through
 * SimpleListCallback. Tapping a row opens that entry's "url" extra through LinkRedirActivity.
 */
package com.renlaria.android.fragments.userlist;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.renlaria.android.LinkRedirActivity;
import com.renlaria.android.UserProfile;
import com.renlaria.android.api.SimpleListCallback;
import com.renlaria.android.api.fave.FaveGetLinks;
import com.renlaria.android.fragments.AbsUserListFragment;

/** The links the user bookmarked, each with its address under the title; a tap opens the link. */
public class FaveLinkListFragment extends AbsUserListFragment {

	@Override
	protected boolean hasExtended() {
		return true;
	}

	@Override
	protected void doLoadData(int offset, int count) {
		// The base class chooses offset and count for each page; the request is kept in
		// currentRequest.
		currentRequest = new FaveGetLinks(offset, count).setCallback(new SimpleListCallback<UserProfile>(this)).exec(getActivity());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Moves the list position to a data index by skipping header rows. For example, with one
		// header, position 3 gives data index 2. Taps on headers or rows beyond the data are
		// ignored.
		int i = position - list.getHeaderViewsCount();
		if (i < 0 || i >= data.size())
			return;
		startActivity(new Intent(getActivity(), LinkRedirActivity.class).setData(Uri.parse(data.get(i).extra.getString("url"))));
	}
}
