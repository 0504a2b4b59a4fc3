/*
 * Lists count photo albums of an owner from offset, with covers requested, parsed by
 * ListAPIRequest into PhotoAlbum items.
 */
package com.renlaria.android.api.photos;

import com.renlaria.android.api.ListAPIRequest;
import com.renlaria.android.api.PhotoAlbum;

public class PhotosGetAlbums extends ListAPIRequest<PhotoAlbum> {

	public PhotosGetAlbums(int oid, int offset, int count) {
		super("photos.getAlbums", PhotoAlbum.class);
		param("owner_id", oid).param("offset", offset).param("count", count).param("need_covers", 1);
	}
}
