package com.elrelin.divar;

import android.widget.AbsListView;

final class AdverScrollListener implements AbsListView.OnScrollListener {
	final HomeActivity activity;

	AdverScrollListener(HomeActivity _activity) {
		activity = _activity;
	}

	/**
	 * Loads more once at least 30 rows exist and the view nears the end; e.g. 50 rows triggers
	 * when first plus visible reaches 30.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// save top visible item
		activity.pullHandler.firstVisibleItem = firstVisibleItem;
		// check list view scrolled to bottom
		if ((totalItemCount >= 30)
				&& ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 20))) {
			// get more items from server
			new AdverLoadTask(activity, false).execute(0);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
