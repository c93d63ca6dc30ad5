/*
 * Binds a list of MeetingUser entries to member tiles. Each tile shows the phone number, the
 * contact name found for that number, a state icon and an avatar. Recycled rows get their views
 * back from a Holder stored in the view tag. The Conf given to the constructor or to setConf
 * decides whether the state icon is visible. A user of type 1 is drawn as an add-user tile in
 * place of a member.
 */
package com.ixrera.mtsm2.mobile.meeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.mobile.contacts.ContactsUtil;
import com.ixrera.mts.mobile.persistence.dao.ContactDao;
import com.ixrera.mts.mobile.persistence.model.Conf;
import com.ixrera.mts.mobile.util.Tools;
import com.yiqiao.app.R;

import java.util.ArrayList;

public class HorizontalListViewAdapter extends BaseAdapter {
	private ArrayList<MeetingUser> list;
	private Context context;
	private int selectIndex = -1;
	private ContactDao cdao;
	private Conf conf;

	public HorizontalListViewAdapter(Context context,
			ArrayList<MeetingUser> list, Conf conf) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing. A non-null
		// list is kept by reference, so the caller's later changes appear on the next redraw.
		if (list == null) {
			this.list = new ArrayList<MeetingUser>();
		} else {
			this.list = list;
		}
		this.conf = conf;
		cdao = new ContactDao();
	}

	public void setConf(Conf conf) {
		this.conf = conf;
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
		// The position is used as the id, so ids move when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MeetingUser user = list.get(position);
		Holder holder;
		// The views are found only when a row is first inflated. A recycled row keeps the previous
		// user's values, so every field below must be set again on each bind.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sl_meeting_member_item2, null);
			holder.tx = (ImageView) convertView.findViewById(R.id.user_face);
			holder.state = (ImageView) convertView.findViewById(R.id.state_image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.telno = (TextView) convertView.findViewById(R.id.telno);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.telno.setText(user.getTel());
		// The name is cleared first so that, when the contact lookup returns null, a recycled row
		// does not keep the name of the user it showed before.
		holder.name.setText("");
		String name = ContactsUtil.getNameByPhone(context, user.getTel());
		if (null != name) {
			holder.name.setText(name);
		}

		// States 0 and 5 map to state5, 3 maps to state3, and 4, 90 and every other value map to
		// state4.
		switch (user.getState()) {
		
		case 0:
			holder.state.setImageResource(R.drawable.state5);
			break;
		case 3:
			holder.state.setImageResource(R.drawable.state3);
			break;
		case 4:
			holder.state.setImageResource(R.drawable.state4);
			break;
		case 5:
			holder.state.setImageResource(R.drawable.state5);
			break;
		case 90:
			holder.state.setImageResource(R.drawable.state4);
			break;
		default:
			holder.state.setImageResource(R.drawable.state4);
			break;
			
		}

		
		// The icon is visible only when a conf exists and its state is not 2. Otherwise it is
		// hidden, whatever image the switch chose.
		if(conf != null && conf.getState() != 2){
			holder.state.setVisibility(View.VISIBLE);
			if(conf.getState() == 2){
				holder.state.setImageResource(R.drawable.state5);
			}
		} else {
			holder.state.setVisibility(View.GONE);
		}
		
		// This runs last so the add-user tile overrides everything set above: the icon is hidden
		// and both texts are cleared. Other users get an avatar loaded from their phone number.
		if (user.getType() == 1) {
			holder.tx.setImageResource(R.drawable.adduser);
			holder.state.setVisibility(View.GONE);
			holder.telno.setText("");
			holder.name.setText("");
		} else {
			Tools.face(context, holder.tx, user.getTel());
		}

		return convertView;
	}

	public void setSelectIndex(int i) {
		selectIndex = i;
	}

	class Holder {
		ImageView tx, state;
		TextView name;
		TextView telno;
		TextView del;
		TextView recall;
	}
}
