/*
 * Deletes the shown advertisement on the server and, once the server answers "ok", removes it and
 * its related local rows before returning to the home screen. A progress view is shown in
 * onPreExecute and hidden when the result arrives. Without a network connection no request is
 * sent, and a toast is shown instead.
 */
package com.elrelin.divar;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class DeleteAdverTask extends AsyncTask<Object,Object,Object>
{
	final ViewAdverActivity activity;
	
	DeleteAdverTask(ViewAdverActivity setActivity)
	{
		activity= setActivity;
	}
	@Override protected final void onPreExecute()
		{
			activity.findViewById(R.id.progress_main).setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
	@Override protected final Object doInBackground(Object... params)
		{
			String response= null;
			if(!CommonHelper.isNetworkAvailable(activity.context))
			{
				// publishProgress moves the toast to the UI thread; response stays null, so
				// onPostExecute deletes nothing.
				publishProgress(0);
			}
			else
			{
				List<NameValuePair> postNameValue= new ArrayList<NameValuePair>();
				postNameValue.add(new BasicNameValuePair("action","delete"));
				postNameValue.add(new BasicNameValuePair("password_code",Main.passwordCode));
				// Newlines in the comment are sent as "::", so "a\nb" becomes "a::b".
				postNameValue.add(new BasicNameValuePair("comment",((EditText)activity.findViewById(R.id.edittext_delete)).getText().toString().replace("\n","::")));
				postNameValue.add(new BasicNameValuePair("kindex",String.valueOf(activity.adver.kindex)));
				response= CommonHelper.sendPostRequest(postNameValue);
			}
			return response;
		}
	@Override protected final void onProgressUpdate(Object... values)
		{
			switch((Integer)values[0])
			{
				case 0: Main.showToast(activity.activity,activity.getString(R.string.no_internet)); break;
			}
		}
	@Override protected final void onPostExecute(Object results)
		{
			String response= (String)results;
			// Skips all UI work when the activity's context is gone.
			if(activity.context!= null)
			{
				activity.findViewById(R.id.progress_main).setVisibility(View.GONE);
				if(response!= null)
				{
					// Any other reply, or a null one, only hides the progress view.
					if(response.equals("ok"))
					{
						Main.database.execute("delete from adver where (kindex='"+activity.adver.kindex+"')");
						// The image, chat, bookmark and recent_visit rows are removed by
						// adver_index, so none of them keeps pointing at the deleted
						// advertisement.
						Main.database.execute("delete from image where (adver_index='"+activity.adver.kindex+"')");
						Main.database.execute("delete from chat where (adver_index='"+activity.adver.kindex+"')");
						Main.database.execute("delete from bookmark where (adver_index='"+activity.adver.kindex+"')");
						Main.database.execute("delete from recent_visit where (adver_index='"+activity.adver.kindex+"')");
						
						Intent intent= new Intent(activity.context,HomeActivity.class);
						intent.putExtra("action","adver");
						activity.startActivity(intent);
						
						activity.finish();
					}
				}
			}
		}
}
