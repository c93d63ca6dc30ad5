/*
 * Extends the selector with directory navigation, using the context, list, corp, book and
 * directory ids and pinyin maps it inherits from BaseContactAdapter. Types 0 and 2 toggle entries
 * in checks, keyed by phone number, as in the plain selector. Type 202 draws a breadcrumb by
 * walking parent ids up from dirId. Type 203 rows are directories whose click goes to a
 * BookDirClickListener in USE4SELECT mode, built with that row's ids and the pinyin maps. Types 1
 * and 3 inflate a layout but bind nothing.
 */
package com.ixrera.mtsm2.mobile.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.ContactP;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectorContactAdapter2 extends BaseContactAdapter {
	//此处以电话号码为Key简单处理，但如果出现一样的电话号码怎么办？
	public Map<String, ContactP> checks;
	
	public SelectorContactAdapter2(Context context, ArrayList<ContactP> list) {
		this.context = context;
		checks = new HashMap<String, ContactP>();
		if (list == null) {
			this.list = new ArrayList<ContactP>();
		} else {
			this.list = list;
		}
	}
	
	/**
	 * The ids point to the directory shown in the type 202 breadcrumb, and both maps are passed to
	 * every directory row's listener.
	 */
	public SelectorContactAdapter2(Context context, ArrayList<ContactP> list, int corpId,
			int bookId, int dirId,Map pinyinIndexMap,Map pinyinPositionMap) {
		this.context = context;
		checks = new HashMap<String, ContactP>();
		if (list == null) {
			this.list = new ArrayList<ContactP>();
		} else {
			this.list = list;
		}
		this.corpId = corpId;
		this.bookId = bookId;
		this.dirId = dirId;
		this.pinyinIndexMap=pinyinIndexMap;
		this.pinyinPositionMap=pinyinPositionMap;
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
				case 202:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.sl_contact_dir, parent, false);
					break;
				case 3:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.sl_tongxunlu, parent, false);
					break;
				case 203:
					convertView = LayoutInflater.from(context).inflate(
							R.layout.sl_contact_item1, parent, false);
					break;
			}
			h = new Holder();
			h.type = c.getType();
			System.out.println("ContactP type is " + c.getType());
			convertView.setTag(h);
		}

		switch (c.getType()) {
		case 0:
		case 2:
			h.pic = (ImageView) convertView.findViewById(R.id.tx1);
			h.name = (TextView) convertView.findViewById(R.id.tx2);
			h.tel = (TextView) convertView.findViewById(R.id.tx3);

			h.item_chk = (ImageView) convertView.findViewById(R.id.item_chk);
			// The listener is replaced on every bind so it captures the current contact; duplicate
			// numbers share one entry in checks.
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
			System.out.println(c.getTel());
			// The check icon is redrawn from the map on every bind, so recycled rows show the
			// right state.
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
			case 202:
				
				LinearLayout layout=(LinearLayout) convertView.findViewById(R.id.ll_dir);
				// Cleared first because a recycled header still holds the previous path.
				layout.removeAllViews();
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
						android.view.ViewGroup.LayoutParams.FILL_PARENT);
				int dirid=dirId;
				// Each lookup inserts its directory at index 0 and then moves to the parent, so
				// the root ends up first. For example, dirId 7 with parent 3, whose parent is 0,
				// gives the views 3 then 7. The walk stops at a parent id of 0 or less.
				while(dirid>0){
					BookDir dir = new BookDirDao().getBookDir(corpId,
							bookId, dirid);
					if (dir == null) {
						// A directory that is not found ends the bind early, leaving the part of
						// the path built so far.
						return convertView;
					}
					System.out.println(dir.getName());
					TextView textview = getDirTextView(dir, this, BookDirClickListener.ContactUse4.USE4SELECT,null);
					layout.addView(textview, 0, lp1);
					dirid = dir.getParentid();
				}
			
				break;
			case  203:
				h.pic = (ImageView) convertView.findViewById(R.id.tx);
				Map<String, Object> res = Tools.dirLogo(context, h.pic, c);
				h.name = (TextView) convertView.findViewById(R.id.name);
				h.folder = (ImageView) convertView.findViewById(R.id.folder);
				h.folder.setImageResource(R.drawable.more);
				// The folder, edit and info controls are hidden on every directory row in this
				// adapter.
				h.folder.setVisibility(View.GONE);
				convertView.findViewById(R.id.edit).setVisibility(View.GONE);
				convertView.findViewById(R.id.info).setVisibility(View.GONE);
				
				h.name.setText(c.getName());

				// A new listener is made on each bind from this row's corp, book and directory
				// ids, with the shared list, this adapter, the pinyin maps and the dirLogo result.
				BookDirClickListener listener = new BookDirClickListener(context,list, this,
						c.getCorpid(), c.getBookid(), c.getDirid(), pinyinIndexMap, pinyinPositionMap, BookDirClickListener.ContactUse4.USE4SELECT,true,res);
				convertView.setOnClickListener(listener);
				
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
		ImageView folder;// 文件夹背景图片
	}
}
