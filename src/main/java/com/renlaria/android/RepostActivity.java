/*
 * Without "msg", it sends wall.repost at once and shows no list. With "msg", it lists friends
 * loaded on a background thread and sends messages.send to the friend tapped. Both paths go
 * through send, which shows progress, then a toast and finishes on success. Both name the shared
 * object with getObject.
 */
package com.renlaria.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.renlaria.android.api.ResultlessCallback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.Friends;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Shares a post (extra "post"): with "msg" it is sent as a message to a friend picked from the
 * list, otherwise it is reposted to the user's wall.
 */
public class RepostActivity extends Activity {

	private NewsEntry post;
	private final ArrayList<UserProfile> friends = new ArrayList<>();
	private ArrayAdapter<UserProfile> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		post = getIntent().getParcelableExtra("post");
		if (!getIntent().getBooleanExtra("msg", false)) {
			send(new Request("wall.repost").param("object", getObject()), R.string.repost_done);
			// The return skips the content view; the activity stays open until the request's
			// success callback finishes it.
			return;
		}
		setTitle(R.string.send_to_friend);
		ListView list = new ListView(this);
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, friends);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				send(new Request("messages.send").param("user_id", friends.get(position).uid).param("attachment", getObject()), R.string.message_sent);
			}
		});
		setContentView(list);
		// Friends are loaded off the UI thread, and the result is copied into the adapter's list
		// only on the UI thread.
		new Thread(new Runnable() {
			public void run() {
				Friends.ensureLoaded();
				final ArrayList<UserProfile> all = new ArrayList<>();
				Friends.getFriends(all);
				runOnUiThread(new Runnable() {
					public void run() {
						// friends backs the ArrayAdapter, so it changes only on the UI thread,
						// followed by notifyDataSetChanged.
						friends.addAll(all);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}

	private String getObject() {
		// A post with a non-zero type and an attachment shares the first attachment's string, such
		// as "photo5_7"; any other post becomes "wall" + owner + "_" + post id, such as
		// "wall5_12".
		if (post.type != 0 && post.attachments.size() > 0)
			return post.attachments.get(0).toString();
		return "wall" + post.ownerID + "_" + post.postID;
	}

	private void send(VKAPIRequest<Boolean> req, final int done) {
		req.setCallback(new ResultlessCallback(this) {
			@Override
			public void success() {
				Toast.makeText(RepostActivity.this, done, Toast.LENGTH_SHORT).show();
				finish();
			}
		}).wrapProgress(this).exec(this);
	}

	private static class Request extends VKAPIRequest<Boolean> {
		Request(String method) {
			super(method);
		}

		@Override
		public Boolean parse(JSONObject o) {
			// A reply counts as success whenever it contains a "response" key, whatever its value.
			return o.opt("response") != null;
		}
	}
}
