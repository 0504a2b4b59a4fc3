/*
 * Shows the user's favorite users as a list, loading each page through FaveGetUsers and letting
 * each row's button remove a user after a confirmation. getAdapter creates an EditableUserAdapter
 * whose rows carry their UserProfile as the button tag. One shared click listener reads that tag
 * and opens the confirm dialog, whose OK button calls deleteBookmark. On success the profile is
 * dropped from the inherited data list, and the list refresh and toast happen only while the
 * fragment is still attached.
 */
package com.renlaria.android.fragments.userlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.renlaria.android.R;
import com.renlaria.android.UserProfile;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.SimpleListCallback;
import com.renlaria.android.api.fave.FaveGetUsers;
import com.renlaria.android.api.fave.FaveRemoveUser;
import com.renlaria.android.fragments.AbsUserListFragment;

public class FaveUserListFragment extends AbsUserListFragment{

	private EditableUserAdapter adapter;

	/**
	 * One listener instance serves every row, so it depends on getView having set the row's
	 * current profile as the button tag.
	 */
	private View.OnClickListener removeClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			showFavoritesRemoveDialog((UserProfile) v.getTag());
		}
	};

	@Override
	protected boolean hasExtended(){
		return false;
	}

	@Override
	protected void doLoadData(int offset, int count){
		// The request is kept in the inherited currentRequest field, and the SimpleListCallback
		// bound to this fragment receives the loaded page.
		currentRequest = new FaveGetUsers(offset, count)
				.setCallback(new SimpleListCallback<UserProfile>(this)).exec(getActivity());
	}

	@Override
	public ListAdapter getAdapter(){
		// Created on first call only, so every later call returns the same adapter instance.
		if(adapter == null)
			adapter = new EditableUserAdapter();
		return adapter;
	}

	private void showFavoritesRemoveDialog(final UserProfile user){
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.confirm)
				.setMessage(R.string.favorite_remove_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						deleteBookmark(user);
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}

	private void deleteBookmark(final UserProfile user){
		new FaveRemoveUser(user.uid)
				.setCallback(new SimpleCallback<Boolean>(){
			@Override
			public void success(Boolean result){
				// The profile leaves data even when the fragment has detached; updateList and the
				// toast need an activity, so they are skipped when getActivity() is null.
				data.remove(user);
				if(getActivity() != null){
					updateList();
					Toast.makeText(getActivity(), R.string.favorites_remove_success, Toast.LENGTH_SHORT).show();
				}
			}
		})
				.wrapProgress(getActivity())
				.exec(getActivity());
	}

	protected class EditableUserAdapter extends UserListAdapter{
		@Override
		public View getView(int pos, View view, ViewGroup group){
			// The remove listener is attached only when a row is first inflated, because recycled
			// views keep it.
			if(view == null){
				view = View.inflate(getActivity(), R.layout.news_banlist_item, null);
				view.findViewById(R.id.flist_item_btn).setOnClickListener(removeClickListener);
			}
			// The tag is reset on every bind, because a recycled view would otherwise still point
			// at the profile it showed before.
			view.findViewById(R.id.flist_item_btn).setTag(data.get(pos));
			return super.getView(pos, view, group);
		}
	}
}
