/*
 * Makes one photo, given by owner and photo id, the cover of album aid, with no parsed result.
 */
package com.renlaria.android.api.photos;

import com.renlaria.android.api.ResultlessAPIRequest;

public class PhotosMakeCover extends ResultlessAPIRequest {

	public PhotosMakeCover(int oid, int pid, int aid) {
		super("photos.makeCover");
		param("owner_id", oid).param("photo_id", pid).param("album_id", aid);
	}
}
