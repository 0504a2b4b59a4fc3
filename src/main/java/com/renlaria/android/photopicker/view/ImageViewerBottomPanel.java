/*
 * Builds the image viewer's bottom bar in code: a horizontal filter strip sitting on top of a dark
 * bar that holds either five tool buttons or a two-button crop row. Clicks on these controls are
 * forwarded to the BottomPanelInterface given to the constructor, except the filters button, which
 * only shows or hides the strip. initBottomPanelWithStyle reads an image's StyleEntry to choose
 * plain or highlighted icons and the current filter, then centers that filter in the strip.
 * Scrolling and the crop-row swap are posted to a main-thread Handler, so they take effect after
 * the current call returns.
 */
package com.renlaria.android.photopicker.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaria.android.photopicker.R;
import com.renlaria.android.photopicker.adapter.FiltersAdapter;
import com.renlaria.android.photopicker.core.Dp;
import com.renlaria.android.photopicker.model.ImageEntry;
import com.renlaria.android.photopicker.model.StyleEntry;
import com.renlaria.android.photopicker.utils.AnimUtils;
import com.renlaria.android.photopicker.utils.PhotoPickerUtils;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

public class ImageViewerBottomPanel extends FrameLayout {
	
	/**
	 * Static, so it is shared by every panel; it is bound to the main looper and used to defer
	 * scrolls and layout swaps until the current message has finished.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	
	/**
	 * Receives the tool-button, crop-row and filter-item clicks; it is separate from
	 * filtersAdapter, which feeds the list.
	 */
	private BottomPanelInterface adapter;
	
	private HListView filtersView;
	private ImageButton cropButton;
	private ImageButton textButton;
	private ImageButton enhanceButton;
	private ImageButton rotateButton;
	private ImageButton filtersButton;
	
	private FrameLayout bottomPanel;
	private LinearLayout bottomMainLayout;
	private LinearLayout bottomCropLayout;
	private View cancelCropButton;
	private View applyCropButton;
	
	private FiltersAdapter filtersAdapter; 
	
	public interface BottomPanelInterface {
		public void onFiltersListItemClick(int pos);
		public void onCropClicked();
		public void onTextClicked();
		public void onEnhanceClicked();
		public void onRotateClicked();
		public void onCropResetClicked();
		public void onCropApplyClicked();
	}
	
	public ImageViewerBottomPanel(Context context, BottomPanelInterface adapter) {
		super(context);
		this.adapter = adapter;
		init();
	}
	
