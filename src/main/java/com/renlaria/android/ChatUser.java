/*
 * Pairs a chat member's profile with the id of the user who invited them, read from "invited_by"
 * (0 when absent).
 */
package com.renlaria.android;

import org.json.JSONObject;

public class ChatUser {

	public UserProfile user;
	public int inviter;

	public ChatUser(JSONObject o) {
		user = new UserProfile(o);
		inviter = o.optInt("invited_by");
	}
}
