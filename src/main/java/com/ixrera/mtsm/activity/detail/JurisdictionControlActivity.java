/*
 * Lists the company roles read from EGTAdressBookDao and returns the tapped role to the caller.
 * The last row opens AddCropRoleActivity instead of returning a role. When that screen comes back,
 * the list is reloaded from the DAO. The caller's "position" extra goes back unchanged with the
 * result.
 */
package com.ixrera.mtsm.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.JurisdictionControlAdapter;
import com.ixrera.mtsm.bean.CorpRole;
import com.ixrera.mtsm.dao.EGTAdressBookDao;
import com.yiqiao.app.R;

import java.util.List;

public class JurisdictionControlActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	// 权限管理列表的适配器
	private JurisdictionControlAdapter adapter;
	/**
	 * Read from the "position" extra, or -1 when the caller gave none. It is only passed back in
	 * the result intent so the caller can match the role to its own entry.
	 */
	private int fromPosition;
	// 添加角色
	private final int ADD_CORPROLE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_jurisdictioncontrol_layout);
		initView();
	}

	private void initView() {
		findViewById(R.id.new_jurisdictioncontrol_back).setOnClickListener(this);
		ListView listview = (ListView) findViewById(R.id.new_jurisdictioncontrol_listview);
		EGTAdressBookDao egtAdressBookDao = new EGTAdressBookDao();
		List<CorpRole> datas = egtAdressBookDao.listCorpRole();
		adapter = new JurisdictionControlAdapter(datas);
		listview.setAdapter(adapter);
		listview.setDividerHeight(0);
		listview.setOnItemClickListener(this);
		fromPosition = this.getIntent().getIntExtra("position", -1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_jurisdictioncontrol_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every row except the last returns a role. With getCount() of 4, positions 0 to 2 return
		// a role and position 3 opens the add-role screen.
		if (position != adapter.getCount() - 1) {
			Intent intent = new Intent();
			CorpRole corpRole = (CorpRole) adapter.getItem(position);
			intent.putExtra("roleId", corpRole.getRoleId());
			intent.putExtra("name", corpRole.getName());
			intent.putExtra("position", fromPosition);
			// Result code 1 carries roleId, name and the caller's position back to the caller.
			setResult(1, intent);
			finish();
		} else {
			Intent intent = new Intent(this, AddCropRoleActivity.class);
			startActivityForResult(intent, ADD_CORPROLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The list is reloaded whatever resultCode the add screen returned, so backing out also
		// refreshes it. If the reload throws, the exception is swallowed and the old list stays on
		// screen.
		case ADD_CORPROLE:
			try {
				EGTAdressBookDao egtAdressBookDao = new EGTAdressBookDao();
				List<CorpRole> datas = egtAdressBookDao.listCorpRole();
				adapter.setCorpRoleDatas(datas);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}
}
