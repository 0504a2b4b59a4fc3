/*
 * Fetches a page of videos in one of four ways chosen by the constructor and parses them into
 * VideoFile items with owner names and photos attached. With tabs set, one execute call runs a
 * script that also fetches three counts, which parse copies into the Result. Otherwise one video
 * method is called and only the list is filled. parseList is shared with the by-id and search
 * requests.
 */
package com.renlaria.android.api.video;

import com.renlaria.android.Log;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.api.VideoFile;
import com.renlaria.android.data.Parser;
import com.renlaria.android.data.VKList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

public class VideoGet extends VKAPIRequest<VideoGet.Result> {

	public static class Result {
		public VKList<VideoFile> list;
		public int userVideosCount, albumsCount, uploadedCount;
	}

	/**
	 * Set once at construction; it tells parse which response shape to expect.
	 */
	private final boolean tabs;

	public VideoGet(int owner, int offset, int count, int album, boolean tabs) {
		// tabs picks execute. Otherwise album -1001 picks video.getUserVideos, -1002 picks
		// fave.getVideos, and any other album picks video.get.
		super(tabs ? "execute" : album == -1001 ? "video.getUserVideos" : album == -1002 ? "fave.getVideos" : "video.get");
		this.tabs = tabs;
		if (tabs) {
			// For owner 5, album 0, offset 0 and count 20, this gives
			// API.video.get({owner_id:5,album_id:0,offset:0,count:20,extended:1}). The user_videos
			// count is requested only for positive owners.
			String list = "API.video.get({owner_id:" + owner + ",album_id:" + album + ",offset:" + offset + ",count:" + count + ",extended:1})";
			param("code", "return {videos:" + list + ",uploaded:API.video.get({owner_id:" + owner + ",album_id:-1,count:0}),"
					+ (owner > 0 ? "user_videos:API.video.getUserVideos({user_id:" + owner + ",count:0})," : "")
					+ "albums:API.video.getAlbums({owner_id:" + owner + ",count:0})};");
		} else {
			if (album == -1001)
				param("user_id", owner);
			else if (album != -1002) {
				param("owner_id", owner);
				// Album 0 sends no album_id, and fave.getVideos gets no owner parameter at all.
				if (album != 0)
					param("album_id", album);
			}
			param("offset", offset).param("count", count).param("extended", 1);
		}
	}

	@Override
	public Result parse(JSONObject o) {
		try {
			JSONObject r = o.getJSONObject("response");
			Result res = new Result();
			if (tabs) {
				res.list = parseList(r.getJSONObject("videos"));
				// A count whose object is missing, such as user_videos for a non-positive owner,
				// reads as 0.
				res.uploadedCount = count(r, "uploaded");
				res.userVideosCount = count(r, "user_videos");
				res.albumsCount = count(r, "albums");
			} else {
				res.list = parseList(r);
			}
			return res;
		} catch (Exception x) {
			Log.w("vk", x);
			return null;
		}
	}

	private static int count(JSONObject r, String key) {
		JSONObject o = r.optJSONObject(key);
		return o == null ? 0 : o.optInt("count");
	}

	public static VKList<VideoFile> parseList(JSONObject r) throws Exception {
		// Users are keyed by their id and groups by the negated id, so group 42 is stored under
		// -42. A video's oid then finds its owner's name and photo_100.
		final HashMap<Integer, String[]> owners = new HashMap<Integer, String[]>();
		JSONArray profiles = r.optJSONArray("profiles");
		if (profiles != null)
			for (int i = 0; i < profiles.length(); i++) {
				JSONObject p = profiles.getJSONObject(i);
				owners.put(p.getInt("id"), new String[]{p.optString("first_name") + " " + p.optString("last_name"), p.optString("photo_100", null)});
			}
		JSONArray groups = r.optJSONArray("groups");
		if (groups != null)
			for (int i = 0; i < groups.length(); i++) {
				JSONObject g = groups.getJSONObject(i);
				owners.put(-g.getInt("id"), new String[]{g.optString("name"), g.optString("photo_100", null)});
			}
		return new VKList<VideoFile>(r, new Parser<VideoFile>() {
			public VideoFile parse(JSONObject o) {
				VideoFile f = new VideoFile(o);
				// A video whose owner is in neither profiles nor groups keeps the ownerName and
				// ownerPhoto that VideoFile gave it.
				String[] owner = owners.get(f.oid);
				if (owner != null) {
					f.ownerName = owner[0];
					f.ownerPhoto = owner[1];
				}
				return f;
			}
		});
	}
}
