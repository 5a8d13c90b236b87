package com.elrelin.divar;

/**
 * Two integer fields, both 0 until set; index is what ChatItemListener passes to ViewChatActivity.
 */
public final class ChatSession {

	public int index = 0;

	public int counterpartIndex = 0;

	public ChatSession() {
	}

}
