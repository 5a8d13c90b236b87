/*
 * Keeps a range filter value as left~right. When the left field changes, it joins that field's
 * text with the other field's text.
 */
package com.elrelin.divar;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class OptionTextWatcherLeft implements TextWatcher {
	final HomeActivity activity;
	private final int index;
	private final EditText field;

	OptionTextWatcherLeft(HomeActivity _activity, int _index, EditText _field) {
		activity = _activity;
		index = _index;
		field = _field;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// For example, typing 100 here while the other field holds 500 stores "100~500"; an empty
		// left side gives "~500".
		activity.filterValues[index] = s.toString() + "~"
				+ field.getText().toString();
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
