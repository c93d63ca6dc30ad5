/*
 * Draws the contact edit screen from raw maps. Each row reads the map one index ahead of its
 * position: row 0 shows that map's content as the name, and middle rows show its type. The last
 * position always shows the add-category layout. Delete taps only show a toast and leave the list
 * unchanged.
 */
package com.ixrera.mtsm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.HashMap;
import java.util.List;

/**
 * 联系人的编辑界面
 */
public class EGTEditContentAdapter extends BaseAdapter implements
		View.OnClickListener {
	private List<HashMap> content_type;
	/**
	 * Scratch field holding the map read by the latest getView call.
	 */
	private HashMap hashMap;

	public EGTEditContentAdapter(List<HashMap> content_type) {
		this.content_type = content_type;
	}

	@Override
	public int getCount() {
		return content_type.size();
	}

	@Override
	public Object getItem(int position) {
		return content_type.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The last row reads no map and keeps whatever an earlier call left in hashMap, since its
		// layout needs none.
		if (position != content_type.size() - 1)
			hashMap = content_type.get(position + 1);
		// 第一栏显示姓名
		if (position == 0) {

			convertView = UIUtils
					.inflateView(R.layout.new_detailecontent_firstshow);
			TextView new_detailcontent_fitstshow_name = (TextView) convertView
					.findViewById(R.id.new_detailcontent_fitstshow_name);
			// Needs at least two entries. With one entry, position 0 is also the last, so hashMap
			// may still be null here.
			String name = (String) hashMap.get("content");
			new_detailcontent_fitstshow_name.setText(name);
		}

		// 只有最后一个item是添加类别的布局，直接inflate
		else if (position == content_type.size() - 1) {
			convertView = UIUtils
					.inflateView(R.layout.new_detailecontent_lasthow);
		}

		else {
			convertView = UIUtils
					.inflateView(R.layout.new_egt_editcontent_content);
			// The adapter itself handles delete taps through its onClick.
			convertView.findViewById(R.id.new_egt_editcontent_delete)
					.setOnClickListener(this);

			TextView new_egt_editcontent_title = (TextView) convertView
					.findViewById(R.id.new_egt_editcontent_title);
			TextView new_egt_editcontent_content = (TextView) convertView
					.findViewById(R.id.new_egt_editcontent_content);

			String type = (String) hashMap.get("type");
			new_egt_editcontent_title.setText(type);
			new_egt_editcontent_content.setText("123456789");
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击删除按钮时提示
		case R.id.new_egt_editcontent_delete:
			// Only a short toast is shown. No data is removed and the list is not refreshed.
			Toast.makeText(UIUtils.getContext(), "删除这个条目", Toast.LENGTH_SHORT)
					.show();
			break;

		default:
			break;
		}

	}
}
