/*
 * Describes a document parsed from API JSON or restored from a Parcel. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so both must change together.
 */
package com.renlaria.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Document implements Parcelable {

	public int did, oid, size;
	public String thumb, title, url, ext;

	public Document() {
	}

	public Document(JSONObject o) {
		did = o.optInt("id");
		oid = o.optInt("owner_id");
		size = o.optInt("size");
		title = o.optString("title");
		url = o.optString("url");
		ext = o.optString("ext");
		// A missing title, url or ext becomes an empty string, but a missing thumbnail stays null.
		thumb = o.optString("photo_130", null);
	}

	private Document(Parcel in) {
		did = in.readInt();
		oid = in.readInt();
		size = in.readInt();
		thumb = in.readString();
		title = in.readString();
		url = in.readString();
		ext = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(did);
		dest.writeInt(oid);
		dest.writeInt(size);
		dest.writeString(thumb);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(ext);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Document> CREATOR = new Creator<Document>() {
		public Document createFromParcel(Parcel in) {
			return new Document(in);
		}

		public Document[] newArray(int size) {
			return new Document[size];
		}
	};
}
