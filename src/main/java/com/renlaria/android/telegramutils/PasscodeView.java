/*
 * Builds a full-screen PIN lock: a title, a four-digit password field and an info line stacked in
 * a centred vertical layout. Typing the fourth digit runs check, which asks PinCodeData whether
 * the PIN matches. A match tells the delegate. A miss records the failure, shows an error title
 * and resets the screen through onShow. onShow also starts a fingerprint listen on API 23 and up
 * when PinCodeData.finger() is true, and detaching the view cancels it.
 */
package com.renlaria.android.telegramutils;

import android.content.Context;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaria.android.PinCodeData;

public class PasscodeView extends LinearLayout {

	public interface PasscodeViewDelegate {
		void didAcceptedPassword();
	}

	/**
	 * May be null; both the PIN path and the fingerprint path check it before calling.
	 */
	private PasscodeViewDelegate delegate;
	private final TextView title, info;
	private final EditText field;
	/**
	 * Set when a fingerprint listen starts and never cleared, so onShow starts at most one listen
	 * per view.
	 */
	private CancellationSignal fingerCancel;

	public PasscodeView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.parseColor("#5181B8"));
		int pad = AndroidUtilities.dp(24);
		setPadding(pad, pad, pad, pad);
		title = new TextView(context);
		title.setTextColor(Color.WHITE);
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER);
		addView(title);
		field = new EditText(context);
		field.setTextColor(Color.WHITE);
		field.setGravity(Gravity.CENTER);
		field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// Caps input at four characters, the same length that triggers check.
		field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		addView(field, new LayoutParams(AndroidUtilities.dp(160), LayoutParams.WRAP_CONTENT));
		info = new TextView(context);
		info.setTextColor(Color.WHITE);
		info.setGravity(Gravity.CENTER);
		addView(info);
		field.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including onShow's setText(""), which has length zero and is
				// skipped.
				if (s.length() == 4)
					check(s.toString());
			}
		});
	}

	public void setDelegate(PasscodeViewDelegate delegate) {
		this.delegate = delegate;
	}

	public void onShow() {
		field.setText("");
		info.setText(Html.fromHtml(PinCodeData.getApt()));
		field.requestFocus();
		// FingerprintManager exists from API 23 (M). The fingerCancel null check stops a repeat
		// onShow, such as the one after a wrong PIN, from starting a second listen.
		if (PinCodeData.finger() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerCancel == null) {
			FingerprintManager manager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
			if (manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
				fingerCancel = new CancellationSignal();
				// No crypto object is passed, so success only means an enrolled finger matched.
				manager.authenticate(null, fingerCancel, 0, new FingerprintManager.AuthenticationCallback() {
					@Override
					public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
						if (delegate != null)
							delegate.didAcceptedPassword();
					}
				}, null);
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (fingerCancel != null)
			fingerCancel.cancel();
	}

	private void check(String pass) {
		if (PinCodeData.checkNormalPinCode(pass)) {
			if (delegate != null)
				delegate.didAcceptedPassword();
		} else {
			PinCodeData.failed();
			title.setText("Неверный PIN-код");
			// Re-running onShow clears the field and refreshes the info text; the error title set
			// above stays.
			onShow();
		}
	}
}
