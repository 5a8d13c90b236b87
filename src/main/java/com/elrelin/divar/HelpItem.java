package com.elrelin.divar;

/**
 * HelpItemListener treats parent 0 as a level that lists the items below it, and a positive parent
 * as one that opens a detail page.
 */
public final class HelpItem {

    public String title = "";
    public String description = "";
    public int kindex = 0;
    public int parentHelp = 0;

    public HelpItem() {
    }
}
