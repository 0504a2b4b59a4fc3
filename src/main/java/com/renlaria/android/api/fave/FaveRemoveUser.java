/*
 * Removes user uid from the saved users; no result is returned.
 */
package com.renlaria.android.api.fave;

import com.renlaria.android.api.ResultlessAPIRequest;

public class FaveRemoveUser extends ResultlessAPIRequest {

	public FaveRemoveUser(int uid) {
		super("fave.removeUser");
		param("user_id", uid);
	}
}
