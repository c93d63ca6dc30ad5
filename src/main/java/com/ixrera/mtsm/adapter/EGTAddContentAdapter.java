/*
 * Builds the editable contact list. Rows whose "ItemViewType" is 0 show either the photo and name
 * header at position 0 or a title/content row. Type 1 rows show an "添加类别" entry. The header's
 * photo view is kept in a field: tapping it calls OnClickPhotoListener, and setPhoto later puts
 * the returned bitmap into that view. A delete tap removes the row's map from the shared list and
 * calls notifyDataSetChanged.
 */
package com.ixrera.mtsm.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.HashMap;
import java.util.List;

/**
 * 选择扩充类别的adapter
 */
public class EGTAddContentAdapter extends BaseAdapter implements
		View.OnClickListener {

	/**
	 * Must be set before the header photo is tapped, because onClick calls it without a null
	 * check.
	 */
	private OnClickPhotoListener myOnClickPhotoListener;
	
	private List<HashMap<String, String>> dataList;
	/**
	 * Scratch field overwritten by getView and by delete taps, so its value holds only for the
	 * current call.
	 */
	private HashMap<String, String> hashMap;
	/**
	 * Assigned only when position 0 is rendered, and setPhoto depends on that having happened.
	 */
	private ImageView new_person_unknow;// 用户头像
	private Person person;
	private boolean app = true;

	public EGTAddContentAdapter(List<HashMap<String, String>> content_type,Person person) {
		// The caller's list is kept by reference, so a delete here also removes the entry from the
		// caller's list.
		this.dataList = content_type;
		this.person = person;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public HashMap<String, String> getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		try {
			// A missing key makes parseInt throw, and so does non-numeric text. Both are caught
			// and mean type 0.
			return Integer.parseInt(getItem(position).get("ItemViewType"));
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two cases that getView handles.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		hashMap = dataList.get(position);
		switch (type) {
		case 0:
			// 第一栏显示头像和姓名
			if (position == 0) {
				convertView = UIUtils
						.inflateView(R.layout.new_editcontent_firstshow);
				TextView new_detailcontent_fitstshow_name = (TextView) convertView
						.findViewById(R.id.new_detailcontent_fitstshow_name);
				new_person_unknow = (ImageView) convertView
						.findViewById(R.id.new_detailcontent_fitstshow_photo);
				new_person_unknow.setOnClickListener(this);
				UIUtils.showPersonPhoto(person, new_person_unknow);
				// 找到姓名项显示在第一栏
				for (int i = 0; i < dataList.size(); i++) {
					hashMap = dataList.get(i);
					if ("name".equals(hashMap.get("type"))) {
						String content = hashMap.get("content");
						new_detailcontent_fitstshow_name.setText(content);
						break;
					}
				}
			}

			else {
				// 设置显示内容名字以及删除按钮
				convertView = UIUtils
						.inflateView(R.layout.new_egt_editcontent_content);
				ImageView new_egt_editcontent_delete = (ImageView) convertView
						.findViewById(R.id.new_egt_editcontent_delete);
				

				TextView new_egt_editcontent_title = (TextView) convertView
						.findViewById(R.id.new_egt_editcontent_title);
				TextView new_egt_editcontent_content = (TextView) convertView
						.findViewById(R.id.new_egt_editcontent_content);
				
				String shouldHideItemTitle = hashMap.get("shouldHideItemTitle");
				if(shouldHideItemTitle!=null&&"true".equals(shouldHideItemTitle)){
					convertView.findViewById(R.id.edit_item_title).setVisibility(View.GONE);
				}
				
				String type2 = hashMap.get("type");
				if("infoType".equals(type2)){
					String infoId = hashMap.get("infoId");
					// Email rows (infoId "-3") and the row with that fixed name cannot be deleted.
					if("-3".equals(infoId)||"友商名称".equals(hashMap.get("name"))){//邮箱，不可删除
						new_egt_editcontent_delete.setVisibility(View.GONE);
					}
				}
				
				if ("name".equals(type2) || "department".equals(type2) || "role".equals(type2)||"department".equals(type2)) {//姓名不让删除
					// 隐藏删除
					new_egt_editcontent_delete.setVisibility(View.GONE);

				}
				// The delete button is hidden on every row, whatever the checks above decided. Its
				// click listener is still attached below.
				new_egt_editcontent_delete.setVisibility(View.GONE);//删除按钮取消
				// 设置点击删除
				final int delposition = position;
				new_egt_editcontent_delete
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								
								// List.remove(Object) removes the first map that is equal by
								// content. If an earlier duplicate exists, that one goes first.
								hashMap = dataList.get(delposition);

								dataList.remove(hashMap);
								notifyDataSetChanged();
							}
						});
				String name = hashMap.get("name");
				String content = hashMap.get("content");
	
				new_egt_editcontent_title.setText(name);
				new_egt_editcontent_content.setText(content);
			}
			break;

		case 1:// 添加类别
			convertView = UIUtils.inflateView(R.layout.new_detailecontent_lasthow);
			TextView add_text = (TextView) convertView.findViewById(R.id.add_text);
			add_text.setText("添加类别");
			break;
		}
		return convertView;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_detailcontent_fitstshow_photo:
			myOnClickPhotoListener.clickPgoto();
			break;

		default:
			break;
		}

	}

	public void setPhoto(Bitmap bitmap) {// 设置图片更换后返回的头像
		// Works only after the header row has been rendered at least once.
		new_person_unknow.setImageBitmap(bitmap);
	}
	
	public void setOnClickPhotoListener(
			OnClickPhotoListener onClickPhotoListener) {//头像的回调
		this.myOnClickPhotoListener = onClickPhotoListener;
	}

	public interface OnClickPhotoListener {//当更换头像点击回调
		public void clickPgoto();
	}

	/**
	 * Returns true, since the field is never reassigned.
	 */
	public boolean getAppBoolean() {
		return app;
	}

}
