/*
 * Runs a two-step phone verification: the user enters a phone number, the server is asked to send
 * a code, and the entered code is then passed to an intent supplied by the caller. The current
 * step lives in curStep, and setStep swaps the fragment, title, header visibility and toolbar
 * progress to match it. The toolbar "next" item and the fragments' done callbacks both lead to
 * onPhoneDone or onCodeDone. When the launched activity returns RESULT_OK, that result is passed
 * on and this screen finishes.
 */
package com.renlaria.android.activities;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaria.android.R;
import com.renlaria.android.VKAlertDialog;
import com.renlaria.android.api.ResultlessCallback;
import com.renlaria.android.api.VKAPIRequest;
import com.renlaria.android.api.auth.AuthValidatePhone;
import com.renlaria.android.fragments.SignupCodeFragment;
import com.renlaria.android.fragments.SignupPhoneFragment;
import com.renlaria.android.ui.ActionBarHacks;
import com.renlaria.android.ui.ActionBarProgressDrawable;

import me.grishka.appkit.imageloader.ImageCache;

public class PhoneVerificationActivity extends TabletsDialogActivity{

	/**
	 * Request code given to startActivityForResult in verifyCode and matched again in
	 * onActivityResult.
	 */
	private static final int VERIFY_RESULT=3792;
	/**
	 * Title resources indexed by step number in setStep.
	 */
	private static final int[] titles=new int[]{
			R.string.signup_phone_title,
			R.string.signup_code_title,
			R.string.signup_pass_title
	};

	private FrameLayout wrap;
	private SignupPhoneFragment phoneFragment;
	private SignupCodeFragment codeFragment;

	/**
	 * Most of these come from the launching intent's extras, but number is copied from the phone
	 * fragment, and sid is sent with every code request.
	 */
	private String name, photo, email, number, code, password, sid;
	private int gender;
	private View header;
	private ProgressDialog progressDialog;

