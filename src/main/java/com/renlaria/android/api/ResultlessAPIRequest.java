/*
 * Requests whose reply is a flag: true only when response equals 1, and false when it is missing.
 */
package com.renlaria.android.api;

import org.json.JSONObject;

public class ResultlessAPIRequest extends VKAPIRequest<Boolean> {

	public ResultlessAPIRequest(String method) {
		super(method);
	}

	@Override
	public Boolean parse(JSONObject response) {
		return response.optInt("response") == 1;
	}
}
