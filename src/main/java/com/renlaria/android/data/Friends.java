/*
 * Keeps a process-wide cache of the user's friends and friend lists, with a search index over the
 * friends, tied to the session it was loaded for (access token plus server preference).
 * getFriends, search and getLists return data only when it belongs to the current session;
 * otherwise they return nothing, and getFriends also starts a background reload. load fetches
 * friends and then lists synchronously, swaps them into the cache under the lock and broadcasts a
 * change. add and delete update the cache after the server answers. Every synchronized block locks
 * on the friends list.
 */
package com.renlaria.android.data;

import com.renlaria.android.Global;
import com.renlaria.android.SPGet;
import com.renlaria.android.SearchIndexer;
import com.renlaria.android.UserProfile;
import com.renlaria.android.VKApplication;
import com.renlaria.android.api.APIUtils;
import com.renlaria.android.api.Callback;
import com.renlaria.android.api.ListAPIRequest;
import com.renlaria.android.api.VKAPIRequest;

import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Friends {

	public interface GetUsersCallback {
		void onUsersLoaded(ArrayList<UserProfile> users);
	}

	public static class Folder {
		public int id;
		public String name;
	}

	private static final ArrayList<UserProfile> friends = new ArrayList<>();
	private static final ArrayList<Folder> lists = new ArrayList<>();
	/**
	 * The indexer is bound to the friends list, so searches see it once build has run.
	 */
	private static final SearchIndexer<UserProfile> indexer = new SearchIndexer<>();
	/**
	 * loading marks a load in progress; loaded with session tells which session the cache belongs
	 * to.
	 */
	private static boolean loaded, loading;
	private static String session;

	static {
		indexer.bind(friends);
	}

	/**
	 * Runs users.get on a new thread and calls back on that thread, not the caller's. An empty id
	 * list skips the request, and users stays empty unless the request succeeds with a result.
	 */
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

	/**
	 * When nothing is loaded for this session, out stays unchanged and a background reload starts;
	 * callers learn of the result from the FRIEND_LIST_CHANGED broadcast.
	 */
	public static void getFriends(ArrayList<UserProfile> out) {
		synchronized (friends) {
			if (isLoaded()) {
				out.addAll(friends);
				return;
			}
		}
		reload(false);
	}

	public static Collection<UserProfile> search(String q) {
		synchronized (friends) {
			return isLoaded() ? indexer.search(q) : new ArrayList<UserProfile>();
		}
	}

	public static void getLists(ArrayList<Folder> out) {
		synchronized (friends) {
			if (isLoaded())
				out.addAll(lists);
		}
	}

	/**
	 * The loading flag is set under the lock before the thread starts, so two reloads never run at
	 * once; force reloads even when the current session is already loaded.
	 */
	public static void reload(boolean force) {
		synchronized (friends) {
			if (loading || (isLoaded() && !force))
				return;
			loading = true;
		}
		new Thread(new Runnable() {
			public void run() {
				load();
			}
		}).start();
	}

	/** Loads the friends and their lists at once, on the calling thread, unless they are loaded already. */
	public static void ensureLoaded() {
		// This path ignores the loading flag and takes no lock for the check, so it may fetch
		// while a background load is running.
		if (!isLoaded())
			load();
	}

	private static void load() {
		// The session is captured before the requests, so the data is labelled with the session it
		// was fetched for even if the session changes meanwhile.
		String forSession = session();
		final ArrayList<UserProfile> fl = new ArrayList<>();
		final ArrayList<Folder> ll = new ArrayList<>();
		// parse fills only the local lists, so readers of the cache never see a half-filled list
		// while the requests run.
		boolean ok = new VKAPIRequest<Boolean>("friends.get") {
			@Override
			public Boolean parse(JSONObject o) {
				JSONArray items = o.optJSONObject("response").optJSONArray("items");
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject u = items.optJSONObject(i);
					UserProfile p = new UserProfile(u);
					p.isFriend = true;
					// The birth date is kept in the profile's extra bundle only when the server
					// sent one.
					if (u.has("bdate"))
						p.extra.putString("bdate", u.optString("bdate"));
					fl.add(p);
				}
				return true;
			}
		}.param("order", "hints").param("fields", "online,online_mobile,verified,photo_50,photo_100,photo_200,university_name,bdate").execSync();
		// Lists are fetched only after friends succeeded. Only the friends result sets ok, so
		// friends are stored even if the lists request yields nothing.
		if (ok) {
			new VKAPIRequest<Boolean>("friends.getLists") {
				@Override
				public Boolean parse(JSONObject o) {
					JSONArray items = o.optJSONObject("response").optJSONArray("items");
					for (int i = 0; items != null && i < items.length(); i++) {
						Folder f = new Folder();
						f.id = items.optJSONObject(i).optInt("id");
						f.name = items.optJSONObject(i).optString("name");
						ll.add(f);
					}
					return true;
				}
			}.execSync();
		}
		synchronized (friends) {
			loading = false;
			// On failure only the loading flag is cleared; the old cache stays and no broadcast is
			// sent.
			if (!ok)
				return;
			friends.clear();
			friends.addAll(fl);
			lists.clear();
			lists.addAll(ll);
			// The cached lists are replaced and the index rebuilt in one locked block, so searches
			// never mix old and new data.
			indexer.bind(friends);
			indexer.build();
			loaded = true;
			session = forSession;
		}
		changed();
	}

	public static void add(final UserProfile p) {
		new VKAPIRequest<Integer>("friends.add") {
			@Override
			public Integer parse(JSONObject o) {
				return o.optInt("response");
			}
		}.param("user_id", p.uid).setCallback(new Callback<Integer>() {
			public void success(Integer result) {
				// Only a response of 2 changes the cache; null or any other value leaves it alone.
				if (result == null || result != 2)
					return;
				synchronized (friends) {
					// A user already cached is not added twice, and no broadcast is sent in that
					// case.
					for (UserProfile f : friends)
						if (f.uid == p.uid)
							return;
					p.isFriend = true;
					friends.add(p);
					indexer.build();
				}
				changed();
			}
		}).exec();
	}

	public static void delete(final int uid) {
		new VKAPIRequest<Boolean>("friends.delete") {
			@Override
			public Boolean parse(JSONObject o) {
				// True only when the response object exists and its success field is 1.
				return o.optJSONObject("response") != null && o.optJSONObject("response").optInt("success") == 1;
			}
		}.param("user_id", uid).setCallback(new Callback<Boolean>() {
			public void success(Boolean result) {
				// The callback removes the uid from the cache whatever the parsed value is; the
				// broadcast goes out only if the uid was present.
				boolean removed = false;
				synchronized (friends) {
					for (int i = 0; i < friends.size(); i++) {
						if (friends.get(i).uid == uid) {
							friends.remove(i);
							indexer.build();
							removed = true;
							break;
						}
					}
				}
				if (removed)
					changed();
			}
		}).exec();
	}

	private static void changed() {
		// The broadcast is limited to holders of the ACCESS_DATA permission.
		VKApplication.context.sendBroadcast(new Intent("com.renlaria.android.FRIEND_LIST_CHANGED"), "com.renlaria.android.permission.ACCESS_DATA");
	}

	/** Loaded for the current session (account and server); a new session loads its own. */
	private static boolean isLoaded() {
		return loaded && session().equals(session);
	}

	private static String session() {
		// The token and the server preference are joined with @, and a missing preference becomes
		// empty, so the key changes when either part changes.
		return Global.accessToken + "@" + SPGet.DEF().getString(APIUtils.SERVER_PREF, "");
	}
}
