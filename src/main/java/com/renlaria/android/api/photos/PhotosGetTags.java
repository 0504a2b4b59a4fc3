/*
 * Lists the tags on one photo, copying each tag's id, user, name and two corner points into
 * PhotoTag objects.
 */
package com.renlaria.android.api.photos;

import com.renlaria.android.PhotoTag;
import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class PhotosGetTags extends VKAPIRequest<ArrayList<PhotoTag>> {

	public PhotosGetTags(int oid, int pid, String accessKey) {
		super("photos.getTags");
		param("owner_id", oid).param("photo_id", pid).param("access_key", accessKey);
	}

	@Override
	public ArrayList<PhotoTag> parse(JSONObject o) {
		// With no response array the loop does not run, and an empty list is returned rather than
		// null.
		JSONArray a = o.optJSONArray("response");
		ArrayList<PhotoTag> tags = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject t = a.optJSONObject(i);
			PhotoTag tag = new PhotoTag();
			tag.id = t.optInt("id");
			tag.userID = t.optInt("user_id");
			tag.userName = t.optString("tagged_name");
			// x and y form the first corner and x2 and y2 the second; optDouble yields NaN for a
			// field that is absent.
			tag.x1 = t.optDouble("x");
			tag.y1 = t.optDouble("y");
			tag.x2 = t.optDouble("x2");
			tag.y2 = t.optDouble("y2");
			tags.add(tag);
		}
		return tags;
	}
}
