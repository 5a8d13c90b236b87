/*
 * Supplies ListItem rows to a list view. Each row is inflated from R.layout.row once, and its text
 * views are cached in a ViewHolder stored as the view's tag. Recycled views reuse that holder, so
 * only the text changes.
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

public final class ListItemAdapter extends BaseAdapter{
	public List <ListItem>items=new ArrayList<>(0);
	private LayoutInflater inflater=null;
	private Context context=null;
	
	public ListItemAdapter(Context context) {
		super();
		this.context=context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	@Override
	public final int getCount() {return items.size();}
	@Override
	public final Object getItem(int position) {return items.get(position);}
	/**
	 * The row position doubles as its id, so ids do not stay with an item when the list changes.
	 */
	@Override
	public final long getItemId(int position) {return position;}
	
	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
		ListItem p=items.get(position);
		ViewHolder holder=null;
		
        if (convertView==null) {
        	holder=new ViewHolder(this);
        	convertView=inflater.inflate(R.layout.row, null);
            holder.titleView=(TextView)convertView.findViewById(R.id.txt_title);
            holder.subtitleView=(TextView)convertView.findViewById(R.id.txt_subtitle);
            
            // The typeface is applied only when a row is first inflated; recycled rows keep it.
            CommonHelper.applyTypefaceToView(context,holder.titleView);
            convertView.setTag(holder);
        }
        else {
        	holder=(ViewHolder)convertView.getTag();
        }
        
        String str=p.title;
        // Titles longer than 35 characters are cut to 35 plus "...", so a 40-character title shows
        // as 38 characters.
        if (str.length()>35) str=str.substring(0,35)+"...";
        holder.titleView.setText(str);
        holder.subtitleView.setVisibility(View.GONE);
        
		return convertView;
	}
}
