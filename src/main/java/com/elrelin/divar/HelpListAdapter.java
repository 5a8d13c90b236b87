/*
 * Backs a list of help topics in which each row shows only the HelpItem title and hides the
 * subtitle. Rows are inflated once and reused through a HelpViewHolder kept in the view's tag.
 * Callers replace items and then notify the adapter.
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

public final class HelpListAdapter extends BaseAdapter {
	/**
	 * Replaced wholesale by the help loader; every element must be a HelpItem, or the cast in
	 * getView fails.
	 */
	public List items = new ArrayList(0);
	private LayoutInflater inflater = null;
	private Context context = null;

	public HelpListAdapter(Context _context) {
		context = _context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public final long getItemId(int i) {
		// Row ids are just positions, so the same id can point to a different topic after items is
		// replaced.
		return i;
	}

	@Override
	public final View getView(int i, View convertView, ViewGroup parent) {
		HelpViewHolder holder;
		HelpItem help = (HelpItem) items.get(i);
		// Only new rows are inflated and given the typeface; reused rows bring their holder back
		// through the tag.
		if (convertView == null) {
			holder = new HelpViewHolder(this);
			// inflate list items from xml file
			convertView = inflater.inflate(R.layout.row, null);
			holder.title = (TextView) convertView.findViewById(R.id.txt_title);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.txt_subtitle);
			// apply font to items
			CommonHelper.applyTypefaceToView(context, holder.title);
			// store view holder object as tag to list item view
			convertView.setTag(holder);
		} else {
			holder = (HelpViewHolder) convertView.getTag();
		}
		holder.title.setText(help.title);
		// The subtitle is hidden on every bind, so a reused row never shows one.
		holder.subtitle.setVisibility(View.GONE);
		return convertView;
	}
}
