/*
 * Fetches help topics from the server in the background and stores each parsed record in the local
 * database. Then, on the UI thread, it reloads the top-level topics from the database into the
 * help adapter. The progress bar shows before the work and hides after it. With no network, a
 * toast is shown and the list is still filled from whatever the database already holds.
 */
package com.elrelin.divar;

import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class HelpLoadTask extends AsyncTask<Object, Integer, Object> {
	final HelpActivity activity;

	HelpLoadTask(HelpActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// Stays null when offline; onPostExecute does not look at the result either way.
		Boolean result = null;
		// check network connecticity is available
		if (!CommonHelper.isNetworkAvailable(activity.context)) {
			publishProgress(0);
		} else {
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("action", "help"));
			String data = CommonHelper.sendPostRequest(list);
			if (data.length() > 0) {
				// The reply holds one record per line with fields split on ~. A line starting with
				// "help" gives kindex, title, description and parent; for example,
				// help~3~Title~Text~0 stores topic 3 with parent 0.
				String[] lines = data.split("\n");
				String[] info;
				HelpItem helpItem;
				for (int i = 0; i < lines.length; i++) {
					info = lines[i].split("~");
					// Lines whose first field is anything else are skipped.
					if (info[0].equals("help")) {
						helpItem = new HelpItem();
						helpItem.kindex = Integer.valueOf(info[1]);
						helpItem.title = info[2];
						helpItem.description = info[3];
						helpItem.parentHelp = Integer.valueOf(info[4]);
						Main.database.insertHelpItem(helpItem);
					}
				}
			}
			// Set to true even when the reply was empty.
			result = true;
		}
		return result;
	}

	@Override
	protected final void onPostExecute(Object _result) {

		if (activity.context == null) {
			return;
		}
		// close progress bar
		activity.findViewById(R.id.progress).setVisibility(View.GONE);
		// get items from database
		String filter = "where (parent_help='0') order by kindex asc";
		activity.helpAdapter.items = Main.database.getHelps(filter);
		((BaseAdapter) activity.helpList.getAdapter())
				.notifyDataSetChanged();

	}

	@Override
	protected final void onPreExecute() {
		// view progress bar
		activity.findViewById(R.id.progress).setVisibility(View.VISIBLE);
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
