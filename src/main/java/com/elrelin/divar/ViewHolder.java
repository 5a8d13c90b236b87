/*
 * Caches a row's title and subtitle views so ListItemAdapter skips findViewById on recycled rows.
 */
package com.elrelin.divar;

import android.widget.TextView;

final class ViewHolder {
    final ListItemAdapter adapter;
    TextView titleView=null;
    TextView subtitleView=null;

    ViewHolder(ListItemAdapter adapter) {
        this.adapter=adapter;
    }
}
