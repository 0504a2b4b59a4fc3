/*
 * Loads one profile and shows its name and photo. doLoadData picks a group or users request by the
 * sign of the id, onProfileLoaded stores the result and marks loading done, and bind fills the
 * inflated view. The result and the view can arrive in either order, so both createContentView and
 * onProfileLoaded call bind, which does nothing until both profile and view are set. Photos come
 * from the memory cache at once or from a background fetch that is posted back to the main thread.
 */
package com.renlaria.android.fragments;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.android.Global;
import com.renlaria.android.ImageCache;
import com.renlaria.android.R;
import com.renlaria.android.UserProfile;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.ListAPIRequest;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.groups.GroupsGetById;
import com.renlaria.android.data.VKList;

/** The profile of a user (argument "id" > 0) or a group (id < 0): its name and photo. */
public class ProfileFragment extends LoaderFragment {

	private UserProfile profile;
	private View view;

	/**
	 * Falls back to Global.uid when the fragment has no arguments or no "id" key, so a bare
	 * fragment shows the current user.
	 */
	private int getUid() {
		return getArguments() != null ? getArguments().getInt("id", Global.uid) : Global.uid;
	}

	@Override
	protected void doLoadData() {
		int id = getUid();
		// Only negative ids go to the groups request, negated first: -42 requests group 42. Zero
		// and positive ids both take the users.get branch.
		if (id < 0) {
			currentRequest = new GroupsGetById(-id).setCallback(new SimpleCallback<UserProfile>(this) {
				@Override
				public void success(UserProfile result) {
					onProfileLoaded(result);
				}

				@Override
				public void fail(APIRequest.ErrorResponse error) {
					onError(error);
				}
			}).exec(getActivity());
		} else {
			currentRequest = new ListAPIRequest<UserProfile>("users.get", UserProfile.class)
					.param("user_ids", id).param("fields", "online,verified,photo_50,photo_100,photo_200")
					.setCallback(new SimpleCallback<VKList<UserProfile>>(this) {
						@Override
						public void success(VKList<UserProfile> result) {
							// An empty or null list becomes null, which onProfileLoaded turns into
							// an error.
							onProfileLoaded(result != null && result.size() > 0 ? result.get(0) : null);
						}

						@Override
						public void fail(APIRequest.ErrorResponse error) {
							onError(error);
						}
					}).exec(getActivity());
		}
	}

	private void onProfileLoaded(UserProfile p) {
		if (p == null) {
			onError(new APIRequest.ErrorResponse(0, ""));
			return;
		}
		dataLoading = false;
		currentRequest = null;
		loaded = true;
		profile = p;
		setTitle(p.fullName);
		bind();
		showContent();
	}

	@Override
	protected View createContentView() {
		view = View.inflate(getActivity(), R.layout.profile_plain, null);
		bind();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		view = null;
	}

	private void bind() {
		if (view == null || profile == null)
			return;
		((TextView) view.findViewById(R.id.profile_name)).setText(profile.fullName);
		final ImageView photo = (ImageView) view.findViewById(R.id.profile_photo);
		photo.setImageResource(profile.uid < 0 ? R.drawable.group_placeholder : R.drawable.user_placeholder);
		final String url = profile.photo;
		if (url == null)
			return;
		if (ImageCache.getFromMemory(url) != null) {
			photo.setImageBitmap(ImageCache.getFromMemory(url));
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				final Bitmap bmp = ImageCache.get(url);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// The url check drops a download that finished after the profile changed
						// to a different photo.
						if (bmp != null && profile != null && url.equals(profile.photo))
							photo.setImageBitmap(bmp);
					}
				});
			}
		}).start();
	}
}
