/*
 * Fetches a page of an owner's documents, together with whether the user may add documents there.
 */
package com.renlaria.android.api.docs;

import com.renlaria.android.Log;
import com.renlaria.android.api.Document;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.data.Parser;
import com.renlaria.android.data.VKList;

import org.json.JSONObject;

public class DocsGet extends VKAPIRequest<DocsGet.Result> {

	public static class Result {
		public boolean canAdd;
		public VKList<Document> docs;
	}

	public DocsGet(int oid, int offset, int count) {
		super("docs.get");
		param("owner_id", oid).param("offset", offset).param("count", count);
	}

	@Override
	public Result parse(JSONObject o) {
		try {
			JSONObject r = o.getJSONObject("response");
			Result result = new Result();
			// can_add counts as true only when it is exactly 1.
			result.canAdd = r.optInt("can_add") == 1;
			// VKList applies this parser to build a Document from each item.
			result.docs = new VKList<>(r, new Parser<Document>() {
				public Document parse(JSONObject item) {
					return new Document(item);
				}
			});
			return result;
		} catch (Exception x) {
			Log.w("vk", x);
			return null;
		}
	}
}
