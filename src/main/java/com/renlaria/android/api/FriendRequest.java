/*
 * Plain data holder for a friend request: the sender's profile, state, texts and mutual friends.
 */
package com.renlaria.android.api;

import com.renlaria.android.UserProfile;

public class FriendRequest {

	public UserProfile profile;
	public int state;
	public String info, message;
	public int numMutualFriends;
	public UserProfile[] mutualFriends;
}
