package com.elrelin.divar;

import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Loads advertisements, stores them locally and adds them to the home list; used for first load,
 * paging and pull-to-refresh.
 */
final class AdverLoadTask extends AsyncTask<Object, Integer, Object> {
	final HomeActivity activity;
	private boolean showProgress = false;
	// adverts read from the reply, in the order they join the list
	private final List<Adver> loaded = new ArrayList<Adver>();

	public AdverLoadTask(HomeActivity _activity, boolean _show) {
		super();
		activity = _activity;
		showProgress = _show;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		if (activity.context == null) {
			return false;
		}
		// The flag is checked and set on the background thread, so a second task while one runs
		// returns null and leaves the finishing to the running one.
		if (activity.loading) {
			return null;
		}
		activity.loading = true;
		// check network connecticity is available
		if (!CommonHelper.isNetworkAvailable(activity.context)) {
			// Returning false skips the list refresh; loading is still cleared in onPostExecute.
			publishProgress(0);
			return false;
		} else {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("action", "adver"));
			// A refresh sends the first shown kindex as "first", paging sends the last as
			// "kindex"; 0 when the list is empty.
			if (activity.pullHandler.refreshing) {
				int index = 0;
				if (activity.adverAdapter.adverList.size() > 0) {
					index = ((Adver) activity.adverAdapter.adverList.get(0)).kindex;
				}
				list.add(new BasicNameValuePair("first", String.valueOf(index)));
			} else if (!activity.pullHandler.refreshing) {
				int index = 0;
				if (activity.adverAdapter.adverList.size() > 0) {
					index = ((Adver) activity.adverAdapter.adverList
							.get(activity.adverAdapter.adverList.size() - 1)).kindex;
				}
				list.add(new BasicNameValuePair("kindex", String.valueOf(index)));
			}
			list.add(new BasicNameValuePair("location_index",
					String.valueOf(Main.locationIndex)));
			// add searching data to list
			if (activity.filtered) {
				list.add(new BasicNameValuePair("label",
						activity.filterValues[0]));
				list.add(new BasicNameValuePair("image",
						activity.filterValues[1]));
				list.add(new BasicNameValuePair("price",
						activity.filterValues[2]));
				for (int i = 1; i <= 9; i++) {
					list.add(new BasicNameValuePair("data" + i,
							activity.filterValues[i + 2]));
				}
			}

			list.add(new BasicNameValuePair("sublist",
					String.valueOf(activity.sublistIndex)));
			list.add(new BasicNameValuePair("search",
					((EditText) activity.findViewById(R.id.edittext_search))
							.getText().toString()));
			// send request to server
			String data = CommonHelper.sendPostRequest(list);
			if (data.length() > 0) {
				// "adver" lines carry 26 "~" fields, with the nine data values at 12 to 20 and
				// kindex at 21.
				String[] lines = data.split("\n");
				String[] info;
				// Kept outside the loop so an "image" line belongs to the advertisement of the
				// nearest earlier "adver" line.
				Adver adver = new Adver();
				for (int i = 0; i < lines.length; i++) {
					info = lines[i].split("~");
					// save new items
					if (info[0].equals("adver")) {
						adver = new Adver();
						adver.sublistIndex = Integer.valueOf(info[1]);
						adver.label = Integer.valueOf(info[2]);
						adver.imageIndex = Integer.valueOf(info[3]);
						adver.title = info[4];
						adver.price = Integer.valueOf(info[5]);
						adver.locationIndex = Integer.valueOf(info[6]);
						adver.enableChat = Integer.valueOf(info[7]);
						adver.status = Integer.valueOf(info[8]);
						adver.description = info[9];
						adver.userIndex = Integer.valueOf(info[10]);
						adver.cdate = info[11];
						for (int index = 0; index < 9; index++) {
							adver.data[index] = info[index + 12];
						}
						adver.kindex = Integer.valueOf(info[21]);
						adver.shareEmail = Integer.valueOf(info[22]);
						adver.email = info[23];
						adver.mobile = info[24];
						adver.ladder = Integer.valueOf(info[25]);
						UserRecord user = new UserRecord();
						user.email = adver.email;
						user.mobile = adver.mobile;
						user.rowIndex = adver.userIndex;
						// On refresh each item goes to position 0, so lines A, B end up shown as
						// B, A at the top.
						if (activity.pullHandler.refreshing) {
							loaded.add(0, adver);
						} else {
							loaded.add(adver);
						}
						// Delete then insert replaces any stored copy with the same kindex; the
						// user row is replaced the same way.
						Main.database.execute("delete from adver where (kindex='"
								+ adver.kindex + "')");
						Main.database.insertAdver(adver);
						Main.database.execute("delete from user where (kindex='"
								+ user.rowIndex + "')");
						Main.database.insertUser(user);
					} else if (info[0].equals("image")) {
						// save images records of adver to database
						Main.database.execute("delete from image where (adver_index='"
								+ adver.kindex + "')");
						// One image row per field after the tag, each holding an image number.
						for (int index = 1; index < info.length; index++) {
							AdverImage img = new AdverImage();
							img.adverIndex = adver.kindex;
							img.imageIndex = Integer.valueOf(info[index]);
							Main.database.insertImage(img);
						}
					}
				}
			}
			return true;
		}
	}

	@Override
	protected final void onPostExecute(Object _result) {

		if (activity.context == null || _result == null) {
			return;
		}
		// The loaded adverts join the list here, on the UI thread: on refresh at the top.
		activity.adverAdapter.adverList.addAll(activity.pullHandler.refreshing ? 0 : activity.adverAdapter.adverList.size(), loaded);
		// close progress bar
		if (showProgress) {
			activity.findViewById(R.id.progress).setVisibility(View.GONE);
		}
		// Cleared by the task that set it, also after its no-network return.
		activity.loading = false;
		// check list was refreshed
		if (activity.pullHandler.refreshing) {
			// fix state of pull to refresh header
			activity.pullHandler.arrowState = 0;
			activity.pullHandler.refreshing = false;
			// fix UI of pull to refresh header
			activity.pullHandler.progressView.setVisibility(View.GONE);
			activity.pullHandler.arrowView.setVisibility(View.VISIBLE);
			// return header to its hidden position
			activity.pullHandler.headerView.setPadding(0,
					-1 * activity.pullHandler.headerHeight, 0, 0);
		}
		// False after the early returns, so the list is notified only after a request.
		if ((Boolean) _result) {
			// refresh list
			((BaseAdapter) ((HeaderViewListAdapter) activity.listView
					.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
		}

	}

	@Override
	protected final void onPreExecute() {
		// view progress bar
		if (showProgress) {
			activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate(Integer... params) {
		switch (params[0]) {
		// network is not available
		case 0:
			Main.showToast(activity.activity,
					activity.getString(R.string.no_internet));
			break;
		}
	}
}
