package com.elrelin.divar;

/**
 * One chat session and its newest message, both 0 until set; kindex is what ChatItemListener passes
 * to ViewChatActivity.
 */
public final class ChatSession {

	public int kindex = 0;

	public int lastChatIndex = 0;

	public ChatSession() {
	}

}
