/*
 * Caches a help row's title and subtitle views, so a reused row skips the view lookups.
 */
package com.elrelin.divar;

import android.widget.TextView;

final class HelpViewHolder {
	final HelpListAdapter adapter;
	TextView title = null;
	TextView subtitle = null;

	HelpViewHolder(HelpListAdapter _adapter) {
		adapter = _adapter;
	}

}
