/*
 * Caches a row's title TextView and icon ImageView so SubListAdapter can refill recycled rows
 * without looking them up again.
 */
package com.elrelin.divar;

import android.widget.ImageView;
import android.widget.TextView;

final class SubListViewHolder {
    final SubListAdapter adapter;
    ImageView icon;
    TextView title;

    SubListViewHolder(SubListAdapter subListAdapter) {
        this.adapter = subListAdapter;
        this.title = null;
        this.icon = null;
    }
}
