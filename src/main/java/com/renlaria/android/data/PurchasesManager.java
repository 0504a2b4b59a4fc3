/*
 * Holds one pending item and its listener between purchase and onActivityResult. The fragment must
 * forward its activity results here, and only the request code REQUEST_PURCHASE is handled. Items
 * are cast to StickerStockItem, whose id forms the store SKU.
 */
package com.renlaria.android.data;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.Toast;

import com.renlaria.android.R;
import com.renlaria.android.data.orm.StickerStockItem;

import billing.AppStore;

/** Buys a store item through the app store; on success the item is handed on as purchased. */
public class PurchasesManager<T> {

	public interface OnSuccessListener<T> {
		void onSuccess(T result);
	}

	private static final int REQUEST_PURCHASE = 1001;

	private final Fragment fragment;
	private T pending;
	private OnSuccessListener<T> listener;

	public PurchasesManager(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * e.g. an item with id 7 gives stickers_7.
	 */
	private static String sku(Object item) {
		return "stickers_" + ((StickerStockItem) item).id;
	}

	public void purchase(T item, OnSuccessListener<T> listener) {
		// A new purchase replaces any pending item and listener, so only the latest purchase is
		// reported.
		pending = item;
		this.listener = listener;
		AppStore.buy(fragment, sku(item), REQUEST_PURCHASE);
	}

	public void onActivityResult(int reqCode, int resCode, Intent data) {
		if (reqCode != REQUEST_PURCHASE || pending == null)
			return;
		T item = pending;
		// The pending item is cleared before the result is checked, so a second result for the
		// same request is ignored.
		pending = null;
		// Success needs both an OK result and the store confirming the SKU is owned; otherwise a
		// toast is shown, but only while the fragment is still attached to an activity.
		if (resCode == Activity.RESULT_OK && AppStore.isPurchased(sku(item))) {
			((StickerStockItem) item).purchased = true;
			listener.onSuccess(item);
		} else if (fragment.getActivity() != null) {
			Toast.makeText(fragment.getActivity(), R.string.purchase_not_completed, Toast.LENGTH_SHORT).show();
		}
	}
}
