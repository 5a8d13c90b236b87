package com.elrelin.divar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

/**
 * Sign-in with mobile number and verification code
 */
public class OldSigninActivity extends Activity {

/**
 * Current mobile number
 */
String mobile;

/**
 * Seconds left until the code may be sent again
 */
int secondsLeft = 0;

/**
 * Resend countdown runnable
 */
Runnable resendRunnable = new ResendCountdown(this);

/**
 * Context instance for the activity
 */
Context context;

/**
 * Instance for this activity
 */
Activity activity;

/**
 * Handle background and UI operations
 */
Handler handler;

/**
 * @see Activity#onCreate(Bundle)
 */
@Override
protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    context = this;
    activity = this;
    handler = new Handler();

    setContentView(R.layout.signin_activity);

    findViewById(R.id.progress).setVisibility(View.GONE);

    // The code page stays hidden until a mobile number has been sent.
    findViewById(R.id.lin_signin2).setVisibility(View.GONE);

    // Apply typeface
    CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(findViewById(R.id.img_back)),
            CommonHelper.loadTypeface(this));
}

public void onClick(View v) {

    switch (v.getId()) {
        case R.id.img_back:
            onBackPressed();
            break;
        case R.id.btn_send: {
            CommonHelper.hideKeyboard(context, v);

            EditText edit = (EditText) findViewById(R.id.edittext_mobile);
            mobile = edit.getText().toString();
            // Only an 11-character number is sent; any other length is silently ignored.
            if (mobile.length() == 11) {
                // Send the mobile number
                new SetMobileTask(this).execute(0);
            }
        }
        break;
        case R.id.btn_check: {
            CommonHelper.hideKeyboard(context, v);

            EditText edit = (EditText) findViewById(R.id.edittext_code);
            String code = edit.getText().toString();
            // Only a 4-character code is checked; any other length is silently ignored.
            if (code.length() == 4) {
                // Verify the entered code
                new SmsCodeCheckTask(this).execute(new String[]{code});
            }
        }
        break;
        case R.id.btn_send_again: {
            CommonHelper.hideKeyboard(context, v);

            // Stops the resend countdown, then returns to the mobile page prefilled with the last
            // number.
            handler.removeCallbacks(resendRunnable);
            // Show mobile page
            View lin = findViewById(R.id.lin_signin1);
            lin.setVisibility(View.VISIBLE);
            lin = findViewById(R.id.lin_signin2);
            lin.setVisibility(View.GONE);
            EditText edit = (EditText) findViewById(R.id.edittext_mobile);
            edit.setText(mobile);
        }
        break;
    }
}

/**
 * @see Activity#onDestroy()
 */
@Override
public void onDestroy() {
    // Cleared so the destroyed activity isn't held through this field.
    context = null;
    super.onDestroy();
}

}
