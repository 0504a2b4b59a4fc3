/*
 * Second signup step: shows which number the code went to, takes the typed code, and offers a
 * resend by message or by call. The host must call setNumber and setOnNextClickListener (or
 * setOnDoneFunc) before the view is created, since onCreateView reads both once. The resend
 * listener is read at click time, so it may be set later.
 */
package com.renlaria.android.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renlaria.android.R;

public class SignupCodeFragment extends Fragment {

	public interface OnResendListener {
		void resendCode(boolean voice, Runnable runAfter);
	}

	private EditText code;
	private String number;
	private OnResendListener onResend;
	private View.OnClickListener onNext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.signup_code, container, false);
		code = view.findViewById(R.id.signup_code);
		((TextView) view.findViewById(R.id.signup_code_text)).setText(getString(R.string.signup_code_sent, number));
		view.findViewById(R.id.signup_next).setOnClickListener(onNext);
		view.findViewById(R.id.signup_resend).setOnClickListener(resendClick(false));
		view.findViewById(R.id.signup_call).setOnClickListener(resendClick(true));
		return view;
	}

	/**
	 * Both resend buttons share this listener; voice is true only for the call button, and
	 * runAfter is always passed as null.
	 */
	private View.OnClickListener resendClick(final boolean voice) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onResend != null)
					onResend.resendCode(voice, null);
			}
		};
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setOnResendListener(OnResendListener listener) {
		onResend = listener;
	}

	public void setOnNextClickListener(View.OnClickListener listener) {
		onNext = listener;
	}

	public void setOnDoneFunc(Runnable func) {
		setOnNextClickListener(v -> func.run());
	}

	/**
	 * Returns an empty string before the view exists, otherwise the trimmed field text.
	 */
	public String getCode() {
		return code == null ? "" : code.getText().toString().trim();
	}
}
