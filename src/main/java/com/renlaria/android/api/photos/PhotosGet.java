/*
 * Lists count photos from offset in one album of an owner, requesting photo sizes and extended
 * data, parsed as Photo items.
 */
package com.renlaria.android.api.photos;

import com.renlaria.android.Photo;
import com.renlaria.android.api.ListAPIRequest;

public class PhotosGet extends ListAPIRequest<Photo> {

	public PhotosGet(int oid, int aid, int offset, int count) {
		super("photos.get", Photo.class);
		param("owner_id", oid).param("album_id", aid).param("offset", offset).param("count", count);
		param("photo_sizes", 1).param("extended", 1);
	}
}
