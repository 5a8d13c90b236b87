/*
 * Screen showing the top-level sublists as a grid, with the shared header and footer whose buttons
 * lead to other screens. onCreate fills the adapter from Main.database rows whose parent_sublist
 * is 0, ordered by kindex. While MainService is running it keeps the downloading label visible and
 * posts a SublistRefreshTask; otherwise the label is hidden. Taps on grid items go to
 * SublistItemClickListener.
 */
package com.elrelin.divar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SublistActivity extends Activity {
	GridView sublistGrid;
	SubListAdapter sublistAdapter;
	Context context;

	/**
	 * Header and footer clicks dispatched by view id; the search button opens HomeActivity with
	 * action show_search.
	 */
	public void onClick(View source) {
		if (source.getId() == R.id.img_back) {
			onBackPressed();
		} else if (source.getId() == R.id.img_add_adver) {
			Intent i = new Intent(context, AddAdverActivity.class);
			startActivity(i);
		} else if (source.getId() == R.id.lin_home) {
			Intent i = new Intent(context, HomeActivity.class);
			startActivity(i);
		} else if (source.getId() == R.id.lin_search) {
			Intent i = new Intent(context, HomeActivity.class);
			i.putExtra("action", "show_search");
			startActivity(i);
		} else if (source.getId() == R.id.lin_settings) {
			Intent i = new Intent(context, SettingActivity.class);
			startActivity(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		this.setContentView(R.layout.sublist_activity);
		((LinearLayout) this.findViewById(R.id.lin_header))
				.addView(getLayoutInflater().inflate(R.layout.header, null),
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		((LinearLayout) this.findViewById(R.id.lin_footer))
				.addView(getLayoutInflater().inflate(R.layout.footer, null),
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		((TextView) this.findViewById(R.id.txt_header_title)).setText(R.string.menu_sublist);
		sublistGrid = (GridView) this.findViewById(R.id.listview_sublist);
		sublistAdapter = new SubListAdapter(this);
		sublistGrid.setAdapter(sublistAdapter);
		sublistGrid.setOnItemClickListener(new SublistItemClickListener(this));
		// items is set after setAdapter without a notify; this still runs before the grid's first
		// layout pass, so the first draw uses these rows.
		sublistAdapter.items = Main.database.getSublists("where (parent_sublist='0') order by kindex asc");
		if (!MainService.running) {
			this.findViewById(R.id.txt_downloading).setVisibility(View.GONE);
		} else if (MainService.running) {
			// The Handler binds to this thread's looper, so the refresh task runs on the main
			// thread after onCreate returns rather than inside it.
			new Handler().post(new SublistRefreshTask(this));
		}
		// Applies the loaded typeface to the view tree found from the grid, after the header and
		// footer were added.
		CommonHelper.applyTypefaceRecursively(CommonHelper.findRootViewGroup(sublistGrid), CommonHelper.loadTypeface(context));
	}

	@Override
	public void onDestroy() {
		// Drops the activity reference kept in context once the activity is destroyed.
		context = null;
		super.onDestroy();
	}
}
