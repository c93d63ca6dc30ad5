/*
 * Serves one page of face icons to an AdapterView. The face map's values are copied into an array
 * once, page p covers the slice starting at p * MtsmApplication.NUM, and each cell is an ImageView
 * showing the Integer resource stored in that slot.
 */
package com.ixrera.mts.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 表情页的适配器：第page页的MtsmApplication.NUM个表情图标，顺序同getFaceMap。
 */
public class FaceAdapter extends BaseAdapter {
	private Context context;
	private Object[] faces;
	private int page;

	public FaceAdapter(Context context, int page) {
		this.context = context;
		this.page = page;
		faces = MtsmApplication.getInstance().getFaceMap().values().toArray();
	}

	@Override
	public int getCount() {
		// With 45 faces and NUM 20, page 2 gives min(20, 5) = 5 cells and page 3 gives max(0, -15)
		// = 0.
		return Math.max(0, Math.min(MtsmApplication.NUM, faces.length - page * MtsmApplication.NUM));
	}

	@Override
	public Object getItem(int position) {
		return faces[page * MtsmApplication.NUM + position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// Each map value must be an Integer resource id, or this cast throws ClassCastException.
		iv.setImageResource((Integer) getItem(position));
		return iv;
	}
}
