/*
 * Filters SettingActivity's location list as the search box changes. Non-empty text lists the
 * non-top-level locations whose title contains it, and empty text restores the top-level list. In
 * both cases the adapter is then notified; only afterTextChanged does any work.
 */
package com.elrelin.divar;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.BaseAdapter;

final class LocationSearchWatcher implements TextWatcher{
	final SettingActivity activity;
	LocationSearchWatcher(SettingActivity activity) {
		this.activity=activity;
	}
	

	public final void beforeTextChanged(CharSequence s, int start, int count, int after){
	}

	public final void onTextChanged(CharSequence s, int start,int before, int count) {
		
	}
	
	@Override
	public final void afterTextChanged(Editable s) {
		String keyword=s.toString();
		// Any edit clears the expanded selection, so a later tap on a top-level row is treated as
		// a first tap and expands it.
		activity.selectedLocation=0;
		
		if (keyword.length()>0) {
			// escape quotes so the keyword stays inside the SQL literal
			String escaped=keyword.replace("'","''");
			activity.locationAdapter.items=(Main.database.getLocations("where ((parent_location<>'0') and (title like '%"+escaped+"%')) order by title asc"));
			if (activity.locationAdapter.items.size()==0)
				activity.findViewById(R.id.txt_no_result).setVisibility(View.VISIBLE);
			else
				activity.findViewById(R.id.txt_no_result).setVisibility(View.GONE);
			
			activity.findViewById(R.id.lin_select_all_country).setVisibility(View.GONE);
		}
		else if (keyword.length()==0) {
			activity.locationAdapter.items=(Main.database.getLocations("where (parent_location='0') order by title asc"));
			activity.findViewById(R.id.lin_select_all_country).setVisibility(View.VISIBLE);
			// Clearing the text also hides any no-result message left over from an earlier search.
			activity.findViewById(R.id.txt_no_result).setVisibility(View.GONE);
		}
		
		((BaseAdapter)activity.locationList.getAdapter()).notifyDataSetChanged();
		
	}
}
