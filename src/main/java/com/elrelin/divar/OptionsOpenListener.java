/*
 * Opens the shared options list for one filter. It splits the filter's options on ::, loads them
 * as TextHolder rows into the data adapter, points the list's click handler at this filter and
 * shows the list panel.
 */
package com.elrelin.divar;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class OptionsOpenListener implements View.OnClickListener {
	final HomeActivity activity;
	private final int index;
	private final TextView valueView;

	OptionsOpenListener(HomeActivity _activity, int _index, TextView _textview) {
		activity = _activity;
		index = _index;
		valueView = _textview;
	}

	@Override
	public void onClick(View v) {
		String[] mArray = ((AdverData) activity.filters.get(index)).options
				.split("::");
		List list = new ArrayList(0);
		for (int i = 0; i < mArray.length; i++) {
			TextHolder item = new TextHolder(mArray[i]);
			list.add(item);
		}
		// Replacing the items on each open lets one list view serve every filter.
		activity.dataAdapter.items = list;
		((BaseAdapter) activity.dataListView.getAdapter()).notifyDataSetChanged();
		// The click listener is set on every open, so a pick always goes to the filter opened
		// last.
		activity.dataListView.setOnItemClickListener(new OptionSelectListener(
				this, index, valueView));
		activity.findViewById(R.id.lin_listview_data).setVisibility(
				View.VISIBLE);
	}
}
