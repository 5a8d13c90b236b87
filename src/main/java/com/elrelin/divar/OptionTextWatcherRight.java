/*
 * Mirror of OptionTextWatcherLeft for the right-hand field: the value is rebuilt as the other
 * field's text, then ~, then this field's text.
 */
package com.elrelin.divar;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class OptionTextWatcherRight implements TextWatcher {
	final HomeActivity activity;
	private final int index;
	private final EditText field;

	OptionTextWatcherRight(HomeActivity _activity, int _index, EditText _field) {
		activity = _activity;
		index = _index;
		field = _field;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// The left part always comes from field, so both watchers write the same left~right order,
		// for example "100~500".
		activity.filterValues[index] = field.getText().toString() + "~"
				+ s.toString();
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
