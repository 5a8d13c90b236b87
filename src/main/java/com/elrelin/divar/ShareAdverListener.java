/*
 * Acts the same as ShareAdverButtonListener: hands the advert fixed at construction to
 * CommonHelper.shareInvitation.
 */
package com.elrelin.divar;

import android.view.View;

final class ShareAdverListener implements View.OnClickListener {
	final HomeActivity activity;
	private final Adver adver;

	ShareAdverListener(HomeActivity _activity, Adver _adver) {
		activity = _activity;
		adver = _adver;
	}

	@Override
	public final void onClick(View v) {
		CommonHelper.shareInvitation(activity.context, adver);
	}
}
