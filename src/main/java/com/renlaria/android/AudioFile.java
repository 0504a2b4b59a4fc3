/*
 * Holds one audio track (owner, id, duration, artist, title, url), filled from API JSON or a
 * Parcel. Equality and hashing use only owner and id, so a playlist can match tracks whose other
 * fields differ.
 */
package com.renlaria.android;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AudioFile implements Parcelable {

	public int oid, aid, duration;
	public String artist, title, url;

	public AudioFile() {
	}

	public AudioFile(JSONObject o) {
		oid = o.optInt("owner_id");
		aid = o.optInt("id");
		duration = o.optInt("duration");
		artist = o.optString("artist");
		title = o.optString("title");
		// The url is null when absent, unlike artist and title, which default to an empty string.
		url = o.optString("url", null);
	}

	/**
	 * Reads in the same order that writeToParcel writes: three ints, then three strings.
	 */
	protected AudioFile(Parcel in) {
		oid = in.readInt();
		aid = in.readInt();
		duration = in.readInt();
		artist = in.readString();
		title = in.readString();
		url = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(oid);
		dest.writeInt(aid);
		dest.writeInt(duration);
		dest.writeString(artist);
		dest.writeString(title);
		dest.writeString(url);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Two tracks are equal when owner and id match; hashCode uses the same two fields, so it
		// agrees with equals.
		return o instanceof AudioFile && ((AudioFile) o).oid == oid && ((AudioFile) o).aid == aid;
	}

	@Override
	public int hashCode() {
		return oid * 31 + aid;
	}

	@Override
	public String toString() {
		return "audio" + oid + "_" + aid;
	}

	public static final Creator<AudioFile> CREATOR = new Creator<AudioFile>() {
		public AudioFile createFromParcel(Parcel in) {
			return new AudioFile(in);
		}

		public AudioFile[] newArray(int size) {
			return new AudioFile[size];
		}
	};
}
