/*
 * Leaves group gid; the request returns no result.
 */
package com.renlaria.android.api.groups;

import com.renlaria.android.api.ResultlessAPIRequest;

public class GroupsLeave extends ResultlessAPIRequest {

	public GroupsLeave(int gid) {
		super("groups.leave");
		param("group_id", gid);
	}
}
