/*
 * Applies a choice from an option list to filter slot position. The filter's options string is
 * split on "::", the tapped row's number is stored as a string in adver.data[position], and that
 * option's text is shown in valueView. For example, options "A::B::C" with row 1 tapped store "1"
 * and show "B". The list is then hidden.
 */
package com.elrelin.divar;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

final class OptionItemClickListener implements AdapterView.OnItemClickListener {

	final SubCategoryClickListener owner;
	private final int position;
	private final TextView valueView;

	OptionItemClickListener(SubCategoryClickListener owner, int position, TextView valueView) {
		this.owner = owner;
		this.position = position;
		this.valueView = valueView;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View view, final int index, final long id) {
		final String[] options = ((AdverData) owner.activity.filters.get(position)).options.split("::");
		owner.activity.adver.data[position] = String.valueOf(index);
		valueView.setText(options[index]);
		owner.activity.findViewById(R.id.lin_listview_data).setVisibility(View.GONE);
	}

}
