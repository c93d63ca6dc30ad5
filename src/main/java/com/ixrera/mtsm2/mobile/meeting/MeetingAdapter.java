/*
 * Lists Meeting records, with one row per meeting showing its name, creation time, member count
 * and state. The member count is not stored on the Meeting. It is queried from MeetingMemberDao by
 * meeting id each time a row is bound. Rows are recycled through a Holder kept in the view tag.
 */
package com.ixrera.mtsm2.mobile.meeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.MeetingMemberDao;
import com.ixrera.mts.mobile.persistence.model.Meeting;
import com.yiqiao.app.R;

import java.util.ArrayList;

public class MeetingAdapter extends BaseAdapter {

	/**
	 * The constructor always replaces this initial list, with an empty list when given null or
	 * with the caller's list by reference.
	 */
	private ArrayList<Meeting> list = new ArrayList<Meeting>();
	private Context context;
	private MeetingMemberDao mmdao;

	public MeetingAdapter(Context context, ArrayList<Meeting> list){
		this.context = context;
		if (list == null) {
			this.list = new ArrayList<Meeting>();
		} else {
			this.list = list;
		}
		mmdao = new MeetingMemberDao();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Meeting broadcast = list.get(position);
		Holder holder;
		if (null == convertView) {
			holder = new Holder();
			// The row is inflated against the parent without being attached, so the parent's
			// layout params apply and the list view attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.sl_meeting_item, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.ctime = (TextView) convertView.findViewById(R.id.ctime);
			holder.bz = (TextView) convertView.findViewById(R.id.bz);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// The member count is queried on every bind, so scrolling repeats the lookup for each row
		// that comes into view.
		long mcount = mmdao.getCount(broadcast.getMeetingid());
		
		holder.name.setText(broadcast.getName());
		holder.ctime.setText(broadcast.getCtime());
		// For example, a count of 3 shows "3成员".
		holder.bz.setText(mcount+"成员");
		holder.state.setText(broadcast.getState());
		return convertView;
	}

	class Holder {
		TextView name;
		TextView ctime;
		TextView bz;
		TextView state;
	}

}
