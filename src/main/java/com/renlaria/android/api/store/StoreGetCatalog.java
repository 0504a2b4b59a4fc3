/*
 * Loads the sticker store catalog into a section list and a banner list. As side effects, it
 * stores the new-item count in the Stickers singleton and marks stock items that are already
 * downloaded. Sections are required and banners are optional. Each banner either names a section
 * or carries a stock item.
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

public class StoreGetCatalog extends VKAPIRequest<StoreGetCatalog.Result> {

	public static class Section {
		public String name, title;
	}

	/**
	 * type tells which of section and stock_item is filled; the other field stays null.
	 */
	public static class Banner {
		public enum Type {Section, StockItem}

		public Type type;
		public String section;
		public StickerStockItem stock_item;
		private String image;

		public String getBannerImage() {
			return image;
		}
	}

	public static class Result {
		public List<Section> sections = new ArrayList<>();
		public List<Banner> banners = new ArrayList<>();
	}

	public StoreGetCatalog() {
		super("store.getCatalog");
	}

	@Override
	public Result parse(JSONObject o) {
		try {
			// Any JSON error, such as a missing sections array or a section without a name or
			// title, is logged and makes the whole result null.
			JSONObject r = o.getJSONObject("response");
			Result result = new Result();
			JSONArray sections = r.getJSONArray("sections");
			for (int i = 0; i < sections.length(); i++) {
				Section s = new Section();
				s.name = sections.getJSONObject(i).getString("name");
				s.title = sections.getJSONObject(i).getString("title");
				result.sections.add(s);
			}
			JSONArray banners = r.optJSONArray("banners");
			for (int i = 0; banners != null && i < banners.length(); i++) {
				JSONObject b = banners.getJSONObject(i);
				Banner banner = new Banner();
				banner.image = b.optString("photo");
				// A banner with a stock_item key becomes StockItem and takes its downloaded flag
				// from Stickers. Any other banner must carry a section string, or the whole parse
				// fails.
				if (b.has("stock_item")) {
					banner.type = Banner.Type.StockItem;
					banner.stock_item = new StickerStockItem(b.getJSONObject("stock_item"));
					banner.stock_item.downloaded = Stickers.get().isDownloaded(banner.stock_item.id);
				} else {
					banner.type = Banner.Type.Section;
					banner.section = b.getString("section");
				}
				result.banners.add(banner);
			}
			// This runs only after every section and banner has parsed, and a missing new_items
			// sets 0.
			Stickers.get().setNumNewItems(r.optInt("new_items"));
			return result;
		} catch (Exception x) {
			Log.w("vk", x);
			return null;
		}
	}
}
