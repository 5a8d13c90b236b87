/*
 * Walks the category (sublist) tree in AddAdverActivity. A row with children replaces the list
 * with those children, sorted by kindex, and records the parent in sublistLevel. A row with no
 * children becomes the advert's sublist, which reloads the filter fields and switches the screen
 * from the chooser to the advert form.
 */
package com.elrelin.divar;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class AdverSublistItemClickListener implements AdapterView.OnItemClickListener {

	final AddAdverActivity activity;

	AdverSublistItemClickListener(AddAdverActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
		final int index = activity.sublistAdapter.items.get(position).id;
		// A top-level row (parent 0) always opens its children; a row with a parent may be a leaf.
		final int parentSublist = activity.sublistAdapter.items.get(position).parentSublist;
		if (parentSublist == 0) {
			activity.sublistLevel = index;
			activity.sublistAdapter.items = Main.database.getSublists("where (parent_sublist='" + index + "') order by kindex asc");
			((BaseAdapter) activity.sublistList.getAdapter()).notifyDataSetChanged();
		} else if (parentSublist > 0) {
			// For a child row, counting its children decides between descending further and
			// treating it as the final choice.
			final int recordCount = Main.database.count("sublist", "where (parent_sublist='" + index + "')");
			if (recordCount > 0) {
				activity.sublistLevel = index;
				activity.sublistAdapter.items = Main.database.getSublists("where (parent_sublist='" + index + "') order by kindex asc");
				((BaseAdapter) activity.sublistList.getAdapter()).notifyDataSetChanged();
			} else if (recordCount == 0) {
				// Every data slot is cleared because the filters, and so the meaning of each slot,
				// change with the sublist.
				activity.adver.sublistIndex = index;
				for (int i = 0; i < activity.adver.data.length; i++) {
					activity.adver.data[i] = "";
				}
				activity.sublistLevel = 0;
				// Filters must be loaded before rebuildFilterViews, which builds the form fields
				// from them.
				activity.filters = Main.database.getAdverData("where (sublist_index='" + activity.adver.sublistIndex + "')");
				activity.rebuildFilterViews();
				((TextView) activity.findViewById(R.id.txt_select_sublist)).setText(Main.database.getSublists("where (kindex='" + activity.adver.sublistIndex + "')").get(0).title);
				activity.findViewById(R.id.txt_please_select_sublist).setVisibility(View.GONE);
				activity.findViewById(R.id.lin_listview_sublist).setVisibility(View.GONE);
				activity.findViewById(R.id.lin_adver).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.img_ok).setVisibility(View.VISIBLE);
			}
		}
	}
}
