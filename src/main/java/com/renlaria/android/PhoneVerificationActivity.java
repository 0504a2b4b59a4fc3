/*
 * Runs a two-screen phone check, phone entry then code entry, by swapping fragments inside one
 * FrameLayout through setStep. The phone screen's next button stores the number and asks
 * AuthValidatePhone to send a code, and only a successful request moves on to the code screen. The
 * code screen's next button puts the code into the caller's "result_intent" and launches it for a
 * result. A RESULT_OK reply finishes this activity with RESULT_OK. The action bar progress, the
 * title, the header and back handling all follow curStep.
 */
package com.renlaria.android;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlaria.android.api.APIRequest;
import com.renlaria.android.api.ResultlessCallback;
import com.renlaria.android.api.auth.AuthValidatePhone;
import com.renlaria.android.fragments.SignupCodeFragment;
import com.renlaria.android.fragments.SignupPhoneFragment;
import com.renlaria.android.ui.ActionBarHacks;
import com.renlaria.android.ui.ActionBarProgressDrawable;

public class PhoneVerificationActivity extends VKActivity
{
    private ProgressDialog progressDialog;
    /**
     * Request code that onActivityResult matches to the verification launch from verifyCode.
     */
    private static final int VERIFY_RESULT=3792;
    private int gender;
    /**
     * number is set when the phone screen's next button is pressed and is sent by every
     * requestCode call, including resends.
     */
    private String number, photo, name, sid, password, code, email;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        // Each invalidation also repaints the action bar view, when ActionBarHacks finds one,
        // because the drawable is that view's background.
        progress = new ActionBarProgressDrawable(){
            @Override
            public void invalidateSelf() {
                super.invalidateSelf();
                View ab=ActionBarHacks.getActionBar(PhoneVerificationActivity.this);
                if(ab!=null) ab.postInvalidate();
            }
        };
        getActionBar().setBackgroundDrawable(progress);
        // Two steps, one for each screen this activity shows.
        progress.setStepCount(2);

        LinearLayout root=new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(getResources().getColor(R.color.cards_bg));

        header=View.inflate(this, R.layout.external_signup_header, null);
        root.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        wrap=new FrameLayout(this);
        // The id lets every fragment transaction below target this wrapper.
        wrap.setId(R.id.fragment_wrapper);
        root.addView(wrap, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        setContentView(root);

        phoneFragment=new SignupPhoneFragment();
        phoneFragment.setOnNextClickListener(new View.OnClickListener(){
            public void onClick(View view){
                // An unfilled phone form makes the button do nothing.
                if(!phoneFragment.isFilled())
                    return;
                number=phoneFragment.getNumber();
                // Requests a non-voice code, and step 1 is shown only from the success callback,
                // so a failed request leaves the phone screen up.
                requestCode(false, new Runnable(){
                    public void run(){
                        setStep(1);
                    }
                });
            }
        });
        FragmentTransaction ft=getFragmentManager().beginTransaction();
        // The first fragment is added, and later steps replace it.
        ft.add(R.id.fragment_wrapper, phoneFragment).commit();

        sid=getIntent().getStringExtra("sid");
        // The header is filled only when the intent carries "name", and photo and email are read
        // only in that case.
        if(getIntent().hasExtra("name")){
            name=getIntent().getStringExtra("name");
            photo=getIntent().getStringExtra("photo");
            email=getIntent().getStringExtra("email");
            ((TextView) header.findViewById(R.id.external_name)).setText(name);
            // ImageCache.get runs on a worker thread, and the bitmap is set through runOnUiThread
            // because views may only be changed on the UI thread.
            new Thread(new Runnable(){
                public void run(){
                    final Bitmap img=ImageCache.get(photo);
                    runOnUiThread(new Runnable(){
                        public void run(){
                            ((ImageView) header.findViewById(R.id.external_photo)).setImageBitmap(img);
                        }
                    });
                }
            }).start();
        }
    }

