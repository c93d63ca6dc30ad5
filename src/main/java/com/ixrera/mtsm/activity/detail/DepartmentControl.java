/*
 * Shows an address book's departments as a tree list built from local BookDir rows, and opens
 * screens to edit a department, add a sub-department or set its permissions. initData walks the
 * directories recursively from root id 0 into nodeDatas, giving each node the id "DIR"+dirid and
 * the parent id "DIR" plus its parent's dirid. TreeHelper.setParentAndChildren then links the
 * nodes for the adapter. When an editor returns with request code 1, or mHandler gets message 1,
 * the list is rebuilt from the database and the adapter is notified. corpId comes from shared
 * preferences and bookid from the intent.
 */
package com.ixrera.mtsm.activity.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.activity.permission.TongxunluPermission;
import com.ixrera.mtsm.adapter.DepartmentControlAdapter;
import com.ixrera.mtsm.tree.Node;
import com.ixrera.mtsm.tree.TreeHelper;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 部门设置，以树形列表展示通讯录的部门
 */
public class DepartmentControl extends BaseActivity implements View.OnClickListener{

	/**
	 * Key under which each node's display name is stored in its obj map.
	 */
	private static final String GROUP_TEXT = "group_text";
	private DepartmentControlAdapter adapter;
	Context context;
	private int corpId;
	List<Node> nodeDatas = new ArrayList<Node>();//部门节点数据
	/**
	 * Filled only from the first build in onCreate; later rebuilds change nodeDatas alone.
	 */
	private List<Node> initializeDatas = new ArrayList<Node>();//原始数据备份
	/**
	 * Stays -1 when the intent has no "bookid" extra.
	 */
	private int bookid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_departmentcontrol_layout);
		context = this;
		nodeDatas.clear();
		corpId = Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId());
		try{
			bookid = getIntent().getIntExtra("bookid", -1);
		}catch(Exception e){
			
		}
		// Directory 0 is the root; its children get parent id "DIR0".
		initData(corpId,bookid,0);
		//拼装节点关系
		TreeHelper.setParentAndChildren(nodeDatas);
		// Copied after linking, so the snapshot holds nodes with parent and child links set.
		initializeDatas.addAll(nodeDatas);
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 递归获取本地部门数据
	 */
	private void initData(int corpid,int bookid,int dirid) {
		// Each call fetches only the direct children of dirid.
		List<BookDir> subBookDirs = new BookDirDao().listSubDir(corpid, bookid, dirid);
		
		for (int i = 0; i < subBookDirs.size(); i++) {
			BookDir bd = subBookDirs.get(i);
			//bookid为-1时跳过dirid小于0的目录
			if(-1 == bookid && bd.getDirid() < 0){
				continue;
			}else{
				// Recursing before adding the current node puts children ahead of their parent:
				// dir 5 under root with child 7 yields DIR7 (parent DIR5), then DIR5 (parent
				// DIR0).
				initData(corpid, bookid, bd.getDirid());
			}
			Map<String, String> curGroupMap = new HashMap<String, String>();
			Node node = new Node();
			String groupName = bd.getName();
			curGroupMap.put(GROUP_TEXT, groupName);
			node.setObj(curGroupMap);
			// The "DIR" prefix is stripped again by the click handlers to recover the numeric
			// dirid.
			node.setId("DIR"+bd.getDirid());
			node.setpId("DIR"+dirid);
			node.setName(groupName);
			node.setType(0);
			nodeDatas.add(node);
		}
	}

	@SuppressWarnings("deprecation")
	private void initView() throws IllegalArgumentException, IllegalAccessException {
		findViewById(R.id.new_actionbar_othershow).setOnClickListener(this);
		TextView tvTitle = (TextView)findViewById(R.id.new_actionbar_text);
		tvTitle.setText("部门设置");
		ListView new_departmentControl_list = (ListView)findViewById(R.id.new_departmentControl_list);
		adapter = new DepartmentControlAdapter(new_departmentControl_list, UIUtils.getContext(), nodeDatas, 100);
        
        new_departmentControl_list.setAdapter(adapter);
        new_departmentControl_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping row 0 opens no editor.
				if(position!=0){
					Node node = (Node) adapter.getItem(position);
					Intent intent = new Intent(context,EditDepartmentActivity.class);
					// "DIR12" becomes 12; flag 1 here and flag 0 in the add path tell the editor
					// which way it was launched.
					intent.putExtra("dirId", Integer.parseInt(node.getId().replace("DIR", "")));
					intent.putExtra("name", node.getName());
					intent.putExtra("flag",1);
					intent.putExtra("bookid", bookid);
					startActivityForResult(intent, 1);
				}
			}
		});
        
        adapter.setOnItemDeleteClickListener(new DepartmentControlAdapter.OnItemDeleteClickListener() {

			@Override
			public void clickItemAdd(Node node) {
				//新增子部门
				try{
					Intent intent = new Intent(context,EditDepartmentActivity.class);
					intent.putExtra("dirId", Integer.parseInt(node.getId().replace("DIR", "")));
					intent.putExtra("flag",0);
					intent.putExtra("bookid", bookid);
					// Request code 1 makes onActivityResult rebuild the tree when the editor
					// closes.
					startActivityForResult(intent, 1);
				}catch(Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void clickItemRole(Node node) {
				//拥有者、编辑者
				Intent intent = new Intent(context,TongxunluPermission.class);
				intent.putExtra("type", "dir");
				intent.putExtra("id", Integer.parseInt(node.getId().replace("DIR", "")));
				intent.putExtra("bookid", bookid);
				// Started without a result, so the tree is not reloaded on return.
				startActivity(intent);
			}
		});
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.new_actionbar_othershow:
				finish();
				break;
		}
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// resultCode is not checked; any return for request 1, including a cancel, rebuilds
			// the tree.
			nodeDatas.clear();
			initData(corpId,bookid,0);
			//拼装节点关系
			TreeHelper.setParentAndChildren(nodeDatas);
			adapter.notifyDataIsChanged();
			break;

		default:
			break;
		}
	}
	
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//刷新数据
			case 1:
				// Rebuilds nodeDatas with the same recursive walk and notifies the adapter;
				// message 1 is the only code handled.
				nodeDatas.clear();
				initData(corpId, bookid, 0);
				adapter.notifyDataIsChanged();
				break;
			default:
				break;
			}
		};
	};
	
}