	private void init() {
		filtersView = new HListView(getContext());
		filtersAdapter = new FiltersAdapter(getContext());
		filtersView.setAdapter(filtersAdapter);
		// Gradient runs from about 40% black (alpha 0x66 = 102 of 255) at the bottom to fully
		// transparent at the top, so the strip darkens the image only near the bar.
		filtersView.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0x66000000, 0x00000000}));
		// A transparent selector keeps the list from drawing its own pressed or selected highlight
		// over items.
		filtersView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		filtersView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.onFiltersListItemClick(position);
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ImageViewer.FILTERS_PANEL_HEIGHT);
		// The bottom margin equals the height given to bottomPanel below, so the strip rests
		// directly on top of the bar instead of under it.
		params.bottomMargin = ImageViewer.BOTTOM_PADDING;
		params.gravity = Gravity.BOTTOM;
		// The strip starts hidden with animation code 0; after this, only the filters button or an
		// outside call to setFiltersPanelVisibility shows it.
		setFiltersPanelVisibility(false, 0);
		addView(filtersView, params);
		
		bottomPanel = new FrameLayout(getContext());
		bottomPanel.setBackgroundColor(0xff2B2B2B);
		params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, ImageViewer.BOTTOM_PADDING);
		params.gravity = Gravity.BOTTOM;
		// Added after filtersView, so in this FrameLayout the bar draws above the strip wherever
		// the two overlap.
		addView(bottomPanel, params);
		
		bottomMainLayout = new LinearLayout(getContext());
		// Both this layout and bottomCropLayout fill bottomPanel and overlap; setCropMode keeps
		// exactly one of them visible.
		bottomPanel.addView(bottomMainLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		bottomCropLayout = new LinearLayout(getContext());
		bottomCropLayout.setDividerDrawable(getResources().getDrawable(R.drawable.bottom_divider));
		bottomCropLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		bottomCropLayout.setDividerPadding(Dp.toPx(10));
		bottomPanel.addView(bottomCropLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		// Inflated with no parent; its size comes from the LayoutParams passed to addView below.
		cancelCropButton = LayoutInflater.from(getContext()).inflate(R.layout.layout_image_button, null);
		((TextView) cancelCropButton.findViewById(R.id.tv_text)).setText(R.string.reset_cap);
		((ImageView) cancelCropButton.findViewById(R.id.iv_image)).setImageResource(R.drawable.ic_action_cancel);
		// Width 0 with weight 1 gives each of the two crop-row buttons half of the bar.
		bottomCropLayout.addView(cancelCropButton, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		cancelCropButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.onCropResetClicked();
			}
		});
		
		applyCropButton = LayoutInflater.from(getContext()).inflate(R.layout.layout_image_button, null);
		((TextView) applyCropButton.findViewById(R.id.tv_text)).setText(R.string.crop_cap);
		((ImageView) applyCropButton.findViewById(R.id.iv_image)).setImageResource(R.drawable.ic_ab_done);
		bottomCropLayout.addView(applyCropButton, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		applyCropButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.onCropApplyClicked();
			}
		});
		
		// The crop row starts INVISIBLE rather than GONE, so it is still laid out and can be
		// swapped in by a visibility change alone.
		bottomCropLayout.setVisibility(View.INVISIBLE);
		
		filtersButton = new ImageButton(getContext());
		filtersButton.setBackgroundResource(R.drawable.btn_bottom_bar);
		filtersButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Handled here rather than forwarded, because showing or hiding the strip is
				// internal to the panel.
				clickFilters();
			}
		});
		// Each of the five main buttons uses weight 1 at width 0, so each takes one fifth of the
		// bar.
		bottomMainLayout.addView(filtersButton, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		
		cropButton = new ImageButton(getContext());
		cropButton.setBackgroundResource(R.drawable.btn_bottom_bar);
		cropButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.onCropClicked();
			}
		});
		bottomMainLayout.addView(cropButton, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		
		textButton = new ImageButton(getContext());
		textButton.setBackgroundResource(R.drawable.btn_bottom_bar);
		textButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.onTextClicked();
			}
		});
		bottomMainLayout.addView(textButton, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		
		enhanceButton = new ImageButton(getContext());
		enhanceButton.setBackgroundResource(R.drawable.btn_bottom_bar);
		enhanceButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.onEnhanceClicked();
			}
		});
		bottomMainLayout.addView(enhanceButton, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		
		rotateButton = new ImageButton(getContext());
		rotateButton.setBackgroundResource(R.drawable.btn_bottom_bar);
		rotateButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adapter.onRotateClicked();
			}
		});
		bottomMainLayout.addView(rotateButton, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
		
		// With no image yet, this sets plain icons, selects filter 0 and queues a scroll to it.
		initBottomPanelWithStyle(null);
	}
	
	/**
	 * Runs on the main handler and reposts itself until the target item is on screen: setSelection
	 * jumps the list, and the repost lets the next pass read the new layout. Once the item is
	 * visible, it scrolls smoothly so the item's center meets the screen's center, but never
	 * farther than the list's content allows. Any exception thrown along the way is swallowed.
	 */
	public void scrollFiltersViewToCenter(final int position) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (position < filtersView.getFirstVisiblePosition()) {
						filtersView.setSelection(position);
						handler.post(this);
					} else if(position > filtersView.getLastVisiblePosition()) {
						// Selecting position minus childCount plus one leaves the target in the
						// last visible slot; with 5 children and position 12, selection 8 brings
						// items 8 to 12 into view.
						filtersView.setSelection(position - filtersView.getChildCount() + 1);
						handler.post(this);
					} else {
						View child = filtersView.getChildAt(position - filtersView.getFirstVisiblePosition());
						// The x at which a child would be centered on screen; with a 1080-pixel
						// screen and a 200-pixel child this gives 440, so a child at x 700 yields
						// an offset of 260.
						int viewPosition = PhotoPickerUtils.getScreenWidth() / 2 - child.getWidth() / 2;
						int offset = (int) (child.getX() - viewPosition);
						// A negative offset means scrolling toward the start. maxOffset is the
						// negated distance still available on that side: the first child's hidden
						// part, plus one item width per item before it, plus the side margin
						// unless item 0 is the first visible. Math.max keeps the smaller distance.
						if(offset < 0) {
							View first = filtersView.getChildAt(0);
							int firstOffset = -(int) first.getX();
							int maxOffset = -(firstOffset + FiltersAdapter.getItemWidth() * filtersView.getFirstVisiblePosition()) - (filtersView.getFirstVisiblePosition() != 0 ? FiltersAdapter.getSideMargin() : 0);
							filtersView.smoothScrollBy(Math.max(offset, maxOffset), 300, false);
						} else if(offset > 0) {
							View last = filtersView.getChildAt(filtersView.getChildCount() - 1);
							int lastOffset = last.getRight() - filtersView.getRight();
							int maxOffset = lastOffset + FiltersAdapter.getItemWidth() * (filtersAdapter.getCount() - filtersView.getLastVisiblePosition() - 1) + (filtersView.getLastVisiblePosition() != filtersAdapter.getCount() - 1 ? FiltersAdapter.getSideMargin() : 0);
							filtersView.smoothScrollBy(Math.min(offset, maxOffset), 300, false);
						}
					}
				} catch (Exception e) { }
			}
		});
	}

	/**
	 * The animation code is passed straight to AnimUtils; this class uses 0 at setup and 1 when
	 * the user toggles the strip.
	 */
	public void setFiltersPanelVisibility(boolean visible, int animation) {
		AnimUtils.setViewVisibility(filtersView, visible, animation);
	}
	
	/**
	 * Only VISIBLE counts as shown; INVISIBLE or GONE both return false.
	 */
	public boolean ifFiltersVisible() {
		return filtersView.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * The layout swap is posted, but the five main buttons are enabled or disabled right away, so
	 * they are already disabled before the crop row appears. The crop-row buttons themselves are
	 * never disabled here.
	 */
	public void setCropMode(final boolean isInCropMode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(isInCropMode) {
					bottomMainLayout.setVisibility(View.INVISIBLE);
					bottomCropLayout.setVisibility(View.VISIBLE);
				} else {
					bottomMainLayout.setVisibility(View.VISIBLE);
					bottomCropLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
		if(isInCropMode) disableButtons();
		else enableButtons();
	}
	
	/**
	 * A null entry, or an entry with no StyleEntry, falls back to plain icons and filter 0.
	 * Otherwise, each button gets its highlighted icon when the matching style flag is set, and
	 * the style's filterId becomes the current and centered filter.
	 */
	public void initBottomPanelWithStyle(ImageEntry imageEntry) {
		StyleEntry style = imageEntry == null ? null : imageEntry.getStyleEntry();
		if(style == null) {
			filtersButton.setImageResource(R.drawable.ic_photoeditor_filters); 
			cropButton.setImageResource(R.drawable.ic_photoeditor_crop); 
			textButton.setImageResource(R.drawable.ic_photoeditor_text); 
			enhanceButton.setImageResource(R.drawable.ic_photoeditor_auto); 
			rotateButton.setImageResource(R.drawable.ic_photoeditor_rotate); 
			filtersAdapter.setCurrentFilter(0);
			scrollFiltersViewToCenter(0);
		} else {
			filtersButton.setImageResource(style.isFilter() ? R.drawable.ic_photoeditor_filters_hl : R.drawable.ic_photoeditor_filters);
			cropButton.setImageResource(style.isCrop() ? R.drawable.ic_photoeditor_crop_hl : R.drawable.ic_photoeditor_crop);
			textButton.setImageResource(style.isText() ? R.drawable.ic_photoeditor_text_hl : R.drawable.ic_photoeditor_text);
			enhanceButton.setImageResource(style.isEnhanced() ? R.drawable.ic_photoeditor_auto_hl : R.drawable.ic_photoeditor_auto);
			rotateButton.setImageResource(style.isRotate() ? R.drawable.ic_photoeditor_rotate_hl : R.drawable.ic_photoeditor_rotate);
			filtersAdapter.setCurrentFilter(style.filterId);
			scrollFiltersViewToCenter(style.filterId);
		}
		// Needed in both branches so the list redraws its rows for the new current filter; the
		// posted scroll runs after this.
		filtersAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Affects only the five main buttons; the filter strip and the crop-row buttons stay
	 * clickable.
	 */
	public void disableButtons() {
		filtersButton.setEnabled(false);
		cropButton.setEnabled(false);	
		textButton.setEnabled(false);
		enhanceButton.setEnabled(false);
		rotateButton.setEnabled(false);
	}
	
	public void enableButtons() {
		filtersButton.setEnabled(true);
		cropButton.setEnabled(true);	
		textButton.setEnabled(true);
		enhanceButton.setEnabled(true);
		rotateButton.setEnabled(true);
	}
	
	private void clickFilters() {
		if(filtersView.getVisibility() == View.VISIBLE) {
			setFiltersPanelVisibility(false, 1);
		} else {
			setFiltersPanelVisibility(true, 1);
		}
	}
	
}
