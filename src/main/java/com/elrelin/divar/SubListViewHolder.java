package com.elrelin.divar;

import android.widget.ImageView;
import android.widget.TextView;

final class SubListViewHolder {
    final SubListAdapter adapter;
    ImageView icon;
    TextView title;

    private SubListViewHolder(SubListAdapter subListAdapter) {
        this.adapter = subListAdapter;
        this.title = null;
        this.icon = null;
    }

    SubListViewHolder(SubListAdapter subListAdapter, byte b) {
        this(subListAdapter);
    }
}
