package com.elrelin.divar;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Moves the header by its top padding; always returns false so the list keeps scrolling normally.
 */
final class PullToRefreshTouchListener implements View.OnTouchListener {
	final HomeActivity activity;

	PullToRefreshTouchListener(HomeActivity _activity) {
		activity = _activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull starts only at the top of the list; startY -1 marks a touch ignored on move
			// and release.
			if (activity.pullHandler.firstVisibleItem == 0) {
				activity.pullHandler.startY = event.getY();
			} else {
				activity.pullHandler.startY = -1;
			}
			break;
		case MotionEvent.ACTION_UP:
			// check list is not refreshed and not loading
			if ((activity.pullHandler.refreshing) || (activity.loading)
					|| (activity.pullHandler.startY == -1)) {
				return false;
			}
			// check list was not pulled
			// release pull to refresh header like bound back
			if (activity.pullHandler.headerView.getPaddingTop() < activity.pullHandler.headerHeight) {
				activity.pullHandler.headerView.setPadding(0,
						-1 * activity.pullHandler.headerHeight, 0, 0);
				// list was pulled down , so refresh list and run load adver
			} else if (activity.pullHandler.headerView.getPaddingTop() >= activity.pullHandler.headerHeight) {
				// fix pull to refresh header

				activity.pullHandler.headerView
						.setPadding(0, 5, 0, 5);

				// clear animation
				activity.pullHandler.arrowView.clearAnimation();

				// view progress bar
				activity.pullHandler.arrowView.setVisibility(View.GONE);
				activity.pullHandler.progressView.setVisibility(View.VISIBLE);

				// Set before the task so AdverLoadTask asks by the first kindex and prepends;
				// onPostExecute clears it.
				activity.pullHandler.refreshing = true;
				new AdverLoadTask(activity, false).execute(0);

			}
			break;
		// Ignored while refreshing, loading, or in a sublist other than 0; arrowState makes each
		// arrow animation run once per crossing of the threshold.
		case MotionEvent.ACTION_MOVE:
			if ((activity.pullHandler.refreshing) || (activity.loading)
					|| (activity.pullHandler.startY == -1)) {
				return false;
			}
			// check list working mode is default(not filtering , etc...)
			if (activity.sublistIndex != 0)
				return false;
			// count deltaY
			activity.pullHandler.deltaY = event.getY()
					- activity.pullHandler.startY;

			// Padding starts at minus the header height, grows with the drag and is capped at plus
			// it; e.g. height 60, drag 90 gives 30.
			int paddingY = -1 * activity.pullHandler.headerHeight
					+ (int) activity.pullHandler.deltaY;
			if (paddingY > activity.pullHandler.headerHeight)
				paddingY = activity.pullHandler.headerHeight;
			// special scrolling method for when list is pulled down
			activity.pullHandler.headerView.setPadding(0, paddingY, 0, 0);
			// list was pulled down more than size of pull to refresh header
			// rotate arrow of pull to refresh header
			if ((activity.pullHandler.headerView.getPaddingTop() >= activity.pullHandler.headerHeight)
					&& (activity.pullHandler.arrowState == 0)) {
				// rotate up
				activity.pullHandler.arrowState = 1;
				// set animation for arrow
				activity.pullHandler.arrowView.startAnimation(AnimationUtils
						.loadAnimation(activity.getBaseContext(),
								R.anim.pull_rotate_down));
			} else if ((activity.pullHandler.headerView.getPaddingTop() < activity.pullHandler.headerHeight)
					&& (activity.pullHandler.arrowState == 1)) {
				// rotate down
				activity.pullHandler.arrowState = 0;
				// set animation for arrow
				activity.pullHandler.arrowView.startAnimation(AnimationUtils
						.loadAnimation(activity.getBaseContext(),
								R.anim.pull_rotate_up));
			}
			break;
		}
		return false;
	}

}
