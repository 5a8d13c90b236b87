/*
 * Removes one advert from the bookmarks. It deletes the advert's bookmark rows from the database
 * and drops the first list entry with the same kindex. It shows the empty-list text when nothing
 * remains, then redraws the list through the adapter wrapped inside the header adapter.
 */
package com.elrelin.divar;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;

final class BookmarkDeleteListener implements View.OnClickListener {
	final HomeActivity activity;
	private final Adver adver;

	BookmarkDeleteListener(HomeActivity _activity, Adver _adver) {
		activity = _activity;
		adver = _adver;
	}

	@Override
	public void onClick(View v) {
		Main.database.execute("delete from bookmark where (adver_index='" + adver.kindex
				+ "')");
		int index;
		Adver adverx;
		// The loop stops at the first match, so only one entry with this kindex leaves the list;
		// if none matches, the list is unchanged.
		for (index = 0; index < activity.adverAdapter.adverList.size(); index++) {
			adverx = (Adver) activity.adverAdapter.adverList.get(index);
			if (adverx.kindex == adver.kindex) {
				activity.adverAdapter.adverList.remove(index);
				break;
			}
		}
		if (activity.adverAdapter.adverList.size() == 0) {
			activity.findViewById(R.id.txt_no_adver).setVisibility(View.VISIBLE);
		}
		// The list view's adapter is a HeaderViewListAdapter, so the inner advert adapter must be
		// unwrapped before it is notified.
		BaseAdapter myAdpt = (BaseAdapter) ((HeaderViewListAdapter) activity.listView
				.getAdapter()).getWrappedAdapter();
		myAdpt.notifyDataSetChanged();
	}
}
