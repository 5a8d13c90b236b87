/*
 * Handles taps in SettingActivity's location list, which shows either top-level locations or their
 * children. Tapping a top-level row swaps the adapter's items for its children, with an "all
 * cities" row on top. Tapping a child stores it as Main.locationIndex, persists it and opens
 * HomeActivity. activity.selectedLocation records which top-level row is expanded and is reset to
 * 0 once a child is chosen.
 */
package com.elrelin.divar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class LocationItemClickListener implements AdapterView.OnItemClickListener{
	final SettingActivity activity;
	LocationItemClickListener(SettingActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		int index=activity.locationAdapter.items.get(position).index;
		int parentLocation=activity.locationAdapter.items.get(position).parentLocation;
		
		// A top-level row (parent 0) groups others: the first tap lists its children, and tapping the
		// prepended "all cities" row (same index) opens HomeActivity.
		if (parentLocation==0) {
			if (activity.selectedLocation==index) {
				// Choosing the whole group sets the index without saving it to preferences, unlike
				// choosing a child below.
				Main.locationIndex=index;
				Main.lastReloadDate="";
				Intent i=new Intent(activity.context,HomeActivity.class);
				activity.startActivity(i);
			}
			else {
				activity.selectedLocation=index;
				SubItem si=new SubItem();
				si.index=index;
				si.name=activity.getString(R.string.all_cities);
				activity.locationAdapter.items=Main.database.getLocations("where (parent_location='"+index+"') order by title asc");
				activity.locationAdapter.items.add(0,si);
				((BaseAdapter)activity.locationList.getAdapter()).notifyDataSetChanged();
				
				activity.findViewById(R.id.lin_select_all_country).setVisibility(View.GONE);
			}
		}
		else if (parentLocation>0) {
			// Resetting selectedLocation means the next top-level tap expands that row instead of
			// opening HomeActivity.
			activity.selectedLocation=0;
			activity.findViewById(R.id.lin_listview_location).setVisibility(View.GONE);
			CommonHelper.hideKeyboard(activity.context,activity.findViewById(R.id.edittext_search_location));
			
			// Tapping the child that is already selected only hides the list; nothing is saved and
			// no screen opens.
			if (Main.locationIndex!=index) {
				Main.locationIndex=index;
				((TextView)activity.findViewById(R.id.txt_location)).setText(activity.getString(R.string.setting_location)+" "+Main.database.getLocations("where (kindex='"+Main.locationIndex+"')").get(0).name);
				SharedPreferences prefs=activity.getSharedPreferences("settings",Context.MODE_PRIVATE);
				SharedPreferences.Editor peditor=prefs.edit();
				peditor.putInt("location_index",Main.locationIndex);
				peditor.commit();
				Main.lastReloadDate="";
				Intent i=new Intent(activity.context,HomeActivity.class);
				activity.startActivity(i);
			}
			
		}
	}
	
}