	private ActionBarProgressDrawable progress;
	/**
	 * 0 is phone entry and 1 is code entry; the menu handler and back handling both branch on
	 * this.
	 */
	private int curStep=0;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setDialogWindowBackgroundResource(R.color.cards_bg);
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));

		LinearLayout wrapper=new LinearLayout(this);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		wrapper.setGravity(Gravity.CENTER_HORIZONTAL);
		Toolbar toolbar=(Toolbar)getLayoutInflater().inflate(R.layout.toolbar, wrapper, false);
		wrapper.addView(toolbar);
		setSupportActionBar(toolbar);
		// The toolbar view is not redrawn by the drawable alone, so each invalidation also posts a
		// redraw to the action bar view, when one is found.
		progress=new ActionBarProgressDrawable(toolbar.getBackground()){
			@Override
			public void invalidateSelf(){
				super.invalidateSelf();
				View abv=ActionBarHacks.getActionBar(PhoneVerificationActivity.this);
				if(abv!=null)
					abv.postInvalidate();
			}
		};
		// One step each for the phone screen and the code screen.
		progress.setStepCount(2);
		ActionBar actionBar=getSupportActionBar();
		if(actionBar!=null){
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setBackgroundDrawable(progress);
		}

		header=View.inflate(this, R.layout.external_signup_header, null);
		wrapper.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		wrap=new FrameLayout(this);
		wrap.setId(R.id.fragment_wrapper);
		wrapper.addView(wrap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		setContentView(wrapper);

		// Created once here and reused whenever setStep goes back to step 0.
		phoneFragment=new SignupPhoneFragment();
		phoneFragment.setOnDoneFunc(this::onPhoneDone);
		FragmentTransaction ft=getFragmentManager().beginTransaction();
		ft.add(R.id.fragment_wrapper, phoneFragment).commit();

		sid=getIntent().getStringExtra("sid");
		// The header gets a name and photo only when a "name" extra is present; otherwise it keeps
		// its inflated content.
		if(getIntent().hasExtra("name")){
			name=getIntent().getStringExtra("name");
			photo=getIntent().getStringExtra("photo");
			email=getIntent().getStringExtra("email");
			((TextView)header.findViewById(R.id.external_name)).setText(name);
			// The image is fetched on a background thread, and the bitmap is then set on the UI
			// thread.
			new Thread(()->{
				Bitmap img=ImageCache.getInstance(PhoneVerificationActivity.this).get(photo);
				runOnUiThread(()->((ImageView)header.findViewById(R.id.external_photo)).setImageBitmap(img));
			}).start();
		}
	}

	final void onPhoneDone(){
		// Nothing happens until the fragment reports it is filled; number is stored first because
		// requestCode reads the field.
		if(phoneFragment.isFilled()){
			number=phoneFragment.getNumber();
			// The step advances only in the success callback, so a failed request leaves the user
			// on the phone screen.
			requestCode(false, ()->setStep(1));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.registration, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.next:
				// A "next" press at any other step is still consumed.
				switch(curStep){
					case 0:
						onPhoneDone();
						return true;
					case 1:
						onCodeDone();
						return true;
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void setStep(int step) {
		if(step>curStep){

		}
		curStep=step;
		// The progress animation runs 100 ms later on the wrap view's queue, while the title and
		// header change at once.
		wrap.postDelayed(()->progress.setStepAnimated(curStep), 100);
		setTitle(titles[step]);
		// The header appears only on the phone step.
		header.setVisibility(step==0 ? View.VISIBLE : View.GONE);
		if(step==0){
			FragmentTransaction ft=getFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_wrapper, phoneFragment).commit();
		}

		if(step==1){
			// The code fragment is created on the first visit and then kept; its resend listener
			// forwards the voice flag and callback to requestCode.
			if(codeFragment==null){
				codeFragment=new SignupCodeFragment();
				codeFragment.setOnResendListener((voice, runAfter)->requestCode(voice, runAfter));
				codeFragment.setOnDoneFunc(this::onCodeDone);
			}
			// Set on every visit, so a number edited after going back to step 0 shows up here.
			codeFragment.setNumber(phoneFragment.getNumber());
			FragmentTransaction ft=getFragmentManager().beginTransaction();
			ft.replace(R.id.fragment_wrapper, codeFragment).commit();
		}
	}

	final void onCodeDone(){
		verifyCode(codeFragment.getCode());
	}

	/**
	 * Sends AuthValidatePhone with sid, the stored number and the voice flag, with a progress
	 * indicator while it runs; runAfter may be null.
	 */
	final void requestCode(boolean voice, Runnable runAfter){
		new AuthValidatePhone(sid, number, voice)
				.setCallback(new ResultlessCallback((Context)null){
					@Override
					public void success(){
						if(runAfter!=null)
							runAfter.run();
					}

					@Override
					public void fail(VKAPIRequest.VKErrorResponse error){
						switch(error.getCodeValue()){
							// These error codes show no dialog.
							case 14:
							case 1004:
								break;
							case 9:
							case 1112:
								showError(getString(R.string.signup_flood));
								break;
							case 1000:
								showError(getString(R.string.signup_invalid_phone));
								break;
							case 100:
								// For code 100 the message text decides: name fields show an error
								// and return to step 0, a phone field gets a format message, and
								// anything else shows the server's message.
								if(error.message.contains("first_name") || error.message.contains("last_name")) {
									showError(getString(R.string.signup_invalid_name));
									setStep(0);
								}else if(error.message.contains("phone")){
									showError(getString(R.string.signup_invalid_phone_format));
								}else{
									showError(error);
								}
								break;
							case -1:
								showError(getString(R.string.err_text));
								break;
							default:
								showError(error);
						}
					}
				}).wrapProgress(this).exec(this);
	}

	private void verifyCode(String code){
		// An empty code is ignored.
		if(code.length()==0) {
			return;
		}
		// The caller supplies the intent as "result_intent"; the code is added to it and the
		// result comes back to onActivityResult.
		Intent intent=getIntent().getParcelableExtra("result_intent");
		intent.putExtra("code", code);
		startActivityForResult(intent, VERIFY_RESULT);
	}

	private void showError(VKAPIRequest.VKErrorResponse error){
		showError(error.message);
	}
	private void showError(String err){
		new VKAlertDialog.Builder(this).setTitle(R.string.error).setMessage(err).setPositiveButton(R.string.ok, null).show();
	}

	@Override
	public void onBackPressed(){
		// On step 0 back leaves the activity; otherwise it moves one step back, so from step 1 it
		// shows the header and phone fragment again.
		if(curStep==0)
			super.onBackPressed();
		else
			setStep(curStep-1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any other result leaves the activity open on the code step.
		if (requestCode==VERIFY_RESULT && resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
}
