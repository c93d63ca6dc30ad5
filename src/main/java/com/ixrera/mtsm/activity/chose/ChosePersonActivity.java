/*
 * Lets the user pick people or departments from the address-book tree and returns them to the
 * caller. onCreate reads the extras and calls loadFirstShow. On a worker thread, loadFirstShow
 * passes the user's role lists to the adapter and builds the top rows: either the single pid
 * department or the book's first level. It then swaps those rows into datas on the UI thread.
 * Tapping a department row expands it by inserting its children below it, or collapses it by
 * removing the deeper rows. Save keeps only the selected rows of the wanted kind and returns them
 * as JSON text or as a bean list.
 */
package com.ixrera.mtsm.activity.chose;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.NewChosePersonAdapter;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.litebean.RoleShow;
import com.ixrera.mtsm.utils.AddressUtils;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm.widget.ChoserPersonShowSelectPhoto;
import com.yiqiao.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.obvelia.mtsm.ui.MtsmApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 从通讯录树中选择人员或部门。
 * 传入 what：webSelectPerson、webSelectDepartment（网页选择人员/部门，结果 "data" 为 JSON 数组文本，
 * 部门为 [{id,name,bookid}]，人员为 [{id,name,phone,bookid}]，并原样返回 "type"）、
 * addMeetingMember、transpondOrder（结果 "data" 为所选人员的 ArrayList&lt;New_Address_Bean&gt;）；
 * isSingleChecked 单选；pid 选择部门时的根部门；bookID 通讯录（1024 为全部，默认）。
 */
