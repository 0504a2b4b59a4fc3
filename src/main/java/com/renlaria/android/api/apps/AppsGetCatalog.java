/*
 * Requests one page of the app catalog under the given filter; ListAPIRequest is handed
 * ApiApplication as the item type.
 */
package com.renlaria.android.api.apps;

import com.renlaria.android.api.ListAPIRequest;
import com.renlaria.android.data.ApiApplication;

public class AppsGetCatalog extends ListAPIRequest<ApiApplication> {

	public AppsGetCatalog(String filter, int offset, int count) {
		super("apps.getCatalog", ApiApplication.class);
		param("filter", filter).param("offset", offset).param("count", count);
	}
}
