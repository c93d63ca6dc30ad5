/*
 * Lists the orders stored for a user, showing each order's title and order number in a recycled
 * row. The data is loaded from OrdersDao only when setUserID runs, so that call must come before
 * the list asks for a count or a row.
 */
package com.ixrera.mtsm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mtsm.dao.OrdersDao;
import com.ixrera.mtsm.litebean.Orders;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.List;

public class FileListAdapter extends BaseAdapter {

	private List<Orders> list;
	Holder holder;
	private String userID;

	/**
	 * Each call replaces the whole list with a fresh query; the argument is not kept in the userID
	 * field.
	 */
	public void setUserID(String UserID) {
		OrdersDao ordersDao = new OrdersDao();
		list = ordersDao.getList(UserID);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply row positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Orders orders = (Orders) list.get(position);
		holder = null;
		// A row is inflated, and its child views cached in a Holder tag, only when no recycled
		// view is offered; later binds read the tag back.
		if (convertView == null) {
			holder = new Holder();
			convertView = UIUtils.inflateView(R.layout.new_filelist_item);
			holder.new_filelist_check = (CheckBox) convertView.findViewById(R.id.new_filelist_check);
			holder.new_filelist_show = (ImageView) convertView.findViewById(R.id.new_filelist_show);
			holder.new_filelist_name = (TextView) convertView.findViewById(R.id.new_filelist_name);
			holder.new_filelist_listnumb = (TextView) convertView.findViewById(R.id.new_filelist_listnumb);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The checkbox is hidden on every bind, so a recycled row never shows it.
		holder.new_filelist_check.setVisibility(View.GONE);
		holder.new_filelist_name.setText(orders.getTitle());
		holder.new_filelist_listnumb.setText(orders.getOrderNO());
		return convertView;
	}

	class Holder {
		CheckBox new_filelist_check;
		ImageView new_filelist_show;
		TextView new_filelist_name;
		TextView new_filelist_listnumb;
	}

}
