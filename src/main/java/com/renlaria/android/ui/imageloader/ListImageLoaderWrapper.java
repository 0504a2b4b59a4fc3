/*
 * Keeps the images of rows near the visible window loaded while the list scrolls. onScroll, the
 * return to idle and activate each call updateImages, which walks the window widened by PRELOAD on
 * both sides. Memory-cache hits are posted in one batch to deliver on the main thread, and misses
 * go to a two-thread pool that posts each result back through the same handler. deliver works out
 * the window again at delivery time, so rows that scrolled away in the meantime get nothing. The
 * pending set stops one URL from being fetched twice at once, and deactivate halts delivery until
 * activate is called.
 */
package com.renlaria.android.ui.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renlaria.android.ImageCache;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads the images of the rows around the visible part of a list through ImageCache and hands each
 * one to the adapter's imageLoaded. Item numbers are the image adapter's (list positions less the
 * list's header views). It is the list's scroll listener and reports the scroll to its Listener.
 */
public class ListImageLoaderWrapper implements AbsListView.OnScrollListener {

	/**
	 * Scroll callbacks: onScrollStarted fires on leaving idle, onScrollStopped on the return to
	 * idle, and onScrolledToLastItem on each onScroll that has the last row in view.
	 */
	public interface Listener {
		void onScrolledToLastItem();
		void onScrollStarted();
		void onScrollStopped();
	}

	/**
	 * Rows loaded beyond each edge of the visible range: with items 10 to 14 visible, items 5 to
	 * 19 are walked, clamped to 0 and count-1.
	 */
	private static final int PRELOAD = 5;
	/**
	 * Static, so every wrapper shares it and at most two images download at a time across all
	 * lists; daemon threads do not keep the process alive.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	private final ListImageLoaderAdapter adapter;
	private final AdapterView<?> list;
	private final Listener listener;
	/**
	 * Optional second listener that gets every scroll event first, because the list holds this
	 * object as its only scroll listener.
	 */
	private AbsListView.OnScrollListener scrollListener;
	/**
	 * Bound to the main looper, so deliver and the pending removals run on the UI thread whichever
	 * pool thread finished the download.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * URLs with a download queued or running; add returns false for one already here, so scrolling
	 * back and forth queues no duplicates.
	 */
	private final HashSet<String> pending = new HashSet<>();
	/**
	 * While false, updateImages does nothing and deliver drops results, but downloads already
	 * queued still run.
	 */
	private boolean active = true;
	private int scrollState = SCROLL_STATE_IDLE;
	/**
	 * Last values seen by onScroll; -1 matches no real report, so the first onScroll always starts
	 * a load.
	 */
	private int lastFirst = -1, lastVisible = -1, lastTotal = -1;

	public ListImageLoaderWrapper(ListImageLoaderAdapter adapter, AdapterView<?> list, Listener listener) {
		this.adapter = adapter;
		this.list = list;
		this.listener = listener;
		// Only an AbsListView sends scroll events; any other adapter view loads images only
		// through updateImages or activate.
		if (list instanceof AbsListView)
			((AbsListView) list).setOnScrollListener(this);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		scrollListener = l;
	}

	public boolean isAlreadyLoaded(String url) {
		return ImageCache.getFromMemory(url) != null;
	}

	public Bitmap get(String url) {
		return ImageCache.getFromMemory(url);
	}

	public void activate() {
		active = true;
		// Reloads at once, because scroll events that came in while inactive loaded nothing.
		updateImages();
	}

	public void deactivate() {
		active = false;
	}

	public void updateImages() {
		if (!active)
			return;
		int count = adapter.getCount();
		int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		int first, last;
		// Before the first layout there are no child views and no visible positions, so items 0 to
		// 10 are treated as visible.
		if (list.getChildCount() == 0) {
			first = 0;
			last = 10;
		} else {
			// Header views shift list positions: with 2 headers, list position 7 is adapter item
			// 5.
			first = list.getFirstVisiblePosition() - headers;
			last = list.getLastVisiblePosition() - headers;
		}
		first = Math.max(0, first - PRELOAD);
		// For an empty adapter last becomes -1, below first, and the loop runs zero times.
		last = Math.min(count - 1, last + PRELOAD);
		final HashSet<String> cached = new HashSet<>();
		for (int i = first; i <= last; i++) {
			for (int j = 0; j < adapter.getImageCountForItem(i); j++) {
				final String url = adapter.getImageURL(i, j);
				if (url == null || url.length() == 0)
					continue;
				if (ImageCache.getFromMemory(url) != null) {
					cached.add(url);
				} else if (pending.add(url)) {
					executor.execute(new Runnable() {
						public void run() {
							// Runs on a pool thread. A null bitmap only clears pending, so a later
							// update can queue the URL again.
							final Bitmap bmp = ImageCache.get(url);
							handler.post(new Runnable() {
								public void run() {
									pending.remove(url);
									if (bmp != null)
										deliver(url, bmp);
								}
							});
						}
					});
				}
			}
		}
		if (cached.size() > 0) {
			// Cache hits are delivered in a later main-thread pass rather than during this walk.
			handler.post(new Runnable() {
				public void run() {
					for (String url : cached)
						deliver(url, ImageCache.getFromMemory(url));
				}
			});
		}
	}

	/**
	 * Hands bmp to every slot in the current window whose URL equals url, so an image shared by
	 * several rows reaches each of them.
	 */
	private void deliver(String url, Bitmap bmp) {
		if (!active || bmp == null)
			return;
		int count = adapter.getCount();
		int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		int first = Math.max(0, list.getFirstVisiblePosition() - headers - PRELOAD);
		int last = Math.min(count - 1, list.getLastVisiblePosition() - headers + PRELOAD);
		// Same no-children case as in updateImages: items up to 10 are treated as visible.
		if (list.getChildCount() == 0)
			last = Math.min(count - 1, 10);
		for (int i = first; i <= last; i++) {
			for (int j = 0; j < adapter.getImageCountForItem(i); j++) {
				if (url.equals(adapter.getImageURL(i, j)))
					adapter.imageLoaded(i, j, bmp);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		if (scrollListener != null)
			scrollListener.onScrollStateChanged(view, state);
		// A repeated report of the same state still reaches scrollListener but changes nothing
		// else.
		if (state == scrollState)
			return;
		// Only leaving idle counts as a start, so a change from touch scroll to fling does not
		// fire it again.
		if (scrollState == SCROLL_STATE_IDLE && listener != null)
			listener.onScrollStarted();
		scrollState = state;
		if (state == SCROLL_STATE_IDLE) {
			if (listener != null)
				listener.onScrollStopped();
			// When the list settles, the window at its final position is walked once more.
			updateImages();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null)
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		// Identical repeated reports, such as those after a layout, do not walk the window again.
		if (firstVisibleItem != lastFirst || visibleItemCount != lastVisible || totalItemCount != lastTotal) {
			lastFirst = firstVisibleItem;
			lastVisible = visibleItemCount;
			lastTotal = totalItemCount;
			updateImages();
		}
		// A list reports its position again after each layout; the end is passed on each time, so
		// a page held back for the next scroll is shown even when the list is too short to scroll.
		if (listener != null && visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount)
			listener.onScrolledToLastItem();
	}
}
