/*
 * Downloads one advert picture by its image number into the media folder and decodes it. It shows
 * the result in the given ImageView, with a loading view visible while it runs.
 */
package com.elrelin.divar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

final class ImageDownloadTask extends AsyncTask<Integer, Integer, Object> {

	final ImagePagerAdapter adapter;
	// loading sign
	private View loadingImage;
	// picture view
	private ImageView view = null;

	public ImageDownloadTask(ImagePagerAdapter _adapter, ImageView _view,
			View _loading) {
		super();
		adapter = _adapter;
		view = _view;
		loadingImage = _loading;
	}

	@Override
	protected final Object doInBackground(Integer... params) {
		Bitmap result = null;
		// check network connection is available
		if (!CommonHelper.isNetworkAvailable(adapter.context)) {
			// When offline, null is returned and the placeholder already in the view stays.
			return null;
		} else {
			// save bitmap to the device
			String fName = Main.mediaDir + "/adver/" + params[0]
					+ ".jpg";
			File pic = new File(fName);
			// Image 42 is fetched from server/adver/42.jpg and saved as mediaDir/adver/42.jpg.
			// That is the same path ImagePagerAdapter checks, so the next time the file is used
			// without a download.
			String url = Main.server + "/adver/" + params[0] + ".jpg";
			CommonHelper.downloadFile(url, pic.getAbsolutePath());

			// The bitmap comes from the saved file; if decoding gives null, onPostExecute leaves
			// the view as it was.
			result = BitmapFactory.decodeFile(pic.getAbsolutePath());
			return result;
		}
	}

	@Override
	protected final void onPostExecute(Object _result) {
		Bitmap result = (Bitmap) _result;
		// The loading view is hidden whether or not a picture arrived.
		loadingImage.setVisibility(View.GONE);
		if (result != null) {
			view.setImageBitmap(result);
		}
	}

	@Override
	protected final void onPreExecute() {
		loadingImage.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

}
