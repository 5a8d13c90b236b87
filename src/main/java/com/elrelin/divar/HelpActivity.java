/*
 * Shows help entries in two levels, starting with the entries whose parent_help is 0. onCreate
 * loads that top level from the database and starts HelpLoadTask when it is empty;
 * HelpItemListener is given this activity. A back press at any non-zero level returns straight to
 * the top level instead of climbing one parent, and only leaves the screen from the top level.
 */
package com.elrelin.divar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class HelpActivity extends Activity {
    Context context;
    Activity activity;
    HelpListAdapter helpAdapter = null;
    ListView helpList = null;
    int helpLevel = 0;

    @Override
    public void onBackPressed() {
        // Any deeper level goes straight back to level 0 rather than to its parent.
        if (helpLevel != 0) {
            helpLevel = 0;
            helpAdapter.items = Main.database.getHelps("where (parent_help='" + helpLevel + "') order by kindex asc");
            ((BaseAdapter) helpList.getAdapter()).notifyDataSetChanged();
        } else
            super.onBackPressed();
    }

    public void onClick(View view) {
        //back
        if (view.getId() == R.id.img_back)
            onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        setContentView(R.layout.help_activity);

        findViewById(R.id.progress).setVisibility(View.GONE);

        helpList = (ListView) findViewById(R.id.listview_help);
        helpAdapter = new HelpListAdapter(this);
        helpList.setAdapter(helpAdapter);
        helpList.setOnItemClickListener(new HelpItemListener(this));

        CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(helpList), CommonHelper.loadTypeface(this));

        helpAdapter.items = Main.database.getHelps("where (parent_help='0') order by kindex asc");
        // An empty top level starts HelpLoadTask, which is given this activity.
        if (helpAdapter.items.size() == 0) {
            (new HelpLoadTask(this)).execute(0);
        }
    }

    @Override
    public void onDestroy() {
        context = null;
        super.onDestroy();
    }
}
