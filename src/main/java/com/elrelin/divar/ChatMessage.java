package com.elrelin.divar;

/**
 * One chat message, as stored in table chat. Status 0 is unread.
 */
public final class ChatMessage {
    public int kindex = 0;
    public String text = "";
    /**
     * Date text in the form "Y/M/D-h:m:s".
     */
    public String cdate = "";
    public int sessionIndex = 0;
    public int senderIndex = 0;
    public int receiverIndex = 0;
    public int adverIndex = 0;
    public int status = 0;
}
