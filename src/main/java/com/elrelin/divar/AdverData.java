package com.elrelin.divar;

/**
 * One field of a category, as stored in table sublist_data. Type 0 is an input, type 1 a choice
 * among the "::"-separated options.
 */
public final class AdverData {
    public int kindex = 0;
    public String title = "";
    public int sublistIndex = 0;
    public String options = "";
    public int type = 0;
    public int important = 0;
}
