/*
 * Handles the "no" side of a yes/no field. It writes "0" into adver.data[index] and makes the
 * bottom image the marked one (top checbox_light, bottom checbox). CheckboxYesClickListener does
 * the reverse with "1".
 */
package com.elrelin.divar;

import android.view.View;
import android.widget.ImageView;

final class CheckboxNoClickListener implements View.OnClickListener {

	final AddAdverActivity activity;
	private final int index;
	private final View itemView;

	CheckboxNoClickListener(AddAdverActivity activity, int index, View itemView) {
		this.activity = activity;
		this.index = index;
		this.itemView = itemView;
	}

	@Override
	public final void onClick(final View view) {
		activity.adver.data[index] = "0";
		((ImageView) itemView.findViewById(R.id.img_item_top)).setImageResource(R.drawable.checbox_light);
		((ImageView) itemView.findViewById(R.id.img_item_bottom)).setImageResource(R.drawable.checbox);
	}

}
