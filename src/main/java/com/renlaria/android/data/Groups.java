/*
 * Caches the user's communities with a search index and per-community admin levels, valid only for
 * the session (access token plus server preference) they were loaded for. reload starts at most
 * one background load at a time, and load fetches groups.get and swaps the results in under the
 * groups lock. Readers return an empty list or level zero when nothing is loaded for the current
 * session.
 */
package com.renlaria.android.data;

import android.content.Intent;
import android.util.SparseIntArray;

import com.renlaria.android.Global;
import com.renlaria.android.SPGet;
import com.renlaria.android.SearchIndexer;
import com.renlaria.android.VKApplication;
import com.renlaria.android.api.APIUtils;
import com.renlaria.android.api.Group;
import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Groups {

	private static final ArrayList<Group> groups = new ArrayList<>();
	/**
	 * Maps group id to admin level; only groups where the user is an admin have an entry.
	 */
	private static final SparseIntArray adminLevels = new SparseIntArray();
	private static final SearchIndexer<Group> indexer = new SearchIndexer<>();
	private static boolean loaded, loading;
	private static String session;

	static {
		indexer.bind(groups);
	}

	/**
	 * When nothing is loaded for this session, out stays unchanged and a background reload starts;
	 * the result arrives with the GROUP_LIST_CHANGED broadcast.
	 */
	public static void getGroups(ArrayList<Group> out) {
		synchronized (groups) {
			if (isLoaded()) {
				out.addAll(groups);
				return;
			}
		}
		reload(false);
	}

	public static List<Group> search(String q) {
		synchronized (groups) {
			return isLoaded() ? indexer.search(q) : new ArrayList<Group>();
		}
	}

	public static boolean isGroupAdmin(int gid) {
		return getAdminLevel(gid) > 0;
	}

	/**
	 * Returns 0 for groups the user does not administer, unknown ids, and whenever the cache is
	 * not loaded for this session.
	 */
	public static int getAdminLevel(int gid) {
		synchronized (groups) {
			return isLoaded() ? adminLevels.get(gid, 0) : 0;
		}
	}

	/**
	 * Prepends the group unless one with the same id is cached, then rebuilds the index; no
	 * broadcast is sent and no admin level is recorded.
	 */
	public static void add(Group group) {
		synchronized (groups) {
			for (Group g : groups)
				if (g.id == group.id)
					return;
			groups.add(0, group);
			indexer.build();
		}
	}

	public static void reload(boolean force) {
		synchronized (groups) {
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

	private static void load() {
		String forSession = session();
		final ArrayList<Group> gl = new ArrayList<>();
		final SparseIntArray levels = new SparseIntArray();
		boolean ok = new VKAPIRequest<Boolean>("groups.get") {
			@Override
			public Boolean parse(JSONObject o) {
				JSONArray items = o.optJSONObject("response").optJSONArray("items");
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject g = items.optJSONObject(i);
					Group group = new Group(g);
					gl.add(group);
					if (g.optInt("is_admin") == 1)
						levels.put(group.id, Math.max(1, g.optInt("admin_level")));
				}
				return true;
			}
		}.param("extended", 1).param("fields", "start_date").execSync();
		synchronized (groups) {
			loading = false;
			if (ok) {
				groups.clear();
				groups.addAll(gl);
				adminLevels.clear();
				// The levels are copied into the shared map under the lock, so readers never see a
				// partial map.
				for (int i = 0; i < levels.size(); i++)
					adminLevels.put(levels.keyAt(i), levels.valueAt(i));
				indexer.bind(groups);
				indexer.build();
				loaded = true;
				session = forSession;
			}
		}
		// changed() runs even when the request failed, so listeners hear about every finished
		// attempt.
		changed();
	}

	static void changed() {
		VKApplication.context.sendBroadcast(new Intent("com.renlaria.android.GROUP_LIST_CHANGED"), "com.renlaria.android.permission.ACCESS_DATA");
	}

	/** Loaded for the current session (account and server); a new session loads its own. */
	private static boolean isLoaded() {
		return loaded && session().equals(session);
	}

	private static String session() {
		return Global.accessToken + "@" + SPGet.DEF().getString(APIUtils.SERVER_PREF, "");
	}
}
