/*
 * Loads the sticker items of one store section, marking each with whether Stickers reports it
 * downloaded.
 */
package com.renlaria.android.api.store;

import com.renlaria.android.Log;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.orm.StickerStockItem;
import com.renlaria.android.stickers.Stickers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class StoreGetInventory extends VKAPIRequest<List<StickerStockItem>> {

	public StoreGetInventory(String section) {
		super("store.getInventory");
		param("section", section);
	}

	@Override
	public List<StickerStockItem> parse(JSONObject o) {
		try {
			// A missing response or items array, or any item that fails to parse, is logged and
			// makes the result null rather than a partial list.
			JSONArray items = o.getJSONObject("response").getJSONArray("items");
			ArrayList<StickerStockItem> r = new ArrayList<>();
			for (int i = 0; i < items.length(); i++) {
				StickerStockItem item = new StickerStockItem(items.getJSONObject(i));
				item.downloaded = Stickers.get().isDownloaded(item.id);
				r.add(item);
			}
			return r;
		} catch (Exception x) {
			Log.w("vk", x);
			return null;
		}
	}
}
