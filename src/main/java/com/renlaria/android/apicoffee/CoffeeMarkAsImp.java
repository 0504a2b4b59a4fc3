/*
 * Sends messages.markAsImportant for one message id with the given important flag, expecting no
 * result.
 */
package com.renlaria.android.apicoffee;

import com.renlaria.android.api.ResultlessAPIRequest;

public class CoffeeMarkAsImp extends ResultlessAPIRequest {
	
	public CoffeeMarkAsImp(int mid, int isimp) {
		super("messages.markAsImportant");
		param("message_ids", mid).param("important", isimp);
	}

}
