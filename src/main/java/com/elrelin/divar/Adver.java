package com.elrelin.divar;

import android.graphics.Bitmap;
import android.view.View;

/**
 * One advert, as stored in table adver. image is the decoded cover thumbnail and the two listeners
 * serve the row's share and delete buttons.
 */
public final class Adver {
    public int kindex = 0;
    public String title = "";
    public String description = "";
    public int locationIndex = 0;
    public int sublistIndex = 0;
    public int userIndex = 0;
    /**
     * Date text in the form "Y/M/D-h:m:s".
     */
    public String cdate = "";
    public int price = 0;
    public String email = "";
    public String mobile = "";
    public int enableChat = 0;
    public int shareEmail = 0;
    public int label = 0;
    public int ladder = 0;
    public int costStatus = 0;
    public int costStatusPrice = 0;
    public int status = 0;
    public int imageIndex = 0;
    public Bitmap image = null;
    public String[] data = {"", "", "", "", "", "", "", "", ""};
    public int[] imageIndexes = new int[0];
    public View.OnClickListener shareListener = null;
    public View.OnClickListener deleteListener = null;
}
