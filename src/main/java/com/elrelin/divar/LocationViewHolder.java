/*
 * Caches a row's title and subtitle TextViews so LocationAdapter can refill recycled rows without
 * looking them up again.
 */
package com.elrelin.divar;

import android.widget.TextView;

final class LocationViewHolder {
    final LocationAdapter adapter;
    TextView subtitle;
    TextView title;

    LocationViewHolder(LocationAdapter locationAdapter) {
        this.adapter = locationAdapter;
        this.title = null;
        this.subtitle = null;
    }
}
