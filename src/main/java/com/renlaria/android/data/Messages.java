/*
 * Holds a shared in-memory list of dialogs, which reset and resetCache both empty. It also loads a
 * chat's participants with the chat's title and photo on a background thread.
 */
package com.renlaria.android.data;

import com.renlaria.android.ChatUser;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.ListAPIRequest;
import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONObject;

import java.util.ArrayList;

public class Messages {

	public interface GetChatUsersCallback {
		void onUsersLoaded(ArrayList<ChatUser> users, String title, String photo);
	}

	private static final ArrayList<Object> dialogs = new ArrayList<>();

	/**
	 * Returns the shared list itself, so changes made through it are seen by every other caller.
	 */
	public static ArrayList<Object> getDialogs() {
		return dialogs;
	}

	public static void reset() {
		dialogs.clear();
	}

	public static void resetCache() {
		dialogs.clear();
	}

	public static void getChatUsers(final int chatId, final GetChatUsersCallback callback) {
		// The chat request runs first and the users request second, both synchronously on one new
		// thread; the callback runs on that thread after both finish.
		new Thread(new Runnable() {
			public void run() {
				final ArrayList<ChatUser> users = new ArrayList<>();
				// A one-element array lets the anonymous callback hand its result out to this
				// thread.
				final JSONObject[] chat = new JSONObject[1];
				new VKAPIRequest<JSONObject>("messages.getChat") {
					@Override
					public JSONObject parse(JSONObject response) {
						return response.optJSONObject("response");
					}
				}.param("chat_id", chatId).setCallback(new Callback<JSONObject>() {
					public void success(JSONObject result) {
						chat[0] = result;
					}
				}).execSync();
				new ListAPIRequest<>("messages.getChatUsers", ChatUser.class)
						.param("chat_id", chatId)
						.param("fields", "online,photo_50,photo_100,photo_200")
						.setCallback(new Callback<VKList<ChatUser>>() {
							public void success(VKList<ChatUser> result) {
								if (result != null)
									users.addAll(result);
							}
						}).execSync();
				// If the chat request gave nothing, the title is empty and the photo null; a
				// failed users request gives an empty list.
				callback.onUsersLoaded(users, chat[0] != null ? chat[0].optString("title") : "", chat[0] != null ? chat[0].optString("photo_100", null) : null);
			}
		}).start();
	}
}
