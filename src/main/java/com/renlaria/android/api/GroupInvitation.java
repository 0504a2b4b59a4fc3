/*
 * Plain data holder pairing a group with the user who sent the invitation.
 */
package com.renlaria.android.api;

import com.renlaria.android.UserProfile;

public class GroupInvitation {

	public Group group;
	public UserProfile inviter;
	public int size;
	public int state;
}
