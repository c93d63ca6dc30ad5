/*
 * Shows a flat list of ContactP entries in the same row layout as the expandable contact list.
 * Only the name and phone are filled, and the VIP badge is always hidden. Each inflated row caches
 * its views in a Holder, so recycled rows skip the findViewById lookups.
 */
package com.ixrera.mtsm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.ContactP;
import com.yiqiao.app.R;

import java.util.List;

public class MyPhoneContentAdapter extends MyBaseAdapter {

	public MyPhoneContentAdapter(List list) {
		super(list);
	}

	class Holder {
		TextView txname;
		ImageView headImageView;
		TextView txtvipgrade;

		TextView phone;
		ImageView callimage;

	}

	@Override
	public View getconvertView(int position, View convertView, ViewGroup parent) {
		Holder h;
		// The raw list must hold only ContactP objects, otherwise this cast throws
		// ClassCastException.
		ContactP data = (ContactP) list.get(position);

		if (convertView == null) {
			h = new Holder();

			convertView = UIUtils.inflateView(R.layout.sl_tongxunlukf);

			h.txname = (TextView) convertView.findViewById(R.id.tx2);
			h.txtvipgrade = (TextView) convertView.findViewById(R.id.txVipGrade); 

			h.phone = (TextView) convertView.findViewById(R.id.tx3);
			h.callimage = (ImageView) convertView.findViewById(R.id.call);
			h.headImageView = (ImageView) convertView.findViewById(R.id.tx1);


			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		// The badge is hidden on every bind, for new and recycled rows alike.
		h.txtvipgrade.setVisibility(View.GONE);

		h.txname.setText(data.getName());
		 h.phone.setText(data.getTel());
		return convertView;
	}

}
