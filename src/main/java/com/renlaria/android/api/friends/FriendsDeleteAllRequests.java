/*
 * Sends friends.deleteAllRequests with no arguments; it returns no result.
 */
package com.renlaria.android.api.friends;

import com.renlaria.android.api.ResultlessAPIRequest;

public class FriendsDeleteAllRequests extends ResultlessAPIRequest {

	public FriendsDeleteAllRequests() {
		super("friends.deleteAllRequests");
	}
}
