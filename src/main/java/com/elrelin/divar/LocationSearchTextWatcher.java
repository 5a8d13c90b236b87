/*
 * Filters the location list in AddAdverActivity as the search box changes. Non-empty text lists
 * matching locations below the top level; empty text restores the top-level list. The adapter is
 * notified after either change.
 */
package com.elrelin.divar;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;

final class LocationSearchTextWatcher implements TextWatcher {

	final AddAdverActivity activity;

	LocationSearchTextWatcher(AddAdverActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(final Editable editable) {
		final String name = editable.toString();
		// Any edit resets locationLevel to 0, dropping whatever level
		// AdverLocationItemClickListener had opened.
		activity.locationLevel = 0;
		if (name.length() > 0) {
			// quotes are doubled so the typed text stays inside the SQL literal
			activity.locationAdapter.items = Main.database.getLocations("where ((parent_location<>'0') and (title like '%" + name.replace("'", "''") + "%')) order by title asc");
			// The no-result label follows the result count and is hidden again when the box is
			// emptied.
			if (activity.locationAdapter.items.size() == 0) {
				activity.findViewById(R.id.txt_no_result).setVisibility(View.VISIBLE);
			} else {
				activity.findViewById(R.id.txt_no_result).setVisibility(View.GONE);
			}
		} else if (name.length() == 0) {
			activity.locationAdapter.items = Main.database.getLocations("where (parent_location='0') order by title asc");
			activity.findViewById(R.id.txt_no_result).setVisibility(View.GONE);
		}
		((BaseAdapter) activity.locationList.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public final void beforeTextChanged(final CharSequence text, final int start, final int before, final int after) {}

	@Override
	public final void onTextChanged(final CharSequence text, final int start, final int before, final int count) {}

}
