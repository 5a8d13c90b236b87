/*
 * Maps the four price-type rows to adver.price: rows 0 and 1 give 0, row 2 gives -1 and row 3
 * gives -2. Each row shows its label. Only row 0 shows the price box, which is cleared for a fresh
 * amount. Any other position leaves the price and label unchanged, hides the box and closes the
 * list.
 */
package com.elrelin.divar;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

final class PriceTypeItemClickListener implements AdapterView.OnItemClickListener {

	final AddAdverActivity activity;

	PriceTypeItemClickListener(AddAdverActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
		if (position == 0) {
			activity.adver.price = 0;
			((TextView) activity.findViewById(R.id.txt_select_price)).setText(activity.getString(R.string.price_fix));
		} else if (position == 1) {
			activity.adver.price = 0;
			((TextView) activity.findViewById(R.id.txt_select_price)).setText(activity.getString(R.string.price_free));
		} else if (position == 2) {
			activity.adver.price = -1;
			((TextView) activity.findViewById(R.id.txt_select_price)).setText(activity.getString(R.string.price_agree));
		} else if (position == 3) {
			activity.adver.price = -2;
			((TextView) activity.findViewById(R.id.txt_select_price)).setText(activity.getString(R.string.price_change));
		}
		// Clearing the box on row 0 means no earlier amount remains once the box is shown again.
		if (position == 0) {
			((EditText) activity.findViewById(R.id.edittext_price)).setText("");
			activity.findViewById(R.id.edittext_price).setVisibility(View.VISIBLE);
		} else if (position != 0) {
			activity.findViewById(R.id.edittext_price).setVisibility(View.GONE);
		}
		activity.findViewById(R.id.lin_listview_data).setVisibility(View.GONE);
	}

}
