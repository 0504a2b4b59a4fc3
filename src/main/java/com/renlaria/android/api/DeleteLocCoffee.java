/*
 * Calls photos.edit for one photo with delete_place set to 1; a response of 1 parses as true.
 */
package com.renlaria.android.api;

public class DeleteLocCoffee extends ResultlessAPIRequest {

	public DeleteLocCoffee(int oid, int pid) {
		super("photos.edit");
		param("owner_id", oid).param("photo_id", pid).param("delete_place", 1);
	}
}
