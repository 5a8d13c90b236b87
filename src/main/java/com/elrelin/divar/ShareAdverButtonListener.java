/*
 * Shares the advert bound at construction by passing it to CommonHelper.shareInvitation with the
 * activity's context.
 */
package com.elrelin.divar;

import android.view.View;

final class ShareAdverButtonListener implements View.OnClickListener {
	final HomeActivity activity;
	private final Adver adver;

	ShareAdverButtonListener(HomeActivity _activity, Adver _adver) {
		activity = _activity;
		adver = _adver;
	}

	@Override
	public final void onClick(View v) {
		CommonHelper.shareInvitation(activity.context, adver);
	}
}
