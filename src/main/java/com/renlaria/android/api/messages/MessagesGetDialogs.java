/*
 * Requests a page of conversations; ListAPIRequest is handed Dialog as the item type to build from
 * each reply item.
 */
package com.renlaria.android.api.messages;

import com.renlaria.android.UserProfile;
import com.renlaria.android.api.ListAPIRequest;

import org.json.JSONObject;

/** The signed-in user's conversations, newest first: each with its last message. */
public class MessagesGetDialogs extends ListAPIRequest<MessagesGetDialogs.Dialog> {

	/**
	 * One conversation reduced to its last message's id, peer, time, direction, read flag and
	 * text; profile is not filled in here.
	 */
	public static class Dialog {
		public int mid, peer, time;
		public boolean out, readState;
		public String text;
		public UserProfile profile;

		public Dialog(JSONObject o) {
			JSONObject m = o.optJSONObject("message");
			// Fields are read from the nested message object when one is present, otherwise from
			// the item itself.
			if (m == null)
				m = o;
			mid = m.optInt("id");
			// peer is the message's user_id; out and readState are true only when their values
			// equal 1.
			peer = m.optInt("user_id");
			time = m.optInt("date");
			out = m.optInt("out") == 1;
			readState = m.optInt("read_state") == 1;
			text = m.optString("body");
		}
	}

	public MessagesGetDialogs(int offset, int count) {
		super("messages.getDialogs", Dialog.class);
		param("offset", offset).param("count", count);
	}
}
