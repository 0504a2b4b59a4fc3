/*
 * Base for API method requests: a subclass names its method, adds arguments through the chaining
 * param overloads, and turns the reply JSON into its result type.
 */
package com.renlaria.android.api;

import java.math.BigInteger;
import java.security.MessageDigest;

public abstract class VKAPIRequest<T> extends APIRequest<T> {

	public static class VKErrorResponse extends APIRequest.ErrorResponse {

		public VKErrorResponse(int code, String message) {
			super(code, message);
		}

		public int getCodeValue() {
			return code;
		}
	}

	public VKAPIRequest(String method) {
		super(method);
	}

	/**
	 * A null value is skipped, so optional arguments can be passed straight through and are then
	 * left out.
	 */
	public VKAPIRequest<T> param(String key, String value) {
		if (value != null)
			params.put(key, value);
		return this;
	}

	public VKAPIRequest<T> param(String key, int value) {
		params.put(key, String.valueOf(value));
		return this;
	}

	/**
	 * Booleans are sent as the ints 1 or 0.
	 */
	public VKAPIRequest<T> param(String key, boolean value) {
		return param(key, value ? 1 : 0);
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes, zero-padded to 32 digits; any failure gives an empty
	 * string.
	 */
	public static String md5(String s) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, hash));
		} catch (Exception x) {
			return "";
		}
	}
}
