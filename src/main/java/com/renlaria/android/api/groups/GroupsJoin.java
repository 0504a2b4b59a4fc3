/*
 * Joins group gid; notSure is sent as 1 or 0 in not_sure.
 */
package com.renlaria.android.api.groups;

import com.renlaria.android.api.ResultlessAPIRequest;

public class GroupsJoin extends ResultlessAPIRequest {

	public GroupsJoin(int gid, boolean notSure) {
		super("groups.join");
		param("group_id", gid).param("not_sure", notSure);
	}
}
