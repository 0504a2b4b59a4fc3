/*
 * Moves one photo, given by owner and photo id, into album aid, with no parsed result.
 */
package com.renlaria.android.api.photos;

import com.renlaria.android.api.ResultlessAPIRequest;

public class PhotosMove extends ResultlessAPIRequest {

	public PhotosMove(int oid, int pid, int aid) {
		super("photos.move");
		param("owner_id", oid).param("photo_id", pid).param("target_album_id", aid);
	}
}
