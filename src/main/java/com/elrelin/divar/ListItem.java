package com.elrelin.divar;

import android.graphics.Bitmap;

// Data structure representing a title and id
public final class ListItem {
    /**
     * Defaults to "" so ListItemAdapter can measure the title without a null check.
     */
    public String title = "";
    public int id=0;
    public int parentSublist=0;
    public Bitmap icon=null;
}
