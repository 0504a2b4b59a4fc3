/*
 * Shows a PasscodeView as the whole content of this activity. The activity stays open until the
 * view reports an accepted password. PinCodeData.allOK then records the success and the activity
 * finishes. The back key is swallowed, and resume and pause are passed on to ActUt.
 */
package com.renlaria.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;

import com.renlaria.android.telegramutils.AndroidUtilities;
import com.renlaria.android.telegramutils.PasscodeView;

public class PinCodeViewCoffee extends Activity {

    private PasscodeView passcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passcodeView = new PasscodeView(this);
        setContentView(passcodeView);
        ViewUtils.setStatusBarColor(getWindow(), Color.parseColor("#5181B8"));
        showPasscodeActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The display size is checked again before the superclass handles the new configuration.
        AndroidUtilities.checkDisplaySize();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActUt.activityResumed();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActUt.activityPaused();
    }

    @Override
    public void onBackPressed() {}

    private void showPasscodeActivity() {
        if (passcodeView != null) {
                passcodeView.onShow();
                // The delegate is set after onShow. On acceptance it stores the success before
                // finish() closes the activity.
                passcodeView.setDelegate(new PasscodeView.PasscodeViewDelegate() {
                    @Override
                    public void didAcceptedPassword() {
                        PinCodeData.allOK();
                       finish();
                    }
                });
            }
        }
}
