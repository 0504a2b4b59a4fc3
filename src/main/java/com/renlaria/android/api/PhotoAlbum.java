/*
 * A photo album parsed from API JSON or a Parcel. Reading follows the write order id, numPhotos,
 * ownerID, title, thumbURL, and toString gives the title.
 */
package com.renlaria.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PhotoAlbum implements Parcelable {

	public int id, numPhotos, ownerID;
	public String title, thumbURL;

	public PhotoAlbum() {
	}

	public PhotoAlbum(JSONObject o) {
		id = o.optInt("id");
		ownerID = o.optInt("owner_id");
		// The photo count comes from the size field.
		numPhotos = o.optInt("size");
		title = o.optString("title");
		// Null when the reply has no thumbnail.
		thumbURL = o.optString("thumb_src", null);
	}

	protected PhotoAlbum(Parcel in) {
		id = in.readInt();
		numPhotos = in.readInt();
		ownerID = in.readInt();
		title = in.readString();
		thumbURL = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(numPhotos);
		dest.writeInt(ownerID);
		dest.writeString(title);
		dest.writeString(thumbURL);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return title;
	}

	public static final Creator<PhotoAlbum> CREATOR = new Creator<PhotoAlbum>() {
		public PhotoAlbum createFromParcel(Parcel in) {
			return new PhotoAlbum(in);
		}

		public PhotoAlbum[] newArray(int size) {
			return new PhotoAlbum[size];
		}
	};
}
