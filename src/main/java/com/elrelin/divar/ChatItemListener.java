/*
 * Opens ViewChatActivity for the tapped chat row, passing that session's kindex.
 */
package com.elrelin.divar;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ChatItemListener implements AdapterView.OnItemClickListener {

	// our class reference
	final ChatActivity owner;

	ChatItemListener(ChatActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onItemClick(final AdapterView arg0, final View arg1,
			final int pos, final long arg3) {

		// go to chat view
		Intent in = new Intent(owner.context, ViewChatActivity.class);
		// pos indexes owner.sessions directly, so that list must match the shown rows' order.
		in.putExtra("extra_chat_session_index", ((ChatSession) owner.sessions.get(pos)).kindex);
		owner.startActivity(in);

	}
}
