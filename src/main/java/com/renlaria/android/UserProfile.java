/*
 * Holds a user parsed from an API JSON object or restored from a Parcel. writeToParcel and the
 * Parcel constructor share one fixed field order, so any new field must go in the same place in
 * both. toString returns fullName, so text built from the object shows the name.
 */
package com.renlaria.android;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.renlaria.android.api.models.Model;

import org.json.JSONObject;

public class UserProfile extends Model implements Parcelable {

	public int uid;
	public String fullName, firstName, lastName, photo, university;
	public int online;
	public boolean f, isFriend;
	public Bundle extra = new Bundle();

	/**
	 * Leaves every field unset, so fullName and toString() give null until filled.
	 */
	public UserProfile() {
	}

	public UserProfile(JSONObject o) {
		uid = o.optInt("id");
		firstName = o.optString("first_name");
		lastName = o.optString("last_name");
		// Trimmed so a missing part leaves no stray space: "Anna" with an empty last name gives
		// "Anna".
		fullName = (firstName + " " + lastName).trim();
		// Screens denser than 1.5 take photo_200 and others photo_100. photo_50 is the fallback,
		// and photo stays null when none is present.
		photo = o.optString(Global.displayDensity > 1.5f ? "photo_200" : "photo_100", null);
		if (photo == null)
			photo = o.optString("photo_50", null);
		university = o.optString("university_name", null);
		// online ends as 2 for a mobile session, otherwise the raw online value.
		online = o.optInt("online_mobile") == 1 ? 2 : o.optInt("online");
		// The verified flag is kept both in f and in extra under "verified".
		f = o.optInt("verified") == 1;
		extra.putBoolean("verified", f);
		isFriend = o.optInt("is_friend") == 1;
	}

	protected UserProfile(Parcel in) {
		uid = in.readInt();
		fullName = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		photo = in.readString();
		university = in.readString();
		online = in.readInt();
		f = in.readInt() == 1;
		isFriend = in.readInt() == 1;
		// Read with this class's loader so values stored in the Bundle can be unparceled.
		extra = in.readBundle(getClass().getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(uid);
		dest.writeString(fullName);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(photo);
		dest.writeString(university);
		dest.writeInt(online);
		dest.writeInt(f ? 1 : 0);
		dest.writeInt(isFriend ? 1 : 0);
		dest.writeBundle(extra);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return fullName;
	}

	public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
		public UserProfile createFromParcel(Parcel in) {
			return new UserProfile(in);
		}

		public UserProfile[] newArray(int size) {
			return new UserProfile[size];
		}
	};
}
