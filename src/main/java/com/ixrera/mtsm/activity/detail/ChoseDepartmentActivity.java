/*
 * Builds a tree of department directories for the current corp and book from the local BookDir
 * store, marks the ones listed in the "dirids" extra as checked, and shows them in a checkable
 * tree adapter. Saving joins the checked nodes into comma-separated names and ids. In edit mode
 * the ids are first sent with SetPersonInfo, and the result is returned only if that succeeds;
 * otherwise RESULT_OK is returned at once. getIntentData must run before initData, since the check
 * marks need dirs, and TreeHelper links the nodes after the whole list is built.
 */
package com.ixrera.mtsm.activity.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.ChoseDepartmentAdapter;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.tree.Node;
import com.ixrera.mtsm.tree.TreeHelper;
import com.ixrera.mtsm.utils.StringUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvelia.mtsm.ui.MtsmApplication;

public class ChoseDepartmentActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private ChoseDepartmentAdapter adapter;
	/**
	 * This is a flat list in post-order: each directory's children are added before the directory
	 * itself.
	 */
	List<Node> nodeDatas = new ArrayList<Node>();
	private static final String GROUP_TEXT = "group_text";
	private int pid;
	private int corpId;
	private int bookid;
	private int fromPosition;
	/**
	 * These are the ids the caller had already chosen; the array stays null when "dirids" is
	 * missing or empty.
	 */
	private String[] dirs;
	private String name;
	private String dirId;
	private boolean isEdit = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_chosedepartment_layout);
		getIntentData();
		initData(corpId, bookid, 0);
		TreeHelper.setParentAndChildren(nodeDatas);
		initView();
	}
	
	private void getIntentData() {
		// The corp id is kept in preferences as a string; parseInt throws if it is not numeric.
		corpId = Integer.parseInt(MtsmApplication.getSharePreferenceUtil()
				.getCorpId());
		Intent intent = getIntent();
		bookid = intent.getIntExtra("bookid", -1);
		String ids = intent.getStringExtra("dirids");
		// 选出之前选择过的
		if (ids != null && !ids.isEmpty()) {
			dirs = ids.split(",");
		}
		fromPosition = intent.getIntExtra("position", -1);
		isEdit = intent.getBooleanExtra("isEdit", false);
		if(isEdit){
			// pid is read only in edit mode and otherwise stays 0.
			pid = intent.getIntExtra("pid", 0);
		}
	}

	/**
	 * 根绝部门ID获取数据集合
	 * 
	 * @param dirid
	 */
	private void initData(int corpid, int bookid, int dirid) {
		BookDirDao bookDirDao = new BookDirDao();
		List<BookDir> bookDirs = bookDirDao.listSubDir(corpid, bookid, dirid);

		for (int i = 0; i < bookDirs.size(); i++) {
			BookDir bookDir = bookDirs.get(i);
			initData(corpid, bookid, bookDir.getDirid());

			Map<String, String> curGroupMap = new HashMap<String, String>();
			Node nodeData = new Node();
			String groupName = bookDir.getName();
			curGroupMap.put(GROUP_TEXT, groupName);
			nodeData.setObj(curGroupMap);
			nodeData.setId("DIR" + bookDir.getDirid());
			nodeData.setpId("DIR" + dirid);
			nodeData.setName(groupName);
			nodeData.setType(0);

			// 选出之前选择过的
			if (dirs != null && dirs.length != 0) {
				for (int j = 0; j < dirs.length; j++) {
					// The comparison is between strings, so "05" would not match dirid 5.
					if (dirs[j].equals(String.valueOf(bookDir.getDirid()))) {
						nodeData.setChecked(true);
					}
				}
			}

			nodeDatas.add(nodeData);
		}
	}

	private void initView() {
		findViewById(R.id.back_button).setOnClickListener(this);
		TextView tv = (TextView) findViewById(R.id.actionbar_title);
		tv.setText("部门选择");
		View save = findViewById(R.id.actionbar_save);
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);
		
		ListView listView = (ListView) findViewById(R.id.new_chosedepartment_list);
		try {
			adapter = new ChoseDepartmentAdapter(listView,
					UIUtils.getContext(), nodeDatas, 100);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.actionbar_save:
			name = "";
			dirId = "";
			ArrayList<Node> selectDirs = adapter.getSelectDirs();
			// The separator goes only between entries. Example: checked nodes DIR3 "Sales" and
			// DIR8 "Tech" give name "Sales,Tech" and dirId "3,8".
			for (int i = 0; i < selectDirs.size(); i++) {
				Node node = selectDirs.get(i);
				Map<String, String> obj = (Map<String, String>) node.getObj();
				if (i == selectDirs.size() - 1) {
					name = name.concat(obj.get(GROUP_TEXT).toString());
					dirId = dirId.concat(node.getId().replace("DIR", ""));
				} else {
					name = name.concat(obj.get(GROUP_TEXT).toString() + ",");
					dirId = dirId.concat(node.getId().replace("DIR", "") + ",");
				}
			}
			
			// An empty dirId means no node was checked.
			if(StringUtils.isEmpty(dirId)){
				UIUtils.makeToakt("请至少选择一个部门");
				break;
			}
			
			if(isEdit){
				new Thread(new Runnable() {
					@Override
					public void run() {
						DataFromSoap soap = new DataFromSoap();
						// Sends pid, -101 and the joined ids; name and dirId are fields, so the UI
						// callback below reads the same values.
						boolean result = soap.SetPersonInfo(pid, -101, dirId);
						if(result){
							UIUtils.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Intent data = new Intent();
									data.putExtra("name", name);
									data.putExtra("dirId", dirId);
									data.putExtra("position", fromPosition);
									setResult(Activity.RESULT_OK, data);
									ChoseDepartmentActivity.this.finish();
								}
							});
						}else{
							// On failure the screen stays open, so the user can try again.
							UIUtils.makeToakt("保存失败");
						}
					}
				}).start();
				// The break stops the local result below from being set before the server has
				// answered.
				break;
			}
				
			
			Intent data = new Intent();
			data.putExtra("name", name);
			data.putExtra("dirId", dirId);
			data.putExtra("position", fromPosition);
			setResult(Activity.RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Returns the tapped node's name and its id still carrying the "DIR" prefix, with result
		// code 1, unlike the save path.
		Node n = (Node) adapter.getItem(position);
		String  name = n.getName();
		String dirId = n.getId();
		Intent data = new Intent();
		data.putExtra("name", name);
		data.putExtra("dirId", dirId);
		data.putExtra("position", fromPosition);
		setResult(1, data);
		finish();
	}
}
