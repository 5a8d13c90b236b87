/*
 * List adapter that shows SubItem entries as rows of the row layout. Each row shows the item's
 * name as its title and hides the subtitle. Callers replace or edit the public items list and then
 * notify the adapter, and each row's position also serves as its id. Rows are recycled through a
 * LocationViewHolder kept in the view tag, so the view lookups and the typeface are done only when
 * a row is first inflated.
 */
package com.elrelin.divar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class LocationAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    public List<SubItem> items;

    public LocationAdapter(Context context) {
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
        LocationViewHolder holder;
        SubItem item = this.items.get(position);
        if (convertView == null) {
            holder = new LocationViewHolder(this);
            convertView = this.inflater.inflate(R.layout.row, null);
            holder.title = (TextView) convertView.findViewById(R.id.txt_title);
            holder.subtitle = (TextView) convertView.findViewById(R.id.txt_subtitle);
            CommonHelper.applyTypefaceToView(this.context, holder.title);
            convertView.setTag(holder);
        } else {
            holder = (LocationViewHolder) convertView.getTag();
        }
        String title = item.name;
        // Long titles are cut to 35 characters
        if (title.length() > 35) {
            // Example: a 40-character name becomes its first 35 characters plus "...", which is 38
            // characters in all.
            title = title.substring(0, 35) + "...";
        }
        holder.title.setText(title);
        // The subtitle is hidden on every call, so a recycled row cannot bring back a visible
        // subtitle.
        holder.subtitle.setVisibility(View.GONE);
        return convertView;
    }
}
