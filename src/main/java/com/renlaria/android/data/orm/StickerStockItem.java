/*
 * Parses a store sticker pack from a JSON object and passes it through a Parcel, writing and
 * reading fields in one fixed order with booleans as 0 or 1. Equality and hash use the id alone.
 */
package com.renlaria.android.data.orm;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

/** A sticker pack of the store: "purchased" packs may be downloaded, "downloaded" ones are the user's. */
public class StickerStockItem implements Parcelable {

	public int id;
	public String title, author, price, thumb;
	public boolean purchased, downloaded;
	public String[] stickers;

	public StickerStockItem(JSONObject o) {
		id = o.optInt("id");
		title = o.optString("title");
		author = o.optString("author");
		price = o.optString("price_str");
		thumb = o.optString("photo_140");
		// The JSON constructor leaves downloaded false; only the Parcel constructor restores it.
		purchased = o.optInt("purchased") == 1;
		JSONArray s = o.optJSONArray("stickers");
		// A missing stickers array gives an empty array, not null, so callers can iterate it
		// directly.
		stickers = new String[s == null ? 0 : s.length()];
		for (int i = 0; i < stickers.length; i++)
			stickers[i] = s.optString(i);
	}

	private StickerStockItem(Parcel in) {
		id = in.readInt();
		title = in.readString();
		author = in.readString();
		price = in.readString();
		thumb = in.readString();
		purchased = in.readInt() == 1;
		downloaded = in.readInt() == 1;
		stickers = in.createStringArray();
	}

	public String getThumbUrl() {
		return thumb;
	}

	@Override
	public boolean equals(Object o) {
		// Packs with the same id are equal even when other fields differ, e.g. one marked
		// purchased and one not, so hash-based collections treat them as one.
		return o instanceof StickerStockItem && ((StickerStockItem) o).id == id;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the Parcel constructor field by field, or every later field
		// is read wrong.
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(author);
		dest.writeString(price);
		dest.writeString(thumb);
		dest.writeInt(purchased ? 1 : 0);
		dest.writeInt(downloaded ? 1 : 0);
		dest.writeStringArray(stickers);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<StickerStockItem> CREATOR = new Creator<StickerStockItem>() {
		public StickerStockItem createFromParcel(Parcel in) {
			return new StickerStockItem(in);
		}

		public StickerStockItem[] newArray(int size) {
			return new StickerStockItem[size];
		}
	};
}
