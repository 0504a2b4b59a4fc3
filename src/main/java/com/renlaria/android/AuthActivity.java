/*
 * Login screen: hides the other sign-in options and checks that both fields are filled. It then
 * passes login and password to TransientAuthActivity for a result, and on RESULT_OK opens
 * MainActivity and finishes.
 */
package com.renlaria.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class AuthActivity extends VKActivity {

	/**
	 * Request code used to match this result in onActivityResult.
	 */
	private static final int AUTH_RESULT = 204;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth);
		findViewById(R.id.auth_fb_btn).setVisibility(View.GONE);
		findViewById(R.id.auth_signup_btn).setVisibility(View.GONE);
		findViewById(R.id.auth_forgot).setVisibility(View.GONE);
		findViewById(R.id.auth_login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The login is trimmed but the password is not, so spaces in a password are kept.
				String login = ((TextView) findViewById(R.id.auth_login)).getText().toString().trim();
				String pass = ((TextView) findViewById(R.id.auth_pass)).getText().toString();
				if (login.length() == 0 || pass.length() == 0)
					Toast.makeText(AuthActivity.this, R.string.auth_fill_fields, Toast.LENGTH_SHORT).show();
				else
					startActivityForResult(new Intent(AuthActivity.this, TransientAuthActivity.class).putExtra("login", login).putExtra("password", pass), AUTH_RESULT);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result leaves the user on this screen to try again.
		if (requestCode == AUTH_RESULT && resultCode == RESULT_OK) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
