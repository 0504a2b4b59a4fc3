/*
 * Searches videos by query with paging, sort, HD, adult and length options, parsing results with
 * VideoGet.parseList so owner names are attached.
 */
package com.renlaria.android.api.video;

import com.renlaria.android.Log;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.api.VideoFile;
import com.renlaria.android.data.VKList;

import org.json.JSONObject;

public class VideoSearch extends VKAPIRequest<VKList<VideoFile>> {

	/**
	 * Index 0 means no length filter; length 1 sends short and length 2 sends long.
	 */
	private static final String[] LENGTH_FILTERS = {null, "short", "long"};

	public VideoSearch(String q, int offset, int count, boolean hd, int length, boolean safe, int sort) {
		super("video.search");
		param("q", q).param("offset", offset).param("count", count).param("sort", sort).param("extended", 1);
		if (hd)
			param("hd", 1);
		if (!safe)
			param("adult", 1);
		// A length of 0, below 0, or 3 and above adds no filter; safe false adds adult=1.
		if (length > 0 && length < LENGTH_FILTERS.length)
			param("filters", LENGTH_FILTERS[length]);
	}

	@Override
	public VKList<VideoFile> parse(JSONObject o) {
		try {
			return VideoGet.parseList(o.getJSONObject("response"));
		} catch (Exception x) {
			Log.w("vk", x);
			return null;
		}
	}
}
