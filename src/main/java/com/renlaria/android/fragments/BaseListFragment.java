/*
 * Builds and runs a list screen on top of LoaderFragment. createContentView puts the list and its
 * empty view inside a pull-to-refresh layout, adds a hidden footer, sets the subclass adapter, and
 * wires an image loader that passes scroll events on to the registered listeners. Loaded data
 * comes in through onDataLoaded, which clears the loading state, ends any refresh, shows the
 * content and calls updateList to notify the adapter and reload visible images. A pull calls
 * onRefreshStarted, which drops the running request and calls loadData with refreshing set, so the
 * next onDataLoaded or onError ends the pull. View fields exist only between createContentView and
 * onDestroyView, so methods that may run without a view check them for null.
 */
package com.renlaria.android.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renlaria.android.Global;
import com.renlaria.android.R;
import com.renlaria.android.api.APIRequest;
import com.renlaria.android.ui.EmptyView;
import com.renlaria.android.ui.LoadMoreFooterView;
import com.renlaria.android.ui.imageloader.ListImageLoaderAdapter;
import com.renlaria.android.ui.imageloader.ListImageLoaderWrapper;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * A loaded list: the list (with a footer for more rows, pull-to-refresh and an empty text) in
 * contentView, and its images loaded by imgLoader. Item clicks get list positions, which count the
 * list's header views.
 */
public abstract class BaseListFragment<T> extends LoaderFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		OnRefreshListener, ListImageLoaderWrapper.Listener {

	protected ListView list;
	protected ViewGroup contentView;
	protected ListImageLoaderWrapper imgLoader;
	protected EmptyView emptyView;
	protected LoadMoreFooterView footerView;
	protected PullToRefreshLayout refreshLayout;
	/**
	 * True from a pull until onDataLoaded or onError calls refreshDone, which stops the pull
	 * indicator.
	 */
	protected boolean refreshing;
	/**
	 * Kept so setRefreshEnabled can be called before the view exists; createContentView applies it
	 * to each new refresh layout.
	 */
	private boolean refreshEnabled = true;
	/**
	 * Once set, this takes precedence over the "emptyText" argument and the default string in
	 * getEmptyText.
	 */
	private String emptyText;
	/**
	 * Filled by addOnScrollListener and read at each scroll event, so listeners added after the
	 * view is built are still called, in the order they were added.
	 */
	private final ArrayList<AbsListView.OnScrollListener> scrollListeners = new ArrayList<>();

	protected abstract ListAdapter getAdapter();

	/**
	 * The default reports zero items, so the image loader fetches nothing; subclasses that show
	 * images override it. It is called once per createContentView.
	 */
	protected ListImageLoaderAdapter getImageLoaderAdapter() {
		return new ListImageLoaderAdapter() {
			public int getCount() {
				return 0;
			}

			public int getImageCountForItem(int item) {
				return 0;
			}

			public String getImageURL(int item, int image) {
				return null;
			}

			public void imageLoaded(int item, int image, Bitmap bitmap) {
			}
		};
	}

	protected ListView createListView() {
		return new ListView(getActivity());
	}

	/**
	 * This also paints contentView white, so it must run after createContentView has set
	 * contentView.
	 */
	protected void setListViewAppearance(ListView list) {
		list.setDivider(new ColorDrawable(0xFFE5E5E5));
		list.setDividerHeight(Global.scale(1));
		list.setSelector(R.drawable.highlight);
		list.setPadding(getResources().getDimensionPixelOffset(R.dimen.list_side_padding), 0, getResources().getDimensionPixelOffset(R.dimen.list_side_padding), 0);
		list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		list.setHeaderDividersEnabled(false);
		list.setFooterDividersEnabled(false);
		contentView.setBackgroundColor(0xFFFFFFFF);
	}

