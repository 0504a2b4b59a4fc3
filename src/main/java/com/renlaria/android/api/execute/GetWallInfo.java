/*
 * Runs one execute script that bundles three calls, then flattens their answers into a Result. The
 * user part is required, while the profile and info parts fall back to empty objects, so their
 * fields end up 0, false, empty or null when absent.
 */
package com.renlaria.android.api.execute;

import com.renlaria.android.Global;
import com.renlaria.android.Log;
import com.renlaria.android.api.VKAPIRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** The signed-in account's own name, photo, status and account settings, in one execute call. */
public class GetWallInfo extends VKAPIRequest<GetWallInfo.Result> {

	/**
	 * f marks a profile whose sex value is 1; the vigo values are set only when info carries a
	 * vigo object.
	 */
	public static class Result {
		public String name, photo, status, supportUrl;
		public int country, intro, vigoConnectTimeout, vigoReadTimeout;
		public boolean f, exportTwi, exportFb, allowBuyVotes, useVigo;
		public ArrayList<String> adsFilter = new ArrayList<String>();
	}

	/**
	 * uid is written into the script text as a number, so all three calls reach the server as a
	 * single request.
	 */
	public GetWallInfo(int uid) {
		super("execute");
		param("code", "return {\"user\": API.users.get({\"user_ids\": " + uid + ", \"fields\": \"photo_100,photo_200\"}), "
				+ "\"profile\": API.account.getProfileInfo(), "
				+ "\"info\": API.account.getInfo({\"fields\": \"country,intro,support_url,exports,ads_stoplist,allow_buy_votes,vigo\"})};");
	}

	@Override
	public Result parse(JSONObject o) {
		try {
			JSONObject r = o.getJSONObject("response");
			// The user array must hold at least one entry; otherwise getJSONObject throws and
			// parse returns null.
			JSONObject user = r.getJSONArray("user").getJSONObject(0);
			JSONObject profile = r.optJSONObject("profile");
			if (profile == null)
				profile = new JSONObject();
			JSONObject info = r.optJSONObject("info");
			if (info == null)
				info = new JSONObject();
			Result res = new Result();
			// Trimmed so that a missing last name gives "Kim" rather than "Kim ".
			res.name = (user.optString("first_name") + " " + user.optString("last_name")).trim();
			// Screens denser than 1.5 get the 200-pixel photo and others the 100-pixel one; the
			// result is null when that key is absent.
			res.photo = user.optString(Global.displayDensity > 1.5f ? "photo_200" : "photo_100", null);
			res.status = profile.optString("status");
			res.f = profile.optInt("sex") == 1;
			JSONObject country = profile.optJSONObject("country");
			// country is 0 when the profile has no country object.
			res.country = country != null ? country.optInt("id") : 0;
			res.intro = info.optInt("intro");
			res.supportUrl = info.optString("support_url", null);
			JSONObject exports = info.optJSONObject("exports");
			if (exports != null) {
				res.exportTwi = exports.optInt("twitter") == 1;
				res.exportFb = exports.optInt("facebook") == 1;
			}
			// An absent stop list leaves adsFilter empty; otherwise each entry is copied as text.
			JSONArray ads = info.optJSONArray("ads_stoplist");
			if (ads != null)
				for (int i = 0; i < ads.length(); i++)
					res.adsFilter.add(ads.getString(i));
			res.allowBuyVotes = info.optInt("allow_buy_votes") == 1;
			JSONObject vigo = info.optJSONObject("vigo");
			if (vigo != null) {
				res.useVigo = vigo.optInt("enabled") == 1;
				res.vigoConnectTimeout = vigo.optInt("connect_timeout");
				res.vigoReadTimeout = vigo.optInt("read_timeout");
			}
			return res;
		} catch (Exception x) {
			Log.w("vk", x);
			return null;
		}
	}
}
