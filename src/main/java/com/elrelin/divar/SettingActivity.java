/*
 * Settings screen that links to the app's other screens and hosts two in-place overlays: a
 * language list and a location browser. onCreate builds the header, footer and both lists, then
 * hides the overlays, and onClick dispatches clicks by view id, either starting another activity
 * or showing an overlay. The location browser walks a parent/child tree read from Main.database,
 * with selectedLocation naming the node whose children are listed, and onBackPressed climbs that
 * tree one level per press before closing. Choosing all locations stores location_index in the
 * settings preferences and reopens HomeActivity, and onResume refreshes the chat label with the
 * unread count.
 */
package com.elrelin.divar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class SettingActivity extends Activity {
	private ListView languageList = null;
	private FilterAdapter languageAdapter = null;
	ListView locationList = null;
	LocationAdapter locationAdapter = null;
	Context context;
	/**
	 * Location whose children the browser is listing; 0 means the top level, whose rows have
	 * parent_location 0.
	 */
	int selectedLocation=0;
	@Override
	public void onBackPressed() {
		// Back closes whichever overlay is open, checking the language list first; the activity
		// finishes only when neither overlay is visible.
		if(this.findViewById(R.id.lin_listview_lan).getVisibility()==View.VISIBLE){
			this.findViewById(R.id.lin_listview_lan).setVisibility(View.GONE);
		}else if(findViewById(R.id.lin_listview_location).getVisibility()==View.VISIBLE){
			if(selectedLocation!=0){
				// step up to the parent of the current location
				SubItem item = Main.database.getLocations("where (kindex='"+selectedLocation+"')").get(0);
				selectedLocation=item.parentLocation;
				// Example: at node 5 whose parent is 2, back lists the children of 2 sorted by
				// title; pressing again from 2 with parent 0 reloads the top level, and the next
				// press hides the browser.
				locationAdapter.items = Main.database.getLocations("where (parent_location='"+selectedLocation+"') order by title asc");
				((BaseAdapter)locationList.getAdapter()).notifyDataSetChanged();
				findViewById(R.id.lin_select_all_country).setVisibility(View.VISIBLE);
			}else{
				this.findViewById(R.id.lin_listview_location).setVisibility(View.GONE);
			}
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Click handler shared by the screen's views; it branches on the clicked view's id, so a view
	 * whose id is not tested here does nothing.
	 */
	public void onClick(View source) {
		if (source.getId() == R.id.img_back) {
			onBackPressed();
		} else if (source.getId() == R.id.lin_invite) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invite_title));
			intent.setType("*/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The shared text is the invite description followed by the app's store page on a new
			// line, offered through a chooser with an empty title.
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_description) + "\n" + "https://play.google.com/store/apps/details?id=com.elrelin.divar");
			context.startActivity(Intent.createChooser(intent, ""));
		} else if (source.getId() == R.id.lin_chat) {
			// An empty passwordCode sends the user to SigninActivity instead, for both chat and
			// advert management.
			if(Main.passwordCode.length()==0){
				Intent i = new Intent(context, SigninActivity.class);
				startActivity(i);
			}else if(Main.passwordCode.length()>0){
				Intent i = new Intent(context, ChatActivity.class);
				startActivity(i);
			}
		} else if (source.getId() == R.id.lin_adver) {
			if(Main.passwordCode.length()==0){
				Intent i = new Intent(context, SigninActivity.class);
				startActivity(i);
			}else if(Main.passwordCode.length()>0){
				Intent i = new Intent(context, HomeActivity.class);
				// The action extra tells HomeActivity what to show; the bookmark, recent-visit and
				// search buttons use the same route with other values.
				i.putExtra("action", "adver");
				startActivity(i);
			}
		} else if (source.getId() == R.id.lin_bussines) {
			Intent i = new Intent(context, AddAdverActivity.class);
			startActivity(i);
		}else if (source.getId() == R.id.lin_bookmark) {
			Intent i = new Intent(context, HomeActivity.class);
			i.putExtra("action", "show_bookmark");
			startActivity(i);
		} else if (source.getId() == R.id.lin_recent_visit) {
			Intent i = new Intent(context, HomeActivity.class);
			i.putExtra("action", "show_recent_visit");
			startActivity(i);
		}else if (source.getId() == R.id.lin_select_all_country) {
			findViewById(R.id.lin_listview_location).setVisibility(View.GONE);
			CommonHelper.hideKeyboard(
					context,
					findViewById(R.id.edittext_search_location));
			selectedLocation=0;
			// Only a change away from a specific location is stored and reloads the home screen;
			// if all locations was already chosen, the browser just closes.
			if(Main.locationIndex!=0){
				Main.locationIndex=0;
				SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
				editor.putInt("location_index", Main.locationIndex);
				// commit writes synchronously, so the new index is stored before HomeActivity is
				// started.
				editor.commit();
				((TextView)findViewById(R.id.txt_location)).setText(getString(R.string.setting_location) + " " + getString(R.string.all_country));
				Main.lastReloadDate="";
				Intent i = new Intent(context, HomeActivity.class);
				startActivity(i);
			}
		}
		else if (source.getId() == R.id.lin_location) {
			// Opening the browser starts from the top-level locations, shows the all-locations
			// row, hides the no-result label and empties the search box.
			locationAdapter.items = Main.database.getLocations("where (parent_location='0') order by title asc");
			((BaseAdapter)locationList.getAdapter()).notifyDataSetChanged();
			findViewById(R.id.lin_listview_location).setVisibility(View.VISIBLE);
			findViewById(R.id.lin_select_all_country).setVisibility(View.VISIBLE);
			findViewById(R.id.txt_no_result).setVisibility(View.GONE);
			((EditText)findViewById(R.id.edittext_search_location)).setText("");
		}
		
		else if (source.getId() == R.id.lin_support) {
			Intent i = new Intent(context, HelpActivity.class);
			startActivity(i);
		} else if (source.getId() == R.id.lin_language) {
			findViewById(R.id.lin_listview_lan).setVisibility(View.VISIBLE);
		} else if (source.getId() == R.id.lin_law) {
			Intent i = new Intent(context, LawActivity.class);
			startActivity(i);
		}else if (source.getId() == R.id.img_add_adver) {
			Intent i = new Intent(context, AddAdverActivity.class);
			startActivity(i);
		}else if (source.getId() == R.id.lin_home) {
			Intent i = new Intent(context, HomeActivity.class);
			startActivity(i);
		}else if (source.getId() == R.id.lin_sublist) {
			Intent i = new Intent(context, SublistActivity.class);
			startActivity(i);
		}else if (source.getId() == R.id.lin_search) {
			Intent i = new Intent(context, HomeActivity.class);
			i.putExtra("action", "show_search");
			startActivity(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		this.setContentView(R.layout.setting_activity);
		
		((LinearLayout)this.findViewById(R.id.lin_header)).addView(this.getLayoutInflater().inflate(R.layout.header, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
		((LinearLayout)this.findViewById(R.id.lin_footer)).addView(this.getLayoutInflater().inflate(R.layout.footer, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
		((LinearLayout)this.findViewById(R.id.lin_listview_location)).addView(this.getLayoutInflater().inflate(R.layout.select_location, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);		
		
		((TextView)this.findViewById(R.id.txt_header_title)).setText(R.string.menu_settings);
		// A saved non-zero locationIndex is shown by the name from its location row; 0 shows the
		// all-locations label.
		if(Main.locationIndex!=0){
			SubItem item = Main.database.getLocations("where (kindex='"+Main.locationIndex+"')").get(0);
			((TextView)this.findViewById(R.id.txt_location)).setText(getString(R.string.setting_location) + " " + item.name);
		}else{
			((TextView)this.findViewById(R.id.txt_location)).setText(getString(R.string.setting_location) + " " + getString(R.string.all_country));
		}
		this.findViewById(R.id.lin_listview_lan).setVisibility(View.GONE);
		
		languageList = (ListView) this.findViewById(R.id.listview_lan);
		languageAdapter = new FilterAdapter(context);
		// The two language entries are added in this order, which fixes their positions in the
		// list the click listener receives.
		languageAdapter.items.add(new TextHolder(getString(R.string.lan_fa)));
		languageAdapter.items.add(new TextHolder(getString(R.string.lan_ar)));
		languageList.setAdapter(languageAdapter);
		languageList.setOnItemClickListener(new LanguageItemClickListener(this));
		
		locationList = (ListView) this.findViewById(R.id.listview_location);
		locationAdapter = new LocationAdapter(this);
		locationList.setAdapter(locationAdapter);
		// Item taps and search typing are handled by separate listener classes that each receive
		// this activity.
		locationList.setOnItemClickListener(new LocationItemClickListener(this));
		((EditText)findViewById(R.id.edittext_search_location)).addTextChangedListener(new LocationSearchWatcher(this));
		// Both overlays start hidden and appear only through the language and location buttons.
		this.findViewById(R.id.lin_listview_location).setVisibility(View.GONE);
		
		// Runs after all inflation, so the typeface is applied to the tree that includes the added
		// header, footer and location views.
		CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(this.findViewById(R.id.txt_header_title)), CommonHelper.loadTypeface(context));
		
	}
	@Override
	public void onDestroy() {
		// Drops the activity reference kept in context once the activity is destroyed.
		context = null;
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Recounted on each resume; e.g. 3 chat rows with status '0' show the chat label followed
		// by (3), and 0 shows the bare label.
		int unread_chat_count = Main.database.count("chat", "where (status='0')");
		if (unread_chat_count > 0) {
			((TextView) findViewById(R.id.txt_chat))
					.setText(getString(R.string.setting_chat) + " (" + unread_chat_count + ")");
		} else {
			((TextView) findViewById(R.id.txt_chat)).setText(getString(R.string.setting_chat));
		}
	}
}
