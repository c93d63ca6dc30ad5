/*
 * Expandable-list adapter over two parallel lists: groupData holds one map per group, and
 * childData holds that group's list of child maps at the same index. Group rows use the platform
 * one-line expandable item and child rows the two-line item, and a recycled view is reused when
 * offered. Ids are plain positions, so they shift whenever the lists change.
 */
package com.ixrera.mtsm2.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 通讯录分组列表：组名取"group_text"，每个成员两行，取"child_text1"和"child_text2"（键同MainUI2）。
 */
public class ExAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<Map<String, String>> groupData;
	private List<List<Map<String, String>>> childData;

	public ExAdapter(Context context, List<Map<String, String>> groupData, List<List<Map<String, String>>> childData) {
		this.context = context;
		this.groupData = groupData;
		this.childData = childData;
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group with no matching child list reports no children; e.g. three groups with two
		// child lists give the third group 0.
		return groupPosition < childData.size() ? childData.get(groupPosition).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this expects childData to have an entry for the group.
		return childData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// A child id is only its position inside its group, so the first child of every group gets
		// 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Matches the position-based ids above, which change when items move.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only for a new row; a recycled view already has text1 and is just refilled.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(groupData.get(groupPosition).get("group_text"));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_2, parent, false);
		}
		// A missing key gives null, which the TextView shows as an empty line.
		Map<String, String> child = childData.get(groupPosition).get(childPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(child.get("child_text1"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(child.get("child_text2"));
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every member row can be clicked.
		return true;
	}
}
