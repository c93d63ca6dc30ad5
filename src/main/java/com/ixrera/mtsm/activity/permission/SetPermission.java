/*
 * Builds one tree of department nodes from three local address books, lets the user tick
 * departments and toggle access, and returns the choice to the caller. A worker walks each book's
 * directory table recursively from directory 0, pre-checks the nodes listed in the dirid extra and
 * links parents to children. The adapter is then created on the UI thread. Save reads the
 * adapter's selected directories into a JSON string and finishes with RESULT_OK; back finishes
 * without setting a result.
 */
package com.ixrera.mtsm.activity.permission;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.ChoseDepartmentAdapter;
import com.ixrera.mtsm.tree.Node;
import com.ixrera.mtsm.tree.TreeHelper;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obvelia.mtsm.ui.MtsmApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 开通亿沟通及其权限：是否开通，以及可以查看的部门（企业员工、合作伙伴、注册客户三个通讯录的部门树，多选）。
 * 传入 phonenum、position、isOpen、dirid（人员所在部门，逗号分隔，默认勾选）、bookid；
 * 保存时返回 position、isOpen 和 selectData（[{CORPID,BOOKID,DIRID}]，即 setPersonRole 的 dirs）。
 */
public class SetPermission extends BaseActivity implements View.OnClickListener {

	private static final String GROUP_TEXT = "group_text";
	/**
	 * Key under which each node's map keeps its directory id as text; getSelectData parses it back
	 * to int.
	 */
	private static final String DIRID = "dirid";
	/** 可设置权限的通讯录：企业员工、合作伙伴、注册客户 */
	private static final int[] BOOKS = { -1, -4, 0 };

	/**
	 * Null until the worker finishes; before that, getSelectData returns an empty array.
	 */
	protected ChoseDepartmentAdapter adapter;
	protected List<Node> nodeDatas = new ArrayList<Node>();
	/**
	 * Read once from preferences; a non-numeric stored id makes Integer.parseInt throw in
	 * onCreate.
	 */
	protected int corpId;
	/**
	 * The book that the pre-checked dirids belong to; -1 when the extra is absent.
	 */
	protected int bookid;
	protected CheckBox openBox;
	protected ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_permission);
		corpId = Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId());
		bookid = getIntent().getIntExtra("bookid", -1);
		initView();
		putThread(new Runnable() {
			@Override
			public void run() {
				final Set<String> checked = loadChecked();
				for (int book : BOOKS) {
					initData(book, 0, checked);
				}
				// Linking runs only after all three books are loaded, since a node's pId refers to
				// another node in the same list.
				TreeHelper.setParentAndChildren(nodeDatas);
				UIUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Adapter construction failures are logged and leave the list empty with
						// adapter still null.
						try {
							adapter = new ChoseDepartmentAdapter(listView, UIUtils.getContext(), nodeDatas, 100);
							listView.setAdapter(adapter);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
	}

	protected void initView() {
		findViewById(R.id.back_button).setOnClickListener(this);
		findViewById(R.id.actionbar_save).setOnClickListener(this);
		((TextView) findViewById(R.id.actionbar_title)).setText("亿沟通");
		listView = (ListView) findViewById(R.id.set_permission_list);
		openBox = (CheckBox) findViewById(R.id.set_permission_open);
		String phonenum = getIntent().getStringExtra("phonenum");
		if (phonenum != null && !phonenum.isEmpty()) {
			openBox.setText("开通亿沟通（" + phonenum + "）");
		}
		openBox.setChecked(getIntent().getBooleanExtra("isOpen", false));
	}

	/**
	 * 默认勾选的部门，键为 "bookid_dirid"：人员所在的部门
	 */
	protected Set<String> loadChecked() {
		Set<String> checked = new HashSet<String>();
		String dirids = getIntent().getStringExtra("dirid");
		if (dirids != null) {
			// Items are trimmed and blanks dropped, so "3, 5," with bookid -1 gives the keys -1_3
			// and -1_5.
			for (String dir : dirids.split(",")) {
				if (!dir.trim().isEmpty()) {
					checked.add(bookid + "_" + dir.trim());
				}
			}
		}
		return checked;
	}

	/** 递归取出一个通讯录的部门节点 */
	private void initData(int book, int dirid, Set<String> checked) {
		List<BookDir> subDirs = new BookDirDao().listSubDir(corpId, book, dirid);
		for (BookDir bd : subDirs) {
			Map<String, String> map = new HashMap<String, String>();
			map.put(GROUP_TEXT, bd.getName());
			map.put(DIRID, String.valueOf(bd.getDirid()));
			Node node = new Node();
			node.setObj(map);
			// Ids carry the book as a prefix so equal dirids in different books stay distinct;
			// top-level directory 7 of book -4 gets id -4_7 and parent -4_0.
			node.setId(book + "_" + bd.getDirid());
			node.setpId(book + "_" + dirid);
			node.setName(bd.getName());
			node.setType(0);
			node.setBookid(book);
			// Keys are built with bookid, so the dirid extra can pre-check departments of that one
			// book only.
			node.setCheckedOnlyMySelf(checked.contains(node.getId()));
			nodeDatas.add(node);
			// Depth-first recursion right after adding the node places each subtree directly after
			// its parent in nodeDatas.
			initData(book, bd.getDirid(), checked);
		}
	}

	/** 勾选的部门：[{CORPID,BOOKID,DIRID}] */
	protected String getSelectData() {
		JSONArray array = new JSONArray();
		if (adapter != null) {
			for (Node node : adapter.getSelectDirs()) {
				try {
					JSONObject o = new JSONObject();
					o.put("CORPID", corpId);
					o.put("BOOKID", node.getBookid());
					// The cast holds because initData stores a string map on every node.
					o.put("DIRID", Integer.parseInt(((Map<String, String>) node.getObj()).get(DIRID)));
					array.put(o);
				} catch (JSONException e) {
					continue;
				}
			}
		}
		return array.toString();
	}

	protected void save() {
		Intent data = new Intent();
		// Echoed back unchanged; -1 when the caller passed none.
		data.putExtra("position", getIntent().getIntExtra("position", -1));
		data.putExtra("isOpen", openBox.isChecked());
		data.putExtra("selectData", getSelectData());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		case R.id.actionbar_save:
			save();
			break;
		default:
			break;
		}
	}
}
