/*
 * Shows one group's members in a list, one row each with name, phone, a picture and call and
 * delete buttons. Rows are recycled through a Holder kept as the view tag. The call button passes
 * the row's phone to Tools.call. The delete button removes the member by phone and group id
 * through a new GroupMemberDao, then calls BroadcastManager.groupMemberReload. The adapter never
 * changes its own list, so the owner must refresh it.
 */
package com.ixrera.mtsm2.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.dao.GroupMemberDao;
import com.ixrera.mts.mobile.persistence.dao.MeetingMemberDao;
import com.ixrera.mts.mobile.persistence.model.Contact;
import com.ixrera.mts.mobile.persistence.model.GroupMember;
import com.ixrera.mts.mobile.util.Tools;
import com.yiqiao.app.R;

import java.util.ArrayList;

public class GroupMemberAdapter extends BaseAdapter {
	private ArrayList<GroupMember> list = new ArrayList<GroupMember>();
	private Context context;
	private MeetingMemberDao mmdao;
	private ContactDao cdao;
	/**
	 * Keeps the caller's list by reference, so refills the caller makes appear after
	 * notifyDataSetChanged; a null argument becomes an empty list so getCount returns 0 instead of
	 * failing.
	 */
	public GroupMemberAdapter(Context c, ArrayList<GroupMember> list) {
		context = c;
		if(list == null) {
			this.list = new ArrayList<GroupMember>();
		}else {
			this.list = list;
		}	
		mmdao = new MeetingMemberDao();
		cdao = new ContactDao();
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
		// The id is just the position, so a member's id shifts when earlier rows are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GroupMember gm = list.get(position);
		Holder h = null;
		// Views are inflated and looked up only for a new row; a recycled row reuses the Holder
		// saved in its tag.
		if (convertView == null) {
			h = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.sl_qunzu_member_item,parent, false);
			h.name = (TextView)convertView.findViewById(R.id.name);
			h.tx = (ImageView)convertView.findViewById(R.id.tx);
			h.tel = (TextView)convertView.findViewById(R.id.tel);
			h.del = (ImageView)convertView.findViewById(R.id.del);
			h.call = (ImageView)convertView.findViewById(R.id.call);
			convertView.setTag(h);
		} else {
			h = (Holder) convertView.getTag();
		}
		h.name.setText(gm.getName());
		h.tel.setText(gm.getPhone());
		// Tools.face is called with the phone first; when a contact matches that phone it is
		// called again with the contact's pid as a string, so the pid-based call runs last.
		Tools.face(context,h.tx,gm.getPhone());
		Contact c = cdao.getContactByTel(gm.getPhone());
		if (c!=null){
			Tools.face(context, h.tx, 1, c.getPid()+"");
		}
		// Both listeners are set again on every bind, so a recycled row always acts on the member
		// now shown in it, never on an earlier one.
		final String tel = gm.getPhone();
		h.call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tools.call(context, tel);
			}
		});
		h.del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GroupMemberDao gmdao = new GroupMemberDao();
				gmdao.delGroupMember(gm.getPhone(), gm.getGroupid());
				BroadcastManager.groupMemberReload();
			}
		});
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row.
	 */
	class Holder {
		TextView name,tel;
		ImageView tx,del,call;
	}
}
