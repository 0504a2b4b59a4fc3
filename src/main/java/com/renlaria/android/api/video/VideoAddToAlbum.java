/*
 * Adds video oid_vid to album albumId, whose owner albumOwner is sent as target_id, with nothing
 * parsed.
 */
package com.renlaria.android.api.video;

import com.renlaria.android.api.ResultlessAPIRequest;

public class VideoAddToAlbum extends ResultlessAPIRequest {

	public VideoAddToAlbum(int albumOwner, int albumId, int oid, int vid) {
		super("video.addToAlbum");
		param("target_id", albumOwner).param("album_id", albumId).param("owner_id", oid).param("video_id", vid);
	}
}
