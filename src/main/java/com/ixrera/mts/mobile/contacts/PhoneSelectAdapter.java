/*
 * Adapter for a list where each row shows a PhoneSelectItem's number, name and a check box. The
 * caller's list is kept by reference, so changes to it appear after notifyDataSetChanged; row
 * views are recycled with their child views cached in a ViewHolder stored as the view's tag.
 */
package com.ixrera.mts.mobile.contacts;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yiqiao.app.R;

import java.util.ArrayList;

/**
 * 手机通讯录选择联系人适配器
 * 
 */
public class PhoneSelectAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the caller's list directly; a null argument is replaced by an empty list, so getCount
	 * never sees null.
	 */
	private ArrayList<PhoneSelectItem> selectItems;// 数据源
	private LayoutInflater inflater;// 视图容器
	/**
	 * Reassigned on every getView call; it only refers to the row being bound at that moment.
	 */
	private ViewHolder holder = null;

	public PhoneSelectAdapter(Activity context,
			ArrayList<PhoneSelectItem> selectItems) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (selectItems == null)
			this.selectItems = new ArrayList<PhoneSelectItem>();
		else
			this.selectItems = selectItems;

	}
	
	
	
	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}



	@Override
	public int getCount() {
		return selectItems.size();
	}

	@Override
	public Object getItem(int position) {
		return selectItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated without a parent and its child views are looked up once; recycled
		// rows reuse the holder from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.phone_select_item, null);

			holder = new ViewHolder();

			holder.phone_select_item_number_tv = (TextView) convertView
					.findViewById(R.id.phone_select_item_number_tv);

			holder.phone_select_item_name_tv = (TextView) convertView
					.findViewById(R.id.phone_select_item_name_tv);

			holder.phone_select_item_check = (CheckBox) convertView
					.findViewById(R.id.phone_select_item_check);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field is set on each bind, including the check state, so a recycled row never
		// keeps the previous row's values; a null name is shown as an empty string.
		PhoneSelectItem psi = selectItems.get(position);

		// 设置 联系人号码
		holder.phone_select_item_number_tv.setText(selectItems.get(position)
				.getNumber());

		// 设置联系人名字
		holder.phone_select_item_name_tv
				.setText(selectItems.get(position).getName() == null ? ""
						: selectItems.get(position).getName());

		// 设置选中状态
		holder.phone_select_item_check.setChecked(selectItems.get(position)
				.getIsChecked());
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		// 联系人的号码
		TextView phone_select_item_number_tv;
		// 名字
		TextView phone_select_item_name_tv;
		// 是否选中
		CheckBox phone_select_item_check;
	}
}
