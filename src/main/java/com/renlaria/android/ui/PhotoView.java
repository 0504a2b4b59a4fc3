/*
 * A full-screen pager of photos that paints the current page and its two neighbours on one canvas.
 * A GestureDetector and a ScaleGestureDetector turn touches into panning, paging, zooming or a
 * dismiss drag, and onRelease settles the result. Bitmaps come from the adapter as futures run on
 * a shared two-thread executor. Results are posted back to the main thread and kept in
 * per-position maps, and updateOverlay turns those maps into a spinner, a percentage or an error
 * text. Draw fallbacks go from the full photo to the initial thumb to the adapter's thumb.
 */
package com.renlaria.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlaria.android.Global;
import com.renlaria.android.ImageCache;
import com.renlaria.android.Log;
import com.renlaria.android.R;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A pager of photos drawn on one View: swipe sideways to page, pinch or double-tap to zoom, drag
 * up or down to dismiss, tap for the click listener. Photos come from a PhotoViewerAdapter, loaded
 * off the UI thread; the overlay view shows the load progress or an error.
 */
public class PhotoView extends View {

	/**
	 * onPrepareDismiss comes first. onDismiss follows, after the exit animation when thumb bounds
	 * are set.
	 */
	public interface DismissListener {
		void onDismiss();

		void onPrepareDismiss();
	}

	public interface NavigationListener {
		void onPositionChanged(int position);
	}

	public interface ZoomListener {
		void onZoomChanged(float factor, float max, float min);
	}

	/**
	 * The progress callback is attached before the executor runs the future.
	 */
	public interface RunnableFuture<V> extends java.util.concurrent.RunnableFuture<V> {
		void setProgressCallback(ImageCache.ProgressCallback callback);
	}

	public interface PhotoViewerAdapter {
		int getCount();

		boolean isPhotoLoaded(int num);

		RunnableFuture<Bitmap> getPhoto(int num);

		void requestPhotoDownload(int num);

		float getPhotoLoadProgress(int num);

		boolean shouldPreload();

		boolean allowZoom(int num);

		Bitmap getThumb(int num);

		boolean isCached(int num);
	}

	private static final float MAX_ZOOM = 3f;
	/**
	 * Static, so every PhotoView shares these two worker threads, and at most two photos decode at
	 * once across all instances.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The maps below are keyed by adapter position. They are used only on the main thread; worker
	 * results reach them through handler posts.
	 */
	private final HashMap<Integer, Bitmap> photos = new HashMap<>();
	private final HashMap<Integer, Bitmap> thumbs = new HashMap<>();
	private final HashMap<Integer, RunnableFuture<Bitmap>> loading = new HashMap<>();
	private final HashMap<Integer, String> errors = new HashMap<>();
	private final HashMap<Integer, Integer> progress = new HashMap<>();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private final GestureDetector gestures;
	private final ScaleGestureDetector scaleGestures;
	private final FrameLayout overlay;
	private final ProgressBar progressView;
	private final TextView overlayText;

	private PhotoViewerAdapter adapter;
	private DismissListener dismissListener;
	private NavigationListener navigationListener;
	private ZoomListener zoomListener;
	private int position;
	private int bgColor = Color.BLACK;
	private Bitmap initialThumb;
	private boolean initialNotCached;
	private Rect thumbBounds;
	/**
	 * zoom is clamped to 1..MAX_ZOOM. panX and panY move the photo's centre in pixels and are
	 * clamped by clampPan.
	 */
	private float zoom = 1f, panX, panY;
	/**
	 * Live drag offsets. swipeX moves all three pages sideways, and dismissY moves the current
	 * page vertically.
	 */
	private float swipeX, dismissY;
	private boolean swiping, dismissing, scaling;
	private Rect animRect;
	private int animClipTop;
	/**
	 * 1 means fully shown. Lower values blend the photo toward animRect and fade the background.
	 */
	private float animFraction = 1f;
	private ValueAnimator animator;

