/*
 * Shows one help entry from the local database. The help index from the intent, 0 by default,
 * selects the row whose title and description fill the screen, and the back image closes it.
 */
package com.elrelin.divar;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ViewHelpActivity extends Activity {

    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//        Get arguments
        int index = getIntent().getIntExtra("extra_help_index", 0);
        setContentView(R.layout.view_help_activity);
        // The first matching row is used, and an index with no row makes get(0) throw.
        HelpItem result = Main.database.getHelps("where (kindex='" + index + "')").get(0);
        ((TextView) findViewById(R.id.txt_title)).setText(result.title);
        ((TextView) findViewById(R.id.txt_desc)).setText(result.description);

//        Apply typeface
        CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(findViewById(R.id.img_back)), CommonHelper.loadTypeface(this));
    }
}
