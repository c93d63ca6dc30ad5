/*
 * Feeds a ListView with one row per HntgrpItem, and each row shows only that item's remarks. The
 * constructor keeps the caller's list rather than a copy, so the row count follows later changes
 * to that list. getView inflates the row layout only when the ListView has no recycled view to
 * reuse, and stores the row's TextView in a ViewHolder tag so later calls skip findViewById.
 */
package com.ixrera.mts.mobile.pbx;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yiqiao.app.R;

import java.util.ArrayList;

public class HntgrpAdapter extends BaseAdapter{
	
    private Context context;
	private ArrayList<HntgrpItem> ccenterItems;
	private LayoutInflater inflater=null;
	/**
	 * Scratch reference reassigned on every getView call; it carries no state between rows.
	 */
	private ViewHolder holder = null;
	public HntgrpAdapter(Activity activity,
			ArrayList<HntgrpItem> items) {
		super();
		this.context=activity;
		this.inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if(items==null){
			ccenterItems=new ArrayList<HntgrpItem>();
		}else{
		this.ccenterItems = items;
		}
	}
	

	@Override
	public int getCount() {
		return ccenterItems.size();
	}

	@Override
	public Object getItem(int position) {
		return ccenterItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items are inserted or removed ahead
		// of a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = inflater.inflate(R.layout.hntgrp_item, null);
			holder=new ViewHolder();
			holder.hntgrp_item_remarks_tv=(TextView)convertView.findViewById(R.id.hntgrp_item_remarks_tv);			
			convertView.setTag(holder);
		}else{
			// A recycled view always carries the holder set below, because every view this adapter
			// creates is tagged before it is returned.
			holder = (ViewHolder) convertView.getTag();
		}
		// A null remarks value is shown as an empty string.
		holder.hntgrp_item_remarks_tv.setText(ccenterItems.get(position).getRemarks()==null?"":ccenterItems.get(position).getRemarks());
		return convertView;
	}

	private class ViewHolder {
		TextView hntgrp_item_remarks_tv;
	}
}
