/*
 * Hands a group to Groups.add and does nothing else.
 */
package com.renlaria.android.cache;

import android.content.Context;

import com.renlaria.android.api.Group;
import com.renlaria.android.data.Groups;

public class GroupsCache {

	public static void add(Group group, Context context) {
		Groups.add(group);
	}
}
