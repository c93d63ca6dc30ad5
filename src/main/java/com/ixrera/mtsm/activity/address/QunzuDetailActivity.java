/*
 * Shows the members of one locally stored group, chosen by the integer "id" extra. initData must
 * run before initView, which reads ad_GROUP; if the lookup fails, only the back button is wired.
 * The edit button opens CreateQunzuActivity in edit mode, and on return the group is read again
 * from the local table and the member list refilled in place.
 */
package com.ixrera.mtsm.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.QunzuDetailAdapter;
import com.ixrera.mtsm.bean.AD_GROUP;
import com.ixrera.mtsm.dao.AD_GROUPDao;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class QunzuDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private int id;
	private AD_GROUP ad_GROUP;
	private ArrayList<String> list;
	private QunzuDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qunzu_detail);
		initData();
		initView();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		if (null != ad_GROUP) {
			ListView content = (ListView) findViewById(R.id.content);
			TextView edit = (TextView) findViewById(R.id.edit);
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(ad_GROUP.getgName());
			edit.setOnClickListener(this);
			
			try {
				// The pid list is kept as a field because onActivityResult clears and refills this
				// same instance that the adapter holds.
				this.list = AddressUpdataUtils.jsonArray2List(new JSONArray(ad_GROUP.getUsers()), "pid");
			adapter = new QunzuDetailAdapter(this.list);
			content.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initData() {
		try {
			Intent intent = getIntent();
			// Missing extras throw and are swallowed, leaving ad_GROUP null and the screen without
			// a member list.
			id = intent.getExtras().getInt("id");
			AD_GROUPDao ad_GROUPDao = new AD_GROUPDao();
			ad_GROUP = ad_GROUPDao.getDataByGID(String.valueOf(id));
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.edit:
			if (null != ad_GROUP) {
				Intent intent = new Intent(UIUtils.getContext(), CreateQunzuActivity.class);
				Bundle b = new Bundle();
				b.putBoolean("edit", true);
				b.putSerializable("group", ad_GROUP);
				intent.putExtras(b);
				startActivityForResult(intent, 0);
			}
			break;
		}
	}

	/**
	 * Runs after any return from the editor, cancelled or not, and rereads the local row, which
	 * CreateQunzuActivity updates after a successful modify.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != ad_GROUP) {
			
			AD_GROUPDao ad_GROUPDao = new AD_GROUPDao();
			ad_GROUP = ad_GROUPDao.getDataByGID(String.valueOf(id));
			try {
				this.list.clear();
				this.list.addAll(AddressUpdataUtils.jsonArray2List(new JSONArray(ad_GROUP.getUsers()), "pid"));
			} catch (JSONException e) {
			}
			adapter.notifyDataSetChanged();
		}
	}
}
