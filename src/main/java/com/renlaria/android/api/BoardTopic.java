package com.renlaria.android.api;

/** A discussion board topic; flags bit 1 = closed, bit 2 = fixed. */
public class BoardTopic {

	public String title;
	public int flags;
}
