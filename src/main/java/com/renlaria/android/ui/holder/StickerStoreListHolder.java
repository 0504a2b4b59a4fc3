/*
 * Builds and fills one sticker store row. inflate must run before setData, because view is created
 * there. The row and its button are tagged, the row with this holder for reuse and the button with
 * its item, so one shared click listener knows which pack was pressed.
 */
package com.renlaria.android.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlaria.android.R;
import com.renlaria.android.data.orm.StickerStockItem;
import com.renlaria.android.ui.imageloader.ListImageLoaderWrapper;

/** A store row: the pack's thumb, title, author and its buy / download button (tagged with the pack). */
public class StickerStoreListHolder {

	private final ViewGroup parent;
	private final ListImageLoaderWrapper imgLoader;
	private final View.OnClickListener actionListener;
	private View view;

	public StickerStoreListHolder(ViewGroup parent, ListImageLoaderWrapper imgLoader, View.OnClickListener actionListener) {
		this.parent = parent;
		this.imgLoader = imgLoader;
		this.actionListener = actionListener;
	}

	public StickerStoreListHolder inflate() {
		view = View.inflate(parent.getContext(), R.layout.sticker_store_item, null);
		// The tag lets a recycled row's holder be found from the view.
		view.setTag(this);
		view.findViewById(R.id.sticker_button).setOnClickListener(actionListener);
		return this;
	}

	public View setData(StickerStockItem item) {
		((TextView) view.findViewById(R.id.sticker_title)).setText(item.title);
		((TextView) view.findViewById(R.id.sticker_author)).setText(item.author);
		ImageView thumb = (ImageView) view.findViewById(R.id.sticker_thumb);
		// Uses the bitmap only if the loader already has it. Otherwise it shows a placeholder, so
		// a recycled row never keeps the previous pack's thumb.
		if (imgLoader.isAlreadyLoaded(item.getThumbUrl()))
			thumb.setImageBitmap(imgLoader.get(item.getThumbUrl()));
		else
			thumb.setImageResource(R.drawable.group_placeholder);
		Button button = (Button) view.findViewById(R.id.sticker_button);
		// The tag tells the shared action listener which item the click is for.
		button.setTag(item);
		button.setVisibility(View.VISIBLE);
		// Visibility is reset on every bind, because a recycled row may have been left
		// mid-download.
		view.findViewById(R.id.sticker_progress).setVisibility(View.GONE);
		if (item.downloaded) {
			button.setText(R.string.sticker_pack_added);
			button.setEnabled(false);
		} else {
			// Purchased packs show a download label. Others show the price text.
			button.setText(item.purchased ? parent.getContext().getString(R.string.download) : item.price);
			button.setEnabled(true);
		}
		return view;
	}
}
