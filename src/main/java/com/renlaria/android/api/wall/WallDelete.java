/*
 * Deletes a post, photo or video with one request. Type 2 uses video.delete with video_id, type 1
 * uses photos.delete with photo_id, and any other type uses wall.delete with post_id.
 */
package com.renlaria.android.api.wall;

import com.renlaria.android.api.ResultlessAPIRequest;

public class WallDelete extends ResultlessAPIRequest {

	public WallDelete(int oid, int id, int type) {
		super(type == 2 ? "video.delete" : type == 1 ? "photos.delete" : "wall.delete");
		param("owner_id", oid).param(type == 2 ? "video_id" : type == 1 ? "photo_id" : "post_id", id);
	}
}
