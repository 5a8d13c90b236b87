/*
 * Builds one chat row for each ChatMessage in items. The row layout depends on whether the
 * message's senderIndex equals Main.userIndex. The row shows the message text and a relative time
 * made by CommonHelper.formatRelativeTime from the parsed cdate. outView is never reused, so each
 * call inflates a fresh row.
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

/**
 * Adapter for the chat list; items holds ChatMessage objects.
 */
public final class ChatAdapter extends BaseAdapter {

	/**
	 * Public so callers can fill or replace it; getCount and getView read it on each call, so a
	 * change shows only after the list is redrawn.
	 */
	public List<ChatMessage> items = new ArrayList<ChatMessage>(0);

	private LayoutInflater inflater = null;
	private Context context = null;

	public ChatAdapter(Context context) {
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
		View convertView;

		// draw message row
		ChatMessage messRaw = items.get(position);

		// messages of the current user use the mirrored layout
		if (messRaw.senderIndex != Main.userIndex) {

			convertView = inflater.inflate(R.layout.chat_row, null);
			
		}else{
			
			convertView = inflater.inflate(R.layout.chat_row_mirror, null);
		}

		TextView desc = (TextView) convertView
				.findViewById(R.id.txt_description);
		TextView cdate = (TextView) convertView.findViewById(R.id.txt_cdate);

		// apply our fonts
		CommonHelper.applyTypefaceToView(context, desc);
		CommonHelper.applyTypefaceToView(context, cdate);

		// set the message text
		desc.setText(messRaw.text);

		// set the cdate
		String[] dateElms = messRaw.cdate.split("-");
		// cdate must have the form a/b/c-h:m:s: splitting on '-', then on '/' and ':', must give
		// three numeric parts each, or indexing or Integer.valueOf throws.
		String[] daElm = dateElms[0].split("/");
		int[] submitDate = { Integer.valueOf(daElm[0]),
				Integer.valueOf(daElm[1]), Integer.valueOf(daElm[2]) };
		daElm = dateElms[1].split(":");
		int[] submitTime = { Integer.valueOf(daElm[0]),
				Integer.valueOf(daElm[1]), Integer.valueOf(daElm[2]) };

		// set the submission time string
		String timePass = CommonHelper.formatRelativeTime(submitDate,
				submitTime, context);
		cdate.setText(timePass);

		return convertView;
	}
}
