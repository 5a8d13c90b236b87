/*
 * Pages through an advert's large pictures, one page per image number. A page shows the cached
 * file when it exists. Otherwise it shows a placeholder and starts an ImageDownloadTask, which
 * fills the same ImageView and toggles that page's progress view. An image number of 0 leaves the
 * page without a picture.
 */
package com.elrelin.divar;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

public final class ImagePagerAdapter extends PagerAdapter {
	Context context;

	/**
	 * One entry per page; the page count is the array's length.
	 */
	private int[] imageIndexes;

	private LayoutInflater inflater;

	// view that showed by adapter
	private View view;

	public ImagePagerAdapter(Context context2, int[] _ids) {
		this.imageIndexes = _ids;
		this.context = context2;

		inflater = LayoutInflater.from(context2);
	}

	@Override
	public final void destroyItem(ViewGroup container, int position,
			Object object) {

		// The key object is the page view itself, so it can be removed from the container
		// directly.
		container.removeView((View) object);
	}

	@Override
	public final int getCount() {
		return imageIndexes.length;
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {

		view = inflater.inflate(R.layout.image_adapter, container, false);

		// get view objects

		ImageView image = (ImageView) view.findViewById(R.id.image);
		View progressView = view.findViewById(R.id.progress);
		// Hidden at first; only a started download shows it.
		progressView.setVisibility(View.GONE);
		// display adver large picture
		if ((imageIndexes[position] != 0)) {
			File file = new File(Main.mediaDir + "/adver/"
					+ imageIndexes[position] + ".jpg");

			if (file.exists()) {
				image.setImageBitmap(BitmapFactory.decodeFile(
						file.getAbsolutePath()));

			} else if (!file.exists()) {
				// show preview image
				image.setImageResource(R.drawable.pic_large);
				new ImageDownloadTask(this, image, progressView)
						.execute(imageIndexes[position]);
			}
		}
		// Inserted at child index 0; the pager matches pages through isViewFromObject, not through
		// child order.
		container.addView(view, 0);
		return view;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view as its key, so equality is enough to match them.
		return view.equals(object);
	}

}
