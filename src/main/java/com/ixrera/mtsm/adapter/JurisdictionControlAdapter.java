/*
 * List adapter for corp roles that shows one text row per role, followed by a final row for adding
 * a role. Row views are inflated from sample_textview only when Android passes no view to reuse.
 */
package com.ixrera.mtsm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixrera.mtsm.bean.CorpRole;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理（企业角色）列表：每个角色一行，最后一行是“添加角色”
 */
public class JurisdictionControlAdapter extends BaseAdapter {

	/**
	 * Never null once constructed, because setCorpRoleDatas turns null into an empty list; the
	 * list is used directly, not copied.
	 */
	private List<CorpRole> datas;

	public JurisdictionControlAdapter(List<CorpRole> datas) {
		setCorpRoleDatas(datas);
	}

	public void setCorpRoleDatas(List<CorpRole> datas) {
		this.datas = datas == null ? new ArrayList<CorpRole>() : datas;
	}

	@Override
	public int getCount() {
		// Counts the extra add row: 3 roles give 4 rows, and position 3 is the add row, for which
		// getItem returns null.
		return datas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < datas.size() ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = UIUtils.inflateView(R.layout.sample_textview);
		}
		TextView content = (TextView) convertView.findViewById(R.id.content);
		content.setText(position < datas.size() ? datas.get(position).getName() : "添加角色");
		return convertView;
	}
}
