package com.elrelin.divar;

/**
 * HelpItemListener treats type 0 as a level that lists the items below it, and a positive type as
 * one that opens a detail page.
 */
public final class HelpItem {

    public String title = "";
    public String detail = "";
    public int index = 0;
    public int type = 0;

    public HelpItem() {
    }
}
