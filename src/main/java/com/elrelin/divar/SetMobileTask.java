/*
 * Registers the entered mobile number in the background and, on success, moves the sign-in screen
 * to its code-entry step. doInBackground posts mobile, action set_mobile and Main.passwordCode, or
 * publishes progress 0 when offline, which onProgressUpdate turns into a no-internet toast.
 * onPostExecute hides the spinner shown by onPreExecute. Only for the exact reply "ok" does it
 * swap lin_signin1 for lin_signin2, clear the code field and restart ResendCountdown.
 */
package com.elrelin.divar;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class SetMobileTask extends AsyncTask {
    final OldSigninActivity activity;

    SetMobileTask(OldSigninActivity oldSigninActivity) {
        this.activity = oldSigninActivity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Stays null when offline, and onPostExecute then only hides the spinner.
        String response = null;
        if (CommonHelper.isNetworkAvailable(this.activity.context)) {
            List<NameValuePair> nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("mobile", this.activity.mobile));
            nameValuePairs.add(new BasicNameValuePair("action", "set_mobile"));
            nameValuePairs.add(new BasicNameValuePair("password_code", Main.passwordCode));
            response = CommonHelper.sendPostRequest(nameValuePairs);
        } else {
            publishProgress(new Integer[]{Integer.valueOf(0)});
        }
        return response;
    }

    @Override
    protected final void onPostExecute(Object result) {
        String response = (String) result;
        if (this.activity.context != null) {
            this.activity.findViewById(R.id.progress).setVisibility(View.GONE);
            if (response != null && response.equals("ok")) {
                this.activity.findViewById(R.id.lin_signin1).setVisibility(View.GONE);
                this.activity.findViewById(R.id.lin_signin2).setVisibility(View.VISIBLE);
                this.activity.findViewById(R.id.btn_send_again).setVisibility(View.GONE);
                this.activity.findViewById(R.id.txt_send_again).setVisibility(View.VISIBLE);
                // The countdown starts at 120 seconds, and the immediate post below makes the
                // first tick show 01:59.
                this.activity.secondsLeft = 120;
                ((EditText) this.activity.findViewById(R.id.edittext_code)).setText("");
                // Pending ticks are removed first, so a second countdown loop cannot run alongside
                // an older one and tick twice a second.
                this.activity.handler.removeCallbacks(this.activity.resendRunnable);
                this.activity.handler.post(this.activity.resendRunnable);
            }
        }
    }

    @Override
    protected final void onPreExecute() {
        this.activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected final void onProgressUpdate(Object... values) {
        if (((Integer[]) values)[0].intValue() == 0) {
            Main.showToast(this.activity.activity, this.activity.getString(R.string.no_internet));
        }
    }
}
