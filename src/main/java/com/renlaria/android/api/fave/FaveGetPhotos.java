/*
 * Requests a page of saved photos with size lists and extended data, parsed as Photo items.
 */
package com.renlaria.android.api.fave;

import com.renlaria.android.Photo;
import com.renlaria.android.api.ListAPIRequest;

public class FaveGetPhotos extends ListAPIRequest<Photo> {

	public FaveGetPhotos(int offset, int count) {
		super("fave.getPhotos", Photo.class);
		param("offset", offset).param("count", count);
		param("photo_sizes", 1).param("extended", 1);
	}
}
