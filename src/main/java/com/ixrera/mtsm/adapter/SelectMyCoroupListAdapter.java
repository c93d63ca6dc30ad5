/*
 * Shows a checkable list of AD_GROUP rows, each with a title and a photo, and keeps the chosen
 * group IDs in one static list that every instance of this adapter shares. The constructor starts
 * a background thread that calls getGroupPhoto for each group. Until that thread finishes, rows
 * show the empty group photo; it then posts a refresh on the UI thread. Check boxes write straight
 * into the shared list, which callers read, fill or clear through the public methods.
 */
package com.ixrera.mtsm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mtsm.bean.AD_GROUP;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

public class SelectMyCoroupListAdapter extends MyBaseAdapter {

	/**
	 * Static, so a selection outlives any single adapter and stays until setSelectDataIsEmpty
	 * clears it.
	 */
	private static ArrayList<String> isSelectedData = new ArrayList<String>();

	/**
	 * Set to true only by loadP after its loop ends, and read while rows are bound on the UI
	 * thread.
	 */
	private boolean loadPhoto=false;

	public SelectMyCoroupListAdapter(List list) {
		super(list);
		new Thread(loadP).start();
	}

	// Preloads the group photos in the background, then refreshes the list
	private Runnable loadP=new Runnable() {

		@Override
		public void run() {
			if(list.size()==0){
				return;
			}
			// An exception for one group is swallowed, so the later groups still get their photos
			// loaded.
			for (int i = 0; i < list.size(); i++) {
				final AD_GROUP g = (AD_GROUP) list.get(i);
				try{
					UIUtils.getGroupPhoto(g.getGid());
				}catch(Exception e){

				}
			}
			loadPhoto = true;
			UIUtils.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
	};

	@Override
	public View getconvertView(int position, View convertView, ViewGroup parent) {

		final AD_GROUP g = (AD_GROUP) list.get(position);

		GroupViewHolder h;
		if (convertView == null) {
			convertView = UIUtils.inflateView(R.layout.adapter_selectmycroup);
			h = new GroupViewHolder();
			h.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			h.title = (TextView) convertView.findViewById(R.id.title);
			h.photo = (ImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(h);
		} else {
			h = (GroupViewHolder) convertView.getTag();
			// Detaching the old listener before setChecked below keeps a recycled row from firing
			// the previous group's listener and changing that group's selection.
			h.checkbox.setOnCheckedChangeListener(null);
		}
		h.title.setText(g.getgName());
		if(loadPhoto){
			try{
				h.photo.setImageBitmap(UIUtils.getGroupPhoto(g.getGid()));
			}catch(Exception e){
				h.photo.setImageBitmap(UIUtils.getEmptyGroupPhoto());
			}
		}else{
			h.photo.setImageBitmap(UIUtils.getEmptyGroupPhoto());
		}
		// Reset first, because a recycled check box may still be checked for a different group.
		h.checkbox.setChecked(false);
		if (isSelectedData.contains(g.getGid())) {
			h.checkbox.setChecked(true);
		}
		h.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Removing before adding means a checked gid is held at most once, even after
				// repeated clicks.
				isSelectedData.remove(g.getGid());
				if (isChecked) {
					isSelectedData.add(g.getGid());
				} else {
					isSelectedData.remove(g.getGid());
				}
			}
		});

		return convertView;
	}

	public ArrayList<String> getSelectData() {
		// Returns the live shared list itself, so caller edits and later clicks show through each
		// other.
		return isSelectedData;
	}

	class GroupViewHolder {
		TextView title;
		CheckBox checkbox;
		public ImageView photo;
	}

	public void setSelectDataIsEmpty(){
		isSelectedData.clear();
	}

	public void setSelectData(ArrayList<String> list){
		// Appends without clearing; call setSelectDataIsEmpty first to replace the selection
		// rather than extend it.
		isSelectedData.addAll(list);
	}
}
