/*
 * Fetches a page of group invitations and pairs each group with the profile of whoever sent the
 * invitation. Profiles from the extended reply are indexed by uid first, and the item parser then
 * looks inviters up in that map.
 */
package com.renlaria.android.api.groups;

import com.renlaria.android.Log;
import com.renlaria.android.UserProfile;
import com.renlaria.android.api.Group;
import com.renlaria.android.api.GroupInvitation;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.Parser;
import com.renlaria.android.data.VKList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

public class GroupsGetInvites extends VKAPIRequest<VKList<GroupInvitation>> {

	public GroupsGetInvites(int offset, int count) {
		super("groups.getInvites");
		param("offset", offset).param("count", count).param("extended", 1).param("fields", "members_count,start_date");
	}

	@Override
	public VKList<GroupInvitation> parse(JSONObject o) {
		try {
			JSONObject r = o.getJSONObject("response");
			// Declared final so that the anonymous parser can read it.
			final HashMap<Integer, UserProfile> profiles = new HashMap<>();
			JSONArray pa = r.optJSONArray("profiles");
			for (int i = 0; pa != null && i < pa.length(); i++) {
				UserProfile p = new UserProfile(pa.getJSONObject(i));
				profiles.put(p.uid, p);
			}
			return new VKList<>(r, new Parser<GroupInvitation>() {
				public GroupInvitation parse(JSONObject item) {
					GroupInvitation inv = new GroupInvitation();
					// The group fields come from the item itself, whose members_count also becomes
					// the size.
					inv.group = new Group(item);
					inv.size = item.optInt("members_count");
					inv.inviter = profiles.get(item.optInt("invited_by"));
					// An inviter missing from profiles, or an item without invited_by, gets a
					// blank profile with an empty name, so inviter is never null.
					if (inv.inviter == null) {
						inv.inviter = new UserProfile();
						inv.inviter.fullName = "";
					}
					return inv;
				}
			});
		} catch (Exception x) {
			Log.w("vk", x);
			return null;
		}
	}
}
