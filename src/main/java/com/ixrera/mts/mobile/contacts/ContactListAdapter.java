/*
 * Adapts a list of contact items to a ListView, one inflated row per item showing the item's name.
 * Rows are recycled through a holder stored in each view's tag, and a click on a row's layout
 * starts the contact detail screen with the item's ID and a one-letter type in the extras. The
 * list passed in is kept by reference, so the owning screen edits that list and then calls
 * notifyDataSetChanged.
 */
package com.ixrera.mts.mobile.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yiqiao.app.R;

import java.util.ArrayList;

public class ContactListAdapter extends BaseAdapter {
	
	/**
	 * 数据
	 */
	private ArrayList<ContactListItem> datas;
	
	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * Holder of the row being bound; it is set again on each getView call, so it carries nothing
	 * from one row to the next.
	 */
	private ViewHolder holder=null;
	
	private class ViewHolder {
		/**
		 * logo图片
		 */
		ImageView standard_item1_logo_iv;
		/**
		 * 名称
		 */
		TextView standard_item1_name_tv;
		/**
		 * 布局
		 */
		LinearLayout standard_item1_ll;
	}
	
	public ContactListAdapter(Activity activity ,ArrayList<ContactListItem> datas) {
		super();
		this.context = activity;
		inflater = (LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (datas == null) {
			this.datas = new ArrayList<ContactListItem>();
		} else {
			this.datas = datas;
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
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
		// The position doubles as the ID, so an ID stays the same only while the list order is
		// unchanged.
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when no recycled view is offered; a recycled row already holds
		// its holder in its tag, which is set below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.standard_item1, null);
			holder = new ViewHolder();
			holder.standard_item1_logo_iv = 
				(ImageView) convertView.findViewById(R.id.standard_item1_logo_iv);
			holder.standard_item1_name_tv = 
				(TextView) convertView.findViewById(R.id.standard_item1_name_tv);
			holder.standard_item1_ll = 
				(LinearLayout) convertView.findViewById(R.id.standard_item1_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		final ContactListItem item = datas.get(position);
		/*
		 * 内容
		 */
		holder.standard_item1_name_tv.setText(datas.get(position).getName());
		// The listener is replaced on every bind, so a recycled row opens the item it now shows,
		// captured as the final item above.
		holder.standard_item1_ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, InfoUI.class);
				Bundle bundle = new Bundle();
				bundle.putLong("ID", item.getId());
				// 'C' 公司通讯录, 'P' 个人通讯录
				if ("CORP".equals(item.getType())) {
					bundle.putChar("TYPE", 'C');
				} else {
					bundle.putChar("TYPE", 'P');
				}
				intent.putExtras(bundle);
				context.startActivity(intent);
		}	
		});
		return convertView;
	}
}