public class ChosePersonActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	public static final String WEB_SELECT_PERSON = "webSelectPerson";
	public static final String WEB_SELECT_DEPARTMENT = "webSelectDepartment";

	private String what;
	private String type;
	private boolean isSingleChecked;
	private boolean onlyDepartment;
	private int bookID;
	/**
	 * A flat list of the visible rows, shared with the adapter. Tree depth is kept in each bean's
	 * level. The shown code changes this list only inside UI-thread runnables.
	 */
	private final List<New_Address_Bean> datas = new ArrayList<New_Address_Bean>();
	private NewChosePersonAdapter adapter;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chose_person);
		Intent intent = getIntent();
		what = intent.getStringExtra("what");
		type = intent.getStringExtra("type");
		isSingleChecked = intent.getBooleanExtra("isSingleChecked", false);
		bookID = intent.getIntExtra("bookID", 1024);
		// Only the department mode changes the title, the photo strip and the result shape. Any
		// other what value is handled as a person selection.
		onlyDepartment = WEB_SELECT_DEPARTMENT.equals(what);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.save).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(onlyDepartment ? "选择部门" : "选择人员");
		dialog = new ProgressDialog(this, R.style.Dialog);
		dialog.setMessage("正在加载");

		ListView listView = (ListView) findViewById(R.id.chose_content);
		adapter = new NewChosePersonAdapter(datas, isSingleChecked, onlyDepartment);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		ChoserPersonShowSelectPhoto showSelectPhoto = (ChoserPersonShowSelectPhoto) findViewById(R.id.show_select_photo);
		adapter.setChoserPersonShowSelectPhoto(showSelectPhoto);
		if (onlyDepartment) {
			showSelectPhoto.setVisibility(View.GONE);
		}
		showSelectPhoto.setOnPhotoClickListener(new ChoserPersonShowSelectPhoto.OnPhotoClickListener() {
			@Override
			public void onClickPersonPhoto(New_Address_Bean new_Address_Bean) {
				// A tap on a photo in the selected-people strip hands that person back to the
				// adapter's addOrDelSelects.
				adapter.addOrDelSelects(new_Address_Bean);
			}

			@Override
			public void onClickAddPhoto(New_Address_Bean new_Address_Bean) {
			}
		});
		loadFirstShow(intent.getStringExtra("pid"));
	}

	private void loadFirstShow(final String pid) {
		dialog.show();
		putThread(new Runnable() {
			@Override
			public void run() {
				// Roles reach the adapter before any rows are shown, so the first list already
				// uses them.
				setRoleData();
				final ArrayList<New_Address_Bean> first = new ArrayList<New_Address_Bean>();
				BookDir root = null;
				// A missing or blank pid falls through to the book's first level. With the default
				// book 1024, the department lookup is made with book -1. A non-numeric pid throws
				// here, on the worker thread.
				if (pid != null && !pid.trim().isEmpty()) {
					// 以 pid 为根部门
					root = new BookDirDao().getBookDir(Integer.parseInt(MtsmApplication.getSharePreferenceUtil().getCorpId()),
							bookID == 1024 ? -1 : bookID, Integer.parseInt(pid.trim()));
				}
				// If the pid department is not found locally, the list falls back to the first
				// level, as if no pid had been given.
				if (root != null) {
					New_Address_Bean bean = new New_Address_Bean();
					bean.setShow_type(0);
					bean.setA_id(root.getDirid());
					bean.setBookid(root.getBookid());
					bean.setId_index(root.getIdindex());
					bean.setParent_id(root.getParentid());
					bean.setName(root.getName());
					bean.setCorpid(root.getCorpid());
					// Level 1 marks this as a top row, so collapsing it later removes every deeper
					// row that follows it.
					bean.setLevel(1);
					first.add(bean);
				} else {
					for (New_Address_Bean bean : AddressUtils.instance.getTransportFirstShow(bookID)) {
						// Null entries from getTransportFirstShow are dropped, so the adapter
						// never receives them.
						if (bean != null) {
							first.add(bean);
						}
					}
				}
				// The list is cleared and refilled in one UI-thread step, and only after that does
				// the progress dialog close.
				UIUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						datas.clear();
						datas.addAll(first);
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
			}
		});
	}

	/** 非管理员按本地的通讯录权限（RoleShow）勾选部门下的人员 */
	private void setRoleData() {
		// Administrators return at once, so the adapter's role lists are not set for them.
		if (MtsmApplication.getSharePreferenceUtil().getADMIN()) {
			return;
		}
		ArrayList<Integer> corp = new ArrayList<Integer>();
		ArrayList<Integer> friend = new ArrayList<Integer>();
		ArrayList<Integer> regist = new ArrayList<Integer>();
		// Each RoleShow's dirid is sorted by its bookid into the -1, -4 or 0 list. RoleShow rows
		// of any other book are ignored.
		for (RoleShow roleShow : LiteOrmDBUtil.getQueryAll(RoleShow.class)) {
			switch (roleShow.getBookid()) {
			case -1:
				corp.add(roleShow.getDirid());
				break;
			case -4:
				friend.add(roleShow.getDirid());
				break;
			case 0:
				regist.add(roleShow.getDirid());
				break;
			default:
				break;
			}
		}
		adapter.setroleData_corp(corp);
		adapter.setroleData_friend(friend);
		adapter.setroleData_regist(regist);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		final New_Address_Bean data = datas.get(position);
		// Only department rows (show type 0) expand. Taps on person rows do nothing here.
		if (data.getShow_type() != 0) {
			return;
		}
		dialog.show();
		putThread(new Runnable() {
			@Override
			public void run() {
				// Children are queried on the worker thread only when the row is expanding. A
				// collapse needs no query, so children stays null.
				final ArrayList<New_Address_Bean> children = data.isDown() ? null
						: AddressUtils.instance.getNextLevelData(data, onlyDepartment);
				UIUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Collapsing removes the rows after position for as long as they are
						// deeper. For example, a level-1 row followed by levels 2, 3, 2, 1 loses
						// the three deeper rows and stops at the next level-1 row.
						if (data.isDown()) {
							// 收起：移除其后层级更深的行
							while (position + 1 < datas.size() && datas.get(position + 1).getLevel() > data.getLevel()) {
								datas.remove(position + 1);
							}
						} else {
							// Expanding inserts the children directly below the tapped row, which
							// keeps the tree order in the flat list.
							datas.addAll(position + 1, children);
						}
						// The flag is flipped only after the rows have changed, so the next tap on
						// this row takes the other branch.
						data.setDown(!data.isDown());
						adapter.notifyDataSetChanged();
						dialog.dismiss();
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.save:
			returnSelect();
			break;
		default:
			break;
		}
	}

	private void returnSelect() {
		ArrayList<New_Address_Bean> select = new ArrayList<New_Address_Bean>();
		for (New_Address_Bean bean : adapter.getSelectData()) {
			// Only selected rows of the wanted kind are kept: show type 0 in department mode, 1
			// otherwise. Any selected row of the other kind is dropped.
			if ((onlyDepartment ? 0 : 1) == bean.getShow_type()) {
				select.add(bean);
			}
		}
		// An empty result keeps the screen open and shows a prompt instead of returning nothing.
		if (select.isEmpty()) {
			UIUtils.makeToakt(onlyDepartment ? "请选择部门" : "请选择人员");
			return;
		}
		Intent intent = new Intent();
		// Web callers get JSON text plus the type extra as it was received. All other callers get
		// the list of selected beans itself.
		if (WEB_SELECT_PERSON.equals(what) || WEB_SELECT_DEPARTMENT.equals(what)) {
			JSONArray array = new JSONArray();
			for (New_Address_Bean bean : select) {
				try {
					JSONObject o = new JSONObject();
					o.put("id", bean.getA_id());
					o.put("name", bean.getName());
					if (!onlyDepartment) {
						o.put("phone", bean.getPhoneNum());
					}
					o.put("bookid", bean.getBookid());
					array.put(o);
				} catch (JSONException e) {
					// A row that cannot be put into JSON is skipped, so the array can hold fewer
					// entries than were selected.
					continue;
				}
			}
			intent.putExtra("data", array.toString());
			intent.putExtra("type", type);
		} else {
			intent.putExtra("data", select);
		}
		setResult(RESULT_OK, intent);
		finish();
	}
}
