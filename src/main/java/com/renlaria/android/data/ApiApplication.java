/*
 * Holds an application record parsed from a JSON object, with one icon URL per size. It passes
 * between components as a Parcelable that writes and reads id, title and icons in the same order.
 */
package com.renlaria.android.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ApiApplication implements Parcelable {

	/**
	 * Size keys ordered from smallest to largest; the icons array matches this order index by
	 * index.
	 */
	private static final String[] ICON_SIZES = {"icon_25", "icon_50", "icon_75", "icon_139", "icon_150", "icon_278"};

	public int id;
	public String title;
	public String[] icons = new String[ICON_SIZES.length];

	public ApiApplication(JSONObject o) {
		id = o.optInt("id");
		title = o.optString("title");
		String last = null;
		for (int i = 0; i < ICON_SIZES.length; i++) {
			// The null default keeps an absent key as null, so the gap filling below can find it.
			String url = o.optString(ICON_SIZES[i], null);
			if (url != null)
				last = url;
			icons[i] = url;
		}
		// Each missing size takes the nearest larger size that is present, or the largest present
		// one when nothing larger exists; e.g. only icon_50 and icon_150 present gives the slots
		// 50,50,150,150,150,150. With no icons at all every slot stays null.
		for (int i = ICON_SIZES.length - 1; i >= 0; i--) {
			if (icons[i] == null)
				icons[i] = last;
			else
				last = icons[i];
		}
	}

	private ApiApplication(Parcel in) {
		id = in.readInt();
		title = in.readString();
		icons = in.createStringArray();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeStringArray(icons);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ApiApplication> CREATOR = new Creator<ApiApplication>() {
		public ApiApplication createFromParcel(Parcel in) {
			return new ApiApplication(in);
		}

		public ApiApplication[] newArray(int size) {
			return new ApiApplication[size];
		}
	};
}
