/*
 * Holds one video's metadata and moves it between four forms: a JSON reply item, a news-feed
 * entry, a DataOutputStream record and an Android Parcel. The stream writer and reader, and
 * writeToParcel and CREATOR, must list the fields in exactly the same order, because neither
 * format stores field names, so adding a field means changing both halves of each pair. Missing
 * JSON strings become null through str, and empty privacy arrays become the single rule "all".
 */
package com.renlaria.android.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.renlaria.android.NewsEntry;
import com.renlaria.android.VideoAttachment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoFile implements Parcelable {

	public int oid, vid, duration, views, date, numLikes, numComments;
	public String title, descr, ownerName, ownerPhoto, urlBigThumb;
	public String url240, url360, url480, url720, url1080, urlExternal, urlEmbed, accessKey;
	public boolean liked, canAdd, canEdit, processing, repeat;
	public List<String> privacy = new ArrayList<String>();
	public List<String> privacyComment = new ArrayList<String>();

	public VideoFile() {
	}

	/**
	 * Every lookup is an opt call, so absent keys give 0, false, empty text or null instead of
	 * throwing; ownerName and ownerPhoto are not read here and stay null.
	 */
	public VideoFile(JSONObject o) {
		oid = o.optInt("owner_id");
		vid = o.optInt("id");
		title = o.optString("title", "");
		descr = o.optString("description", "");
		duration = o.optInt("duration");
		views = o.optInt("views");
		date = o.optInt("date");
		numComments = o.optInt("comments");
		// Keeps the largest thumbnail present: photo_640, else photo_320, else photo_130, else
		// null.
		urlBigThumb = str(o, "photo_640");
		if (urlBigThumb == null)
			urlBigThumb = str(o, "photo_320");
		if (urlBigThumb == null)
			urlBigThumb = str(o, "photo_130");
		JSONObject files = o.optJSONObject("files");
		if (files != null) {
			url240 = str(files, "mp4_240");
			// When there is no mp4_240 link, the flv_320 link fills the lowest quality slot.
			if (url240 == null)
				url240 = str(files, "flv_320");
			url360 = str(files, "mp4_360");
			url480 = str(files, "mp4_480");
			url720 = str(files, "mp4_720");
			url1080 = str(files, "mp4_1080");
			urlExternal = str(files, "external");
		}
		urlEmbed = str(o, "player");
		accessKey = str(o, "access_key");
		// Each flag is set only when its value is exactly 1; a missing key counts as 0.
		canAdd = o.optInt("can_add", 0) == 1;
		canEdit = o.optInt("can_edit", 0) == 1;
		processing = o.optInt("processing", 0) == 1;
		repeat = o.optInt("repeat", 0) == 1;
		JSONObject likes = o.optJSONObject("likes");
		if (likes != null) {
			liked = likes.optInt("user_likes") == 1;
			numLikes = likes.optInt("count");
		}
		privacy = rules(o.optJSONArray("privacy_view"));
		privacyComment = rules(o.optJSONArray("privacy_comment"));
	}

	/**
	 * Maps both a missing key and an empty string to null, so later null checks cover both cases.
	 */
	private static String str(JSONObject o, String key) {
		String s = o.optString(key, null);
		return s == null || s.length() == 0 ? null : s;
	}

	/**
	 * Copies each rule as text; a null or empty array yields ["all"], so lists parsed from JSON
	 * are never empty.
	 */
	private static List<String> rules(JSONArray a) {
		ArrayList<String> r = new ArrayList<String>();
		if (a != null)
			for (int i = 0; i < a.length(); i++)
				r.add(a.optString(i));
		if (r.isEmpty())
			r.add("all");
		return r;
	}

	/**
	 * Wraps the video as a feed entry of type 2, with oid as both owner and author and the video
	 * as its only attachment; commenting is always flagged as allowed.
	 */
	public NewsEntry convertToPost() {
		NewsEntry e = new NewsEntry();
		e.type = 2;
		e.postID = vid;
		e.ownerID = oid;
		e.userID = oid;
		e.time = date;
		// With a description, the text is the title, a line break, then the description; e.g.
		// "Trip" and "Day 1" give those two lines.
		e.text = title + (descr != null && descr.length() > 0 ? "\n" + descr : "");
		e.userName = ownerName;
		e.userPhotoURL = ownerPhoto;
		e.numLikes = numLikes;
		e.numComments = numComments;
		e.flag(NewsEntry.FLAG_LIKED, liked);
		e.flag(NewsEntry.FLAG_CAN_COMMENT, true);
		e.attachments.add(new VideoAttachment(this));
		return e;
	}

	/**
	 * Record layout: seven ints, then thirteen strings each preceded by a presence boolean, then
	 * five booleans, then both privacy lists as comma-joined text; readFromStream expects exactly
	 * this order.
	 */
	public void writeToStream(DataOutputStream s) throws IOException {
		s.writeInt(oid);
		s.writeInt(vid);
		s.writeInt(duration);
		s.writeInt(views);
		s.writeInt(date);
		s.writeInt(numLikes);
		s.writeInt(numComments);
		// The order of this array fixes the string slots 0 to 12 that readFromStream assigns back;
		// writeUTF throws if a string encodes to more than 65535 bytes.
		for (String str : new String[]{title, descr, ownerName, ownerPhoto, urlBigThumb, url240, url360, url480, url720, url1080, urlExternal, urlEmbed, accessKey}) {
			s.writeBoolean(str != null);
			if (str != null)
				s.writeUTF(str);
		}
		s.writeBoolean(liked);
		s.writeBoolean(canAdd);
		s.writeBoolean(canEdit);
		s.writeBoolean(processing);
		s.writeBoolean(repeat);
		s.writeUTF(android.text.TextUtils.join(",", privacy));
		s.writeUTF(android.text.TextUtils.join(",", privacyComment));
	}

	public static VideoFile readFromStream(DataInputStream s) throws IOException {
		VideoFile f = new VideoFile();
		f.oid = s.readInt();
		f.vid = s.readInt();
		f.duration = s.readInt();
		f.views = s.readInt();
		f.date = s.readInt();
		f.numLikes = s.readInt();
		f.numComments = s.readInt();
		// Thirteen slots, matching the string array in writeToStream.
		String[] str = new String[13];
		for (int i = 0; i < str.length; i++)
			str[i] = s.readBoolean() ? s.readUTF() : null;
		f.title = str[0];
		f.descr = str[1];
		f.ownerName = str[2];
		f.ownerPhoto = str[3];
		f.urlBigThumb = str[4];
		f.url240 = str[5];
		f.url360 = str[6];
		f.url480 = str[7];
		f.url720 = str[8];
		f.url1080 = str[9];
		f.urlExternal = str[10];
		f.urlEmbed = str[11];
		f.accessKey = str[12];
		f.liked = s.readBoolean();
		f.canAdd = s.readBoolean();
		f.canEdit = s.readBoolean();
		f.processing = s.readBoolean();
		f.repeat = s.readBoolean();
		f.privacy = split(s.readUTF());
		f.privacyComment = split(s.readUTF());
		return f;
	}

	/**
	 * Splits on commas and drops empty pieces, so empty text gives an empty list, not ["all"].
	 */
	private static List<String> split(String s) {
		ArrayList<String> r = new ArrayList<String>();
		for (String x : s.split(","))
			if (x.length() > 0)
				r.add(x);
		return r;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(oid);
		p.writeInt(vid);
		p.writeInt(duration);
		p.writeInt(views);
		p.writeInt(date);
		p.writeInt(numLikes);
		p.writeInt(numComments);
		p.writeString(title);
		p.writeString(descr);
		p.writeString(ownerName);
		p.writeString(ownerPhoto);
		p.writeString(urlBigThumb);
		p.writeString(url240);
		p.writeString(url360);
		p.writeString(url480);
		p.writeString(url720);
		p.writeString(url1080);
		p.writeString(urlExternal);
		p.writeString(urlEmbed);
		p.writeString(accessKey);
		// The five booleans are packed as bits 1, 2, 4, 8 and 16; e.g. only liked and repeat set
		// gives 1 | 16 = 17.
		p.writeInt((liked ? 1 : 0) | (canAdd ? 2 : 0) | (canEdit ? 4 : 0) | (processing ? 8 : 0) | (repeat ? 16 : 0));
		p.writeStringList(privacy);
		p.writeStringList(privacyComment);
	}

	/**
	 * Reads back in writeToParcel's order and unpacks the flag int with the same masks.
	 */
	public static final Parcelable.Creator<VideoFile> CREATOR = new Parcelable.Creator<VideoFile>() {
		@Override
		public VideoFile createFromParcel(Parcel p) {
			VideoFile f = new VideoFile();
			f.oid = p.readInt();
			f.vid = p.readInt();
			f.duration = p.readInt();
			f.views = p.readInt();
			f.date = p.readInt();
			f.numLikes = p.readInt();
			f.numComments = p.readInt();
			f.title = p.readString();
			f.descr = p.readString();
			f.ownerName = p.readString();
			f.ownerPhoto = p.readString();
			f.urlBigThumb = p.readString();
			f.url240 = p.readString();
			f.url360 = p.readString();
			f.url480 = p.readString();
			f.url720 = p.readString();
			f.url1080 = p.readString();
			f.urlExternal = p.readString();
			f.urlEmbed = p.readString();
			f.accessKey = p.readString();
			int flags = p.readInt();
			f.liked = (flags & 1) != 0;
			f.canAdd = (flags & 2) != 0;
			f.canEdit = (flags & 4) != 0;
			f.processing = (flags & 8) != 0;
			f.repeat = (flags & 16) != 0;
			// Fills the lists that the field initializers created on the new object.
			p.readStringList(f.privacy);
			p.readStringList(f.privacyComment);
			return f;
		}

		@Override
		public VideoFile[] newArray(int size) {
			return new VideoFile[size];
		}
	};

	@Override
	public String toString() {
		// E.g. oid -5, vid 7, key abc and title Cat give "video-5_7_abc Cat"; without a key the
		// _abc part is left out.
		return "video" + oid + "_" + vid + (accessKey != null ? "_" + accessKey : "") + " " + title;
	}
}
