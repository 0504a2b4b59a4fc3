/*
 * Fetches one page of a conversation's messages and returns it with the server's skipped and
 * unread counts.
 */
package com.renlaria.android.api.messages;

import com.renlaria.android.Log;
import com.renlaria.android.Message;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.Parser;
import com.renlaria.android.data.VKList;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/** A conversation's messages, oldest first in the result; offset counts from the newest. */
public class MessagesGetHistory extends VKAPIRequest<MessagesGetHistory.Result> {

	public static class Result {
		public VKList<Message> msgs;
		public int offset;
		public int unread;
	}

	public MessagesGetHistory(int peerId, int offset, int count) {
		super("messages.getHistory");
		param("peer_id", peerId).param("offset", offset).param("count", count).param("photo_sizes", 1);
	}

	@Override
	public Result parse(JSONObject r) {
		try {
			JSONObject resp = r.getJSONObject("response");
			VKList<Message> list = new VKList<Message>(resp, new Parser<Message>() {
				public Message parse(JSONObject o) throws JSONException {
					return new Message(o);
				}
			});
			// Reverses the page in place, turning the reply's order around; e.g. ids 30, 29, 28
			// become 28, 29, 30.
			Collections.reverse(list);
			Result res = new Result();
			res.msgs = list;
			// offset holds the reply's skipped value, 0 when absent, not the offset that was sent.
			res.offset = resp.optInt("skipped");
			res.unread = resp.optInt("unread");
			return res;
		} catch (Exception x) {
			// Any failure, including a missing response object, is logged and gives null.
			Log.w("vk", x);
			return null;
		}
	}
}
