/*
 * Signs a user in by posting credentials to the server's /token endpoint on a background thread.
 * It reports one REAUTH_* code with extra data to the receiver on the main thread. On success it
 * stores the token, secret and uid in Global, optionally in preferences, and loads the user's own
 * profile before reporting. A validation reply maps to REAUTH_OPEN_BROWSER with its details; other
 * errors map to REAUTH_ERROR_INCORRECT_PASSWORD, and lastError keeps the last failure text.
 */
package com.renlaria.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.APIUtils;
import com.renlaria.android.data.Friends;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class Auth {

	public interface AuthResultReceiver {
		void authDone(int result, HashMap<String, String> extra);
	}

	public static final int REAUTH_SUCCESS = 0;
	public static final int REAUTH_PROCESSING = 1;
	public static final int REAUTH_CANCELED = 2;
	public static final int REAUTH_OPEN_BROWSER = 3;
	public static final int REAUTH_ERROR_INCORRECT_PASSWORD = 4;
	public static final int REAUTH_ERROR_NETWORK = 5;

	public static String lastError = "";

	/**
	 * Returns at once; the result reaches the receiver later through done().
	 */
	public static void authorizeAsync(final String login, final String password, final AuthResultReceiver receiver,
									  final HashMap<String, String> args, final String grantType, final boolean persist) {
		new Thread(new Runnable() {
			public void run() {
				authorize(login, password, receiver, args, grantType, persist);
			}
		}).start();
	}

	private static void authorize(String login, String password, final AuthResultReceiver receiver, HashMap<String, String> args, String grantType, boolean persist) {
		HashMap<String, String> params = new HashMap<>();
		params.put("grant_type", grantType);
		// A null login or password is sent as an empty string.
		params.put("username", login == null ? "" : login);
		params.put("password", password == null ? "" : password);
		params.put("2fa_supported", "1");
		params.put("v", APIRequest.API_VERSION);
		// Caller args are added last, so they override any default parameter with the same key.
		if (args != null)
			params.putAll(args);
		JSONObject reply;
		try {
			reply = new JSONObject(APIUtils.post(APIUtils.getServer() + "/token", params));
		} catch (Exception x) {
			Log.w("vk", x);
			lastError = String.valueOf(x.getMessage());
			done(receiver, REAUTH_ERROR_NETWORK, new HashMap<String, String>());
			return;
		}
		HashMap<String, String> extra = new HashMap<>();
		if (reply.has("access_token")) {
			lastError = "";
			// Saves the trusted hash in the "2fa" preferences only when it is present and not JSON
			// null.
			if (reply.has("trusted_hash") && !reply.isNull("trusted_hash"))
				VKApplication.context.getSharedPreferences("2fa", Context.MODE_PRIVATE).edit().putString("trusted_hash", reply.optString("trusted_hash")).apply();
			setData(reply.optString("access_token"), reply.optString("secret", null), reply.optInt("user_id"), persist);
			// setData has just set Global.uid, so this loads the signed-in user. Success is
			// reported only after that load returns, and on success extra is null.
			Friends.getUsers(Collections.singletonList(Global.uid), new Friends.GetUsersCallback() {
				public void onUsersLoaded(ArrayList<UserProfile> users) {
					if (persist && users.size() > 0)
						Global.prefs().edit().putString("username", users.get(0).fullName).putString("userphoto", users.get(0).photo).apply();
					done(receiver, REAUTH_SUCCESS, null);
				}
			});
			return;
		}
		String error = reply.optString("error");
		String description = reply.optString("error_description");
		lastError = error + ": " + description;
		// Validation passes the type (default "url"), sid, phone mask, external user name and
		// photo, and a redirect url if one is given.
		if ("need_validation".equals(error)) {
			extra.put("type", reply.optString("validation_type", "url"));
			extra.put("sid", reply.optString("validation_sid"));
			extra.put("phone", reply.optString("phone_mask"));
			extra.put("ext_user_name", reply.optString("ext_user_name"));
			extra.put("ext_user_photo", reply.optString("ext_user_photo"));
			if (reply.has("redirect_uri"))
				extra.put("url", reply.optString("redirect_uri"));
			done(receiver, REAUTH_OPEN_BROWSER, extra);
			return;
		}
		// Every other error code is reported as an incorrect password; only invalid_client leaves
		// out the error_message.
		if (!"invalid_client".equals(error))
			extra.put("error_message", description);
		done(receiver, REAUTH_ERROR_INCORRECT_PASSWORD, extra);
	}

	private static void done(final AuthResultReceiver receiver, final int result, final HashMap<String, String> extra) {
		// Posting to the main looper lets the receiver touch the UI directly.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				receiver.authDone(result, extra);
			}
		});
	}

	public static void setData(String accessToken, String secret, int uid, boolean persist) {
		Global.accessToken = accessToken;
		Global.secret = secret;
		Global.uid = uid;
		// commit() writes synchronously; the token is stored under "sid".
		if (persist)
			Global.prefs().edit().putInt("uid", uid).putString("sid", accessToken).putString("secret", secret).commit();
	}

	public static boolean ensureLoggedIn(Activity activity) {
		// Returns true when a token exists. Otherwise it opens the login screen, finishes the
		// caller, and returns false.
		if (Global.accessToken != null)
			return true;
		activity.startActivity(new Intent(activity, AuthActivity.class));
		activity.finish();
		return false;
	}
}
