/*
 * List adapter that shows ListItem entries as icon-and-title rows from parent_sublist_row. Callers
 * replace or change the public items list and then notify the adapter, and each row's id is its
 * position. Rows are recycled through a SubListViewHolder kept in the view tag. The view lookups
 * and typeface run once per inflated row, while the text and bitmap are reset on every call.
 */
package com.elrelin.divar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class SubListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    public List<ListItem> items;

    public SubListAdapter(Context context) {
        // Starts empty, so no rows show until items is filled and the adapter is notified.
        this.items = new ArrayList(0);
        this.inflater = null;
        this.context = null;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SubListViewHolder holder;
        ListItem item = this.items.get(position);
        if (convertView == null) {
            holder = new SubListViewHolder(this);
            convertView = this.inflater.inflate(R.layout.parent_sublist_row, null);
            holder.title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            CommonHelper.applyTypefaceToView(this.context, holder.title);
            convertView.setTag(holder);
        } else {
            holder = (SubListViewHolder) convertView.getTag();
        }
        holder.title.setText(item.title);
        // Setting the bitmap on every call, even when it is null, stops a recycled row from
        // keeping its previous item's icon.
        holder.icon.setImageBitmap(item.icon);
        return convertView;
    }
}
