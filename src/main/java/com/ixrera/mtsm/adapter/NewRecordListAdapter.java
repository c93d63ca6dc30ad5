/*
 * Binds each RecordFroType item to a row showing its title and an unread-count badge, reusing the
 * row's views through a RecordRowHolder kept in the view tag.
 */
package com.ixrera.mtsm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrera.mtsm.bean.RecordFroType;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.List;

public class NewRecordListAdapter extends MyBaseAdapter<RecordFroType> {

	public NewRecordListAdapter(List<RecordFroType> list) {
		super(list);
	}

	@Override
	public View getconvertView(int position, View convertView, ViewGroup parent) {
		final RecordFroType data = list.get(position);
		RecordRowHolder holder;
		if (convertView == null) {
			convertView = UIUtils.inflateView(R.layout.adapter_new_record_list);
			holder = new RecordRowHolder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.msgNum = (TextView) convertView.findViewById(R.id.newcount);
			convertView.setTag(holder);
		} else {
			holder = (RecordRowHolder) convertView.getTag();
		}
		holder.title.setText(data.getTitle());
		// The badge is hidden first so a recycled row never keeps an earlier item's count; any
		// non-zero count shows it, and counts above 99 show "+" instead of the number, e.g. 120
		// gives "+" and 99 gives "99".
		holder.msgNum.setVisibility(View.GONE);
		if (data.getMsgNum() != 0) {
			holder.msgNum.setVisibility(View.VISIBLE);
			if (data.getMsgNum() > 99)
				holder.msgNum.setText("+");
			else
				holder.msgNum.setText(data.getMsgNum() + "");
		}
		return convertView;
	}

	class RecordRowHolder {
		TextView title;
		TextView msgNum;
	}
}
