/*
 * Runs once a second to count down the sign-in screen's send-again wait, on the activity's handler
 * and through its shared secondsLeft field. Each tick with time left decrements the count, shows
 * it as mm:ss after the signin7 text and hides the button, then reposts itself. At zero it shows
 * the button instead and stops reposting.
 */
package com.elrelin.divar;

import android.view.View;
import android.widget.TextView;

import java.util.Locale;

final class ResendCountdown implements Runnable {
    final OldSigninActivity activity;

    ResendCountdown(OldSigninActivity oldSigninActivity) {
        this.activity = oldSigninActivity;
    }

    @Override
    public final void run() {
        // A null handler ends the loop without touching the views.
        if (this.activity.handler != null) {
            if (this.activity.secondsLeft > 0) {
                // Example: with 75 seconds left, the count becomes 74 and the label reads 01:14.
                this.activity.secondsLeft--;
                // Remaining time shown as mm:ss
                ((TextView) this.activity.findViewById(R.id.txt_send_again)).setText(this.activity.getString(R.string.signin7) + " " + String.format(Locale.ENGLISH, "%02d", this.activity.secondsLeft / 60) + ":" + String.format(Locale.ENGLISH, "%02d", this.activity.secondsLeft % 60));
                this.activity.findViewById(R.id.btn_send_again).setVisibility(View.GONE);
                this.activity.findViewById(R.id.txt_send_again).setVisibility(View.VISIBLE);
            } else if (this.activity.secondsLeft == 0) {
                this.activity.findViewById(R.id.btn_send_again).setVisibility(View.VISIBLE);
                this.activity.findViewById(R.id.txt_send_again).setVisibility(View.GONE);
                return;
            }
            // A negative count matches neither branch, so the runnable keeps reposting without
            // changing the display.
            this.activity.handler.postDelayed(this, 1000);
        }
    }
}