	public PhotoView(Context context) {
		super(context);
		overlay = new FrameLayout(context);
		progressView = new ProgressBar(context);
		overlay.addView(progressView, new FrameLayout.LayoutParams(Global.scale(40), Global.scale(40), Gravity.CENTER));
		overlayText = new TextView(context);
		overlayText.setTextColor(Color.WHITE);
		overlayText.setGravity(Gravity.CENTER);
		overlay.addView(overlayText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		progressView.setVisibility(GONE);
		overlayText.setVisibility(GONE);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (adapter == null || !adapter.allowZoom(position) || photos.get(position) == null)
					return false;
				// Toggles between fit and 3 / 1.5 = 2× zoom.
				setZoom(zoom > 1f ? 1f : MAX_ZOOM / 1.5f);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// A pinch in progress owns the gesture, so the finger movement does not also pan
				// or swipe.
				if (scaling)
					return true;
				if (zoom > 1f) {
					panX -= dx;
					panY -= dy;
					clampPan();
				} else if (swiping || (!dismissing && Math.abs(dx) >= Math.abs(dy))) {
					swiping = true;
					swipeX -= dx;
					// At the first or last page, each further move halves the offset, so the page
					// resists being dragged past the end.
					if ((position == 0 && swipeX > 0) || (position >= getCount() - 1 && swipeX < 0))
						swipeX /= 2;
				} else {
					dismissing = true;
					dismissY -= dy;
				}
				invalidate();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// A fast fling adds half a width or height, pushing the offset past the quarter
				// threshold that onRelease checks. For example, width 1080 and swipeX −100 become
				// −640, beyond −270.
				if (swiping && Math.abs(vx) > Global.scale(600))
					swipeX += Math.signum(vx) * getWidth() / 2f;
				else if (dismissing && Math.abs(vy) > Global.scale(800))
					dismissY += Math.signum(vy) * getHeight() / 2f;
				return false;
			}
		});
		scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Pinching is refused when zoom is off for this photo or only a thumb is shown.
				scaling = adapter != null && adapter.allowZoom(position) && photos.get(position) != null;
				return scaling;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				setZoom(zoom * detector.getScaleFactor());
				return true;
			}
		});
	}

	public View getOverlayView() {
		return overlay;
	}

	public void setNavigationListener(NavigationListener l) {
		navigationListener = l;
	}

	public void setDismissListener(DismissListener l) {
		dismissListener = l;
	}

	public void setZoomListener(ZoomListener l) {
		zoomListener = l;
	}

	/**
	 * The thumb is shown until the full photo loads. notCached makes the overlay show a spinner
	 * while there is no adapter or it is empty.
	 */
	public void setThumb(Bitmap thumb, boolean notCached) {
		initialThumb = thumb;
		initialNotCached = notCached;
		updateOverlay();
		invalidate();
	}

	public void setBgColor(int color) {
		bgColor = color;
		invalidate();
	}

	public void setThumbBounds(Rect bounds) {
		thumbBounds = bounds;
	}

	/**
	 * Marks the current position failed. A later load result for that position then keeps this
	 * text instead of the generic one.
	 */
	public void setErrorText(String text) {
		errors.put(position, text);
		updateOverlay();
	}

	public void setAdapter(PhotoViewerAdapter adapter) {
		this.adapter = adapter;
		load();
	}

	public void setPosition(int pos) {
		// The initial thumb belongs to the first position only, so it is dropped when moving away.
		if (pos != position) {
			initialThumb = null;
			initialNotCached = false;
		}
		position = pos;
		swipeX = 0;
		resetZoom();
		load();
		updateOverlay();
		invalidate();
	}

	public void animateIn(Rect from, int clipTop) {
		animRect = new Rect(from);
		animClipTop = clipTop;
		runAnimation(0f, 1f, null);
	}

	public void animateOut(Rect to, int clipTop, final Runnable after) {
		animRect = new Rect(to);
		animClipTop = clipTop;
		runAnimation(1f, 0f, after);
	}

	private void runAnimation(float from, float to, final Runnable after) {
		// Cancelling an earlier animation avoids two animators writing animFraction at once.
		if (animator != null)
			animator.cancel();
		animFraction = from;
		animator = ValueAnimator.ofFloat(from, to);
		animator.setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				animFraction = (Float) a.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator a) {
				// Cleared before after runs, so a new animation started from it is not discarded.
				animator = null;
				if (after != null)
					after.run();
			}
		});
		animator.start();
	}

	private int getCount() {
		return adapter != null ? adapter.getCount() : 0;
	}

	/**
	 * Trims loads and memory around the current position, then requests it and its neighbours.
	 */
	private void load() {
		if (adapter == null)
			return;
		// Iterates over a copy, so entries can be removed. Loads further than 1 away are
		// cancelled; at position 5, the load of 3 stops.
		for (Integer n : loading.keySet().toArray(new Integer[0])) {
			if (Math.abs(n - position) > 1) {
				loading.remove(n).cancel(true);
				progress.remove(n);
			}
		}
		// Finished photos are kept within 2 positions, one step wider than loads, so swiping back
		// and forth does not refetch them. At position 5, photo 3 stays and photo 2 is dropped.
		for (Integer n : photos.keySet().toArray(new Integer[0])) {
			if (Math.abs(n - position) > 2)
				photos.remove(n);
		}
		// The thumb cache is rebuilt after every move.
		thumbs.clear();
		startLoading(position);
		// Neighbours load only when the adapter allows preloading or already has them cached.
		for (int n = position - 1; n <= position + 1; n += 2) {
			if (n >= 0 && n < getCount() && (adapter.shouldPreload() || adapter.isCached(n)))
				startLoading(n);
		}
	}

	private void startLoading(final int num) {
		// Skips positions out of range, already loaded or already loading, so repeated calls are
		// harmless.
		if (num < 0 || num >= getCount() || photos.containsKey(num) || loading.containsKey(num))
			return;
		final RunnableFuture<Bitmap> future = adapter.getPhoto(num);
		if (future == null)
			return;
		loading.put(num, future);
		// A new attempt clears the old error, so the overlay shows progress again.
		errors.remove(num);
		future.setProgressCallback(new ImageCache.ProgressCallback() {
			@Override
			public void onProgressChanged(final int done, final int total) {
				handler.post(new Runnable() {
					public void run() {
						// total > 0 avoids dividing by zero. Updates from a replaced or cancelled
						// future are ignored. For example, 300 of 1200 gives 25%.
						if (total > 0 && loading.get(num) == future) {
							progress.put(num, done * 100 / total);
							updateOverlay();
						}
					}
				});
			}
		});
		executor.execute(new Runnable() {
			public void run() {
				Bitmap result = null;
				try {
					// The future runs on the worker thread, so get returns at once. Any failure,
					// cancellation included, leaves result null.
					future.run();
					result = future.get();
				} catch (Exception x) {
					Log.w("vk", x);
				}
				final Bitmap bmp = result;
				handler.post(new Runnable() {
					public void run() {
						// A result is dropped if its load was cancelled or replaced while the
						// worker ran.
						if (loading.get(num) != future || future.isCancelled())
							return;
						loading.remove(num);
						progress.remove(num);
						if (bmp != null) {
							photos.put(num, bmp);
							if (num == position)
								initialThumb = null;
						} else if (!errors.containsKey(num)) {
							errors.put(num, getContext().getString(R.string.photo_load_error));
						}
						updateOverlay();
						invalidate();
					}
				});
			}
		});
		updateOverlay();
	}

	private void updateOverlay() {
		String error = errors.get(position);
		Integer percent = progress.get(position);
		// With photos to show, it waits while the current photo is neither loaded nor failed.
		// Without an adapter or with an empty one, it falls back to the thumb's notCached flag.
		boolean waiting = adapter != null && getCount() > 0 ? photos.get(position) == null && error == null : initialNotCached;
		if (error != null) {
			overlayText.setText(error);
			overlayText.setVisibility(VISIBLE);
		} else if (waiting && percent != null) {
			overlayText.setText(percent + "%");
			overlayText.setVisibility(VISIBLE);
		} else {
			overlayText.setVisibility(GONE);
		}
		// The spinner and percentage can show together, but never with an error.
		progressView.setVisibility(waiting && error == null ? VISIBLE : GONE);
	}

	/**
	 * Tries the full photo, then the initial thumb for the current page, then the adapter's thumb.
	 * The thumb is memoised, null included, until the next load.
	 */
	private Bitmap getBitmap(int num) {
		Bitmap bmp = photos.get(num);
		if (bmp != null)
			return bmp;
		if (num == position && initialThumb != null)
			return initialThumb;
		if (adapter == null || num < 0 || num >= getCount())
			return null;
		if (!thumbs.containsKey(num))
			thumbs.put(num, adapter.getThumb(num));
		return thumbs.get(num);
	}

	/**
	 * Scales to fit inside the padding, keeping aspect, and centres the result. A 800×600 bitmap
	 * in a 1080×1920 view scales by min(1.35, 3.2) = 1.35 to 1080×810, with top at 555.
	 */
	private RectF fitRect(Bitmap bmp) {
		float aw = getWidth() - getPaddingLeft() - getPaddingRight();
		float ah = getHeight() - getPaddingTop() - getPaddingBottom();
		float scale = Math.min(aw / bmp.getWidth(), ah / bmp.getHeight());
		float w = bmp.getWidth() * scale, h = bmp.getHeight() * scale;
		float left = getPaddingLeft() + (aw - w) / 2, top = getPaddingTop() + (ah - h) / 2;
		return new RectF(left, top, left + w, top + h);
	}

	private void setZoom(float z) {
		float old = zoom;
		zoom = Math.max(1f, Math.min(MAX_ZOOM, z));
		if (zoom == 1f) {
			panX = 0;
			panY = 0;
		} else {
			// Pan scales with the zoom ratio, so the same part of the image stays in view. It is
			// then clamped to the new limits.
			panX *= zoom / old;
			panY *= zoom / old;
			clampPan();
		}
		// The listener hears only real changes, including those cut off by the limits.
		if (zoomListener != null && old != zoom)
			zoomListener.onZoomChanged(zoom, MAX_ZOOM, 1f);
		invalidate();
	}

	private void resetZoom() {
		if (zoom != 1f)
			setZoom(1f);
		// Zeroed here too, because setZoom is skipped when zoom is already 1.
		panX = 0;
		panY = 0;
	}

	private void clampPan() {
		Bitmap bmp = getBitmap(position);
		if (bmp == null)
			return;
		RectF r = fitRect(bmp);
		// Allows panning only as far as the zoomed photo overhangs the view. A fitted width of
		// 1080 at 2× in a 1080 view gives ±540.
		float maxX = Math.max(0, (r.width() * zoom - getWidth()) / 2);
		float maxY = Math.max(0, (r.height() * zoom - getHeight()) / 2);
		panX = Math.max(-maxX, Math.min(maxX, panX));
		panY = Math.max(-maxY, Math.min(maxY, panY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The background fades as the dismiss drag grows. In a 1920 high view, dismissY 480 gives
		// alpha 0.5, and it reaches zero at half the height.
		float dismissAlpha = dismissing ? Math.max(0f, 1f - Math.abs(dismissY) / (getHeight() / 2f)) : 1f;
		int alpha = Math.round(Color.alpha(bgColor) * dismissAlpha * animFraction);
		canvas.drawColor(Color.argb(alpha, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor)));
		float gap = Global.scale(20);
		for (int n = position - 1; n <= position + 1; n++) {
			Bitmap bmp = getBitmap(n);
			if (bmp == null)
				continue;
			RectF r = fitRect(bmp);
			if (n == position) {
				// Only the current page gets zoom, pan and the dismiss offset.
				float cx = r.centerX() + panX + swipeX, cy = r.centerY() + panY + dismissY;
				float w = r.width() * zoom / 2, h = r.height() * zoom / 2;
				r.set(cx - w, cy - h, cx + w, cy + h);
				// Blends each edge from animRect to the final rect, with the top also shifted by
				// animClipTop while the fraction is below 1.
				if (animRect != null && animFraction < 1f) {
					r.left = animRect.left + (r.left - animRect.left) * animFraction;
					r.top = animRect.top + animClipTop * (1 - animFraction) + (r.top - animRect.top) * animFraction;
					r.right = animRect.right + (r.right - animRect.right) * animFraction;
					r.bottom = animRect.bottom + (r.bottom - animRect.bottom) * animFraction;
				}
			} else {
				// Neighbours sit one width plus a gap away and move with the swipe.
				r.offset((n - position) * (getWidth() + gap) + swipeX, 0);
			}
			canvas.drawBitmap(bmp, null, r, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || adapter == null)
			return false;
		// The scale detector runs first, so scaling is already set when the gesture detector calls
		// onScroll.
		scaleGestures.onTouchEvent(ev);
		gestures.onTouchEvent(ev);
		// The gesture detector has no release callback, so releases are caught here.
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)
			onRelease();
		return true;
	}

	private void onRelease() {
		scaling = false;
		if (swiping) {
			swiping = false;
			int target = position;
			// A page turns only when dragged past a quarter of the width and a neighbour exists on
			// that side.
			if (swipeX < -getWidth() / 4f && position < getCount() - 1)
				target = position + 1;
			else if (swipeX > getWidth() / 4f && position > 0)
				target = position - 1;
			if (target != position) {
				float gap = Global.scale(20);
				// setPosition zeroes swipeX, so the leftover offset is computed first and set
				// again afterwards. With width 1080, gap 20 and swipeX −400 going forward, the new
				// page starts at 700 and then animates to 0.
				float remaining = swipeX + (target - position) * (getWidth() + gap);
				setPosition(target);
				swipeX = remaining;
				if (navigationListener != null)
					navigationListener.onPositionChanged(target);
			}
			settleSwipe();
		} else if (dismissing) {
			// A drag past a quarter of the height dismisses. A shorter drag springs back.
			if (Math.abs(dismissY) > getHeight() / 4f) {
				if (dismissListener != null) {
					dismissListener.onPrepareDismiss();
					// With thumb bounds, the photo shrinks back to them before onDismiss.
					// Otherwise onDismiss is called at once.
					if (thumbBounds != null) {
						dismissing = false;
						dismissY = 0;
						animateOut(thumbBounds, 0, new Runnable() {
							public void run() {
								dismissListener.onDismiss();
							}
						});
					} else {
						dismissListener.onDismiss();
					}
				}
			} else {
				dismissing = false;
				dismissY = 0;
				invalidate();
			}
		}
	}

	private void settleSwipe() {
		ValueAnimator a = ValueAnimator.ofFloat(swipeX, 0f);
		a.setDuration(200);
		a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator va) {
				// Steps stop while a new swipe is under way, so the finger takes over from the
				// animation.
				if (!swiping) {
					swipeX = (Float) va.getAnimatedValue();
					invalidate();
				}
			}
		});
		a.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops pending loads, whose results would otherwise arrive after detach.
		for (RunnableFuture<Bitmap> f : loading.values())
			f.cancel(true);
		loading.clear();
	}
}
