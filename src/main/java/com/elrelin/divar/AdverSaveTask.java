/*
 * Saves an advert from AddAdverActivity to the server, mirrors the result in the local database
 * and then opens the saved advert. The background step posts the form fields and the list of
 * removed images. On an "ok" reply it replaces the local advert row, drops removed image rows and
 * uploads each new image file, storing a local copy of each. It finishes by pointing the advert's
 * image column at its first image. Progress codes 0, 1 and 2 become toasts. onPostExecute reads
 * the Boolean result.
 */
package com.elrelin.divar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class AdverSaveTask extends AsyncTask<Object, Integer, Object> {

	final AddAdverActivity activity;

	AdverSaveTask(AddAdverActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns null when offline, false when the reply's first field is not "ok", and true after
	 * the local save and uploads. Individual upload failures do not change the result.
	 */
	private Boolean submitAdver() {

		Boolean result = null;

		if (CommonHelper.isNetworkAvailable(activity.context) == false) {
			publishProgress(0);
		} else {
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "add"));
			nameValuePairs.add(new BasicNameValuePair("password_code", Main.passwordCode));
			// A positive adverIndex means an existing advert is being edited; the local delete
			// further down depends on the same test.
			nameValuePairs.add(new BasicNameValuePair("kindex", String.valueOf(activity.adverIndex)));
			nameValuePairs.add(new BasicNameValuePair("enable_chat", String.valueOf(activity.adver.enableChat)));
			nameValuePairs.add(new BasicNameValuePair("location_index", String.valueOf(activity.adver.locationIndex)));
			nameValuePairs.add(new BasicNameValuePair("price", String.valueOf(activity.adver.price)));
			nameValuePairs.add(new BasicNameValuePair("share_email", String.valueOf(activity.adver.shareEmail)));
			nameValuePairs.add(new BasicNameValuePair("sublist", String.valueOf(activity.adver.sublistIndex)));
			// Slots data[0] to data[8] go out as data1 to data9, so adver.data needs at least nine
			// entries.
			for (int i = 1; i <= 9; i++) {
				nameValuePairs.add(new BasicNameValuePair("data" + i, activity.adver.data[i - 1]));
			}
			nameValuePairs.add(new BasicNameValuePair("description", activity.adver.description));
			nameValuePairs.add(new BasicNameValuePair("email", activity.adver.email));
			nameValuePairs.add(new BasicNameValuePair("mobile", activity.adver.mobile));
			nameValuePairs.add(new BasicNameValuePair("title", activity.adver.title));
			// Removed image indexes are joined with "~". For example, images 4 and 7 give "4~7",
			// and none gives an empty string.
			String deletedImages = "";
			for (int i = 0; i < activity.removedImages.size(); i++) {
				if (deletedImages.length() > 0) {
					deletedImages += "~";
				}
				deletedImages += activity.removedImages.get(i).imageIndex;
			}
			nameValuePairs.add(new BasicNameValuePair("deleted_images", deletedImages));

			// This toast is published before the blocking request, so it shows while the request
			// runs.
			publishProgress(1);

			// Expected reply is "ok~advertIndex~date~costStatusPrice".
			final String[] row = CommonHelper.sendPostRequest(nameValuePairs).split("~");
			if (row[0].equals("ok")) {
				activity.adver.kindex = Integer.valueOf(row[1]);
				activity.adver.cdate = row[2];
				activity.adver.costStatusPrice = Integer.valueOf(row[3]);
				activity.adver.status = 0;
				activity.adver.userIndex = Main.userIndex;
				if (activity.adverIndex > 0) {
					// When editing, the old local row is removed so insertAdver below does not
					// leave two rows with the same kindex.
					Main.database.execute("delete from adver where (kindex='" + activity.adver.kindex + "')");
				}
				Main.database.insertAdver(activity.adver);
				for (int i = 0; i < activity.removedImages.size(); i++) {
					Main.database.execute("delete from image where (kindex='" + activity.removedImages.get(i).imageIndex + "')");
				}
				// The advert's email becomes the app-wide email only when none is stored yet; it
				// is kept in Main.email and in the "settings" preferences.
				if (activity.adver.email.length() > 0 && Main.email.length() == 0) {
					Main.email = activity.adver.email;
					final SharedPreferences.Editor editor = activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
					editor.putString("email", Main.email);
					editor.commit();
				}

				// upload image
				if (activity.imageFiles.size() > 0) {
					
					publishProgress(2);
					
					// If building the URL fails, null is passed on to uploadImage for every file.
					URL serverUrl = null;
					try {
						serverUrl = new URL(Main.server + "/server.php" + "?action=upload" + "&kindex="
								+ activity.adver.kindex + "&password_code=" + Main.passwordCode);
					} catch (final Exception exception) {
						serverUrl = null;
					}
					for (int i = 0; i < activity.imageFiles.size(); i++) {
						// Each file is posted on its own, and an "ok~imageIndex" reply is
						// expected. On success the file is copied twice under mediaDir/adver, as
						// imageIndex.jpg and imageIndex_resize.jpg, and an image row is added.
						// Other replies skip that file silently.
						final String[] uploadReply = CommonHelper.uploadImage(activity.imageFiles.get(i).getAbsolutePath(), serverUrl).split("~");
						if (uploadReply[0].equals("ok")) {
							final AdverImage adverImage = new AdverImage();
							adverImage.adverIndex = activity.adver.kindex;
							adverImage.imageIndex = Integer.valueOf(uploadReply[1]);
							CommonHelper.copyFile(activity.imageFiles.get(i).getAbsolutePath(), Main.mediaDir + "/adver/" + adverImage.imageIndex + ".jpg");
							CommonHelper.copyFile(activity.imageFiles.get(i).getAbsolutePath(), Main.mediaDir + "/adver/" + adverImage.imageIndex + "_resize.jpg");
							Main.database.insertImage(adverImage);
						}
					}

				}

				// The cover is the image with the lowest kindex, or 0 when the advert has none.
				// For example, rows kindex 3 (image 40) and kindex 5 (image 41) give 40.
				final List<AdverImage> list = Main.database.getAdverImages("where (adver_index='" + activity.adver.kindex + "') order by kindex asc");
				int imageIndex = 0;
				if (list.size() > 0) {
					imageIndex = list.get(0).imageIndex;
				}
				Main.database.execute("update adver set image='" + imageIndex + "' where (kindex='" + activity.adver.kindex + "')");

				result = true;

			} else {
				result = false;
			}

		}

		return result;

	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return submitAdver();
	}

	@Override
	protected final void onPostExecute(final Object data) {
		if (activity.context != null) {
			final Boolean result = (Boolean) data;
			activity.findViewById(R.id.progress).setVisibility(View.GONE);
			// Only true opens the advert in "manage" mode and closes the form. False or null leave
			// the form open for another try.
			if (result != null && result == true) {
				final Intent intent = new Intent(activity.context, ViewAdverActivity.class);
				intent.putExtra("extra_adver_index", activity.adver.kindex);
				intent.putExtra("action", "manage");
				activity.startActivity(intent);
				activity.finish();
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate(final Integer... values) {
		// Code 0 means no network, 1 means the advert is being sent, and 2 means images are being
		// uploaded.
		if (values[0] == 0) {
			Main.showToast(activity.activity, activity.getString(R.string.no_internet));
		} else if (values[0] == 1) {
			Main.showToast(activity.activity, activity.getString(R.string.add_adver_alert));
		} else if (values[0] == 2) {
			Main.showToast(activity.activity, activity.getString(R.string.upload_adver_alert));
		}
	}

}
