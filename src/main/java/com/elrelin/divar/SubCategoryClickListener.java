/*
 * Click handler for one filter field of AddAdverActivity that fills and opens the shared option
 * list. It splits that field's options string on "::" and wraps each piece in a TextHolder. It
 * then swaps the pieces into dataAdapter and refreshes the list, binds an OptionItemClickListener
 * to this field's position and text view, and shows lin_listview_data.
 */
package com.elrelin.divar;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class SubCategoryClickListener implements View.OnClickListener {
    final AddAdverActivity activity;
    private final int position;
    private final TextView view;

    SubCategoryClickListener(AddAdverActivity addAdverActivity, int pos, TextView textView) {
        this.activity = addAdverActivity;
        this.position = pos;
        this.view = textView;
    }

    @Override
    public final void onClick(View v) {
        // Example: "a::b::c" yields three options, and an empty string yields one empty option.
        String[] options = ((AdverData) this.activity.filters.get(this.position)).options.split("::");
        List<TextHolder> final_options = new ArrayList(0);
        for (int loop = 0; loop < options.length; loop++) {
            final_options.add(new TextHolder(options[loop]));
        }
        this.activity.dataAdapter.items = final_options;
        ((BaseAdapter) this.activity.dataList.getAdapter()).notifyDataSetChanged();
        this.activity.dataList.setOnItemClickListener(new OptionItemClickListener(this, this.position, this.view));
        this.activity.findViewById(R.id.lin_listview_data).setVisibility(View.VISIBLE);
    }
}
