package com.elrelin.divar;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Removes one added image from the form and queues it in the owner's removedImages.
 */
final class AddedImageRemover implements View.OnClickListener {
    private final AdverImage image;
    private final View imageView;
    final AddAdverActivity owner;

    AddedImageRemover(AddAdverActivity addAdverActivity, View view, AdverImage adverImage) {
        this.owner = addAdverActivity;
        this.imageView = view;
        this.image = adverImage;
    }

    @Override
    public final void onClick(View v) {
        ((LinearLayout) this.owner.findViewById(R.id.lin_images)).removeView(this.imageView);
        // The view goes first, so the image disappears at once.
        this.owner.removedImages.add(this.image);
    }
}
