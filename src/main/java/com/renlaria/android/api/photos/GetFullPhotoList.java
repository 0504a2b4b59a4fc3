/*
 * Builds a photos.getById request that reloads every photo attached to one news entry, with sizes
 * and extended data.
 */
package com.renlaria.android.api.photos;

import android.text.TextUtils;

import com.renlaria.android.Attachment;
import com.renlaria.android.NewsEntry;
import com.renlaria.android.Photo;
import com.renlaria.android.PhotoAttachment;
import com.renlaria.android.api.ListAPIRequest;

import java.util.ArrayList;

public class GetFullPhotoList extends ListAPIRequest<Photo> {

	public GetFullPhotoList(NewsEntry e) {
		super("photos.getById", Photo.class);
		ArrayList<String> ids = new ArrayList<>();
		for (Attachment a : e.attachments) {
			if (a instanceof PhotoAttachment) {
				Photo p = ((PhotoAttachment) a).photo;
				// Each id is owner_photo with an optional _key, so owner 5, photo 10 and key "ab"
				// give "5_10_ab". Non-photo attachments are skipped.
				ids.add(p.ownerID + "_" + p.id + (p.accessKey != null ? "_" + p.accessKey : ""));
			}
		}
		param("photos", TextUtils.join(",", ids)).param("photo_sizes", 1).param("extended", 1);
	}
}
