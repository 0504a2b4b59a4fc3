/*
 * Loads one poll by owner and poll id into a Result holding the question, the total votes, the
 * chosen answer id, and each answer's text, votes and rate.
 */
package com.renlaria.android.api.polls;

import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class PollsGetById extends VKAPIRequest<PollsGetById.Result> {

	public static class Answer {
		public int id, votes;
		public String text;
		public double rate;
	}

	public static class Result {
		public String question;
		public int votes, answerID;
		public ArrayList<Answer> answers = new ArrayList<>();
	}

	public PollsGetById(int oid, int pid) {
		super("polls.getById");
		param("owner_id", oid).param("poll_id", pid);
	}

	@Override
	public Result parse(JSONObject o) {
		// A body without a response object yields null, and a missing answer_id gives answerID 0.
		JSONObject r = o.optJSONObject("response");
		if (r == null)
			return null;
		Result res = new Result();
		res.question = r.optString("question");
		res.votes = r.optInt("votes");
		res.answerID = r.optInt("answer_id");
		JSONArray a = r.optJSONArray("answers");
		// With no answers array the answers list stays empty, and rate defaults to 0 when absent.
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject ao = a.optJSONObject(i);
			Answer ans = new Answer();
			ans.id = ao.optInt("id");
			ans.text = ao.optString("text");
			ans.votes = ao.optInt("votes");
			ans.rate = ao.optDouble("rate", 0);
			res.answers.add(ans);
		}
		return res;
	}
}
