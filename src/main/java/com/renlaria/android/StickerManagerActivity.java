/*
 * Lists the titles of purchased sticker packs that are already downloaded. onCreate sets a bare
 * ListView as the content and requests the purchased inventory. The success callback fills the
 * list through an ArrayAdapter.
 */
package com.renlaria.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renlaria.android.api.SimpleCallback;
import com.renlaria.android.api.store.StoreGetInventory;
import com.renlaria.android.data.orm.StickerStockItem;

import java.util.ArrayList;
import java.util.List;

/** The user's downloaded sticker packs. */
public class StickerManagerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.sticker_packs);
		final ListView list = new ListView(this);
		setContentView(list);
		new StoreGetInventory("purchased").setCallback(new SimpleCallback<List<StickerStockItem>>(this) {
			@Override
			public void success(List<StickerStockItem> result) {
				ArrayList<String> titles = new ArrayList<>();
				// Packs not yet downloaded are left out; a failed request falls to SimpleCallback,
				// which toasts the error.
				for (StickerStockItem item : result)
					if (item.downloaded)
						titles.add(item.title);
				list.setAdapter(new ArrayAdapter<>(StickerManagerActivity.this, android.R.layout.simple_list_item_1, titles));
			}
		}).exec(this);
	}
}
