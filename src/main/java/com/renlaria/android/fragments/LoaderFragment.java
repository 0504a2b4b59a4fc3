/*
 * Runs the load-then-show cycle that every loaded screen shares. loadData starts a load through
 * the subclass's doLoadData, and the subclass reports back through onError, or through its own
 * success path and showContent. The dataLoading, loaded and lastError flags outlive the view, so a
 * recreated view shows whatever state was last reached. The three stacked layers of that view are
 * swapped by showContent, showProgress and showError, and those calls do nothing once
 * onDestroyView has cleared them.
 */
package com.renlaria.android.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renlaria.android.Global;
import com.renlaria.android.R;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.ui.EmptyView;

/**
 * A screen whose content is loaded: a progress bar until the first load ends, then the content or
 * the error with a retry button. It loads by itself when its view is made, unless loading has begun
 * already (loadData may be called before the fragment is attached) or the arguments hold
 * "no_autoload" (a tab that its host loads when it is chosen).
 */
public abstract class LoaderFragment extends ContainerFragment {

	/**
	 * Set to true by a subclass once a first page has arrived; from then on, failures only toast
	 * and the content stays.
	 */
	public boolean loaded;
	/**
	 * True from loadData until the subclass reports success or onError runs; while it is set,
	 * further loadData calls return at once.
	 */
	protected boolean dataLoading;
	/**
	 * The request now running, kept so that a subclass can cancel it; onError sets it back to
	 * null.
	 */
	protected APIRequest currentRequest;
	protected View progress;
	protected EmptyView errorView;
	protected View contentWrap;
	/**
	 * The failure of the first load. It is kept so that a recreated view shows the error again
	 * rather than loading anew.
	 */
	private APIRequest.ErrorResponse lastError;

	/**
	 * Does nothing while a load is running, so a double tap on retry or an early call from a host
	 * does not start a second request.
	 */
	public void loadData() {
		if (dataLoading)
			return;
		dataLoading = true;
		lastError = null;
		doLoadData();
	}

	protected abstract void doLoadData();

	/**
	 * The layer at the bottom of the stack, shown once loading succeeds; subclasses swap in their
	 * own view.
	 */
	protected View createContentView() {
		return new FrameLayout(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Loads on view creation only when nothing was loaded, nothing is loading, no error is
		// pending, and neither autoload flag is set in the arguments.
		Bundle args = getArguments();
		if (!loaded && !dataLoading && lastError == null && (args == null || (!args.getBoolean("no_autoload") && !args.getBoolean("_no_autoload"))))
			loadData();
		// Content, error view and progress bar are stacked in this order; only one of them is made
		// visible at a time.
		FrameLayout view = new FrameLayout(getActivity());
		contentWrap = createContentView();
		view.addView(contentWrap, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		errorView = EmptyView.create(getActivity());
		errorView.setButtonText(R.string.retry);
		// Retry puts the progress bar back before loading again, because loadData itself changes
		// no views.
		errorView.setOnBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgress();
				loadData();
			}
		});
		view.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progress = new ProgressBar(getActivity());
		// A centred square of 40 scaled units, so it does not stretch over the whole screen.
		view.addView(progress, new FrameLayout.LayoutParams(Global.scale(40), Global.scale(40), Gravity.CENTER));
		// Restores the last state reached, for example the error after the view was rebuilt on a
		// rotation.
		if (loaded)
			showContent();
		else if (lastError != null)
			showError(lastError);
		else
			showProgress();
		return view;
	}

	@Override
	public void onDestroyView() {
		// These views belong to the destroyed view. Clearing them makes later show* calls from
		// callbacks that arrive late into no-ops.
		super.onDestroyView();
		progress = null;
		errorView = null;
		contentWrap = null;
	}

	protected void showContent() {
		// The same null guard is repeated in all three show methods; contentWrap is null before
		// onCreateView and after onDestroyView.
		if (contentWrap == null)
			return;
		contentWrap.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
	}

	protected void showProgress() {
		if (contentWrap == null)
			return;
		contentWrap.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
	}

	private void showError(APIRequest.ErrorResponse error) {
		if (contentWrap == null)
			return;
		errorView.setText(errorText(error));
		contentWrap.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
	}

	private String errorText(APIRequest.ErrorResponse error) {
		// Code -1, or a null or empty message, falls back to the generic error string; otherwise
		// the server's message is shown as it is.
		if (error.code == -1 || error.message == null || error.message.length() == 0)
			return getActivity().getString(R.string.err_text);
		return error.message;
	}

	/**
	 * Ends the load in both cases, so that retry or loadData can start another one.
	 */
	public void onError(APIRequest.ErrorResponse error) {
		dataLoading = false;
		currentRequest = null;
		// Once content is on screen, a failed later load, such as a refresh or the next page, only
		// shows a toast and keeps the list.
		if (loaded) {
			// The fragment may already be detached when the callback runs, and a toast needs a
			// context.
			if (getActivity() != null)
				Toast.makeText(getActivity(), errorText(error), Toast.LENGTH_SHORT).show();
			return;
		}
		lastError = error;
		showError(error);
	}
}
