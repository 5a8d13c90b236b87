package com.elrelin.divar;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Keeps the views of one advert row; it is stored as the row view's tag.
 */
final class AdverHolder {
    final AdverAdapter adapter;
    LinearLayout borderLayout;
    LinearLayout optionsLayout;
    LinearLayout optionsLineLayout;
    TextView titleText;
    TextView descText;
    TextView labelText;
    TextView dateText;
    ImageView iconImage;
    ImageView shareImage;
    ImageView deleteImage;

    AdverHolder(AdverAdapter adverAdapter) {
        this.adapter = adverAdapter;
    }
}
