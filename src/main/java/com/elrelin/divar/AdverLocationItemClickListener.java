/*
 * Reads the tapped row's index and parentLocation from locationAdapter.items and updates fields it
 * shares with AddAdverActivity: locationLevel, the adapter's items and adver.locationIndex.
 * LocationSearchTextWatcher writes the same items list and level.
 */
package com.elrelin.divar;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Walks the location tree: a top-level row (parent location 0) opens its children, a row with a
 * parent becomes the advert's location.
 */
final class AdverLocationItemClickListener implements AdapterView.OnItemClickListener {

	final AddAdverActivity activity;

	AdverLocationItemClickListener(AddAdverActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
		final int index = activity.locationAdapter.items.get(position).index;
		final int parentLocation = activity.locationAdapter.items.get(position).parentLocation;
		// Drilling down stores the parent's index in locationLevel and swaps in its children,
		// sorted by title. Rows with a negative parentLocation match neither branch and do
		// nothing.
		if (parentLocation == 0) {
			activity.locationLevel = index;
			activity.locationAdapter.items = Main.database.getLocations("where (parent_location='" + index + "') order by title asc");
			((BaseAdapter) activity.locationList.getAdapter()).notifyDataSetChanged();
		} else if (parentLocation > 0) {
			// A choice resets the level to 0, hides the list and keyboard, and shows the title by
			// re-querying the location by kindex. get(0) throws if no row has that kindex.
			activity.locationLevel = 0;
			activity.findViewById(R.id.lin_listview_location).setVisibility(View.GONE);
			CommonHelper.hideKeyboard(activity.context, activity.findViewById(R.id.edittext_search_location));
			activity.adver.locationIndex = index;
			((TextView) activity.findViewById(R.id.txt_select_location)).setText(Main.database.getLocations("where (kindex='" + activity.adver.locationIndex + "')").get(0).name);
		}
	}
}
