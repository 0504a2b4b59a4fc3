/*
 * Changes a video's name and description, sending privacy settings only for some owners.
 */
package com.renlaria.android.api.video;

import com.renlaria.android.api.ResultlessAPIRequest;
import com.renlaria.android.api.VideoFile;

public class VideoEdit extends ResultlessAPIRequest {

	public VideoEdit(VideoFile v, String title, String desc, String privacyView, String privacyComment) {
		super("video.edit");
		param("owner_id", v.oid).param("video_id", v.vid).param("name", title).param("desc", desc);
		// Privacy settings go out only when v.oid is positive; for zero or negative owner ids they
		// are omitted.
		if (v.oid > 0) {
			param("privacy_view", privacyView);
			param("privacy_comment", privacyComment);
		}
	}
}
