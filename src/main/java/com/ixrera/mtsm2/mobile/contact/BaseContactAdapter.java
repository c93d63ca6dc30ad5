/*
 * Base list adapter for contact screens that holds the shared contact list, two pinyin lookup maps
 * and the corp, book and dir ids of the directory being shown. Its own adapter methods report no
 * rows. getDirTextView builds a clickable directory row whose BookDirClickListener shares this
 * adapter's list and maps, so a click rewrites them in place and refreshes the adapter.
 */
package com.ixrera.mtsm2.mobile.contact;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mtsm2.mobile.ContactP;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.Map;

public class BaseContactAdapter extends BaseAdapter{

	public Context context;
	/**
	 * Rows shown by the adapter; BookDirClickListener clears and refills this same list object, so
	 * a listener built before the field is replaced keeps filling the old list.
	 */
	public ArrayList<ContactP> list = new ArrayList<ContactP>();
	/**
	 * Keyed by the first pinyin character of each person, recording which letters already have a
	 * header row.
	 */
	public Map pinyinIndexMap;
	/**
	 * Maps each header letter, as a String, to that header's index in list, so the list can jump
	 * to a letter.
	 */
	public Map pinyinPositionMap;
	
	public Map getPinyinIndexMap() {
		return pinyinIndexMap;
	}
	
	public void setPinyinIndexMap(Map pinyinIndexMap) {
		this.pinyinIndexMap = pinyinIndexMap;
	}
	
	public Map getPinyinPositionMap() {
		return pinyinPositionMap;
	}
	
	public void setPinyinPositionMap(Map pinyinPositionMap) {
		this.pinyinPositionMap = pinyinPositionMap;
	}
	
	//当前联系人corpid
	public int corpId;
	
	public int getCorpId() {
		return corpId;
	}
	
	public void setCorpId(int corpId) {
		this.corpId = corpId;
	}
	
	//当前联系人bookid
	public int bookId;
	
	public int getBookId() {
		return bookId;
	}
	
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	
	//当前联系人dirid
	public int dirId;
	
	public int getDirId() {
		return dirId;
	}
	
	public void setDirId(int dirId) {
		this.dirId = dirId;
	}
	
	@Override
	public int getCount() {
		return 0;
	}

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
		return null;
	}
	
	/**
	 * 动态生成dirTextView
	 * @param dir
	 * @param adapter
	 * @param use4
	 * @param parentRes
	 * @return
	 */
	public TextView getDirTextView(BookDir dir, BaseContactAdapter adapter, BookDirClickListener.ContactUse4 use4, Map<String, Object> parentRes){
		
		// context must already be assigned, since both the view and its drawables come from it.
		TextView textview = new TextView(context);
		textview.setText(dir.getName());
		textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		textview.setTextColor(Color.rgb(73, 73, 73));
		textview.setGravity(Gravity.CENTER_VERTICAL);
		textview.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.textview_bg));
		textview.setClickable(true);
		Drawable nav_up = context.getResources().getDrawable(R.drawable.mm_submenu_normal);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		textview.setCompoundDrawables(null, null, nav_up, null);
		// The listener gets the dir's own ids, this adapter's list and maps, and loadBaseDir
		// false, so clicking a dir with id 1 only broadcasts the load start instead of rebuilding
		// the list.
		BookDirClickListener listener = new BookDirClickListener(context, list, adapter, dir.getCorpid(), dir.getBookid(), dir.getDirid(), pinyinIndexMap, pinyinPositionMap, use4, false, parentRes);
		textview.setOnClickListener(listener);
		return textview;
	}
}
