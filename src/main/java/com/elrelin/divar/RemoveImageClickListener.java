/*
 * Removes one picked image from AddAdverActivity: its row leaves lin_images and its file leaves
 * imageFiles. Files are matched by absolute path, and only the first match is removed.
 */
package com.elrelin.divar;

import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

final class RemoveImageClickListener implements View.OnClickListener {

	final AddAdverActivity activity;
	private final View itemView;
	private final File imageFile;

	RemoveImageClickListener(AddAdverActivity activity, View itemView, File imageFile) {
		this.activity = activity;
		this.itemView = itemView;
		this.imageFile = imageFile;
	}

	@Override
	public final void onClick(final View view) {
		((LinearLayout) activity.findViewById(R.id.lin_images)).removeView(itemView);
		for (int i = 0; i < activity.imageFiles.size(); i++) {
			if (activity.imageFiles.get(i).getAbsolutePath().equals(imageFile.getAbsolutePath())) {
				activity.imageFiles.remove(i);
				// Stopping after the removal matters because remove shifts later entries down one
				// index.
				break;
			}
		}
	}

}
