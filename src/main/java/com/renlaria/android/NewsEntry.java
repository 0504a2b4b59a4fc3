/*
 * Builds a feed post from a wall or newsfeed JSON object. The author's name and photo come from a
 * profile map in which groups sit under negative ids, and photo, poll and geo attachments are
 * collected. parseList builds that map once from the response's profiles and groups, then passes
 * it to the constructor for each item. Liked and can-comment state live as bits in flags. The
 * Parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.renlaria.android;

import android.os.Parcel;
import android.os.Parcelable;

import com.renlaria.android.data.Parser;
import com.renlaria.android.data.VKList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsEntry implements Parcelable {

	public static final int FLAG_CAN_COMMENT = 2;
	public static final int FLAG_LIKED = 8;

	public int type, postID, ownerID, userID, time, numLikes, numComments, numRetweets, flags;
	public String text, userName, userPhotoURL;
	public ArrayList<Attachment> attachments = new ArrayList<>();

	public NewsEntry() {
	}

	public NewsEntry(JSONObject o, HashMap<Integer, UserProfile> owners) {
		// The fallback chains let one constructor read objects that carry either source_id/post_id
		// or owner_id/id; if every key is absent the value ends as 0.
		ownerID = o.optInt("source_id", o.optInt("owner_id", o.optInt("from_id")));
		postID = o.optInt("post_id", o.optInt("id"));
		// The author prefers from_id, then signer_id, and otherwise is the owner, so a post with
		// neither field is attributed to its owner.
		userID = o.optInt("from_id", o.optInt("signer_id", ownerID));
		time = o.optInt("date");
		text = o.optString("text", "");
		JSONObject likes = o.optJSONObject("likes");
		if (likes != null) {
			numLikes = likes.optInt("count");
			flag(FLAG_LIKED, likes.optInt("user_likes") == 1);
		}
		JSONObject comments = o.optJSONObject("comments");
		if (comments != null) {
			numComments = comments.optInt("count");
			flag(FLAG_CAN_COMMENT, comments.optInt("can_post") == 1);
		}
		JSONObject reposts = o.optJSONObject("reposts");
		if (reposts != null)
			numRetweets = reposts.optInt("count");
		// owners must be non-null; an author id missing from the map leaves userName and
		// userPhotoURL null.
		UserProfile author = owners.get(userID);
		if (author != null) {
			userName = author.fullName;
			userPhotoURL = author.photo;
		}
		JSONArray atts = o.optJSONArray("attachments");
		for (int i = 0; atts != null && i < atts.length(); i++) {
			JSONObject a = atts.optJSONObject(i);
			// Each attachment names its payload key in "type", as in
			// {"type":"photo","photo":{...}}; only photo and poll payloads are kept, and any other
			// type is skipped.
			String t = a.optString("type");
			JSONObject d = a.optJSONObject(t);
			if (d == null)
				continue;
			if ("photo".equals(t))
				attachments.add(new PhotoAttachment(new Photo(d)));
			else if ("poll".equals(t))
				attachments.add(new PollAttachment(d.optString("question"), d.optInt("owner_id"), d.optInt("id")));
		}
		JSONObject geo = o.optJSONObject("geo");
		if (geo != null) {
			// The coordinates come as two numbers separated by one space, as in "55.75 37.61"; any
			// string that does not split into exactly two parts adds no geo attachment.
			String[] coords = geo.optString("coordinates").split(" ");
			if (coords.length == 2)
				attachments.add(new GeoAttachment(Double.parseDouble(coords[0]), Double.parseDouble(coords[1]), "", null, -9000, null, 0));
		}
	}

	/**
	 * Returns null when VKList throws JSONException, so callers must check the result.
	 */
	public static VKList<NewsEntry> parseList(JSONObject response) {
		final HashMap<Integer, UserProfile> owners = parseOwners(response);
		try {
			return new VKList<>(response, new Parser<NewsEntry>() {
				public NewsEntry parse(JSONObject o) {
					return new NewsEntry(o, owners);
				}
			});
		} catch (JSONException x) {
			Log.w("vk", x);
			return null;
		}
	}

	public static HashMap<Integer, UserProfile> parseOwners(JSONObject response) {
		HashMap<Integer, UserProfile> owners = new HashMap<>();
		JSONArray profiles = response.optJSONArray("profiles");
		for (int i = 0; profiles != null && i < profiles.length(); i++) {
			UserProfile p = new UserProfile(profiles.optJSONObject(i));
			owners.put(p.uid, p);
		}
		JSONArray groups = response.optJSONArray("groups");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			JSONObject g = groups.optJSONObject(i);
			UserProfile p = new UserProfile();
			// A group's id is negated, so group 42 is stored under -42 and kept apart from user 42
			// in the same map.
			p.uid = -g.optInt("id");
			p.fullName = g.optString("name");
			// Screens denser than 1.5 ask for photo_200, and others ask for photo_100; if that key
			// is absent, photo_50 is used, or null if that is absent too.
			p.photo = g.optString(Global.displayDensity > 1.5f ? "photo_200" : "photo_100", g.optString("photo_50", null));
			owners.put(p.uid, p);
		}
		return owners;
	}

	/**
	 * Sets or clears a bit without touching the others: with flags 2, flag(8, true) gives 10 and
	 * then flag(2, false) gives 8.
	 */
	public void flag(int bit, boolean value) {
		if (value)
			flags |= bit;
		else
			flags &= ~bit;
	}

	public boolean flag(int bit) {
		return (flags & bit) != 0;
	}

	protected NewsEntry(Parcel in) {
		type = in.readInt();
		postID = in.readInt();
		ownerID = in.readInt();
		userID = in.readInt();
		time = in.readInt();
		numLikes = in.readInt();
		numComments = in.readInt();
		numRetweets = in.readInt();
		flags = in.readInt();
		text = in.readString();
		userName = in.readString();
		userPhotoURL = in.readString();
		// The Attachment class loader lets readList recreate the Parcelable subclasses stored in
		// the list.
		in.readList(attachments, Attachment.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(postID);
		dest.writeInt(ownerID);
		dest.writeInt(userID);
		dest.writeInt(time);
		dest.writeInt(numLikes);
		dest.writeInt(numComments);
		dest.writeInt(numRetweets);
		// this.flags is needed because the parameter named flags hides the field.
		dest.writeInt(this.flags);
		dest.writeString(text);
		dest.writeString(userName);
		dest.writeString(userPhotoURL);
		dest.writeList(attachments);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<NewsEntry> CREATOR = new Creator<NewsEntry>() {
		public NewsEntry createFromParcel(Parcel in) {
			return new NewsEntry(in);
		}

		public NewsEntry[] newArray(int size) {
			return new NewsEntry[size];
		}
	};
}
