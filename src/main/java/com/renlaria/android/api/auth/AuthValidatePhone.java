/*
 * Asks the server to validate a phone number for the given sid, by voice call when voice is true.
 */
package com.renlaria.android.api.auth;

import com.renlaria.android.api.ResultlessAPIRequest;

public class AuthValidatePhone extends ResultlessAPIRequest {

	public AuthValidatePhone(String sid, String phone, boolean voice) {
		super("auth.validatePhone");
		param("sid", sid).param("phone", phone).param("voice", voice);
	}
}
