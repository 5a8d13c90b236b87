/*
 * Turns a yes/no filter slot off by writing "0". It puts the light image on top and the plain
 * image at the bottom, the mirror of ChoiceOnListener.
 */
package com.elrelin.divar;

import android.view.View;
import android.widget.ImageView;

final class ChoiceOffListener implements View.OnClickListener {
	private final int index;
	final HomeActivity activity;
	private final View view;

	ChoiceOffListener(HomeActivity _activity, int _index, View _view) {
		activity = _activity;
		index = _index;
		view = _view;
	}

	@Override
	public final void onClick(View v) {
		// filterValues holds strings, so the choice is kept as "0"; ChoiceOnListener writes "1"
		// into the same slot.
		activity.filterValues[index] = "0";
		((ImageView) view.findViewById(R.id.img_item_top))
				.setImageResource(R.drawable.checbox_light);
		((ImageView) view.findViewById(R.id.img_item_bottom))
				.setImageResource(R.drawable.checbox);
	}
}
