/*
 * Runs a login in the background behind a progress dialog and turns the outcome into this
 * activity's result. doAuth builds request arguments from a stored trusted hash, intent extras and
 * any extra arguments, then calls Auth.authorizeAsync with this activity as the receiver. authDone
 * handles each outcome: success finishes with RESULT_OK, and processing polls again after a
 * second. A browser-validation outcome opens a phone verification screen, a 2FA code screen or a
 * validation page, and their results return through onActivityResult. Because the code screen can
 * report while the activity is not resumed, the pending 2FA params and code result are held in
 * fields and replayed in onResume.
 */
package com.renlaria.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renlaria.android.activities.PhoneVerificationActivity;
import com.renlaria.android.fragments.AuthCheckFragment;
import com.renlaria.android.utils.L;

import java.util.HashMap;

import ru.mail.android.mytracker.MRMyTracker;

@SuppressWarnings({"unchecked", "deprecation"})
public class TransientAuthActivity extends VKActivity implements Auth.AuthResultReceiver {

	private static final int VALIDATION_RESULT = 202;
	private static final int PHONE_VALIDATION_RESULT = 203;
	private static final int PHONE_CODE_RESULT = 204;
	private static final String KEY_X_ARGS_2_FA = "xArgs2FA";
	private ProgressDialog progress;
	private boolean destroyed = false;
	// Set by the dialog's dismiss override and cleared again by its dismiss listener, which
	// finishes as cancelled only when the flag is false.
	private boolean dismissed = false;
	// Extras of the last 2FA response, kept so that a wrong-code error can reopen the code screen
	// with the entered code filled in.
	private HashMap<String, String> authcheckExtra;
	
	private String lastCode;
	// Tri-state: null means no pending code result, true means a code waits in lastCode, and false
	// means the code screen was cancelled; onResume consumes it.
	private Boolean lastCodeReceived = null;
	@Nullable
	private HashMap<String, String> xArgs2FA = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores pending 2FA params before the first resume, so onResume can open the code
		// screen.
		restoreXArg2FA(savedInstanceState);
		
		progress = new ProgressDialog(this){
			@Override
			public void dismiss() {
				dismissed = true;
				super.dismiss();
			}
		};
		progress.setMessage(getIntent().hasExtra("progress_message") ? getIntent().getStringExtra("progress_message") : getResources().getString(R.string.loading));
		progress.setCancelable(getIntent().getBooleanExtra("cancelable", false));

