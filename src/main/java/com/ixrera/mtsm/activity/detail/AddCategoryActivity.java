/*
 * Lists the info categories stored locally for a person and book, hides those the caller already
 * chose, and adds a final "add new" row. Tapping a category sends it back to the caller and closes
 * the screen. Tapping the last row opens NewCategoryActivity, and the list is rebuilt when that
 * screen returns. A long press on a category asks for confirmation, deletes it over SOAP on a
 * worker thread, and then rebuilds the list on the UI thread. intiData must run before initView,
 * because the adapter wraps dataList and every refresh refills that same list object in place.
 */
package com.ixrera.mtsm.activity.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.AddCategoryAdapter;
import com.ixrera.mtsm.bean.MyList;
import com.ixrera.mtsm.dao.EGTAdressBookDao;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 添加类别
 */
public class AddCategoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {
	private ListView new_addcategory_content;
	/**
	 * This is the same list object passed to the adapter, so intiData clears and refills it rather
	 * than replacing it, and notifyDataSetChanged then shows the new rows.
	 */
	private List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	/**
	 * Request code for NewCategoryActivity; onActivityResult reloads the list for this code.
	 */
	private final int REQUEST_CODE = 1; // 新建
	/**
	 * Used as the result code when a chosen category is returned, and onActivityResult also
	 * reloads the list for it.
	 */
	private final int REQUEST_CODE_DELETE = 2; // 保存
	private AddCategoryAdapter adapter;
	private String personId;
	private String bookid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_addcategory_layout);
		intiData();
		initView();
	}

	/**
	 * Precondition: the launching intent must carry extras holding a MyList under "list", because
	 * getExtras() returns null when there are none. Example: if the stored infoIds are 1, 2 and 3
	 * and the caller selected 2, the rows become 1, 3 and then the marker row.
	 */
	private void intiData() {
		dataList.clear();
		EGTAdressBookDao dao = new EGTAdressBookDao();
		Intent intent2 = getIntent();
		MyList myList = (MyList) intent2.getExtras().getSerializable("list");
		personId = intent2.getStringExtra("personId");
		bookid = intent2.getStringExtra("bookid");
		List<HashMap<String, String>> selectList = myList.getList();
		List<HashMap<String, String>> removeList = new ArrayList<HashMap<String, String>>();
		List<HashMap<String, String>> adInfoType = dao.getAdInfoType(personId,
				bookid);
		dataList.addAll(adInfoType);

		if (selectList != null && selectList.size() > 0) {

			for (int i = 0; i < dataList.size(); i++) {
				HashMap<String, String> dataMap = dataList.get(i);
				for (int j = 0; j < selectList.size(); j++) {
					HashMap<String, String> selectMap = selectList.get(j);
					// Each stored row needs a non-null "infoId" for this equals call. A row
					// matching several selected entries is added to removeList more than once,
					// which removeAll tolerates.
					if (dataMap.get("infoId").equals(selectMap.get("infoId"))) {
						removeList.add(dataMap);
					}
				}
			}
		}

		// Removing after both loops, rather than inside them, keeps the indices of the outer loop
		// stable.
		dataList.removeAll(removeList);
		// This marker row has no infoId and is always appended last; both click handlers treat
		// position getCount() - 1 as this row.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("ItemViewType", "1");
		dataList.add(hashMap);
	}

	private void initView() {
		TextView new_actionbar_text = (TextView) findViewById(R.id.new_actionbar_text);
		new_actionbar_text.setText("添加类别");
		new_addcategory_content = (ListView) findViewById(R.id.new_addcategory_content);
		// The save button is hidden, so a category is returned by tapping its row.
		findViewById(R.id.new_addcategory_save).setVisibility(View.GONE);
		findViewById(R.id.new_actionbar_othershow).setOnClickListener(this);
		adapter = new AddCategoryAdapter(dataList);
		new_addcategory_content.setAdapter(adapter);
		new_addcategory_content.setOnItemClickListener(this);
		new_addcategory_content.setOnItemLongClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == adapter.getCount() - 1) {
			Intent intent = new Intent(this, NewCategoryActivity.class);
			// The size passed includes the trailing marker row.
			intent.putExtra("size", dataList.size());
			intent.putExtra("bookId", bookid);
			startActivityForResult(intent, REQUEST_CODE);

		} else {

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			MyList myList = new MyList();
			List<HashMap<String, String>> selectList = new ArrayList<HashMap<String, String>>();
			// Only the tapped category is returned, wrapped in a MyList under the same "list" key
			// that intiData reads.
			selectList.add(adapter.getItem(position));
			myList.setList(selectList);
			bundle.putSerializable("list", myList);
			intent.putExtras(bundle);
			// Result code 2 is used rather than RESULT_OK.
			setResult(REQUEST_CODE_DELETE, intent);
			finish();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes reload from the store regardless of resultCode. The original intent's "list"
		// is read again, so previously selected categories stay hidden.
		switch (requestCode) {
		case REQUEST_CODE:
		case REQUEST_CODE_DELETE:
			intiData();
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_actionbar_othershow:
			finish();
			break;
		case R.id.new_addcategory_save:
			try {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				MyList myList = new MyList();
				// If building the result throws, the exception is ignored and the screen closes
				// without setting a result.
				List<HashMap<String, String>> selectList = adapter
						.getSelectList();
				myList.setList(selectList);
				bundle.putSerializable("list", myList);
				intent.putExtras(bundle);
				setResult(REQUEST_CODE_DELETE, intent);
			} catch (Exception e) {
			}
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// A long press on the marker row does nothing, but true is still returned so the event is
		// consumed.
		if (position != adapter.getCount() - 1) {// 最后一个不显示

			HashMap<String, String> hashMap = adapter.getItem(position);
			final String infoId = hashMap.get("infoId");
			try {
				// A negative infoId marks a default category, which is refused here. A non-numeric
				// id skips this check; parseInt then throws on the worker thread, and that message
				// is shown as a toast.
				int infoID = Integer.parseInt(infoId);
				if (infoID < 0) {
					UIUtils.makeToakt("默认类别不可删除");
					return true;
				}
			} catch (Exception e) {

			}

			AlertDialog.Builder builder = new AlertDialog.Builder(
					AddCategoryActivity.this, AlertDialog.THEME_TRADITIONAL);// 创建Dialog构造器
			builder.setIcon(R.drawable.ic_launcher);
			builder.setTitle("确定要删除" + hashMap.get("name") + "吗？");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// The SOAP call runs off the UI thread once the user confirms.
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {

										DataFromSoap soap = new DataFromSoap();
										int result = soap.delTypeInfo(Integer
												.parseInt(infoId));// 调用删除方法
										if (result == 0) {// 删除成功
											// dataList is rebuilt on the UI thread, right before the
											// adapter refresh.
											UIUtils.runOnUiThread(new Runnable() {

												@Override
												public void run() {
													intiData();
													adapter.notifyDataSetChanged();
												}
											});
										} else {
											// Any non-zero result leaves the list unchanged.
											UIUtils.makeToakt("删除失败");
										}
									} catch (Exception e) {
										UIUtils.makeToakt(e.getMessage());
									}
								}
							}).start();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			AlertDialog dialog = builder.create();
			WindowManager.LayoutParams params = dialog.getWindow()
					.getAttributes();
			// WindowManager.LayoutParams sizes are in pixels, so the dialog window is 300 by 200
			// pixels whatever the screen density.
			params.width = 300;
			params.height = 200;
			dialog.getWindow().setAttributes(params);
			dialog.show();
		}

		return true;
	}

}
