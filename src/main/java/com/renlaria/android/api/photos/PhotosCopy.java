/*
 * Asks the API to copy one photo, given by owner, photo id and access key, and returns the number
 * in the response.
 */
package com.renlaria.android.api.photos;

import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONObject;

public class PhotosCopy extends VKAPIRequest<Integer> {

	public PhotosCopy(int oid, int pid, String accessKey) {
		super("photos.copy");
		param("owner_id", oid).param("photo_id", pid).param("access_key", accessKey);
	}

	@Override
	public Integer parse(JSONObject o) {
		// A missing or non-numeric response gives 0.
		return o.optInt("response");
	}
}
