package com.elrelin.divar;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Handles taps in the help list: it either moves down a level in place or opens a detail page.
 */
final class HelpItemListener implements AdapterView.OnItemClickListener {

	// our class reference
	final HelpActivity owner;

	HelpItemListener(HelpActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemClick(final AdapterView arg0, final View arg1,
			final int pos, final long arg3) {

		// get item index
		int help_index = ((HelpItem) owner.helpAdapter.items.get(pos)).kindex;

		// get item type
		int itemType = ((HelpItem) owner.helpAdapter.items.get(pos)).parentHelp;

		// Type 0 makes the item's index the current level and reloads the items whose parent is
		// that index, ordered by kindex. Negative types do nothing.
		if (itemType == 0) {

			// this is a header item, just change help list query
			owner.helpLevel = help_index;

			// update query
			owner.helpAdapter.items = Main.database
					.getHelps("where (parent_help='" + help_index
							+ "') order by kindex asc");

			((BaseAdapter) owner.helpList.getAdapter()).notifyDataSetChanged();

		} else if (itemType > 0) {

			// just go to detail view
			Intent in = new Intent(owner.context, ViewHelpActivity.class);
			// Positive types open ViewHelpActivity for this item's index.
			in.putExtra("extra_help_index", help_index);
			owner.startActivity(in);
		}
	}
}
