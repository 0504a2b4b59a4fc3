/*
 * Adds a collapsible SearchView to the options menu and turns its typing into three callbacks.
 * onQueryChanged fires on every edit. onQueryConfirmed fires after 500 ms without typing, or at
 * once on submit, which also calls onQuerySubmitted. The confirmed query is the text stored in
 * query. onCreateOptionsMenu must run before clearFocus has any effect.
 */
package com.renlaria.android.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import com.renlaria.android.R;

public class SearchViewWrapper {

	public interface SearchListener {
		void onQueryChanged(String query);

		void onQuerySubmitted(String query);

		void onQueryConfirmed(String query);
	}

	public interface ViewStateListener {
		void onViewExpansionStateChanged(boolean expanded);
	}

	private final Activity activity;
	private final SearchListener listener;
	private ViewStateListener stateListener;
	private SearchView searchView;
	/**
	 * Starts empty, so the empty text reported at first is treated as no change.
	 */
	private String query = "";
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reads query when it runs, so it always confirms the latest text.
	 */
	private final Runnable confirm = new Runnable() {
		public void run() {
			listener.onQueryConfirmed(query);
		}
	};

	public SearchViewWrapper(Activity activity, SearchListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void setStateListener(ViewStateListener l) {
		stateListener = l;
	}

	public void onCreateOptionsMenu(Menu menu) {
		// The action bar's themed context styles the SearchView to match the bar. Without an
		// action bar, the activity is used.
		Context ctx = activity.getActionBar() != null ? activity.getActionBar().getThemedContext() : activity;
		searchView = new SearchView(ctx);
		searchView.setQueryHint(activity.getString(R.string.search));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String q) {
				query = q;
				// Cancels the pending delayed confirm, so a submit confirms once and not again 500
				// ms later.
				handler.removeCallbacks(confirm);
				listener.onQuerySubmitted(q);
				listener.onQueryConfirmed(q);
				searchView.clearFocus();
				return true;
			}

			public boolean onQueryTextChange(String q) {
				// Repeats of the current text, for example on restore, fire no callback.
				if (q.equals(query))
					return true;
				query = q;
				listener.onQueryChanged(q);
				handler.removeCallbacks(confirm);
				// Restarts the 500 ms timer on each edit, so only a pause in typing confirms.
				handler.postDelayed(confirm, 500);
				return true;
			}
		});
		MenuItem item = menu.add(0, R.id.search, 0, R.string.search);
		item.setIcon(R.drawable.ic_ab_search);
		item.setActionView(searchView);
		// Collapsing the action view makes the item expand into the search field and fire the
		// expand and collapse listeners.
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			public boolean onMenuItemActionExpand(MenuItem item) {
				if (stateListener != null)
					stateListener.onViewExpansionStateChanged(true);
				return true;
			}

			public boolean onMenuItemActionCollapse(MenuItem item) {
				if (stateListener != null)
					stateListener.onViewExpansionStateChanged(false);
				return true;
			}
		});
	}

	public void clearFocus() {
		if (searchView != null)
			searchView.clearFocus();
	}
}
