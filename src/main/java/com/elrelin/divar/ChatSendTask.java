/*
 * Sends a chat message from an open conversation in ViewChatActivity and refreshes that
 * conversation. doInBackground posts send_chat with the box text, the advert index of the first
 * shown message and counterpartIndex as receiver; when offline it publishes code 0 instead.
 * onPostExecute handles an "ok~date~sessionIndex~messageIndex" reply: it stores the message,
 * replaces the session row, clears the box, reloads the list and scrolls to the end. The text
 * field carries the posted text from the background thread to onPostExecute.
 */
package com.elrelin.divar;

import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class ChatSendTask extends AsyncTask<Object, Integer, Object> {

	final ViewChatActivity activity;
	// the message as it was sent, kept for the local copy
	private String text;

	ChatSendTask(ViewChatActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object... params) {

		String result = null;

		if (CommonHelper.isNetworkAvailable(activity.context) == false) {
			publishProgress(0);
		} else {
			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("action", "send_chat"));
			nameValuePairs.add(new BasicNameValuePair("password_code", Main.passwordCode));
			text = ((EditText) activity.findViewById(R.id.edittext_chat)).getText().toString();
			// Newlines are posted as "::", while the local copy below keeps them unchanged.
			nameValuePairs.add(new BasicNameValuePair("description", text.replace("\n", "::")));
			// The adapter must already hold at least one message, because the advert index is
			// taken from items.get(0).
			nameValuePairs.add(new BasicNameValuePair("kindex", String.valueOf(activity.adapter.items.get(0).adverIndex)));
			nameValuePairs.add(new BasicNameValuePair("receiver_index", String.valueOf(activity.counterpartIndex)));
			result = CommonHelper.sendPostRequest(nameValuePairs);
		}

		return result;

	}

	@Override
	protected final void onPostExecute(final Object data) {
		if (activity.context != null) {
			final String result = (String) data;
			activity.findViewById(R.id.progress).setVisibility(View.GONE);
			// A null reply (offline) or an empty one only hides the progress bar.
			if (result != null && result.length() != 0) {
				final String[] row = result.split("~");
				if (row[0].equals("ok")) {
					final ChatMessage chatMessage = new ChatMessage();
					chatMessage.cdate = row[1];
					chatMessage.status = 1;
					chatMessage.receiverIndex = activity.counterpartIndex;
					chatMessage.senderIndex = Main.userIndex;
					chatMessage.text = text;
					chatMessage.adverIndex = activity.adapter.items.get(0).adverIndex;
					chatMessage.sessionIndex = Integer.valueOf(row[2]);
					chatMessage.kindex = Integer.valueOf(row[3]);
					Main.database.insertChatMessage(chatMessage);
					final ChatSession chatSession = new ChatSession();
					chatSession.kindex = chatMessage.sessionIndex;
					chatSession.lastChatIndex = chatMessage.kindex;
					// Deleting first keeps a single chat_session row per session, now pointing at
					// the new message.
					Main.database.execute("delete from chat_session where (kindex='" + chatSession.kindex + "')");
					Main.database.insertChatSession(chatSession);
					((EditText) activity.findViewById(R.id.edittext_chat)).setText("");
					// The reload uses the activity's own sessionIndex, not the one in the reply,
					// and orders by kindex so the new message comes last.
					activity.adapter.items = Main.database.getChatMessages("where (chat_session_index='" + activity.sessionIndex + "') order by kindex asc");
					((BaseAdapter) activity.listView.getAdapter()).notifyDataSetChanged();
					// Scrolls to the last row, which is the message just sent.
					activity.listView.setSelection(activity.listView.getCount() - 1);
				}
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
		if (values[0] == 0) {
			Main.showToast(activity.activity, activity.getString(R.string.no_internet));
		}
	}

}
