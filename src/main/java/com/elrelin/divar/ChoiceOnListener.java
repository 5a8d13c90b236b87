/*
 * Turns a yes/no filter slot on by writing "1". It puts the plain checkbox image on top and the
 * light one at the bottom, the mirror of ChoiceOffListener.
 */
package com.elrelin.divar;

import android.view.View;
import android.widget.ImageView;

final class ChoiceOnListener implements View.OnClickListener {
	private final int index;
	final HomeActivity activity;
	private final View view;

	ChoiceOnListener(HomeActivity _activity, int _index, View _view) {
		activity = _activity;
		index = _index;
		view = _view;
	}

	@Override
	public final void onClick(View v) {
		// Both choice listeners write the same index, so the last tap between them decides the
		// slot's value.
		activity.filterValues[index] = "1";
		((ImageView) view.findViewById(R.id.img_item_top))
				.setImageResource(R.drawable.checbox);
		((ImageView) view.findViewById(R.id.img_item_bottom))
				.setImageResource(R.drawable.checbox_light);
	}

}
