/*
 * Sends photos.delete for one photo given by owner id and photo id, with no parsed result.
 */
package com.renlaria.android.api.photos;

import com.renlaria.android.api.ResultlessAPIRequest;

public class PhotosDelete extends ResultlessAPIRequest {

	public PhotosDelete(int oid, int pid) {
		super("photos.delete");
		param("owner_id", oid).param("photo_id", pid);
	}
}
