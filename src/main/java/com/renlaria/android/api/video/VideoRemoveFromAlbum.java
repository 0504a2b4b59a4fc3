/*
 * Removes video oid_vid from album albumId, whose owner albumOwner is sent as target_id, with
 * nothing parsed.
 */
package com.renlaria.android.api.video;

import com.renlaria.android.api.ResultlessAPIRequest;

public class VideoRemoveFromAlbum extends ResultlessAPIRequest {

	public VideoRemoveFromAlbum(int oid, int vid, int albumOwner, int albumId) {
		super("video.removeFromAlbum");
		param("owner_id", oid).param("video_id", vid).param("target_id", albumOwner).param("album_id", albumId);
	}
}
