/*
 * First signup step: a phone field whose next button gets the listener set before onCreateView,
 * plus a digit count check on the typed number.
 */
package com.renlaria.android.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.renlaria.android.R;

public class SignupPhoneFragment extends Fragment {

	private EditText number;
	private View.OnClickListener onNext;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.signup_phone, container, false);
		number = view.findViewById(R.id.signup_phone);
		view.findViewById(R.id.signup_next).setOnClickListener(onNext);
		return view;
	}

	public void setOnNextClickListener(View.OnClickListener listener) {
		onNext = listener;
	}

	public void setOnDoneFunc(Runnable func) {
		setOnNextClickListener(v -> func.run());
	}

	/**
	 * Counts digits only, ignoring spaces and symbols: "+1 555 010 2030" leaves 11 digits and
	 * passes, while fewer than 10 digits fails.
	 */
	public boolean isFilled() {
		return getNumber().replaceAll("[^0-9]", "").length() >= 10;
	}

	public String getNumber() {
		return number == null ? "" : number.getText().toString().trim();
	}
}
