/*
 * Lists groups, one row each: a row inflates standard_item1 once, its name text is rewritten on
 * every bind, and its row id is the group's gid.
 */
package com.ixrera.mts.mobile.contacts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yiqiao.app.R;

import java.util.ArrayList;

/**
 * 分组列表的适配器，一行显示一个分组名称
 */
public class GroupListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<GroupListItem> datas;

	public GroupListAdapter(Context context, ArrayList<GroupListItem> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from gid rather than position, so they follow the group when the list is
		// reordered.
		return datas.get(position).getGid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, and the name is set on every call, so a row never keeps
		// an earlier group's name; inflate uses attachToRoot false because the list attaches the
		// row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.standard_item1, parent, false);
		}
		((TextView) convertView.findViewById(R.id.standard_item1_name_tv)).setText(datas.get(position).getName());
		return convertView;
	}
}
