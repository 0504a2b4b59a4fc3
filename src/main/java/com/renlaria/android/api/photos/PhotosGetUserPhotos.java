/*
 * Requests a page of photos.getUserPhotos for one user id, with photo sizes and extended data,
 * parsed as Photo items.
 */
package com.renlaria.android.api.photos;

import com.renlaria.android.Photo;
import com.renlaria.android.api.ListAPIRequest;

public class PhotosGetUserPhotos extends ListAPIRequest<Photo> {

	public PhotosGetUserPhotos(int uid, int offset, int count) {
		super("photos.getUserPhotos", Photo.class);
		param("user_id", uid).param("offset", offset).param("count", count);
		param("photo_sizes", 1).param("extended", 1);
	}
}
