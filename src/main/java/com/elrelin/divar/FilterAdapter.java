package com.elrelin.divar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Two-line list adapter. items holds TextHolder objects whose title and subtitle must be non-null,
 * since their length is read.
 */
public final class FilterAdapter extends BaseAdapter {

	public List items = new ArrayList(0);

	private LayoutInflater inflater = null;
	private Context context = null;

	public FilterAdapter(Context context) {
		super();

		this.context = context;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, final View outView,
			final ViewGroup parent) {
		View convertView = outView;

		TextHolder holder = (TextHolder) items.get(position);
		FilterHolder viewHolder;

		// check view holder
		if (convertView == null) {
			// create new view
			viewHolder = new FilterHolder(this);
			// A new row is inflated only when there is no view to reuse.
			convertView = inflater.inflate(R.layout.row, null);

			// keep references to the text views
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.txt_title);
			viewHolder.subtitle = (TextView) convertView
					.findViewById(R.id.txt_subtitle);

			// apply fonts
			CommonHelper.applyTypefaceToView(context, viewHolder.title);
			CommonHelper.applyTypefaceToView(context, viewHolder.subtitle);

			// link the view holder as tag to row view
			convertView.setTag(viewHolder);

		} else {

			// the row view is reused, take its holder
			viewHolder = (FilterHolder) convertView.getTag();

		}

		// set the first line, shortened to 35 characters

		String title = holder.text;
		// A 40-character title shows its first 35 characters plus "...", 38 in all; titles of 35
		// or fewer stay unchanged.
		if (holder.text.length() > 35) {
			title = holder.text.substring(0, 35) + "...";
		}
		viewHolder.title.setText(title);

		// set the second line if it is not empty
		if (holder.detail.length() > 0) {
			// Visibility is set in both branches because a reused row keeps the state from its
			// previous item.
			viewHolder.subtitle.setVisibility(View.VISIBLE);
			viewHolder.subtitle.setText(holder.detail);

		} else {
			// just hide text view
			viewHolder.subtitle.setVisibility(View.GONE);
		}


		// return the row view
		return convertView;

	}

}
