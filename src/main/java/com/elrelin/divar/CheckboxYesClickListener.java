/*
 * Handles the "yes" side of a yes/no field. It writes "1" into adver.data[index] and marks the top
 * image (top checbox, bottom checbox_light), the mirror of CheckboxNoClickListener.
 */
package com.elrelin.divar;

import android.view.View;
import android.widget.ImageView;

final class CheckboxYesClickListener implements View.OnClickListener {

	final AddAdverActivity activity;
	private final int index;
	private final View itemView;

	CheckboxYesClickListener(AddAdverActivity activity, int index, View itemView) {
		this.activity = activity;
		this.index = index;
		this.itemView = itemView;
	}

	@Override
	public final void onClick(final View view) {
		activity.adver.data[index] = "1";
		((ImageView) itemView.findViewById(R.id.img_item_top)).setImageResource(R.drawable.checbox);
		((ImageView) itemView.findViewById(R.id.img_item_bottom)).setImageResource(R.drawable.checbox_light);
	}

}
