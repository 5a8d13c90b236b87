/*
 * Keeps one slot of the advert being edited in sync with an edit box: after each change, the box's
 * whole text is written to activity.adver.data[index]. The other two callbacks do nothing.
 */
package com.elrelin.divar;

import android.text.Editable;
import android.text.TextWatcher;

final class AdverDataTextWatcher implements TextWatcher {

	final AddAdverActivity activity;
	private final int index;

	AdverDataTextWatcher(AddAdverActivity activity, int index) {
		this.activity = activity;
		this.index = index;
	}

	@Override
	public final void afterTextChanged(final Editable editable) {
		// The index must lie within adver.data. AdverSaveTask posts slots 0 to 8 as data1 to
		// data9.
		activity.adver.data[index] = editable.toString();
	}

	@Override
	public final void beforeTextChanged(final CharSequence text, final int start, final int before, final int after) {}

	@Override
	public final void onTextChanged(final CharSequence text, final int start, final int before, final int count) {}

}
