/*
 * Opens the detail screen for a tapped advert row. It does nothing while the background service is
 * running, and shows a toast instead. In the advert listing, when a password code is stored, it
 * asks the detail screen to open in manage mode.
 */
package com.elrelin.divar;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class AdverItemClickListener implements AdapterView.OnItemClickListener {
	final HomeActivity activity;

	AdverItemClickListener(HomeActivity _activity) {
		activity = _activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// check running of background service
		if (MainService.running) {
			// display in progress message
			Main.showToast(activity.activity,
					activity.getString(R.string.downloading));
			return;
		}

		// Positions below 2 are not advert rows: position 2 maps to adverList index 0, as the
		// subtraction below shows. Taps on those rows, or on an empty list, are ignored.
		if ((position < 2) || (activity.adverAdapter.adverList.size() == 0)) {
			return;
		}

		// get details of selected item
		int index = ((Adver) activity.adverAdapter.adverList.get(position - 2)).kindex;
		Intent intent = new Intent(activity.context, ViewAdverActivity.class);
		// The advert's kindex is passed, not its list position, so the detail screen finds it no
		// matter where it sits in the list.
		intent.putExtra("extra_adver_index", index);
		if ((activity.action.equals("adver"))
				&& (Main.passwordCode.length() > 0)) {
			intent.putExtra("action", "manage");
		}

		activity.startActivity(intent);
	}

}
