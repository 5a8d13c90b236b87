/*
 * Removes one advert from the recent visits. It deletes the advert's recent_visit rows and drops
 * the first list entry with the same kindex. It shows the empty-list text once the list is empty,
 * then redraws through the adapter wrapped by the header adapter.
 */
package com.elrelin.divar;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

final class RecentVisitDeleteListener implements View.OnClickListener {
	final HomeActivity activity;
	private final Adver adver;

	RecentVisitDeleteListener(HomeActivity _activity, Adver _adver) {
		activity = _activity;
		adver = _adver;
	}

	@Override
	public final void onClick(View v) {
		// delete item from database
		Main.database.execute("delete from recent_visit where (adver_index='"
				+ adver.kindex + "')");
		int index;
		Adver adverx;
		// find adver object from adverlist
		for (index = 0; index < activity.adverAdapter.adverList.size(); index++) {
			adverx = (Adver) activity.adverAdapter.adverList.get(index);
			// Entries are matched by kindex, not by object identity, and the loop stops after the
			// first match.
			if (adverx.kindex == adver.kindex) {
				// delete adver row from list
				activity.adverAdapter.adverList.remove(index);
				break;
			}
		}
		if (activity.adverAdapter.adverList.size() == 0) {
			activity.findViewById(R.id.txt_no_adver).setVisibility(View.VISIBLE);
		}
		// The list view's adapter is a header wrapper, so the rows are redrawn by notifying the
		// inner adapter.
		BaseAdapter myAdpt = (BaseAdapter) ((HeaderViewListAdapter) activity.listView
				.getAdapter()).getWrappedAdapter();
		myAdpt.notifyDataSetChanged();
	}
}
