package com.renlaria.android.data;

import com.renlaria.android.UserProfile;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.ListAPIRequest;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Friends {

	public interface GetUsersCallback {
		void onUsersLoaded(ArrayList<UserProfile> users);
	}

	public static void getUsers(final List<Integer> ids, final GetUsersCallback callback) {
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<UserProfile> users = new ArrayList<>();
				if (!ids.isEmpty()) {
					new ListAPIRequest<>("users.get", UserProfile.class)
							.param("user_ids", TextUtils.join(",", ids))
							.param("fields", "online,verified,photo_50,photo_100,photo_200,university_name")
							.setCallback(new Callback<VKList<UserProfile>>() {
								public void success(VKList<UserProfile> result) {
									if (result != null)
										users.addAll(result);
								}
							}).execSync();
				}
				callback.onUsersLoaded(users);
			}
		}).start();
	}
}
