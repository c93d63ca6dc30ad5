/*
 * Lists the info entries of one Person for editing, picking a layout from each AdInfoType's
 * display type. Type -1 gives an "添加类别" row; types 1 and 5 give the person's photo and name header
 * at position 0 and a title and content row elsewhere. Taps on the header photo come back to the
 * adapter's onClick and are passed to the registered OnClickPhotoListener, whose handler can later
 * hand a new picture to setPhoto.
 */
package com.ixrera.mtsm.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.model.AdInfoType;
import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.List;

/**
 *
 * @类描述：群组添加成员适配器
 *
 */
public class AddPersonAdapter extends MyBaseAdapter<AdInfoType> implements View.OnClickListener {

	/**
	 * Holds the header photo view from the last time position 0 was bound, so setPhoto can update
	 * it in place.
	 */
	private ImageView new_person_unknow;
	private OnClickPhotoListener myOnClickPhotoListener;
	private boolean app = true;
	private Person person;


	public AddPersonAdapter(List<AdInfoType> dataList, Person person) {
		super(dataList);
		this.person = person;
	}

	@Override
	public int getItemViewType(int position) {
		return getItem(position).getDatashowtype();
	}

	@Override
	public View getconvertView(final int position, View convertView,
							   ViewGroup parent) {

		// 记录当前选取的条目类型
		int type = getItemViewType(position);
		switch (type) {
			case -1:
				// 新建类别
				convertView = UIUtils.inflateView(R.layout.new_detailecontent_lasthow);
				TextView add_text = (TextView) convertView.findViewById(R.id.add_text);
				add_text.setText("添加类别");
				break;
			case 1:
			case 5:
				// For types 1 and 5, position 0 shows the person header instead of the item's own
				// name and info.
				if (position == 0) {
					convertView = UIUtils.inflateView(R.layout.new_editcontent_firstshow);

					TextView new_detailcontent_fitstshow_name = (TextView) convertView.findViewById(R.id.new_detailcontent_fitstshow_name);
					new_person_unknow = (ImageView) convertView.findViewById(R.id.new_detailcontent_fitstshow_photo);
					new_person_unknow.setOnClickListener(this);
					UIUtils.showPersonPhoto(person, new_person_unknow);
					new_detailcontent_fitstshow_name.setText(person.getName());

				} else {
					convertView = UIUtils
							.inflateView(R.layout.new_egt_editcontent_content);
					ImageView new_egt_editcontent_delete = (ImageView) convertView.findViewById(R.id.new_egt_editcontent_delete);
					TextView new_egt_editcontent_title = (TextView) convertView.findViewById(R.id.new_egt_editcontent_title);
					TextView new_egt_editcontent_content = (TextView) convertView.findViewById(R.id.new_egt_editcontent_content);

					AdInfoType adInfoType = getItem(position);

					// Entries with a negative info id get no delete button; ids of zero or more
					// can be removed.
					if(adInfoType.getInfoid() < 0){
						new_egt_editcontent_delete.setVisibility(View.GONE);
					}else{
						new_egt_editcontent_delete.setVisibility(View.VISIBLE);
					}

					// 点击删除
					new_egt_editcontent_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removes the entry straight from the backing list and redraws, so
							// every following row shifts up by one position.
							AddPersonAdapter.this.list.remove(position);
							AddPersonAdapter.this.notifyDataSetChanged();
						}
					});

					new_egt_editcontent_title.setText(adInfoType.getName());
					new_egt_editcontent_content.setText(adInfoType.getInfo());
				}
				break;
		}
		// For any type other than -1, 1 or 5 the incoming convertView is returned unchanged.
		return convertView;
	}

	/**
	 * @类描述：条换头像或者二维码回调
	 */
	public interface OnClickPhotoListener {

		public void clickPgoto();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.new_detailcontent_fitstshow_photo:
				myOnClickPhotoListener.clickPgoto();
				break;

		}
	}

	public void setPhoto(Bitmap bitmap) {
		new_person_unknow.setImageBitmap(bitmap);
	}

	public void setOnClickPhotoListener(
			OnClickPhotoListener onClickPhotoListener) {
		myOnClickPhotoListener = onClickPhotoListener;
	}

	public boolean getAppBoolean() {
		return app;
	}

}