    private void setStep(int step){
        boolean fwd=step>curStep;
        curStep=step;
        // The progress animation starts 100 ms later, posted through wrap. Going from step 0 to 1
        // animates the bar to step 1.
        wrap.postDelayed(new Runnable(){
            @Override
            public void run(){
                progress.setStepAnimated(curStep);
            }
        }, 100);

        setTitle(titles[step]);

        // The external-account header shows only on the phone screen.
        header.setVisibility(step==0 ? View.VISIBLE : View.GONE);

        if(step==0){
            FragmentTransaction ft=getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_wrapper, phoneFragment).commit();
        }

        if(step==1)
        {
            // The code fragment is built once and reused, so its listeners are attached only once,
            // even after going back and forward again.
            if(codeFragment==null)
            {
                codeFragment=new SignupCodeFragment();
                codeFragment.setOnResendListener(new SignupCodeFragment.OnResendListener(){
                    public void resendCode(boolean voice, Runnable runAfter){
                        requestCode(voice, runAfter);
                    }
                });
                codeFragment.setOnNextClickListener(new View.OnClickListener(){
                    public void onClick(View v){
                        verifyCode(codeFragment.getCode());
                    }
                });
            }
            // The number is read again on each entry, so a number edited after going back is
            // shown.
            codeFragment.setNumber(phoneFragment.getNumber());

            FragmentTransaction ft=getFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_wrapper, codeFragment).commit();
        }
    }

    private void requestCode(boolean voiceCall, final Runnable runAfter)
    {
        // Errors are shown here through showError, not by the callback, which gets a null context.
        new AuthValidatePhone(sid, number, voiceCall).setCallback(new ResultlessCallback((Context) null){
            @Override
            public void success(){
                if(runAfter!=null)
                    runAfter.run();
            }
            @Override
            public void fail(APIRequest.ErrorResponse error)
            {
                // Codes 1004 and 14 are ignored. For 100 the message text picks the error: for
                // example, a message naming "first_name" also returns to the phone screen. -1
                // shows the generic error text.
                switch(error.code){
                    case 1000:
                        showError(getString(R.string.signup_invalid_phone));
                        break;
                    case 9:
                    case 1112:
                        showError(getString(R.string.signup_flood));
                        break;
                    case 1004:
                        break;
                    case 14:
                        break;
                    case 100:
                        if(error.message.contains("first_name") || error.message.contains("last_name")){
                            showError(getString(R.string.signup_invalid_name));
                            setStep(0);
                        }else if(error.message.contains("phone")){
                            showError(getString(R.string.signup_invalid_phone_format));
                        }else{
                            showError(getString(R.string.unknown_error, error.message, error.code));
                        }
                        break;
                    case -1:
                        showError(getString(R.string.err_text));
                        break;
                    default:
                        showError(getString(R.string.unknown_error, error.message, error.code));
                        break;
                }
            }
        }).wrapProgress(this).exec(this);
    }

    private void verifyCode(String code){
        // An empty code does nothing.
        if(code.length()==0) return;
        // Verification is handed to the activity the caller put in "result_intent", with the
        // entered code added as "code".
        Intent intent=getIntent().getParcelableExtra("result_intent");
        intent.putExtra("code", code);
        startActivityForResult(intent, VERIFY_RESULT);
    }

    private void showError(String error){
        new VKAlertDialog.Builder(this)
                .setTitle(R.string.error).setMessage(error)
                .setPositiveButton(R.string.ok, null).show();
    }

    private int curStep=0;
    /**
     * Indexed by step number, and setStep in this class is only called with 0 or 1.
     */
    private static final int[] titles={R.string.signup_phone_title, R.string.signup_code_title, R.string.signup_pass_title};
    private SignupPhoneFragment phoneFragment;
    private SignupCodeFragment codeFragment;
    private FrameLayout wrap;
    private View header;
    private ActionBarProgressDrawable progress;

    @Override
    public void onBackPressed(){
        // Back from the code screen returns to the phone screen, and only on the phone screen does
        // it leave the activity.
        if(curStep==0)
            super.onBackPressed();
        else
            setStep(curStep-1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode==VERIFY_RESULT){
            // Any other result keeps this activity on the code screen so the user can try again.
            if(resultCode==RESULT_OK){
                // The caller receives RESULT_OK with no data.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
