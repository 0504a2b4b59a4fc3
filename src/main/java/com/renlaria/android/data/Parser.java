/*
 * Turns one JSON object into a T; VKList calls it for each item and skips null results.
 */
package com.renlaria.android.data;

import org.json.JSONException;
import org.json.JSONObject;

public interface Parser<T> {
	T parse(JSONObject o) throws JSONException;
}
