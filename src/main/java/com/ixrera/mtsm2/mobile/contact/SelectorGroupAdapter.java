/*
 * Group list for a selector. Each row shows a group name and a check image, and a tap toggles that
 * group in the public checks map keyed by groupid. Because the selection lives in the map and not
 * in the row views, a recycled row shows the right state when it is redrawn. Callers read checks
 * to get the chosen groups.
 */
package com.ixrera.mtsm2.mobile.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.model.Group1;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择器的群组列表：点一行勾选或取消该群组，勾选的群组按groupid放在checks里
 */
public class SelectorGroupAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Group1> list;
	/**
	 * Public so the screen can read the selection; groups with the same groupid share one entry.
	 */
	public Map<Long, Group1> checks;

	public SelectorGroupAdapter(Context context, ArrayList<Group1> list) {
		this.context = context;
		this.list = list;
		checks = new HashMap<Long, Group1>();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).getGroupid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sl_qunzu_item, parent, false);
		}
		final Group1 g = list.get(position);
		((TextView) convertView.findViewById(R.id.tx2)).setText(g.getName());
		final ImageView chk = (ImageView) convertView.findViewById(R.id.item_chk);
		// Set on every bind, because a recycled row may still show another group's state.
		chk.setImageResource(checks.containsKey(g.getGroupid()) ? R.drawable.item_chk : R.drawable.item_unchk);
		// A new listener on each bind captures this row's group and image, replacing the one left
		// from the recycled view's earlier group.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// E.g. tapping a checked group removes it and shows the unchecked image at once,
				// without refreshing the whole list.
				if (checks.containsKey(g.getGroupid())) {
					checks.remove(g.getGroupid());
					chk.setImageResource(R.drawable.item_unchk);
				} else {
					checks.put(g.getGroupid(), g);
					chk.setImageResource(R.drawable.item_chk);
				}
			}
		});
		return convertView;
	}
}
