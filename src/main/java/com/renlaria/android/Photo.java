/*
 * Model of one photo parsed from JSON, with its available renditions kept in sizes as Image
 * entries tagged by a one-character type. getImage returns the first rendition matching a list of
 * preferred types. The Parcel constructor and writeToParcel must keep the same order, including
 * tags and sizes, which are each written as a count followed by their fields.
 */
package com.renlaria.android;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class Photo implements Parcelable {

	public static class Image {
		public String url;
		public int width, height;
		public char type;
	}

	public int id, ownerID, albumID, userID, date, nLikes, nComments, nTags, postID, viewClipTop;
	/**
	 * -9000 stays in both fields unless the JSON has both "lat" and "long".
	 */
	public double lat = -9000, lon = -9000;
	public String accessKey, descr;
	public boolean isLiked, canComment, infoLoaded, hidden;
	public UserProfile user;
	public ArrayList<PhotoTag> tags = new ArrayList<>();
	public Rect viewBounds;
	public ArrayList<Image> sizes = new ArrayList<>();

	public Photo() {
	}

	public Photo(JSONObject o) {
		id = o.optInt("id");
		ownerID = o.optInt("owner_id");
		albumID = o.optInt("album_id");
		// user_id falls back to the owner id when absent.
		userID = o.optInt("user_id", ownerID);
		date = o.optInt("date");
		descr = o.optString("text", "");
		// accessKey is null when absent, so PhotoAttachment.toString leaves out the key suffix.
		accessKey = o.optString("access_key", null);
		postID = o.optInt("post_id");
		if (o.has("lat") && o.has("long")) {
			lat = o.optDouble("lat");
			lon = o.optDouble("long");
		}
		JSONObject likes = o.optJSONObject("likes");
		if (likes != null) {
			nLikes = likes.optInt("count");
			isLiked = likes.optInt("user_likes") == 1;
		}
		JSONObject comments = o.optJSONObject("comments");
		if (comments != null)
			nComments = comments.optInt("count");
		JSONObject t = o.optJSONObject("tags");
		if (t != null)
			nTags = t.optInt("count");
		// A missing can_comment defaults to 1, so the photo counts as commentable.
		canComment = o.optInt("can_comment", 1) == 1;
		hidden = o.optInt("hidden") == 1;
		// infoLoaded is true only when the JSON included a likes object.
		infoLoaded = likes != null;
		JSONArray s = o.optJSONArray("sizes");
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				JSONObject so = s.optJSONObject(i);
				Image im = new Image();
				// "src" is preferred over "url", and a missing type becomes 'x'.
				im.url = so.optString("src", so.optString("url"));
				im.width = so.optInt("width");
				im.height = so.optInt("height");
				im.type = so.optString("type", "x").charAt(0);
				sizes.add(im);
			}
		}
	}

	/**
	 * The outer loop runs over the requested types, so argument order decides the result: with
	 * sizes [m, x], getImage('x', 'm') returns x. It returns null when nothing matches or no types
	 * are given.
	 */
	public Image getImage(char... types) {
		for (char t : types) {
			for (Image im : sizes) {
				if (im.type == t)
					return im;
			}
		}
		return null;
	}

	protected Photo(Parcel in) {
		id = in.readInt();
		ownerID = in.readInt();
		albumID = in.readInt();
		userID = in.readInt();
		date = in.readInt();
		nLikes = in.readInt();
		nComments = in.readInt();
		nTags = in.readInt();
		postID = in.readInt();
		viewClipTop = in.readInt();
		lat = in.readDouble();
		lon = in.readDouble();
		accessKey = in.readString();
		descr = in.readString();
		isLiked = in.readInt() == 1;
		canComment = in.readInt() == 1;
		infoLoaded = in.readInt() == 1;
		hidden = in.readInt() == 1;
		user = in.readParcelable(UserProfile.class.getClassLoader());
		viewBounds = in.readParcelable(Rect.class.getClassLoader());
		// Tags are stored as a count followed by seven fields per tag, in the order writeToParcel
		// emits them.
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			PhotoTag tag = new PhotoTag();
			tag.id = in.readInt();
			tag.userID = in.readInt();
			tag.userName = in.readString();
			tag.x1 = in.readDouble();
			tag.y1 = in.readDouble();
			tag.x2 = in.readDouble();
			tag.y2 = in.readDouble();
			tags.add(tag);
		}
		n = in.readInt();
		for (int i = 0; i < n; i++) {
			Image im = new Image();
			im.url = in.readString();
			im.width = in.readInt();
			im.height = in.readInt();
			// The type char travels as an int, because writeToParcel writes it with writeInt.
			im.type = (char) in.readInt();
			sizes.add(im);
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeInt(ownerID);
		dest.writeInt(albumID);
		dest.writeInt(userID);
		dest.writeInt(date);
		dest.writeInt(nLikes);
		dest.writeInt(nComments);
		dest.writeInt(nTags);
		dest.writeInt(postID);
		dest.writeInt(viewClipTop);
		dest.writeDouble(lat);
		dest.writeDouble(lon);
		dest.writeString(accessKey);
		dest.writeString(descr);
		dest.writeInt(isLiked ? 1 : 0);
		dest.writeInt(canComment ? 1 : 0);
		dest.writeInt(infoLoaded ? 1 : 0);
		dest.writeInt(hidden ? 1 : 0);
		dest.writeParcelable(user, 0);
		dest.writeParcelable(viewBounds, 0);
		dest.writeInt(tags.size());
		for (PhotoTag tag : tags) {
			dest.writeInt(tag.id);
			dest.writeInt(tag.userID);
			dest.writeString(tag.userName);
			dest.writeDouble(tag.x1);
			dest.writeDouble(tag.y1);
			dest.writeDouble(tag.x2);
			dest.writeDouble(tag.y2);
		}
		dest.writeInt(sizes.size());
		for (Image im : sizes) {
			dest.writeString(im.url);
			dest.writeInt(im.width);
			dest.writeInt(im.height);
			// writeInt widens the char to its code, which the constructor narrows back.
			dest.writeInt(im.type);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<Photo> CREATOR = new Creator<Photo>() {
		public Photo createFromParcel(Parcel in) {
			return new Photo(in);
		}

		public Photo[] newArray(int size) {
			return new Photo[size];
		}
	};
}
