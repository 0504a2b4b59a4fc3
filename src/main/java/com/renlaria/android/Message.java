package com.renlaria.android;

import org.json.JSONObject;

public class Message {

	public int id, peer, sender, time;
	public boolean out, readState, important;
	public String text, title;

	public Message(JSONObject o) {
		id = o.optInt("id");
		peer = o.has("chat_id") ? 2000000000 + o.optInt("chat_id") : o.optInt("user_id");
		out = o.optInt("out") == 1;
		sender = o.has("from_id") ? o.optInt("from_id") : (out ? Global.uid : peer);
		time = o.optInt("date");
		readState = o.optInt("read_state") == 1;
		important = o.optInt("important") == 1;
		text = o.optString("body");
		title = o.optString("title");
	}
}
