package com.ixrera.mtsm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters: holds the rows in list and hands each row view to getconvertView.
 * A null list counts as empty.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
	protected List<T> list;

	public MyBaseAdapter(List<T> list) {
		// The given list itself is kept, so later changes to it show after notifyDataSetChanged.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is its position, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getconvertView(position, convertView, parent);
	}

	public abstract View getconvertView(int position, View convertView, ViewGroup parent);
}
