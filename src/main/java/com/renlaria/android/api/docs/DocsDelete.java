/*
 * Deletes document did owned by oid; the request returns no result.
 */
package com.renlaria.android.api.docs;

import com.renlaria.android.api.ResultlessAPIRequest;

public class DocsDelete extends ResultlessAPIRequest {

	public DocsDelete(int oid, int did) {
		super("docs.delete");
		param("owner_id", oid).param("doc_id", did);
	}
}
