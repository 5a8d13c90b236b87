package com.elrelin.divar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the advert list. adverList holds Adver objects, and each row is inflated once and
 * then reused through the AdverHolder stored as its tag.
 */
public final class AdverAdapter extends BaseAdapter {

    public List adverList = new ArrayList(0);
    public boolean showOptions = false;
    // set while an image task is downloading, so only one runs at a time
    boolean imageLoading = false;

    Context context;
    private LayoutInflater inflater;
    Bitmap defaultBitmap;

    public AdverAdapter(Context context) {
        super();

        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Decoded once and shared by every row whose imageIndex is 0, and by AdverImageTask for
        // the same case.
        defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.pic);
    }

    @Override
    public final int getCount() {
        return adverList.size();
    }

    @Override
    public final Object getItem(final int position) {
        return adverList.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View outView,
                              final ViewGroup parent) {
        View convertView = outView;

        // draw adver row
        Adver adver = (Adver) adverList.get(position);
        AdverHolder holder;

        // check whether the row view is already created
        if (convertView == null) {

            // Views are looked up only when a new row is inflated; reused rows get their holder
            // from the tag.
            holder = new AdverHolder(this);
            convertView = inflater.inflate(R.layout.adver_row, null);
            holder.borderLayout = (LinearLayout) convertView
                    .findViewById(R.id.lin_border);
            holder.optionsLayout = (LinearLayout) convertView
                    .findViewById(R.id.lin_options);
            holder.optionsLineLayout = (LinearLayout) convertView
                    .findViewById(R.id.lin_options_line);
            holder.titleText = (TextView) convertView.findViewById(R.id.txt_title);
            holder.descText = (TextView) convertView.findViewById(R.id.txt_desc);
            holder.labelText = (TextView) convertView.findViewById(R.id.txt_label);
            holder.dateText = (TextView) convertView.findViewById(R.id.txt_cdate);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.shareImage = (ImageView) convertView.findViewById(R.id.img_share);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.img_delete);

            // apply our fonts
            CommonHelper.applyTypefaceToView(context, holder.titleText);
            CommonHelper.applyTypefaceToView(context, holder.dateText);
            CommonHelper.applyTypefaceToView(context, holder.descText);
            CommonHelper.applyTypefaceToView(context, holder.labelText);

            // save reference to holder class
            convertView.setTag(holder);

        } else {
            // the row view is reused, take its holder
            holder = (AdverHolder) convertView.getTag();
        }

        // set the title
        holder.titleText.setText(adver.title);

        // price: -2 means change, -1 means agreement, 0 means free,
        // a positive value is the price itself
        String price = "";
        // Any negative price other than -2 and -1 matches no branch and shows an empty price.
        if (adver.price == -2) {

            price = context.getResources().getString(R.string.price_change);

        } else if (adver.price == -1) {

            price = context.getResources().getString(R.string.price_agree);

        } else if (adver.price == 0) {

            price = context.getResources().getString(R.string.price_free);

        } else if (adver.price > 0) {

            // group digits like 1,000,000
            NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);

            // Locale.ENGLISH keeps Latin digits and comma grouping whatever the device locale, so
            // 2500000 shows as "2,500,000" followed by the currency string.
            price = nf.format(adver.price) + " "
                    + context.getResources().getString(R.string.tuman);
        }

        // set price text on holder class
        holder.descText.setText(price);

        // set the cdate
        String[] dateElms = adver.cdate.split("-");
        // cdate must have the form "Y/M/D-h:m:s". A missing part throws
        // ArrayIndexOutOfBoundsException and a non-numeric part throws NumberFormatException, so
        // the row is never drawn.
        String[] daElm = dateElms[0].split("/");
        int[] submitDate = {Integer.valueOf(daElm[0]),
                Integer.valueOf(daElm[1]), Integer.valueOf(daElm[2])};
        daElm = dateElms[1].split(":");
        int[] submitTime = {Integer.valueOf(daElm[0]),
                Integer.valueOf(daElm[1]), Integer.valueOf(daElm[2])};

        // set the submission time string
        String timePass = CommonHelper.formatRelativeTime(submitDate,
                submitTime, context);
        holder.dateText.setText(timePass);

        // check image
        if (adver.image != null) {

            // we can use local bitmap
            holder.iconImage.setImageBitmap(adver.image);

        } else if (adver.imageIndex == 0) {

            // imageIndex 0 means the default picture. A negative index sets nothing, so a reused
            // row keeps its previous bitmap.
            holder.iconImage.setImageBitmap(defaultBitmap);

        } else if (adver.imageIndex > 0) {

            // check file existence
            File f = new File(Main.mediaDir + "/adver/" + adver.imageIndex + "_resize.jpg");

            // The cached file is "<imageIndex>_resize.jpg" under mediaDir/adver, the same path
            // AdverImageTask downloads to.
            if (!f.exists()) {

                // download the image in background
                new AdverImageTask(this, holder.iconImage).execute(position);

            } else {

                // file exist, just decode
                Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
                holder.iconImage.setImageBitmap(bm);

            }
        }

        // if this is last item of adver list, just hide border
        if (position == adverList.size() - 1) {

            // Both branches are needed because a reused row keeps the visibility set for its
            // previous position.
            holder.borderLayout.setVisibility(View.GONE);

        } else {

            holder.borderLayout.setVisibility(View.VISIBLE);
        }

        // check status of adver
        holder.labelText.setVisibility(View.GONE);
        // Status 0 and 2 take priority over soon, so at most one label is shown.
        if (adver.status == 0) {

            holder.labelText.setText(context.getString(R.string.wait_for_confirm));
            holder.labelText.setVisibility(View.VISIBLE);

        }else if (adver.status == 2) {

            holder.labelText.setText(context.getString(R.string.adver_suspended));
            holder.labelText.setVisibility(View.VISIBLE);

        } else if (adver.label == 1) {

            holder.labelText.setText(context.getString(R.string.label_soon));
            holder.labelText.setVisibility(View.VISIBLE);
        }

        // hide the options panel first, show it only when options are enabled
        holder.optionsLayout.setVisibility(View.GONE);
        holder.optionsLineLayout.setVisibility(View.GONE);
        holder.descText.setVisibility(View.VISIBLE);
        // The panels were hidden and the price shown just above so a reused row never shows
        // options when they are turned off.
        if (showOptions) {
            // show option panel at the bottom of adver row
            holder.optionsLayout.setVisibility(View.VISIBLE);
            holder.optionsLineLayout.setVisibility(View.VISIBLE);
            holder.descText.setVisibility(View.GONE);

            if (adver.deleteListener != null) {
                holder.deleteImage.setOnClickListener(adver.deleteListener);
            } else {
                // Clears any listener a reused row kept from the adver it showed before.
                holder.deleteImage.setOnClickListener(null);
            }

            if (adver.shareListener != null) {
                holder.shareImage.setOnClickListener(adver.shareListener);
            } else {
                holder.shareImage.setOnClickListener(null);
            }

        }

        return convertView;
    }
}
