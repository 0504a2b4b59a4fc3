/*
 * Shows a conversation's recent messages as plain text lines and sends new ones. doLoadData fills
 * the shared lines list, which backs the ArrayAdapter made in createContentView. send appends to
 * the same list once the server accepts a message, so notifying the adapter is enough to redraw.
 * Outgoing messages carry the same fixed prefix in both paths.
 */
package com.renlaria.android.fragments.messages;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renlaria.android.Message;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.api.messages.MessagesGetHistory;
import com.renlaria.android.fragments.LoaderFragment;
import com.renlaria.android.navigation.Navigate;

import org.json.JSONObject;

import java.util.ArrayList;

/** A conversation (argument "id": a user, or 2000000000 + chat id): its last messages and a field to send one. */
public class ChatFragment extends LoaderFragment {

	public static class Builder {
		private final Bundle args = new Bundle();

		public Builder(int peer, String title) {
			args.putInt("id", peer);
			args.putString("title", title);
		}

		public Builder setPhoto(String photo) {
			args.putString("photo", photo);
			return this;
		}

		public void go(Activity activity) {
			Navigate.to(ChatFragment.class, args, activity);
		}
	}

	/**
	 * Display strings; they outlive view recreation because each new adapter is built over this
	 * same list.
	 */
	private final ArrayList<String> lines = new ArrayList<>();
	private ArrayAdapter<String> adapter;
	private ListView list;
	private EditText text;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getArguments().getString("title"));
	}

	@Override
	protected void doLoadData() {
		// Passes the peer id, offset 0 and 50 to MessagesGetHistory.
		currentRequest = new MessagesGetHistory(getArguments().getInt("id"), 0, 50).setCallback(new SimpleCallback<MessagesGetHistory.Result>(this) {
			@Override
			public void success(MessagesGetHistory.Result result) {
				// Clears the loading state by hand, then rebuilds lines. The adapter is touched
				// only while the view exists, and the list scrolls to the last line.
				dataLoading = false;
				currentRequest = null;
				loaded = true;
				lines.clear();
				if (result != null)
					for (Message m : result.msgs)
						lines.add(m.out ? "Вы: " + m.text : m.text);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					list.setSelection(lines.size() - 1);
				}
				showContent();
			}

			@Override
			public void fail(APIRequest.ErrorResponse error) {
				onError(error);
			}
		}).exec(getActivity());
	}

	@Override
	protected View createContentView() {
		LinearLayout content = new LinearLayout(getActivity());
		content.setOrientation(LinearLayout.VERTICAL);
		list = new ListView(getActivity());
		adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, lines);
		list.setAdapter(adapter);
		// A height of 0 with weight 1 lets the list take all the space left above the input bar.
		content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout bar = new LinearLayout(getActivity());
		text = new EditText(getActivity());
		text.setHint("Сообщение");
		bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(getActivity());
		send.setText("Отправить");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		bar.addView(send);
		content.addView(bar);
		return content;
	}

	private void send() {
		// Blank or whitespace-only input sends nothing.
		final String message = text.getText().toString().trim();
		if (message.length() == 0)
			return;
		new VKAPIRequest<Integer>("messages.send") {
			@Override
			public Integer parse(JSONObject response) {
				return response.optInt("response");
			}
		}.param("peer_id", getArguments().getInt("id")).param("message", message).setCallback(new SimpleCallback<Integer>(this) {
			@Override
			public void success(Integer id) {
				// On success the field is cleared and the line is added locally instead of
				// reloading the history; both steps check for a destroyed view.
				if (text != null)
					text.setText("");
				lines.add("Вы: " + message);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					list.setSelection(lines.size() - 1);
				}
			}
		}).wrapProgress(getActivity()).exec(getActivity());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The views are dropped here, and callbacks that finish later see null and skip updating
		// them.
		list = null;
		text = null;
		adapter = null;
	}
}
