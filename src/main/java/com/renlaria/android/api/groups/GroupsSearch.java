/*
 * Searches groups for q one page at a time, asking for start_date, with Group as the item type.
 */
package com.renlaria.android.api.groups;

import com.renlaria.android.api.Group;
import com.renlaria.android.api.ListAPIRequest;

public class GroupsSearch extends ListAPIRequest<Group> {

	public GroupsSearch(String q, int offset, int count) {
		super("groups.search", Group.class);
		param("q", q).param("offset", offset).param("count", count).param("fields", "start_date");
	}
}
