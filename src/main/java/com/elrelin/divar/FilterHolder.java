/*
 * Holds a filter row's title and subtitle views, stored as the row's tag.
 */
package com.elrelin.divar;

import android.widget.TextView;

final class FilterHolder {

	final FilterAdapter owner;

	TextView title = null;

	TextView subtitle = null;

	FilterHolder(FilterAdapter owner) {
		this.owner = owner;
	}

}
