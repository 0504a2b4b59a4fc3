package com.renlaria.android.cache;

import android.content.Context;

import com.renlaria.android.NewsEntry;

import java.util.ArrayList;
import java.util.List;

/** The news entries loaded this session; a like or comment elsewhere updates their counters. A count of -1 stays as it is. */
public class NewsfeedCache {

	public static final int FLAG_RETWEETED = 4;

	private static final ArrayList<NewsEntry> entries = new ArrayList<>();

	public static synchronized void add(List<NewsEntry> list) {
		entries.addAll(list);
	}

	public static synchronized void clear() {
		entries.clear();
	}

	public static synchronized void update(Context context, int oid, int postID, int likes, int comments, int retweets, boolean liked, boolean retweeted) {
		for (NewsEntry e : entries) {
			if (e.ownerID != oid || e.postID != postID)
				continue;
			if (likes != -1) {
				e.numLikes = likes;
				e.flag(NewsEntry.FLAG_LIKED, liked);
			}
			if (comments != -1)
				e.numComments = comments;
			if (retweets != -1) {
				e.numRetweets = retweets;
				e.flag(FLAG_RETWEETED, retweeted);
			}
		}
	}
}
