/*
 * Feeds a ListView with one row per SubnumberItem, and each row shows the item's number and name.
 * The constructor keeps the caller's list, or an empty one when given null, so later changes to
 * that list change the row count. getView inflates the contact_item layout only when no recycled
 * view is supplied. It stores both TextViews in a ViewHolder tag, so reused rows skip findViewById
 * and only get new text.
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

public class SubnumberAdapter extends BaseAdapter{
	
    private Context context;
	private ArrayList<SubnumberItem> subItems;
	private LayoutInflater inflater=null;
	/**
	 * Scratch reference reassigned on each getView call; nothing is kept between rows.
	 */
	private ViewHolder holder = null;
	public SubnumberAdapter(Activity activity,
			ArrayList<SubnumberItem> items) {
		super();
		this.context=activity;
		this.inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// A null list becomes an empty one, so the list shows no rows instead of throwing in
		// getCount.
		if(items==null){
			subItems=new ArrayList<SubnumberItem>();
		}else{
		this.subItems = items;
		}
	}
	

	@Override
	public int getCount() {
		return subItems.size();
	}

	@Override
	public Object getItem(int position) {
		return subItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = inflater.inflate(R.layout.contact_item, null);
			holder=new ViewHolder();
			holder.subnumber_item_subnub_tv=(TextView)convertView.findViewById(R.id.subnumber_item_subnub_tv);			
			holder.subnumber_item_name_tv=(TextView)convertView.findViewById(R.id.subnumber_item_name_tv);			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The number is passed as is, while the name below gets an explicit null guard.
		holder.subnumber_item_subnub_tv.setText(subItems.get(position).getSubnub());
		// A null name is shown as an empty string.
		holder.subnumber_item_name_tv.setText(subItems.get(position).getName()==null?"":subItems.get(position).getName());
		return convertView;
	}

	private class ViewHolder {
		TextView subnumber_item_name_tv,subnumber_item_subnub_tv;
	}
}
