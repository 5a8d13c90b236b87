/*
 * Handles a pick in the shared options list for one filter. It stores the picked position as the
 * filter value, shows the option text in the filter's field and hides the list panel.
 */
package com.elrelin.divar;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class OptionSelectListener implements AdapterView.OnItemClickListener {
	private final int index;
	final OptionsOpenListener owner;
	
	private final TextView valueView;

	OptionSelectListener(OptionsOpenListener _owner, int _index,
			TextView _textview) {
		owner = _owner;
		index = _index;		
		valueView = _textview;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {

		// Options come as one string split on ::, so "new::used" makes position 1 "used". The
		// stored value is the position, not the text.
		String[] values = ((AdverData) owner.activity.filters.get(index)).options
				.split("::");
		owner.activity.filterValues[index] = String.valueOf(position);
		valueView.setText(values[position]);
		owner.activity.findViewById(R.id.lin_listview_data).setVisibility(
				View.GONE);
	}
}
