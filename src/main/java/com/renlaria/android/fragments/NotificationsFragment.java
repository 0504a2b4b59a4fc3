/*
 * Fetches notifications through a raw notifications.get request and turns each item into a single
 * line of text with a date. Within each page, the owner profiles are parsed first, so each item's
 * sender id can be resolved to a name. The rows are drawn with the platform's two-line list item.
 */
package com.renlaria.android.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renlaria.android.NewsEntry;
import com.renlaria.android.R;
import com.renlaria.android.TimeUtils;
import com.renlaria.android.UserProfile;
import com.renlaria.android.VKApplication;
import com.renlaria.android.api.SimpleListCallback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.Parser;
import com.renlaria.android.data.VKList;

import org.json.JSONObject;

import java.util.HashMap;

/** The user's notifications (notifications.get) as text rows: who did what, and when. */
public class NotificationsFragment extends PreloadingListFragment<NotificationsFragment.Notification> {

	public static class Notification {
		public String text;
		public int date;
	}

	private NotificationsAdapter adapter;

	public NotificationsFragment() {
		// Pages of 30, so the first load asks for 60.
		super(30);
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.no_notifications);
	}

	@Override
	protected void doLoadData(int offset, int count) {
		currentRequest = new VKAPIRequest<VKList<Notification>>("notifications.get") {
			@Override
			public VKList<Notification> parse(JSONObject o) {
				try {
					JSONObject r = o.getJSONObject("response");
					// Built once per reply, so each item's from_id is looked up in the profiles
					// that came in the same reply.
					final HashMap<Integer, UserProfile> owners = NewsEntry.parseOwners(r);
					return new VKList<>(r, new Parser<Notification>() {
						public Notification parse(JSONObject item) {
							JSONObject feedback = item.optJSONObject("feedback");
							UserProfile from = owners.get(feedback.optInt("from_id"));
							String type = item.optString("type");
							// Looks for a string resource named notification_ followed by the
							// type, for example notification_like_post; 0 means there is none, and
							// the raw type string is then shown in its place.
							int res = VKApplication.context.getResources().getIdentifier("notification_" + type, "string", VKApplication.context.getPackageName());
							Notification n = new Notification();
							n.date = item.optInt("date");
							// A sender who is not in the profiles leaves only a leading space in
							// front of the action text.
							n.text = (from != null ? from.fullName : "") + " " + (res != 0 ? VKApplication.context.getString(res) : type);
							// Any comment text carried in the feedback is added after a colon.
							if (feedback.optString("text").length() > 0)
								n.text += ": " + feedback.optString("text");
							return n;
						}
					});
				} catch (Exception x) {
					// Any exception while parsing, such as a missing response object, makes parse
					// return null rather than a list.
					return null;
				}
			}
		}.param("offset", offset).param("count", count).setCallback(new SimpleListCallback<Notification>(this)).exec(getActivity());
	}

	@Override
	protected ListAdapter getAdapter() {
		// Created once and reused, so the list keeps the same adapter across calls.
		if (adapter == null)
			adapter = new NotificationsAdapter();
		return adapter;
	}

	private class NotificationsAdapter extends BaseAdapter {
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
			// Positions serve as ids, because a notification carries no id of its own.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = View.inflate(getActivity(), android.R.layout.simple_list_item_2, null);
			((TextView) view.findViewById(android.R.id.text1)).setText(data.get(position).text);
			((TextView) view.findViewById(android.R.id.text2)).setText(TimeUtils.langDate(data.get(position).date));
			return view;
		}
	}
}
