/*
 * Opens HomeActivity for a tapped sublist row, passing the item's id under the "sublist" extra.
 */
package com.elrelin.divar;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class HeaderSublistListener implements AdapterView.OnItemClickListener {

	// our class reference
	final AdverHeader owner;

	HeaderSublistListener(AdverHeader owner) {
		this.owner = owner;
	}

	/**
	 * pos is used directly as an index into owner.sublistAdapter.items, so that list must match
	 * the rows shown.
	 */
	@Override
	public final void onItemClick(final AdapterView arg0, final View arg1,
			final int pos, final long arg3) {

		// get sublist index
		int sublistIndex = owner.sublistAdapter.items.get(pos).id;

		// start a new activity
		Intent in = new Intent(owner.context, HomeActivity.class);
		in.putExtra("sublist", sublistIndex);
		owner.context.startActivity(in);

	}

}
