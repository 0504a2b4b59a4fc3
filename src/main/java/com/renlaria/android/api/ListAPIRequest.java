/*
 * Parses a list reply into a VKList, building each item by reflection through itemClass's public
 * constructor that takes a JSONObject.
 */
package com.renlaria.android.api;

import com.renlaria.android.Log;
import com.renlaria.android.data.Parser;
import com.renlaria.android.data.VKList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListAPIRequest<T> extends VKAPIRequest<VKList<T>> {

	private final Class<T> itemClass;

	public ListAPIRequest(String method, Class<T> itemClass) {
		super(method);
		this.itemClass = itemClass;
	}

	@Override
	public VKList<T> parse(JSONObject o) {
		try {
			Object r = o.get("response");
			// A bare array is wrapped under items so both reply shapes reach VKList the same way.
			JSONObject response = r instanceof JSONArray ? new JSONObject().put("items", r) : (JSONObject) r;
			return new VKList<>(response, new Parser<T>() {
				public T parse(JSONObject item) {
					try {
						return itemClass.getConstructor(JSONObject.class).newInstance(item);
					} catch (Exception x) {
						throw new RuntimeException(x);
					}
				}
			});
		} catch (Exception x) {
			// Any failure, including an item class without that constructor, is logged and gives
			// null.
			Log.w("vk", x);
			return null;
		}
	}
}
