/*
 * Loads a page of an owner's video albums and maps each item to an Album with its id, owner, video
 * count, title and photo_320 thumbnail.
 */
package com.renlaria.android.api.video;

import com.renlaria.android.Log;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.Parser;
import com.renlaria.android.data.VKList;

import org.json.JSONObject;

public class VideoGetAlbums extends VKAPIRequest<VKList<VideoGetAlbums.Album>> {

	public static class Album {
		public int id, ownerID, count;
		public String title, thumb;
	}

	public VideoGetAlbums(int owner, int offset, int count) {
		super("video.getAlbums");
		param("owner_id", owner).param("offset", offset).param("count", count).param("extended", 1);
	}

	@Override
	public VKList<Album> parse(JSONObject o) {
		// A missing response or any other JSON error is logged and gives null.
		try {
			return new VKList<Album>(o.getJSONObject("response"), new Parser<Album>() {
				public Album parse(JSONObject a) {
					Album album = new Album();
					album.id = a.optInt("id");
					album.ownerID = a.optInt("owner_id");
					album.count = a.optInt("count");
					album.title = a.optString("title");
					// thumb is null when the album has no photo_320.
					album.thumb = a.optString("photo_320", null);
					return album;
				}
			});
		} catch (Exception x) {
			Log.w("vk", x);
			return null;
		}
	}
}
