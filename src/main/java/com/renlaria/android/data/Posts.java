/*
 * Likes or unlikes a feed entry on the server. On success it updates the entry's like flag and
 * count, broadcasts POST_UPDATED with the new values and then runs done, which may be null.
 */
package com.renlaria.android.data;

import android.app.Activity;
import android.content.Intent;

import com.renlaria.android.NewsEntry;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.wall.WallLike;

public class Posts {

	public static void like(final NewsEntry e, final boolean liked, final Activity activity, final Runnable done) {
		// Entry types 0 to 2 are passed through, and any other type is sent as 0.
		new WallLike(liked, e.ownerID, e.postID, false, e.type >= 0 && e.type <= 2 ? e.type : 0, 0, null).setCallback(new SimpleCallback<WallLike.Result>(activity) {
			@Override
			public void success(WallLike.Result result) {
				e.flag(NewsEntry.FLAG_LIKED, liked);
				e.numLikes = result.likes;
				Intent intent = new Intent("com.renlaria.android.POST_UPDATED");
				intent.putExtra("post_id", e.postID);
				intent.putExtra("owner_id", e.ownerID);
				intent.putExtra("likes", result.likes);
				intent.putExtra("liked", liked);
				activity.sendBroadcast(intent, "com.renlaria.android.permission.ACCESS_DATA");
				if (done != null)
					done.run();
			}
		}).exec(activity);
	}
}
