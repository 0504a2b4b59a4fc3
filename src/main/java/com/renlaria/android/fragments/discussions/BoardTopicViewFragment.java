/*
 * Pages through a board topic's comments with board.getComments and shows each one as author and
 * date above its text. Builder assembles the arguments and navigates. onAttach turns them into the
 * title and, for closed topics, the empty text. The parser resolves each comment's from_id into a
 * display name from the profiles and groups sent alongside.
 */
package com.renlaria.android.fragments.discussions;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renlaria.android.Log;
import com.renlaria.android.TimeUtils;
import com.renlaria.android.api.SimpleListCallback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.Parser;
import com.renlaria.android.data.VKList;
import com.renlaria.android.fragments.PreloadingListFragment;
import com.renlaria.android.navigation.Navigate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/** The comments of a group's board topic (arguments gid, tid, title, is_closed). */
public class BoardTopicViewFragment extends PreloadingListFragment<BoardTopicViewFragment.Comment> {

	/**
	 * One parsed comment: the resolved author name, the date as an integer passed to
	 * TimeUtils.langDate, and the text.
	 */
	public static class Comment {
		String author;
		int date;
		String text;
	}

	public static class Builder {

		private final Bundle args = new Bundle();

		public Builder(int tid, int gid, String title) {
			args.putInt("tid", tid);
			args.putInt("gid", gid);
			args.putCharSequence("title", title);
		}

		/**
		 * Only a true value writes is_closed; when it is absent, getInt in onAttach reads 0 and
		 * the topic is treated as open.
		 */
		public Builder setIsClosed(boolean closed) {
			if (closed)
				args.putInt("is_closed", 1);
			return this;
		}

		public void go(Activity activity) {
			Navigate.to(BoardTopicViewFragment.class, args, activity);
		}
	}

	private CommentsAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		CharSequence title = getArguments().getCharSequence("title");
		// Falls back to a fixed title when the arguments carry none.
		setTitle(title != null ? title : "Обсуждение");
		if (getArguments().getInt("is_closed") == 1)
			setEmptyText("Тема закрыта");
	}

	@Override
	protected void doLoadData(int offset, int count) {
		currentRequest = new VKAPIRequest<VKList<Comment>>("board.getComments") {
			@Override
			public VKList<Comment> parse(JSONObject o) {
				try {
					JSONObject r = o.getJSONObject("response");
					// extended=1 asks for the profiles and groups read here. Users are keyed by id
					// and groups by negated id to match from_id: from_id -5 finds the name of
					// group 5, from_id 12 finds user 12's first and last name, and an unknown id
					// shows as its number.
					final HashMap<Integer, String> names = new HashMap<>();
					JSONArray profiles = r.optJSONArray("profiles");
					for (int i = 0; profiles != null && i < profiles.length(); i++)
						names.put(profiles.getJSONObject(i).optInt("id"), profiles.getJSONObject(i).optString("first_name") + " " + profiles.getJSONObject(i).optString("last_name"));
					JSONArray groups = r.optJSONArray("groups");
					for (int i = 0; groups != null && i < groups.length(); i++)
						names.put(-groups.getJSONObject(i).optInt("id"), groups.getJSONObject(i).optString("name"));
					return new VKList<>(r, new Parser<Comment>() {
						public Comment parse(JSONObject item) {
							Comment c = new Comment();
							c.author = names.containsKey(item.optInt("from_id")) ? names.get(item.optInt("from_id")) : String.valueOf(item.optInt("from_id"));
							c.date = item.optInt("date");
							c.text = item.optString("text");
							return c;
						}
					});
				} catch (Exception x) {
					// Any parse failure is logged, and the method returns null instead of a list.
					Log.w("vk", x);
					return null;
				}
			}
		}.param("group_id", getArguments().getInt("gid")).param("topic_id", getArguments().getInt("tid"))
				.param("offset", offset).param("count", count).param("extended", 1)
				.setCallback(new SimpleListCallback<Comment>(this)).exec(getActivity());
	}

	@Override
	protected ListAdapter getAdapter() {
		if (adapter == null)
			adapter = new CommentsAdapter();
		return adapter;
	}

	private class CommentsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup group) {
			if (view == null)
				view = View.inflate(getActivity(), android.R.layout.simple_list_item_2, null);
			// The top line joins the author and the formatted date; the second line shows the
			// text.
			Comment c = data.get(position);
			((TextView) view.findViewById(android.R.id.text1)).setText(c.author + ", " + TimeUtils.langDate(c.date));
			((TextView) view.findViewById(android.R.id.text2)).setText(c.text);
			return view;
		}
	}
}