		progress.setOnDismissListener(dialog -> {
            if(!dismissed){
                setResult(RESULT_CANCELED);
                finish();
            }else dismissed = false;
        });
		// Runs on every onCreate, including after recreation.
		doAuth();
	}

	private void doAuth(){
		doAuth((HashMap<String, String>) getIntent().getSerializableExtra("xargs"));
	}

	// Later puts override earlier ones: trusted_hash, then vk_code from the intent, then xargs.
	// For example, xargs {code=123456} is sent along with any trusted_hash; grant_type defaults to
	// "password" and persist defaults to true.
	private void doAuth(HashMap<String, String> xargs){
		try{
			// A failure to show the dialog is only logged, and the request still goes ahead.
			progress.show();
		}catch(Exception x){
			L.e(x);
		}
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
            progress.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
		HashMap<String, String> args = new HashMap<>();
		String trustedHash=getSharedPreferences("2fa", MODE_PRIVATE).getString("trusted_hash", null);
		if(trustedHash!=null)
			args.put("trusted_hash", trustedHash);
		if(getIntent().hasExtra("code"))
			args.put("vk_code", getIntent().getStringExtra("code"));
		if(xargs!=null)
			args.putAll(xargs);

		Auth.authorizeAsync(getIntent().getStringExtra("login"), getIntent().getStringExtra("password"),
				this, args, getIntent().hasExtra("grant_type") ? getIntent().getStringExtra("grant_type") : "password", getIntent().getBooleanExtra("persist", true));
	}

	private void open2FA(@Nullable HashMap<String, String> params) {
		// When not resumed, the params are parked for onResume; a null argument just clears the
		// pending value.
		if(!isResumedImpl() || params==null) {
			xArgs2FA = params;
			return;
		}
		xArgs2FA = null;
		// The params need phone, type and sid; the SMS flag is true only for type "2fa_sms".
		AuthCheckFragment.Builder builder = new AuthCheckFragment.Builder(
				params.get("phone"),
				params.get("type").equals("2fa_sms"),
				params.get("sid")
		);
		// A code is present when the screen is reopened after a wrong-code error.
		if (params.containsKey("code"))
			builder.setCode(params.get("code"));
		builder.forResult(this, PHONE_CODE_RESULT);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Opens any parked 2FA screen first, then replays a code result that arrived while paused.
		open2FA(xArgs2FA);
		if(null!=lastCodeReceived) {
			if (lastCodeReceived) {
				onCodeSubmit(lastCode);
			} else onCancel();
			lastCodeReceived = null;
		}
	}

	@Override
	protected void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps a pending 2FA screen across process or configuration recreation.
		outState.putSerializable(KEY_X_ARGS_2_FA, xArgs2FA);
	}

	@Override
	protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreXArg2FA(savedInstanceState);
	}

	private void openBrowser(String url){
		Intent intent = new Intent(this, ValidationActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("return_result", true);
		startActivityForResult(intent, VALIDATION_RESULT);
	}

	@Override
	public void authDone(final int result, final HashMap<String, String> extra){
		if(result==Auth.REAUTH_SUCCESS){
            MRMyTracker.trackLoginEvent(null);
            setResult(RESULT_OK);
			finish();
		}else{
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (result == Auth.REAUTH_PROCESSING) {
						pollNext();
					} else {
						ViewUtils.dismissDialogSafety(progress);
						if (result != Auth.REAUTH_CANCELED) {
							// Dispatches on extra "type": phone verification, 2FA app or SMS, or a
							// bare url; anything else falls through to the error dialog.
							if (result == Auth.REAUTH_OPEN_BROWSER){
								String type = extra.get("type");
								if ("phone".equals(type)){
									Intent intent = new Intent(TransientAuthActivity.this, PhoneVerificationActivity.class);
									intent.putExtra("sid", extra.get("sid"));
									intent.putExtra("name", extra.get("ext_user_name"));
									intent.putExtra("photo", extra.get("ext_user_photo"));
									intent.putExtra("result_intent", getIntent());
									startActivityForResult(intent, PHONE_VALIDATION_RESULT);
									return;
								}
								if ("2fa_app".equals(type) || "2fa_sms".equals(type)) {
									// Stores the extras for a later wrong-code retry before
									// opening the screen.
									TransientAuthActivity.this.open2FA(authcheckExtra = extra);
									return;
								}
								if(extra.containsKey("url")){
									openBrowser(extra.get("url"));
									return;
								}
							}
							Runnable run = null;
							String msg;
							// Incorrect-password errors show the server's error_message when it is
							// non-empty; every other result shows the network error text.
							if(result==Auth.REAUTH_ERROR_INCORRECT_PASSWORD){
								String emsg=extra.get("error_message");
								if(TextUtils.isEmpty(emsg))
									msg=getResources().getString(R.string.auth_error);
								else
									msg=emsg;
							}else
								msg = getResources().getString(R.string.auth_error_network);
							if(result==Auth.REAUTH_ERROR_INCORRECT_PASSWORD){
								// Substrings of Auth.lastError refine the message, and only a
								// wrong code with saved 2FA extras sets up a retry.
								if(Auth.lastError.contains("code is invalid") || Auth.lastError.contains("wrong code")){
									msg = getString(R.string.auth_wrong_code);
									if(authcheckExtra!=null)
									run = new Runnable() {
										@Override
										public void run() {
											authcheckExtra.put("code", lastCode);
											TransientAuthActivity.this.open2FA(authcheckExtra);
										}
									};
								}else if(Auth.lastError.contains("too") && Auth.lastError.contains("tries")){
									msg = getString(R.string.auth_out_of_tries);
								}else if(Auth.lastError.contains("email") && Auth.lastError.contains("registered")) {
									msg = getString(R.string.external_auth_email_taken);
								}
							}
							// On dismiss, the retry reopens the code screen with the last code
							// filled in; without a retry the activity finishes as cancelled.
							final Runnable onDismiss=run;
							AlertDialog dlg = new VKAlertDialog.Builder(TransientAuthActivity.this)
									.setMessage(msg)
									.setTitle(R.string.auth_error_title)
									.setPositiveButton(R.string.ok, null)
									.show();
							dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									if(onDismiss!=null)
										onDismiss.run();
									else{
										setResult(RESULT_CANCELED);
										finish();
									}
								}
							});
						}
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a poll already posted by pollNext from starting another request.
		destroyed = true;
	}

	private void pollNext(){
		// Retries after 1000 ms on the main thread using the intent's xargs, not any submitted
		// code.
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if(!destroyed)
                doAuth();
        }, 1000);
	}

	// Sends only the code as the extra argument, on top of trusted_hash and vk_code.
	public void onCodeSubmit(String code){
		HashMap<String, String> args = new HashMap<>();
		args.put("code", code);
		this.lastCode = code;
		doAuth(args);
	}

	public void onCancel(){
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		// On success, stores the returned token on a worker thread and reports success; user_id
		// defaults to 0. A cancel falls through to finish.
		if(requestCode==VALIDATION_RESULT){
			if(resultCode==RESULT_OK){
				progress.show();
				new Thread(() -> {
                    Auth.setData(intent.getStringExtra("access_token"), intent.getStringExtra("secret"), intent.getIntExtra("user_id", 0), true);
                    authDone(Auth.REAUTH_SUCCESS, null);
                }).start();
				return;
			}else{
				setResult(RESULT_CANCELED);
			}
		}
		if(requestCode==PHONE_VALIDATION_RESULT){
			// Forwards the phone verification result code unchanged, then falls through to finish.
			setResult(resultCode);
		}
		// A code result is handled at once only while resumed; otherwise it is parked for
		// onResume. Both branches return without finishing.
		if(requestCode==PHONE_CODE_RESULT && isResumedImpl()) {
			if (resultCode == RESULT_OK) {
				onCodeSubmit(intent.getStringExtra("code"));
			} else {
				onCancel();
			}
			return;
		} else if (requestCode == PHONE_CODE_RESULT) {
			// Not resumed yet: keep the result until onResume
			if (resultCode == RESULT_OK) {
				lastCodeReceived = true;
				this.lastCode = intent.getStringExtra("code");
			} else {
				lastCodeReceived = false;
			}
			return;
		}
		finish();
	}

	protected void restoreXArg2FA(@Nullable Bundle savedInstanceState) {
		// A null bundle clears any pending 2FA params.
		xArgs2FA = savedInstanceState == null ? null : (HashMap<String, String>) savedInstanceState.getSerializable(KEY_X_ARGS_2_FA);
	}
}
