package com.elrelin.divar;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

// pull-to-refresh state holder
final class PullRefreshState {
	final HomeActivity activity;
	// touch start position and pull distance
	public float startY = 0;
	public float deltaY = 0;
	// refresh on ListView state flag
	public boolean refreshing = false;
	// number of the first visible item on top
	public int firstVisibleItem = -1;
	// auxiliary pull to refresh header
	public View headerView = null;
	public ImageView arrowView = null;
	public ProgressBar progressView = null;

	PullRefreshState(HomeActivity _activity) {
		activity = _activity;
	}

	/**
	 * The header is hidden at padding minus headerHeight and counts as fully pulled at plus
	 * headerHeight; arrowState is 0 or 1.
	 */
	public int headerHeight = 0;
	public int arrowState = 0;
}
