package com.elrelin.divar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;

/**
 * Loads one advert thumbnail in the background. The parameter is the list position and the result
 * is a Bitmap or null.
 */
final class AdverImageTask extends AsyncTask {

    // our class reference
    final AdverAdapter owner;
    // -1 until this task takes the busy flag
    private int position = -1;
    private ImageView imageView;

    public AdverImageTask(final AdverAdapter adverAdapter, ImageView imageView) {
        super();
        this.owner = adverAdapter;
        this.imageView = imageView;
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        // Null is returned when there is no network or another task already holds imageLoading;
        // the row then keeps its current image.
        Bitmap bm = null;

        // if there is no network just return null to onPostExecute method
        if (!CommonHelper.isNetworkAvailable(owner.context)) {
            return bm;
        }

        // if adver adapter is busy, we must return and dont download
        // additional stuff
        if (owner.imageLoading) {
            return bm;
        } else {

            // we want to start download set busy
            owner.imageLoading = true;
        }

        // choose the position
        position = (Integer) params[0];

        // take image index
        if (((Adver) owner.adverList.get(position)).imageIndex == 0) {

            bm = owner.defaultBitmap;

        } else {

            File fl = new File(Main.mediaDir + "/adver/"
                    + ((Adver) owner.adverList.get(position)).imageIndex + "_resize.jpg");

            // Downloads only when the cached file is missing; decoding always reads the local
            // file.
            if (fl.exists() == false) {
                String link = Main.server + "/adver/"
                        + ((Adver) owner.adverList.get(position)).imageIndex + "_resize.jpg";
                CommonHelper.downloadFile(link, fl.getAbsolutePath());
            }

            // decode
            bm = BitmapFactory.decodeFile(fl.getAbsolutePath());

        }

        return bm;
    }

    @Override
    protected final void onPostExecute(final Object obj) {

        Bitmap bm = (Bitmap) obj;
        // The task that took the busy flag releases it, even when its download failed; a null
        // result leaves the image view unchanged.
        if (position >= 0) {

            // release adapter from busy mode
            owner.imageLoading = false;
        }
        if (bm != null) {
            imageView.setImageBitmap(bm);

        }
    }

}