	@Override
	protected View createContentView() {
		contentView = new FrameLayout(getActivity());
		refreshLayout = new PullToRefreshLayout(getActivity());
		list = createListView();
		footerView = new LoadMoreFooterView(getActivity());
		// The footer is added before setAdapter, and the false argument makes it unselectable. The
		// list then wraps the adapter in a HeaderViewListAdapter, which updateList unwraps.
		list.addFooterView(footerView, null, false);
		footerView.setVisible(false);
		list.setAdapter(getAdapter());
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		setListViewAppearance(list);
		refreshLayout.addView(list);
		emptyView = EmptyView.create(getActivity());
		emptyView.setText(getEmptyText());
		emptyView.setButtonVisible(false);
		refreshLayout.addView(emptyView);
		// The list hides itself and shows emptyView while the adapter has no rows. The footer does
		// not count as a row.
		list.setEmptyView(emptyView);
		contentView.addView(refreshLayout);
		// With allChildrenArePullable, a pull can start from the empty view as well as the list,
		// so an empty list can still be refreshed.
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(refreshLayout);
		refreshLayout.setEnabled(refreshEnabled);
		// Passing this as the loader's listener routes its scroll events to onScrolledToLastItem,
		// onScrollStarted and onScrollStopped below.
		imgLoader = new ListImageLoaderWrapper(getImageLoaderAdapter(), list, this);
		imgLoader.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				for (AbsListView.OnScrollListener l : scrollListeners)
					l.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				for (AbsListView.OnScrollListener l : scrollListeners)
					l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		return contentView;
	}

	@Override
	public void onDestroyView() {
		// The loader is stopped before the views are released. Every view field is then nulled so
		// the fragment does not hold the destroyed hierarchy.
		if (imgLoader != null)
			imgLoader.deactivate();
		super.onDestroyView();
		list = null;
		contentView = null;
		imgLoader = null;
		emptyView = null;
		footerView = null;
		refreshLayout = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (imgLoader != null)
			imgLoader.deactivate();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (imgLoader != null)
			imgLoader.activate();
	}

	/**
	 * The argument d is not read here. updateList makes the adapter re-read whatever data it
	 * already holds.
	 */
	protected void onDataLoaded(List<T> d) {
		dataLoading = false;
		currentRequest = null;
		loaded = true;
		if (refreshing)
			refreshDone();
		showContent();
		updateList();
	}

	/**
	 * The list wraps the adapter when it has header or footer views, so the wrapper is unwrapped
	 * to notify the subclass adapter. An adapter that is not a BaseAdapter is not notified. Images
	 * are updated afterwards because row positions may have changed.
	 */
	public void updateList() {
		if (list == null)
			return;
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		if (adapter instanceof BaseAdapter)
			((BaseAdapter) adapter).notifyDataSetChanged();
		imgLoader.updateImages();
	}

	protected void refreshDone() {
		refreshing = false;
		if (refreshLayout != null)
			refreshLayout.setRefreshComplete();
	}

	/**
	 * Before the view exists the value is only stored; after that it is applied at once.
	 */
	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
		if (refreshLayout != null)
			refreshLayout.setEnabled(enabled);
	}

	@Override
	public void onRefreshStarted(View view) {
		// The running request is cancelled and the loading flags are reset before loadData, so the
		// refresh sends a fresh request instead of waiting on the old one.
		if (currentRequest != null)
			currentRequest.cancel();
		currentRequest = null;
		dataLoading = false;
		refreshing = true;
		loadData();
	}

	@Override
	public void onError(APIRequest.ErrorResponse error) {
		// A failure ends the pull indicator too, before the base class handles the error.
		if (refreshing)
			refreshDone();
		super.onError(error);
	}

	/**
	 * Priority: the value from setEmptyText, then the "emptyText" argument, then the default
	 * string. createContentView calls this, so the activity is attached at that point.
	 */
	protected String getEmptyText() {
		if (emptyText != null)
			return emptyText;
		if (getArguments() != null && getArguments().getString("emptyText") != null)
			return getArguments().getString("emptyText");
		return getActivity().getString(R.string.list_empty);
	}

	public void setEmptyText(String text) {
		emptyText = text;
		if (emptyView != null)
			emptyView.setText(text);
	}

	public void addOnScrollListener(AbsListView.OnScrollListener l) {
		scrollListeners.add(l);
	}

	/**
	 * Does nothing by default. Positions passed here include header views, so subclasses subtract
	 * list.getHeaderViewsCount() before indexing their data.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onScrolledToLastItem() {
	}

	@Override
	public void onScrollStarted() {
	}

	@Override
	public void onScrollStopped() {
	}
}
