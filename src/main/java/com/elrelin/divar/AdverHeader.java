/*
 * Header view that shows a selected sublist's title and, when it has children, a full-height list
 * of those children. The constructor inflates adver_header, fills the adapter with every sublist
 * ordered by kindex and attaches HeaderSublistListener. setSublist hides all three views, then
 * shows the title for a non-zero kindex, truncated to 45 characters plus "...", and adds the child
 * list and parent title only when children exist.
 */
package com.elrelin.divar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class AdverHeader extends LinearLayout {
    private ListView sublistView;
    ListItemAdapter sublistAdapter;
    private TextView sublistTitle;
    private TextView parentSublistTitle;

    Context context;

    /**
     * context is kept for string lookups and typeface loading in setSublist.
     */
    public AdverHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        sublistView = null;
        sublistAdapter = null;
        sublistTitle = null;
        parentSublistTitle = null;
        this.context = null;

        this.context = context;

        inflate(getContext(), R.layout.adver_header, this);
        sublistView = (ListView) findViewById(R.id.listview_sublist);
        sublistAdapter = new ListItemAdapter(this.context);
        // Holds every sublist until setSublist replaces the items.
        sublistAdapter.items = Main.database.getSublists("order by kindex asc");
        sublistView.setAdapter(sublistAdapter);
        sublistView.setOnItemClickListener(new HeaderSublistListener(this));

        sublistTitle = (TextView) findViewById(R.id.txt_sublist_title);
        parentSublistTitle = (TextView) findViewById(R.id.txt_parent_sublist_title);

        CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(sublistView), CommonHelper.loadTypeface(this.context));
    }

    /**
     * state is the kindex of the selected sublist; 0 leaves all three views hidden.
     */
    public void setSublist(int state) {
        sublistView.setVisibility(View.GONE);
        sublistTitle.setVisibility(View.GONE);
        parentSublistTitle.setVisibility(View.GONE);

        if (state != 0) {
            String sublistName = Main.database.getSublists("where (kindex='" + state + "')").get(0).title;
            String sublistValue = context.getString(R.string.sublist_title);
            sublistValue += " " + sublistName;
            // A label over 45 characters is cut to its first 45 plus "...", e.g. 60 characters
            // become 48.
            if (sublistValue.length() > 45)
                sublistValue = sublistValue.substring(0, 45) + "...";

            sublistTitle.setText(sublistValue);
            sublistTitle.setVisibility(View.VISIBLE);

            sublistAdapter.items = Main.database.getSublists("where (parent_sublist='" + state + "') order by kindex asc");
            if (sublistAdapter.items.size() > 0) {

                ((BaseAdapter) sublistView.getAdapter()).notifyDataSetChanged();
                // The list height is fixed at 42dp per row so every child shows without the list
                // scrolling on its own, e.g. 5 children give 210dp; with no children the list
                // stays hidden.
                int height = CommonHelper.dpToPx(context, 42) * sublistAdapter.items.size();
                sublistView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
                sublistView.setVisibility(View.VISIBLE);

                sublistValue = context.getString(R.string.parent_sublist_title);
                sublistValue += " " + sublistName;
                if (sublistValue.length() > 45)
                    sublistValue = sublistValue.substring(0, 45) + "...";

                parentSublistTitle.setText(sublistValue);
                parentSublistTitle.setVisibility(View.VISIBLE);
            }
        }
    }
}
