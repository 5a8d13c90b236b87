/*
 * Polls until MainService stops running, then loads the top-level sublists into the grid and hides
 * the downloading notice. While the service runs, the task reposts itself every 2 seconds.
 */
package com.elrelin.divar;

import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;

final class SublistRefreshTask implements Runnable{
	final SublistActivity activity;
	SublistRefreshTask(SublistActivity activity) {
		this.activity=activity;
	}
	
	@Override
	public final void run() {
		// A null context ends the polling without reposting.
		if (activity.context!=null) {
			if (!MainService.running) {
				activity.sublistAdapter.items=Main.database.getSublists("where (parent_sublist='0') order by kindex asc");
				((BaseAdapter)activity.sublistGrid.getAdapter()).notifyDataSetChanged();
				activity.findViewById(R.id.txt_downloading).setVisibility(View.GONE);
			}
			else {
				new Handler().postDelayed(this,2000);
			}
		}
	}
}
