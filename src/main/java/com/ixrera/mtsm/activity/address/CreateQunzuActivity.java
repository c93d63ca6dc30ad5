/*
 * Lets the user build a new contact group, or change an existing one, by expanding an address-book
 * tree and ticking people, then sends the result to a SOAP service. onCreate wires the views and
 * adapter before initData, which loads the caller's directory permissions (non-admins only) and
 * the top-level books on a worker thread. Tapping a directory row inserts its children right after
 * it, or removes its expanded descendants. Worker threads change datas only through handler posts,
 * and the handler dismisses the shared progress dialog and reports results. Saving keeps only
 * person rows, sends each id once, and calls ModGroup when opened with the "edit" extra, otherwise
 * AddGroup.
 */
package com.ixrera.mtsm.activity.address;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mts.mobile.persistence.model.PersonInfo;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.activity.detail.EditInputDetailActivity;
import com.ixrera.mtsm.adapter.NewChosePersonAdapter;
import com.ixrera.mtsm.bean.AD_GROUP;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.dao.AD_GROUPDao;
import com.ixrera.mtsm.dao.New_Address_BeanDao;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.SetPermissionData;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm.widget.ChoserPersonShowSelectPhoto;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obvelia.mtsm.ui.MtsmApplication;

public class CreateQunzuActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	/** 加载中 */
	private ProgressDialog dialog;
	private NewChosePersonAdapter newChosePersonAdapter;
	/**
	 * The request code EDIT_CONTENT and the codes REFRESH and CHOSER_EMPTY share one number space
	 * with the result codes 1 to 4 that upData sends, so none may reuse those values.
	 */
	private static final int REFRESH = 5;// 刷新adapter
	private static final int EDIT_CONTENT = 6;// 编辑群组
	private static final int CHOSER_EMPTY = 7;// 选择器无选择数据
	private TextView name;
	private boolean admin;
	private BookDirDao bookDirDao = new BookDirDao();
	private PersonDao personDao = new PersonDao();
	/**
	 * Runs on the main thread, and every branch first dismisses the shared progress dialog. Codes
	 * 1 and 2 report an add, 3 and 4 a modify; success and a failed modify close the screen, while
	 * a failed add keeps it open so the user can retry.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				dialog.dismiss();
				newChosePersonAdapter.notifyDataSetChanged();
				break;
			case CHOSER_EMPTY:
				dialog.dismiss();
				showWarning();
				break;
			case 1:
				dialog.dismiss();
				UIUtils.makeToakt("群组添加成功");
				finish();
				break;
			case 2:
				dialog.dismiss();
				UIUtils.makeToakt("群组添加失败");
				break;
			case 3:
				dialog.dismiss();
				UIUtils.makeToakt("群组修改成功");
				finish();
				break;
			case 4:
				dialog.dismiss();
				UIUtils.makeToakt("群组修改失败");
				finish();
				break;
			}
		};
	};
	
	/**
	 * Backing list shared with the adapter. Worker threads post every change to the UI thread,
	 * where notifyDataSetChanged runs right after each change.
	 */
	private List<New_Address_Bean> datas = new ArrayList<New_Address_Bean>();
	/**
	 * Set only by getIntentData when the extras carry edit=true; upData uses it to choose between
	 * ModGroup and AddGroup.
	 */
	private boolean edit = false;
	private int corpID;
	
	/**
	 * The three role lists hold directory ids the user may see, filled by initData from the BOOKID
	 * of each role entry, and stay empty for admins.
	 */
	private ArrayList<Integer> roleData_corp = new ArrayList<Integer>();// 公共号薄权限
	private ArrayList<Integer> roleData_friend = new ArrayList<Integer>();// 人脉权限
	private ArrayList<Integer> roleData_regist = new ArrayList<Integer>();// 自定义号薄权限

	/**
	 * Scratch list reused by checkData, which clears it on each call, so it holds only the last
	 * node's book permissions.
	 */
	private ArrayList<Integer> usering_roledata = new ArrayList<Integer>();// 暂存权限
	private AD_GROUP ad_GROUP;
	private New_Address_BeanDao new_Address_BeanDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_qunzu);
		initView();
		initData();
	}
	
	
	/**
	 * The dialog is shown before the worker starts so that REFRESH has something to dismiss.
	 * new_Address_BeanDao must exist before getIntentData, which also needs name and the adapter
	 * from initView.
	 */
	private void initData() {
		dialog = new ProgressDialog(this, R.style.Dialog);
		dialog.setMessage("正在加载");
		dialog.setCancelable(false); 
		dialog.show();
		new_Address_BeanDao = new New_Address_BeanDao();
		getIntentData();
		
		
		admin = MtsmApplication.getInstance().getSpUtil().getADMIN();
		// The stored corp id must be numeric; a non-numeric value throws here on the main thread.
		corpID = Integer.parseInt(MtsmApplication.getInstance().getSpUtil().getCorpId());
		
		new Thread(new Runnable() {
			public void run() {
				// Admins skip the role request, and checkData grants them every directory.
				if (!admin) {
					SetPermissionData soap = new DataFromSoap();
					JSONArray personRole = soap.getPersonRole(Integer
							.parseInt(MtsmApplication.getInstance()
									.getSpUtil().getpId()));

					if (personRole != null) {
						for (int j = 0; j < personRole.length(); j++) {
							JSONObject jsonObject;
							try {
								jsonObject = personRole.getJSONObject(j);
								// An entry lacking BOOKID or DIRID throws JSONException and is
								// skipped; BOOKID values other than 0, -1 and -4 are ignored by
								// the switch.
								int bookid = jsonObject.getInt("BOOKID");
								int dirid = jsonObject.getInt("DIRID");
								switch (bookid) {
								case 0:// 自定义号薄
									roleData_regist.add(dirid);
									break;
								case -1:// 公共号薄
									roleData_corp.add(dirid);
									break;
								case -4:// 人脉号薄
									roleData_friend.add(dirid);
									break;
								}
							} catch (JSONException e) {
							}
						}
						
						newChosePersonAdapter.setroleData_corp(roleData_corp);
						newChosePersonAdapter.setroleData_friend(roleData_friend);
						newChosePersonAdapter.setroleData_regist(roleData_regist);
					}
				}
				
				final ArrayList<New_Address_Bean> firstShow = initFirstShow();
				// The swap of datas is posted to the main thread because the adapter reads the
				// list there.
				handler.post(new Runnable() {
					public void run() {
						datas.clear();
						datas.addAll(firstShow);
						newChosePersonAdapter.notifyDataSetChanged();
					}
				});
						
				// Queued after the post on the same handler, so the list is filled before REFRESH
				// dismisses the dialog.
				handler.sendEmptyMessage(REFRESH);
			}
		}).start();
		
	}


	private void getIntentData() {
		try {
			Intent intent = getIntent();
			Bundle b = intent.getExtras();
			if (null == b) {
				return;
			}
			if (b.getBoolean("edit", false)) {// 修改群组
				ad_GROUP = (AD_GROUP) b.getSerializable("group");
				edit = b.getBoolean("edit", false);
				name.setText(ad_GROUP.getgName());
				// The group's users JSON becomes a list of pid strings, and the matching beans are
				// handed to the adapter as the starting selection. Any exception here is printed
				// and the screen goes on with whatever was set before it failed.
				ArrayList<String> pids = AddressUpdataUtils.jsonArray2List(new JSONArray(ad_GROUP.getUsers()),"pid");
				ArrayList<New_Address_Bean> selectDatas = new_Address_BeanDao.getSelectDatas(pids);
				newChosePersonAdapter.setSelectData(selectDatas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		findViewById(R.id.edit_name).setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		ListView chose_content = (ListView) findViewById(R.id.chose_content);
		// The adapter is built on datas itself, so later changes to that list show once
		// notifyDataSetChanged runs.
		newChosePersonAdapter = new NewChosePersonAdapter(datas);
		chose_content.setAdapter(newChosePersonAdapter);
		chose_content.setOnItemClickListener(this);
		// 要求在NewChosePersonAdapter之后设置
		ChoserPersonShowSelectPhoto show_select_photo = (ChoserPersonShowSelectPhoto) findViewById(R.id.show_select_photo);
		newChosePersonAdapter.setChoserPersonShowSelectPhoto(show_select_photo);
	}

	/**
	 * Runs on the save worker thread. Builds a JSON array of {"pid": id} objects, skipping an id
	 * already in the array, so a person picked under two directories is sent once: ids 5, 7, 5
	 * give [{"pid":5},{"pid":7}].
	 */
	private void upData(ArrayList<New_Address_Bean> disposeTransponder,String name) {
		try {
			DataFromSoap soap = new DataFromSoap();
			JSONArray jsonArray = new JSONArray();
			for (int i=0;i<disposeTransponder.size();i++) {
				JSONObject o = new JSONObject();
				boolean hased=false;
				if (jsonArray.length()!=0) {
					for (int j=0;j<jsonArray.length();j++) {
						try {
							int k = jsonArray.getJSONObject(j).getInt("pid");
							if (disposeTransponder.get(i).getA_id()==k) {
								hased=true;
								break;
							}
						} catch (Exception e) {
						}
						
					}
				}
				if (!hased) {
					o.put("pid", disposeTransponder.get(i).getA_id());
					jsonArray.put(o);
				}
			}
			
			if (edit) {
				// A "result" of "0" means the server accepted the change; the local group row is
				// then updated with the same name and JSON so QunzuDetailActivity reloads the new
				// members.
				String result = soap.ModGroup(ad_GROUP.getGid(), name, jsonArray.toString()).getString("result");
				if (result.equals("0")) {// 修改群组成功同事修改本地
					AD_GROUPDao ad_GROUPDao = new AD_GROUPDao();
					ad_GROUPDao.ModGroup(ad_GROUP.getGid(), name, jsonArray.toString());
					handler.sendEmptyMessage(3);
				}else {// 修改群组失败
					handler.sendEmptyMessage(4);
				}
			}else {
				// The add reply's "result" is parsed as an integer: a negative value is a failure;
				// a non-numeric value throws and lands in the catch below.
				String gid = soap.AddGroup(name, jsonArray.toString()).getString("result");
				if (Integer.parseInt(gid)<0) {
					handler.sendEmptyMessage(2);
				}else {
					handler.sendEmptyMessage(1);
				}
			}
		} catch (Exception e) {
			// Any exception, in edit mode too, sends code 2, the add-failure message.
			handler.sendEmptyMessage(2);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			// An empty name shows the warning before any thread starts or the dialog opens.
			if ((name.getText()==null || name.getText().toString().isEmpty())) {
				showWarning();
				return;
			}
			dialog.setMessage("正在保存");
			// Reuses the loading dialog; the handler dismisses it whatever the outcome.
			dialog.show();
			new Thread() {
				public void run() {
					ArrayList<New_Address_Bean> disposeTransponder = disposeTransponder();
					if (disposeTransponder.isEmpty()) {
						handler.sendEmptyMessage(CHOSER_EMPTY);// 选择器无选择数据
					}else {
						// The name is read from the TextView on the worker thread when the upload
						// starts.
						upData(disposeTransponder, name.getText().toString());
					}
				};
			}.start();
			break;
		case R.id.edit_name:

			// 跳转到群组名称编辑
			Intent intent = new Intent(this, EditInputDetailActivity.class);
			intent.putExtra("isEdit", false);
			intent.putExtra("name", "群组名称");
			// The edited name comes back through onActivityResult under EDIT_CONTENT.
			startActivityForResult(intent, EDIT_CONTENT);
			break;
		}
		
	}

	/**
	 * Removes every entry whose show_type is not 1 from the list getSelectData returns. The i--
	 * after each removal keeps the index on the element that moved into the freed slot: for types
	 * [0,1,0,1] the pass leaves [1,1].
	 */
	protected ArrayList<New_Address_Bean> disposeTransponder() {
		ArrayList<New_Address_Bean> selectData = newChosePersonAdapter.getSelectData();
		for (int i=0;i<selectData.size();i++) {
			New_Address_Bean new_Address_Bean = selectData.get(i);
			if (1!=new_Address_Bean.getShow_type()) {// 只保留人员
				selectData.remove(new_Address_Bean);
				i--;
			}
		}
		return selectData;
	}


	/**
	 * Shared by the empty-name check and the empty-selection result; the window is fixed at 300 by
	 * 200 pixels after the dialog is created.
	 */
	private void showWarning() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("没有群组名称或未选择群组人员");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = 300;
		params.height = 200;
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}


	/**
	 * Only rows with show_type 0, the directory rows, are handled here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
		final New_Address_Bean data = (New_Address_Bean)newChosePersonAdapter.getItem(position);
		int show_type = data.getShow_type();
		switch (show_type) {
		case 0:
			dialog.show();
			final int dirid = data.getA_id();
			final int bookid = data.getBookid();
			// The down flag is flipped before the worker decides whether this tap expands or
			// collapses.
			data.setDown(!data.isDown());
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// If the next row's id_index holds ",dirid," in the same book, the
						// directory is already open and the tap collapses it. Reading past the end
						// throws, which is caught, and the code falls through to the expand path.
						New_Address_Bean data1 = (New_Address_Bean) newChosePersonAdapter.getItem(position+1);
						if (data1!=null) {
							String id_index = data1.getId_index();
							if (id_index.contains(","+String.valueOf(dirid)+",") && bookid==data1.getBookid()) {// 点击之前已经展开则收缩
								handler.post(new Runnable() {
								public void run() {
								// Runs on the main thread and removes every later row whose path
								// contains the directory, so nested expanded levels close too:
								// collapsing dir 12 drops rows with ",3,12," and ",3,12,40,"
								// alike.
								for (int i=position+1;i<newChosePersonAdapter.getCount();i++) {
									New_Address_Bean b = (New_Address_Bean) newChosePersonAdapter.getItem(i);
									String index = b.getId_index();
									if (index.contains(","+String.valueOf(dirid)+",") && bookid==b.getBookid()) {
										datas.remove(b);
										i--;
									}
								}
								newChosePersonAdapter.notifyDataSetChanged();
								}
								});
								// REFRESH follows the collapse so the dialog closes; the return
								// skips the expand step.
								handler.sendEmptyMessage(REFRESH);
								return;
							}
						}
					} catch (Exception e) {}
					
					final List<New_Address_Bean> dataByDirid = getNextLevelData(data);
					if (dataByDirid!=null && dataByDirid.size()!=0) {
						handler.post(new Runnable() {
							public void run() {
								// Children go directly under the clicked row, subdirectories first
								// and then people, the order getNextLevelData returns.
								datas.addAll(position+1,dataByDirid);
								newChosePersonAdapter.notifyDataSetChanged();
							}
						});
					}
					// Sent even when there was nothing to add, so the loading dialog still closes.
					handler.sendEmptyMessage(REFRESH);
				}
			}).start();
			break;
		}
	}
	
	/**
	 * A null Intent, as on a back press, is ignored, and an empty result keeps the current name.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null == data) {
			return;
		}
		switch (requestCode) {
		case EDIT_CONTENT:
			String result = data.getStringExtra("result");
			if (null != result && !result.isEmpty()) {
				name.setText(result);
			}
			
			break;
			
		}
	}
	
	/** 展示第一级数据 */
	private ArrayList<New_Address_Bean> initFirstShow(){
		// The list always starts with three slots in a fixed order: public at 0, contacts at 1 and
		// custom at 2. A slot with no matching book is dropped before returning.
		ArrayList<New_Address_Bean> data = new ArrayList<New_Address_Bean>();
		data.add(null);
		data.add(null);
		data.add(null);
		// Each book's row replaces its slot, so a second row for the same bookid replaces the
		// first, and rows with any other bookid are not placed.
		ArrayList<BookDir> firstShow = bookDirDao.getFirstShow(corpID);
		for (int i=0;i<firstShow.size();i++) {
			BookDir dir = firstShow.get(i);
			New_Address_Bean new_Address_Bean = new New_Address_Bean();
			new_Address_Bean.setShow_type(0);
			new_Address_Bean.setA_id(dir.getDirid());
			new_Address_Bean.setBookid(dir.getBookid());
			new_Address_Bean.setId_index(dir.getIdindex());
			new_Address_Bean.setParent_id(0);
			new_Address_Bean.setName(dir.getName());
			new_Address_Bean.setCorpid(corpID);
			String index = dir.getIdindex();
			if (index!=null) {
				String[] strings = index.split(",");
				// Level counts path segments minus two: ",3," splits into ["", "3"] (trailing
				// empties dropped) giving 0, and ",3,12," gives 1.
				new_Address_Bean.setLevel(strings.length-2);
			}
			
			switch (dir.getBookid()) {
			case -1:// 公共通讯录
				data.remove(0);
				data.add(0, new_Address_Bean);
				break;
			case -4:// 人脉通讯录
				data.remove(1);
				data.add(1, new_Address_Bean);
				break;
			case 0:// 自定义通讯录
				data.remove(2);
				data.add(2, new_Address_Bean);
				break;
			}
		}
		// 去掉没有对应通讯录的空位（适配器逐行读取，不能有 null）
		data.removeAll(Collections.singleton((New_Address_Bean) null));
		return data;
	}
	
	/** 获取下一级所有数据 */
	private ArrayList<New_Address_Bean> getNextLevelData(New_Address_Bean b){
		// Subdirectories come before people; onItemClick inserts them in this order.
		ArrayList<New_Address_Bean> bufferData = new ArrayList<New_Address_Bean>();
		
		bufferData.addAll(getNextLevelBookDirData(b.getA_id(), b.getBookid()));
		bufferData.addAll(getNextLevelPersonData(b));
		return bufferData;
	}
	/** 获取下节点的号薄部分数据 */
	private ArrayList<New_Address_Bean> getNextLevelBookDirData(int dirid,int bookid) {
		ArrayList<New_Address_Bean> data = new ArrayList<New_Address_Bean>();
		// Subdirectories pass through checkData, while the people of a directory are added without
		// a permission check.
		List<BookDir> listSubDir = bookDirDao.listSubDir(corpID, bookid, dirid);
		for (int i = 0;i<listSubDir.size();i++) {
			BookDir dir = listSubDir.get(i);
			New_Address_Bean new_Address_Bean = new New_Address_Bean();
			new_Address_Bean.setShow_type(0);
			new_Address_Bean.setA_id(dir.getDirid());
			new_Address_Bean.setBookid(dir.getBookid());
			new_Address_Bean.setId_index(dir.getIdindex());
			// Directories keep parent_id 0, since checkData uses their own a_id.
			new_Address_Bean.setParent_id(0);
			new_Address_Bean.setName(dir.getName());
			new_Address_Bean.setCorpid(corpID);
			String index = dir.getIdindex();
			if (index!=null) {
				String[] strings = index.split(",");
				new_Address_Bean.setLevel(strings.length-2);
			}
			//判断权限
			boolean checkData = checkData(new_Address_Bean);
			if (checkData) {
				data.add(new_Address_Bean);
			}
		}
		return data;
	}
	/** 获取下节号薄目录对应的人员数据 */
	private ArrayList<New_Address_Bean> getNextLevelPersonData(New_Address_Bean b) {
		ArrayList<New_Address_Bean> data = new ArrayList<New_Address_Bean>();
		List<PersonInfo> personInfos = personDao.listNewPersonInfo(corpID, b.getBookid(), b.getA_id(), 1);
		// For book -2 the directory is ignored and the list is replaced by that book's people
		// under directory 0.
		if (-2==b.getBookid()) {
			personInfos = personDao.listNewPersonInfo(corpID, -2, 0, 0);
		}
		for (PersonInfo pi:personInfos) {
			New_Address_Bean new_Address_Bean = new New_Address_Bean();
			new_Address_Bean.setShow_type(1);
			new_Address_Bean.setA_id(pi.getPid());
			new_Address_Bean.setBookid(pi.getBookid());
			new_Address_Bean.setParent_id(b.getA_id());
			new_Address_Bean.setName(pi.getName());
			// People carry their parent's id_index so the collapse check in onItemClick matches
			// them, and their level is one deeper than the parent's: under ",3,12," the parent is
			// level 1, the person level 2.
			new_Address_Bean.setId_index(b.getId_index());
			new_Address_Bean.setCorpid(corpID);
			new_Address_Bean.setPhoneNum(pi.getInfo());
			String index = b.getId_index();
			if (index!=null) {
				String[] strings = index.split(",");
				new_Address_Bean.setLevel(strings.length-1);
			}
			data.add(new_Address_Bean);
		}
		return data;
	}
	/** 判断号薄或者人员的权限 */
	private boolean checkData(New_Address_Bean new_Address_Bean) {
		if (admin) {
			return true;
		}
		// Books other than -1, -4 and 0 leave the list empty, which the size check below turns
		// into false.
		usering_roledata.clear();
		switch (new_Address_Bean.getBookid()) {
		case -1:// 公共通讯录
			usering_roledata.addAll(roleData_corp);
			break;
		case -4:// 人脉通讯录
			usering_roledata.addAll(roleData_friend);
			break;
		case 0:// 自定义通讯录
			usering_roledata.addAll(roleData_regist);
			break;
		}
		int dirID = 0;
		// A directory is judged by its own id and a person by its parent's id; any other show_type
		// leaves dirID at 0.
		switch (new_Address_Bean.getShow_type()) {
		case 0:// 号薄目录
			dirID = new_Address_Bean.getA_id();
			break;
		case 1:// 人员
			dirID = new_Address_Bean.getParent_id();
			break;
		}
		if (usering_roledata==null || usering_roledata.size()==0) {
			return false;
		}
		if (usering_roledata.contains(dirID)) {
			return true;
		}
		
		for (int j=0;j<usering_roledata.size();j++) {
			// below a role dir: its id is on the node's own path
			String nodeIndex = new_Address_Bean.getId_index();
			// The node sits below a granted directory when that id is on the node's own path.
			if (nodeIndex != null && nodeIndex.contains(","+String.valueOf(usering_roledata.get(j))+",")) {
				return true;
			}
			// The node is an ancestor of a granted directory when its id is on that directory's
			// path, so it stays visible as a route down: a grant on 20 with path ",3,12,20," lets
			// node 12 through.
			BookDir bookDir = bookDirDao.getBookDir(corpID,new_Address_Bean.getBookid(), usering_roledata.get(j));
			if (bookDir!=null) {
				String idindex = bookDir.getIdindex();
				if (idindex.contains(","+String.valueOf(dirID)+",")) {
					return true;
				}
			}
		}
		return false;
	}
}
