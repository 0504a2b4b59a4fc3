/*
 * Fetches one topic of a group's board and reduces each returned item to its title and two state
 * bits.
 */
package com.renlaria.android.api.board;

import com.renlaria.android.Log;
import com.renlaria.android.api.BoardTopic;
import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BoardGetTopics extends VKAPIRequest<BoardGetTopics.Result> {

	public static class Result {
		public List<BoardTopic> topics = new ArrayList<>();
	}

	public BoardGetTopics(int gid, int tid) {
		super("board.getTopics");
		param("group_id", gid);
		param("topic_ids", tid);
	}

	@Override
	public Result parse(JSONObject o) {
		try {
			Result result = new Result();
			JSONArray items = o.getJSONObject("response").getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				JSONObject t = items.getJSONObject(i);
				BoardTopic topic = new BoardTopic();
				topic.title = t.optString("title");
				// Bit 1 marks a closed topic and bit 2 a fixed one; a topic that is both closed
				// and fixed gets 3.
				topic.flags = (t.optInt("is_closed") == 1 ? 1 : 0) | (t.optInt("is_fixed") == 1 ? 2 : 0);
				result.topics.add(topic);
			}
			return result;
		} catch (Exception x) {
			Log.w("vk", x);
			return null;
		}
	}
}
