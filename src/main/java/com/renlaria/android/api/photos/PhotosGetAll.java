/*
 * Lists count photos from offset across an owner's photos via photos.getAll, with sizes and
 * extended data, parsed as Photo items.
 */
package com.renlaria.android.api.photos;

import com.renlaria.android.Photo;
import com.renlaria.android.api.ListAPIRequest;

public class PhotosGetAll extends ListAPIRequest<Photo> {

	public PhotosGetAll(int oid, int offset, int count) {
		super("photos.getAll", Photo.class);
		param("owner_id", oid).param("offset", offset).param("count", count);
		param("photo_sizes", 1).param("extended", 1);
	}
}
