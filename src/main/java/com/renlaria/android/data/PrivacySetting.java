/*
 * Describes one privacy option: its title, the rules it allows and the rules chosen. The chosen
 * rules become a display string or an API value, and the object passes through a Parcel in field
 * order.
 */
package com.renlaria.android.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renlaria.android.R;
import com.renlaria.android.VKApplication;

import java.util.ArrayList;
import java.util.List;

public class PrivacySetting implements Parcelable {

	public static final String ALL = "all";

	public String title;
	public List<String> possibleRules = new ArrayList<String>();
	public List<String> value = new ArrayList<String>();

	public PrivacySetting() {
	}

	/**
	 * An empty or null choice shows as the label for all; e.g. value [friends, some] shows the two
	 * localized names joined by a comma and a space.
	 */
	public String getDisplayString() {
		if (value == null || value.isEmpty())
			return ruleName(ALL);
		ArrayList<String> names = new ArrayList<String>();
		for (String r : value)
			names.add(ruleName(r));
		return TextUtils.join(", ", names);
	}

	/**
	 * e.g. [friends, some] gives "friends,some", and an empty or null value gives "all".
	 */
	public String getApiValue() {
		if (value == null || value.isEmpty())
			return ALL;
		return TextUtils.join(",", value);
	}

	/**
	 * Unknown rules are returned unchanged, so a rule with no string resource still shows as its
	 * raw name.
	 */
	public static String ruleName(String rule) {
		int res;
		if ("all".equals(rule))
			res = R.string.privacy_all;
		else if ("friends".equals(rule))
			res = R.string.privacy_friends;
		else if ("friends_of_friends".equals(rule))
			res = R.string.privacy_friends_of_friends;
		else if ("only_me".equals(rule))
			res = R.string.privacy_only_me;
		else if ("some".equals(rule))
			res = R.string.privacy_some;
		else
			return rule;
		return VKApplication.context.getString(res);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeStringList(possibleRules);
		dest.writeStringList(value);
	}

	public static final Parcelable.Creator<PrivacySetting> CREATOR = new Parcelable.Creator<PrivacySetting>() {
		@Override
		public PrivacySetting createFromParcel(Parcel in) {
			PrivacySetting s = new PrivacySetting();
			s.title = in.readString();
			// readStringList appends into an existing list, so it relies on the lists created at
			// declaration.
			in.readStringList(s.possibleRules);
			in.readStringList(s.value);
			return s;
		}

		@Override
		public PrivacySetting[] newArray(int size) {
			return new PrivacySetting[size];
		}
	};
}
