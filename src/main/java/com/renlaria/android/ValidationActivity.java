/*
 * Opens the intent's url in a JavaScript-enabled WebView and watches navigation for a /blank.html
 * page with a fragment. Reaching it ends the activity. When the caller asked for return_result and
 * a token is present, the token, secret and user id are returned.
 */
package com.renlaria.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ValidationActivity extends VKActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return checkUrl(url);
			}

			// Also checks loads that never pass through shouldOverrideUrlLoading, such as the one
			// loadUrl starts.
			@Override
			public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
				checkUrl(url);
			}
		});
		setContentView(web);
		// Canceled is the default result, kept if the user leaves before the redirect or no
		// access_token arrives.
		setResult(RESULT_CANCELED);
		web.loadUrl(getIntent().getStringExtra("url"));
	}

	private boolean checkUrl(String url) {
		Uri uri = Uri.parse(url);
		if (!"/blank.html".equals(uri.getPath()) || uri.getFragment() == null)
			return false;
		// The fragment is parsed as a query: "#access_token=a&user_id=5" becomes
		// "?access_token=a&user_id=5".
		Uri params = Uri.parse("?" + uri.getFragment());
		if (params.getQueryParameter("access_token") != null && getIntent().getBooleanExtra("return_result", false)) {
			Intent result = new Intent();
			result.putExtra("access_token", params.getQueryParameter("access_token"));
			result.putExtra("secret", params.getQueryParameter("secret"));
			result.putExtra("user_id", Integer.parseInt(params.getQueryParameter("user_id")));
			setResult(RESULT_OK, result);
		}
		finish();
		// Returning true stops the WebView from loading the matched page.
		return true;
	}
}
