/*
 * Asks the user for a confirmation code and hands it back to the calling activity. Builder packs
 * the phone, the sms flag, the sid and an optional prefilled code, then starts
 * FragmentWrapperActivity hosting this fragment for a result. The text names the phone for SMS, or
 * uses the app message otherwise. A non-empty code is returned under "code" with RESULT_OK, and
 * the activity finishes.
 */
package com.renlaria.android.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renlaria.android.FragmentWrapperActivity;
import com.renlaria.android.R;

public class AuthCheckFragment extends Fragment {

	public static class Builder {
		private final Bundle args = new Bundle();

		public Builder(String phone, boolean sms, String sid) {
			args.putString("phone", phone);
			args.putBoolean("sms", sms);
			args.putString("sid", sid);
		}

		public Builder setCode(String code) {
			args.putString("code", code);
			return this;
		}

		public void forResult(Activity activity, int requestCode) {
			activity.startActivityForResult(new Intent(activity, FragmentWrapperActivity.class)
					.putExtra("class", AuthCheckFragment.class.getName()).putExtra("args", args), requestCode);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().setTitle(R.string.auth_check_title);
		View view = inflater.inflate(R.layout.auth_check, container, false);
		Bundle args = getArguments();
		((TextView) view.findViewById(R.id.auth_check_text)).setText(args.getBoolean("sms")
				? getString(R.string.auth_check_sms, args.getString("phone")) : getString(R.string.auth_check_app));
		final EditText code = view.findViewById(R.id.auth_check_code);
		// A code passed through setCode is prefilled so the user only confirms it.
		if (args.containsKey("code"))
			code.setText(args.getString("code"));
		view.findViewById(R.id.auth_check_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field does nothing, so no empty code is ever returned.
				if (code.length() == 0)
					return;
				getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("code", code.getText().toString()));
				getActivity().finish();
			}
		});
		return view;
	}
}
