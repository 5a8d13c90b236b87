/*
 * Checks the typed SMS code in the background and finishes sign-in when the server accepts it.
 * doInBackground posts the first parameter as sms_code, with action check_received_sms and
 * Main.passwordCode. When offline it instead publishes progress 0, which onProgressUpdate shows as
 * a no-internet toast. onPostExecute hides the spinner from onPreExecute and then acts on only two
 * replies: "invalid.sms_code" clears the field and shows signin8, while "ok" stores the mobile
 * number and opens AddAdverActivity.
 */
package com.elrelin.divar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class SmsCodeCheckTask extends AsyncTask {
    final OldSigninActivity activity;

    SmsCodeCheckTask(OldSigninActivity oldSigninActivity) {
        this.activity = oldSigninActivity;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // Only the first element is read as the code; any further parameters are ignored.
        String[] codes = (String[]) params;
        String response = null;
        if (CommonHelper.isNetworkAvailable(this.activity.context)) {
            String sms_code = codes[0];
            List<NameValuePair> nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("sms_code", sms_code));
            nameValuePairs.add(new BasicNameValuePair("action", "check_received_sms"));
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
            // A null reply, which happens when offline, or any other text leaves the screen
            // unchanged apart from the hidden spinner.
            if (response != null) {
                if (response.equals("invalid.sms_code")) {
                    ((EditText) this.activity.findViewById(R.id.edittext_code)).setText("");
                    Main.showToast(this.activity.activity, this.activity.getString(R.string.signin8));
                } else if (response.equals("ok")) {
                    // The number is kept both in Main.mobile and under key mobile in the private
                    // settings preferences.
                    Main.mobile = this.activity.mobile;
                    SharedPreferences.Editor editor = this.activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
                    editor.putString("mobile", Main.mobile);
                    // commit writes synchronously, so the value is stored before the activity
                    // switches.
                    editor.commit();
                    // Stopping the countdown before finish keeps ResendCountdown from reposting
                    // against this closing activity.
                    this.activity.handler.removeCallbacks(this.activity.resendRunnable);
                    Main.showToast(this.activity.activity, this.activity.getString(R.string.signin9));
                    this.activity.startActivity(new Intent(this.activity.context, AddAdverActivity.class));
                    this.activity.finish();
                }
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
