/*
 * Fetches a page of saved links, each packed into a UserProfile so that list code can handle it
 * like a person.
 */
package com.renlaria.android.api.fave;

import com.renlaria.android.UserProfile;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.Parser;
import com.renlaria.android.data.VKList;

import org.json.JSONException;
import org.json.JSONObject;

public class FaveGetLinks extends VKAPIRequest<VKList<UserProfile>> {

	public FaveGetLinks(int offset, int count) {
		super("fave.getLinks");
		param("offset", offset).param("count", count);
	}

	@Override
	public VKList<UserProfile> parse(JSONObject o) {
		try {
			return new VKList<>(o.getJSONObject("response"), new Parser<UserProfile>() {
				public UserProfile parse(JSONObject l) {
					// The title goes to fullName and the url to university; url and id are also
					// stored in extra under those keys.
					UserProfile p = new UserProfile();
					p.fullName = l.optString("title");
					p.university = l.optString("url");
					p.photo = l.optString("photo_100", null);
					p.extra.putString("url", l.optString("url"));
					p.extra.putString("id", l.optString("id"));
					return p;
				}
			});
		} catch (JSONException x) {
			// A missing response object gives null, and nothing is logged.
			return null;
		}
	}
}
