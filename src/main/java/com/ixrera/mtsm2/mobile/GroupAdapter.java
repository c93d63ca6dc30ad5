/*
 * List adapter with one group name per row. It reuses the selector's row layout with the check
 * image hidden. It keeps the caller's list rather than a copy, so the caller changes that list and
 * calls notifyDataSetChanged.
 */
package com.ixrera.mtsm2.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.model.Group1;
import com.yiqiao.app.R;

import java.util.ArrayList;

/**
 * 群组列表，一行一个群组名称；列表由调用方填充后notifyDataSetChanged
 */
public class GroupAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Group1> list;

	public GroupAdapter(Context context, ArrayList<Group1> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the groups' own ids, not positions.
		return list.get(position).getGroupid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sl_qunzu_item, parent, false);
			// Hidden once at inflation; recycled rows stay hidden because nothing here shows the
			// image again.
			convertView.findViewById(R.id.item_chk).setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.tx2)).setText(list.get(position).getName());
		return convertView;
	}
}
