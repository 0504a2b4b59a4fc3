/*
 * A vertical view for one poll, identified by owner id and poll id. loadData fetches the poll with
 * PollsGetById and, on success, fills the view with the question in bold, one line per answer, and
 * a total-votes line.
 */
package com.renlaria.android;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.polls.PollsGetById;

public class PollAttachView extends LinearLayout {

	private final int oid, pid;

	public PollAttachView(Context context, int oid, int pid) {
		super(context);
		this.oid = oid;
		this.pid = pid;
		setOrientation(VERTICAL);
		setPadding(Global.scale(8), Global.scale(4), Global.scale(8), Global.scale(4));
	}

	public void loadData() {
		new PollsGetById(oid, pid).setCallback(new SimpleCallback<PollsGetById.Result>(getContext()) {
			@Override
			public void success(PollsGetById.Result r) {
				// Removing the old rows first stops a repeated loadData from stacking a second
				// copy.
				removeAllViews();
				TextView q = new TextView(getContext());
				q.setTypeface(Typeface.DEFAULT_BOLD);
				q.setText(r.question);
				addView(q);
				for (PollsGetById.Answer a : r.answers) {
					TextView t = new TextView(getContext());
					// The user's own answer is marked with a check, and the rate is rounded, so a
					// line reads "✓ Yes — 12 (40%)".
					t.setText((a.id == r.answerID ? "✓ " : "") + a.text + " — " + a.votes + " (" + Math.round(a.rate) + "%)");
					addView(t);
				}
				TextView total = new TextView(getContext());
				total.setText(getResources().getString(R.string.poll_votes, r.votes));
				addView(total);
			}
		}).exec(this);
	}
}
