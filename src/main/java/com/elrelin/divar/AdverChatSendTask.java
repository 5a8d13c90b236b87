/*
 * Sends a chat message about the advert shown in a ViewAdverActivity to that advert's user
 * (adver.userIndex), then stores it locally and opens the chat screen. onPreExecute shows the
 * progress bar. doInBackground reads the chat box and posts a send_chat request, or publishes
 * progress code 0 when there is no network. onPostExecute parses an "ok" reply, saves the message
 * and its session in the local database, clears the box and starts ViewChatActivity. The text
 * field is written on the background thread and read back in onPostExecute, so the stored copy
 * matches what was posted.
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

final class AdverChatSendTask extends AsyncTask<Object, Integer, Object> {

	final ViewAdverActivity activity;
	// the message as it was sent, kept for the local copy
	private String text;

	AdverChatSendTask(ViewAdverActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		// Stays null when offline, and onPostExecute then only hides the progress bar.
		String result = null;
		if (CommonHelper.isNetworkAvailable(activity.context) == false) {
			publishProgress(0);
		} else {
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "send_chat"));
			nameValuePairs.add(new BasicNameValuePair("password_code", Main.passwordCode));
			text = ((EditText) activity.findViewById(R.id.edittext_chat)).getText().toString();
			// The server gets line breaks as "::", so "a\nb" is posted as "a::b". The locally
			// stored copy keeps the real newlines.
			nameValuePairs.add(new BasicNameValuePair("description", text.replace("\n", "::")));
			nameValuePairs.add(new BasicNameValuePair("kindex", String.valueOf(activity.adver.kindex)));
			nameValuePairs.add(new BasicNameValuePair("receiver_index", String.valueOf(activity.adver.userIndex)));
			result = CommonHelper.sendPostRequest(nameValuePairs);
		}
		return result;
	}

	@Override
	protected final void onPostExecute(final Object data) {
		// A null context skips all UI work, including the local save.
		if (activity.context != null) {
			final String result = (String) data;
			activity.findViewById(R.id.progress_main).setVisibility(View.GONE);
			if (result != null && result.length() != 0) {
				// Reply layout is ok~date~sessionIndex~messageIndex. For example, "ok~D~12~345"
				// stores message 345 in session 12 with cdate "D". Any reply whose first field is
				// not "ok" is ignored.
				final String[] row = result.split("~");
				if (row[0].equals("ok")) {
					final ChatMessage chatMessage = new ChatMessage();
					chatMessage.cdate = row[1];
					chatMessage.status = 1;
					chatMessage.receiverIndex = activity.adver.userIndex;
					chatMessage.senderIndex = Main.userIndex;
					// The text that was sent, whatever the box holds by now.
					chatMessage.text = text;
					chatMessage.adverIndex = activity.adver.kindex;
					chatMessage.sessionIndex = Integer.valueOf(row[2]);
					chatMessage.kindex = Integer.valueOf(row[3]);
					Main.database.insertChatMessage(chatMessage);
					final ChatSession chatSession = new ChatSession();
					chatSession.kindex = chatMessage.sessionIndex;
					chatSession.lastChatIndex = chatMessage.kindex;
					// Delete then insert keeps one chat_session row per session index, with
					// lastChatIndex pointing at the message just sent.
					Main.database.execute("delete from chat_session where (kindex='" + chatSession.kindex + "')");
					Main.database.insertChatSession(chatSession);
					((EditText) activity.findViewById(R.id.edittext_chat)).setText("");
					// Opens the conversation by the session index the server returned, not by any
					// index held in this activity.
					final Intent intent = new Intent(activity.context, ViewChatActivity.class);
					intent.putExtra("extra_chat_session_index", chatMessage.sessionIndex);
					activity.startActivity(intent);
				}
			}
		}
	}

	@Override
	protected final void onPreExecute() {
		activity.findViewById(R.id.progress_main).setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	@Override
	protected final void onProgressUpdate(final Integer... values) {
		// Code 0 is the only value this task publishes.
		if (values[0] == 0) {
			Main.showToast(activity.activity, activity.getString(R.string.no_internet));
		}
	}

}
