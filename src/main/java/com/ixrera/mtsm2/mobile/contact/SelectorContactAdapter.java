/*
 * Renders contacts for multi-selection and keeps the chosen ones in the public checks map, keyed
 * by phone number. Touching a contact row's check image toggles its entry and swaps the icon. Each
 * bind redraws the icon from the map, so recycled rows always show the current state. Type 1 rows
 * are inflated with nothing bound, and type 100 index headers show only the name.
 */
package com.ixrera.mtsm2.mobile.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.ContactP;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectorContactAdapter extends BaseAdapter {
	
	private ArrayList<ContactP> list = new ArrayList<ContactP>();
	private Context context;
	//此处以电话号码为Key简单处理，但如果出现一样的电话号码怎么办？
	public Map<String, ContactP> checks;
	
	public SelectorContactAdapter(Context context, ArrayList<ContactP> list) {
		this.context = context;
		checks = new HashMap<String, ContactP>();
		if (list == null) {
			this.list = new ArrayList<ContactP>();
		} else {
			this.list = list;
		}
	}


	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactP c = list.get(position);

		Holder h;
		if (convertView == null) {
			h = new Holder();
		} else {
			h = (Holder) convertView.getTag();
		}
		// A layout is inflated when there is no recycled view or the recycled one was built for
		// another type; a fresh holder then records the new type.
		if (convertView == null || h.type != c.getType()) {
			switch (c.getType()) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.sl_contact_selector_item, parent, false);
				break;
			case 2:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.sl_contact_selector_item, parent, false);
				
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.sl_qunzu_item, parent, false);
				break;
			case 100:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.sl_pinyin_index, parent, false);
				break;
			}
			h = new Holder();
			h.type = c.getType();
			convertView.setTag(h);
		}

		switch (c.getType()) {
		case 0:
		case 2:
			h.pic = (ImageView) convertView.findViewById(R.id.tx1);
			h.name = (TextView) convertView.findViewById(R.id.tx2);
			h.tel = (TextView) convertView.findViewById(R.id.tx3);

			h.item_chk = (ImageView) convertView.findViewById(R.id.item_chk);
			// The listener is replaced on every bind so it captures the contact now in this row;
			// it returns false, so the touch is not consumed.
			h.item_chk.setOnTouchListener(new View.OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					if (checks.containsKey(c.getTel())) {
						checks.remove(c.getTel());
						((ImageView)v).setImageResource(R.drawable.item_unchk);	
					}else {
						checks.put(c.getTel(),c);
						((ImageView)v).setImageResource(R.drawable.item_chk);
					}
					return false;
				}
			});

			h.name.setText(c.getName());
			h.tel.setText(c.getTel());
			// Redrawn from the map on every bind so a recycled view never keeps another contact's
			// check state.
			if (checks.containsKey(c.getTel())) {
				h.item_chk.setImageResource(R.drawable.item_chk);			
			}else{
				h.item_chk.setImageResource(R.drawable.item_unchk);
			}
			Tools.face(context, h.pic, c.getTel());
			break;
		case 100:
			h.name = (TextView) convertView.findViewById(R.id.tx1);
			h.name.setText(c.getName());
			break;
		}

		

		return convertView;
	}

	class Holder {
		int type;

		ImageView pic;
		TextView name;
		TextView tel;
		ImageView item_chk;
	}
}
