/*
 * Loads sent friend requests in two steps inside one parse. friends.getRequests with out=1 returns
 * ids and a total, and a synchronous users.get turns those ids into profiles with online status
 * and photos. Any exception makes parse return null, which success reports as an error.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.text.TextUtils;

import com.renlaria.android.Log;
import com.renlaria.android.UserProfile;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.ListAPIRequest;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The friend requests the user has sent (friends.getRequests with out=1). */
public class FriendsOutRequestFragment extends AbsUserListFragment {

	private int total;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setTitle("Исходящие заявки");
		setEmptyText("Нет исходящих заявок");
	}

	@Override
	protected void doLoadData(final int offset, int count) {
		currentRequest = new VKAPIRequest<ArrayList<UserProfile>>("friends.getRequests") {
			@Override
			public ArrayList<UserProfile> parse(JSONObject o) {
				try {
					JSONObject r = o.getJSONObject("response");
					JSONArray items = r.getJSONArray("items");
					ArrayList<Integer> ids = new ArrayList<>();
					for (int i = 0; i < items.length(); i++)
						ids.add(items.getInt(i));
					// total is read before the early return, so an empty page still updates it.
					total = r.optInt("count");
					// No ids means there is nothing to look up, so users.get is skipped.
					if (ids.isEmpty())
						return new ArrayList<>();
					// Runs synchronously inside parse, so the callback receives the final profiles
					// as one result.
					return new ListAPIRequest<>("users.get", UserProfile.class).param("user_ids", TextUtils.join(",", ids))
							.param("fields", "online,photo_50,photo_100,photo_200").execSyncWithResult();
				} catch (Exception x) {
					Log.w("vk", x);
					return null;
				}
			}
		}.param("out", 1).param("offset", offset).param("count", count).setCallback(new SimpleCallback<ArrayList<UserProfile>>(this) {
			@Override
			public void success(ArrayList<UserProfile> users) {
				if (users == null)
					onError(new APIRequest.ErrorResponse(-1, ""));
				else
					onDataLoaded(users, offset + users.size() < total);
			}

			@Override
			public void fail(APIRequest.ErrorResponse error) {
				onError(error);
			}
		}).exec(getActivity());
	}
}
