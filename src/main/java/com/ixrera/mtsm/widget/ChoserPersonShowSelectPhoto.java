/*
 * Shows a horizontal strip of selected customers, each with a name and a photo, optionally
 * followed by a plus entry. setDatas filters and thins out the caller's list into selectDatas,
 * appends the plus entry when addMoreButton has enabled it, and refreshes the adapter, which reads
 * selectDatas directly by position. Item clicks are looked up in the same list and routed by
 * show_type to OnPhotoClickListener: 1 goes to onClickPersonPhoto and 3 goes to onClickAddPhoto.
 */
package com.ixrera.mtsm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.ui.HorizontalListView;
import com.yiqiao.app.R;

import java.util.ArrayList;

/**
 * @类描述：根据选择的客户展示类别
 */
public class ChoserPersonShowSelectPhoto extends HorizontalListView implements
		AdapterView.OnItemClickListener {

	/**
	 * Private list of the shown entries; setDatas rebuilds it from the caller's list without
	 * keeping that list itself.
	 */
	private ArrayList<New_Address_Bean> selectDatas = new ArrayList<New_Address_Bean>();
	private ChoserPersonShowSelectPhotoAdapter adapter;
	private OnPhotoClickListener onPhotoClickListener;
	/**
	 * Once addMoreButton sets this to true it stays true, so every later setDatas call appends the
	 * plus entry again after the filtered data.
	 */
	private boolean hasMoreButton = false;
	private String addTitle = "";

	public ChoserPersonShowSelectPhoto(Context context, AttributeSet attrs) {
		super(context, attrs);
		adapter = new ChoserPersonShowSelectPhotoAdapter();
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	public void setDatas(ArrayList<New_Address_Bean> datas) {
		selectDatas.clear();
		selectDatas.addAll(datas);

		// Keeps only show_type 1 or 3; the i-- after a removal makes the loop re-check the element
		// that shifted into slot i.
		for (int i = 0; i < selectDatas.size(); i++) {
			New_Address_Bean new_Address_Bean = selectDatas.get(i);
			if (1 == new_Address_Bean.getShow_type()
					|| 3 == new_Address_Bean.getShow_type()) {

			} else {
				selectDatas.remove(new_Address_Bean);
				i--;
			}
		}

		// Thins out duplicates as judged by New_Address_Bean.equals; each match found after index
		// i removes the first element in the list that equals data.
		for (int i = 0; i < selectDatas.size(); i++) {
			New_Address_Bean data = selectDatas.get(i);
			for (int j = i + 1; j < selectDatas.size(); j++) {
				if (data.equals(selectDatas.get(j))) {
					selectDatas.remove(data);
				}
			}
		}
		// The added entry uses show_type 3, so getView draws it as the add button and onItemClick
		// routes it to onClickAddPhoto; addTitle becomes its label.
		if (hasMoreButton) {
			New_Address_Bean bean = new New_Address_Bean();
			bean.setShow_type(3);
			bean.setName(addTitle);
			selectDatas.add(bean);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * A null title changes nothing. Otherwise it enables the plus entry and calls setDatas with an
	 * empty list, which clears any shown customers and leaves only the plus entry.
	 */
	public void addMoreButton(String title) {
		if (title != null) {
			hasMoreButton = true;
			this.addTitle = title;
			ArrayList<New_Address_Bean> arrayList = new ArrayList<New_Address_Bean>();
			setDatas(arrayList);
		}
	}

	class ChoserPersonShowSelectPhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return selectDatas.size();
		}

		/**
		 * onItemClick does not use getItem or getItemId; it reads selectDatas by position instead.
		 */
		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			New_Address_Bean new_Address_Bean = selectDatas.get(position);
			MyViewHolder holder;
			// Only new rows inflate the layout and cache the two child views in a MyViewHolder
			// tag; recycled rows reuse that holder.
			if (null == convertView) {
				holder = new MyViewHolder();
				convertView = UIUtils
						.inflateView(R.layout.adapter_choseperson_selectphoto_item);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.photo = (ImageView) convertView.findViewById(R.id.photo);
				convertView.setTag(holder);
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}
			// Any show_type other than 3 gets the customer photo, looked up by corp id and a_id
			// passed as strings; show_type 3 gets add_button as both background and image.
			if (3 != new_Address_Bean.getShow_type()) {
				UIUtils.showCorpPhoto(
						String.valueOf(new_Address_Bean.getCorpid()),
						String.valueOf(new_Address_Bean.getA_id()), holder.photo);
			} else {
				holder.photo.setBackgroundResource(R.drawable.add_button);
				holder.photo.setImageResource(R.drawable.add_button);
			}

			holder.name.setText(new_Address_Bean.getName());
			return convertView;
		}

		class MyViewHolder {
			TextView name;
			ImageView photo;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		New_Address_Bean new_Address_Bean = selectDatas.get(position);
		// Positions match selectDatas one to one because getCount returns its size. Other
		// show_type values are ignored, and with no listener set a click does nothing.
		switch (new_Address_Bean.getShow_type()) {
		case 1:
			if (onPhotoClickListener != null) {
				onPhotoClickListener.onClickPersonPhoto(new_Address_Bean);
			}
			break;
		case 3:
			if (onPhotoClickListener != null) {
				onPhotoClickListener.onClickAddPhoto(new_Address_Bean);
			}
			break;
		}
	}

	public void setOnPhotoClickListener(OnPhotoClickListener onPhotoClickListener) {
		this.onPhotoClickListener = onPhotoClickListener;
	}

	public interface OnPhotoClickListener {
		/**
		 * 点击客户头像
		 * 
		 * @param new_Address_Bean
		 */
		public void onClickPersonPhoto(New_Address_Bean new_Address_Bean);

		/**
		 * 点击加号图标
		 * 
		 * @param new_Address_Bean
		 */
		public void onClickAddPhoto(New_Address_Bean new_Address_Bean);
	}
}
