/*
 * Opens HomeActivity for a tapped sublist cell, passing the item's id as the "sublist" extra.
 */
package com.elrelin.divar;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class SublistItemClickListener implements AdapterView.OnItemClickListener{
	final SublistActivity activity;
	SublistItemClickListener(SublistActivity activity) {
		this.activity=activity;
	}
	

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		// The extra carries the item's id, not the row position, so a change in ordering does not
		// change what opens.
		int index=activity.sublistAdapter.items.get(position).id;
		
		Intent intent=new Intent(activity.context, HomeActivity.class);
		intent.putExtra("sublist",index);
		activity.startActivity(intent);
	}
	
}
