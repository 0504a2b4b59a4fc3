/*
 * Sets a new caption on one photo, addressed by owner id and photo id, with no parsed result.
 */
package com.renlaria.android.api.photos;

import com.renlaria.android.api.ResultlessAPIRequest;

public class PhotosEdit extends ResultlessAPIRequest {

	public PhotosEdit(int oid, int pid, String caption) {
		super("photos.edit");
		param("owner_id", oid).param("photo_id", pid).param("caption", caption);
	}
}
