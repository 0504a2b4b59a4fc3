package com.renlaria.android.data;

import android.content.Context;

import com.renlaria.android.api.Group;

public class GroupsCache {

	public static void add(Group group, Context context) {
		synchronized (Groups.groups) {
			for (Group g : Groups.groups)
				if (g.id == group.id)
					return;
			Groups.groups.add(0, group);
			Groups.indexer.build();
		}
	}
}
