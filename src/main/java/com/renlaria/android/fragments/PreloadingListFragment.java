package com.renlaria.android.fragments;

import android.view.View;

import com.renlaria.android.api.APIRequest;
import com.renlaria.android.data.VKList;

import java.util.ArrayList;
import java.util.List;

/**
 * A list loaded a page at a time. The first load asks for two pages: one is shown, the other is kept
 * in preloadedData. When the list is scrolled to its end the kept page is shown and the next one is
 * asked for in the background; if the user gets there before it arrives, it is shown on arrival.
 */
public abstract class PreloadingListFragment<T> extends BaseListFragment<T> {

	protected ArrayList<T> data = new ArrayList<>();
	protected ArrayList<T> preloadedData = new ArrayList<>();
	protected int perPage;
	protected boolean moreAvailable;
	protected boolean preloading;
	protected boolean preloadOnReady;

	public PreloadingListFragment() {
		this(20);
	}

	public PreloadingListFragment(int perPage) {
		this.perPage = perPage;
	}

	protected abstract void doLoadData(int offset, int count);

	@Override
	protected void doLoadData() {
		doLoadData(0, perPage * 2);
	}

	/** A page of a list whose total is known (a VKList), or of one that ends with an empty page. */
	@Override
	public void onDataLoaded(List<T> d) {
		int before = refreshing || !loaded ? 0 : data.size() + preloadedData.size();
		boolean more;
		if (d instanceof VKList)
			more = d.size() > 0 && before + d.size() < ((VKList<T>) d).total();
		else
			more = d.size() > 0;
		onDataLoaded(d, more);
	}

	public void onDataLoaded(List<T> d, boolean more) {
		dataLoading = false;
		currentRequest = null;
		// The first page starts the list: a row put in before it came (a new item) is in it already.
		if (!loaded)
			data.clear();
		loaded = true;
		if (refreshing) {
			data.clear();
			preloadedData.clear();
			preloading = false;
			preloadOnReady = false;
			refreshDone();
		}
		moreAvailable = more;
		if (preloading) {
			preloading = false;
			preloadedData.addAll(d);
		} else if (d.size() > perPage) {
			data.addAll(d.subList(0, perPage));
			preloadedData.addAll(d.subList(perPage, d.size()));
		} else {
			data.addAll(d);
		}
		if (preloadOnReady) {
			preloadOnReady = false;
			data.addAll(preloadedData);
			preloadedData.clear();
			preload();
		}
		showContent();
		updateList();
	}

	private void preload() {
		if (!moreAvailable || dataLoading)
			return;
		preloading = true;
		dataLoading = true;
		doLoadData(data.size() + preloadedData.size(), perPage);
	}

	@Override
	public void onScrolledToLastItem() {
		if (!loaded || refreshing)
			return;
		if (preloadedData.size() > 0) {
			data.addAll(preloadedData);
			preloadedData.clear();
			updateList();
			preload();
		} else if (preloading) {
			preloadOnReady = true;
		} else if (moreAvailable && !dataLoading) {
			preloadOnReady = true;
			preload();
		}
	}

	@Override
	protected View createContentView() {
		View view = super.createContentView();
		footerView.setVisible(moreAvailable || preloadedData.size() > 0);
		return view;
	}

	@Override
	public void updateList() {
		if (footerView != null)
			footerView.setVisible(moreAvailable || preloadedData.size() > 0);
		super.updateList();
	}

	public void reload() {
		cancelLoading();
		data.clear();
		preloadedData.clear();
		moreAvailable = false;
		loaded = false;
		updateList();
		showProgress();
		loadData();
	}

	public void cancelLoading() {
		if (currentRequest != null)
			currentRequest.cancel();
		currentRequest = null;
		dataLoading = false;
		preloading = false;
		preloadOnReady = false;
	}

	@Override
	public void onRefreshStarted(View view) {
		cancelLoading();
		refreshing = true;
		loadData();
	}

	@Override
	public void onError(APIRequest.ErrorResponse error) {
		preloading = false;
		preloadOnReady = false;
		super.onError(error);
	}
}
