/*
 * Loads one page with pages.get, asking for its source, and shows the title and body in a scroll
 * view built in code. The page can arrive before or after the view exists. For that reason both
 * the request's success and createContentView call bind, which fills the views only when both are
 * present.
 */
package com.renlaria.android.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlaria.android.Global;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONObject;

/** A wiki page (arguments "oid" and "pid"): its title and text. */
public class WikiViewFragment extends LoaderFragment {

	private JSONObject page;
	private TextView titleView, textView;

	@Override
	protected void doLoadData() {
		currentRequest = new VKAPIRequest<JSONObject>("pages.get") {
			@Override
			public JSONObject parse(JSONObject response) {
				return response.optJSONObject("response");
			}
		}.param("owner_id", getArguments().getInt("oid")).param("page_id", getArguments().getInt("pid")).param("need_source", 1)
				.setCallback(new SimpleCallback<JSONObject>(this) {
					@Override
					public void success(JSONObject result) {
						// Sets the loading flags itself instead of going through onDataLoaded,
						// then titles the fragment, fills the views and shows the content.
						dataLoading = false;
						currentRequest = null;
						loaded = true;
						page = result;
						setTitle(result.optString("title"));
						bind();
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
		ScrollView scroll = new ScrollView(getActivity());
		LinearLayout content = new LinearLayout(getActivity());
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(Global.scale(16), Global.scale(16), Global.scale(16), Global.scale(16));
		titleView = new TextView(getActivity());
		titleView.setTextSize(20);
		titleView.setTextColor(0xFF000000);
		textView = new TextView(getActivity());
		textView.setTextSize(16);
		textView.setTextColor(0xFF222222);
		textView.setPadding(0, Global.scale(12), 0, 0);
		content.addView(titleView);
		content.addView(textView);
		scroll.addView(content);
		bind();
		return scroll;
	}

	private void bind() {
		if (titleView == null || page == null)
			return;
		titleView.setText(page.optString("title"));
		// Shows the source field when it is present, otherwise the html field, and otherwise an
		// empty string.
		textView.setText(page.optString("source", page.optString("html")));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so that a later bind, after the view is destroyed, returns early.
		titleView = null;
		textView = null;
	}
}
