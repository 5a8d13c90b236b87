/*
 * Shows the rules for posting adverts, gives every view under the screen's root the app typeface,
 * and returns through the back action.
 */
package com.elrelin.divar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Shows the rules of posting adverts.
 */
public class LawActivity extends Activity {

    /**
     * Only the back image is handled; any other view id does nothing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.law_activity);
        CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(findViewById(R.id.img_back)), CommonHelper.loadTypeface(this));
    }
}
