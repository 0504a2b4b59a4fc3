/*
 * Result listener; the VKErrorResponse fail forwards to the ErrorResponse fail, which does nothing
 * by default.
 */
package com.renlaria.android.api;

public interface Callback<T> {

	void success(T result);

	default void fail(VKAPIRequest.VKErrorResponse error) {
		fail((APIRequest.ErrorResponse) error);
	}

	default void fail(APIRequest.ErrorResponse error) {
	}
}
