/*
 * Shows an admin the server's info entries for one local person as read-only rows, and opens a
 * matching editor when a row is tapped. load runs on a worker thread. It parses the getPersonInfo
 * JSON, skips the role and open-status entries, and resolves each entry's type locally. It turns
 * department ids and grade text into display text, then hands three parallel lists to the handler,
 * which swaps them in on the UI thread. A row's position indexes all three lists, so they must
 * keep the same length and order. Any editor result that carries data sets this screen's result to
 * OK and reloads.
 */
package com.ixrera.mtsm.activity.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.AdInfoTypeDao;
import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.AdInfoType;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.EditDetailAdapter;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑人员资料(管理员): 列出这个人在服务器上的各项资料, 点一项打开对应的编辑界面
 * (isEdit 模式, 那里直接用 SetPersonInfo 保存), 返回后重新读取. 有改动时结果为 RESULT_OK.
 */
public class EditDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int LOADED = 0, LOAD_FAILED = 1;
	private static final int EDIT = 1;

	private Person person;
	private int bookid;
	/** 显示的行: 都是只读的 名称/内容 行 */
	private final ArrayList<AdInfoType> rows = new ArrayList<AdInfoType>();
	/** 每行的资料类别(决定用哪个编辑界面) */
	private final ArrayList<AdInfoType> types = new ArrayList<AdInfoType>();
	/** 每行服务器上的原值 */
	private final ArrayList<String> values = new ArrayList<String>();
	private EditDetailAdapter adapter;

	/**
	 * The handler is created with the activity on the main thread, so the three lists the adapter
	 * reads are replaced there, and always together.
	 */
	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADED:
				Object[] loaded = (Object[]) msg.obj;
				rows.clear();
				// msg.obj holds rows, types and values in that order, packed that way by load.
				rows.addAll((ArrayList<AdInfoType>) loaded[0]);
				types.clear();
				types.addAll((ArrayList<AdInfoType>) loaded[1]);
				values.clear();
				values.addAll((ArrayList<String>) loaded[2]);
				adapter.notifyDataSetChanged();
				break;
			case LOAD_FAILED:
				UIUtils.makeToakt("获取人员详情失败");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_editdetails_layout);
		String personId = getIntent().getStringExtra("personId");
		// Without a bookid extra, -1 is used for both the type lookups and the department lookups.
		bookid = getIntent().getIntExtra("bookid", -1);
		// A missing or non-numeric personId throws here, before the null check is reached.
		person = new PersonDao().getPerson(Integer.parseInt(personId));
		if (person == null) {
			UIUtils.makeToakt("错误的人员信息");
			finish();
			return;
		}
		findViewById(R.id.back).setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText("编辑" + person.getName());
		ListView list = (ListView) findViewById(R.id.edit_details_list);
		adapter = new EditDetailAdapter(rows, person);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		load();
	}

	private void load() {
		putThread(new Runnable() {
			@Override
			public void run() {
				// Any parse, network or lookup failure inside the loop abandons the whole load and
				// shows the failure toast. A partial list is never sent.
				try {
					ArrayList<AdInfoType> newRows = new ArrayList<AdInfoType>();
					ArrayList<AdInfoType> newTypes = new ArrayList<AdInfoType>();
					ArrayList<String> newValues = new ArrayList<String>();
					AdInfoTypeDao typeDao = new AdInfoTypeDao();
					BookDirDao bookDirDao = new BookDirDao();
					JSONObject json = (JSONObject) new DataFromSoap().getPersonInfo(person.getPid()).nextValue();
					JSONArray datas = json.getJSONArray("datas");
					for (int i = 0; i < datas.length(); i++) {
						JSONObject o = datas.getJSONObject(i);
						int infoid = o.getInt("INFOID");
						String info = o.getString("INFO");
						// 角色和亿沟通开通状态不在这里编辑
						if (infoid == AdInfoType.ROLE || infoid == AdInfoType.OPEN_EGT) {
							continue;
						}
						AdInfoType type = typeDao.getAdInfoType(person.getCorpid(), infoid, bookid);
						// When the book has no local definition for this info id, a type is built
						// from the id. Its name comes from getInfoTypeName, and it is shown as a
						// default item, so it opens the text editor.
						if (type == null) {
							type = new AdInfoType();
							type.setInfoid(infoid);
							type.setName(typeDao.getInfoTypeName(String.valueOf(infoid), String.valueOf(bookid)));
							type.setDatashowtype(AdInfoType.DEFAULT_ITEM);
						}
						String show = info;
						switch (infoid) {
						case AdInfoType.NAME:
							type.setName("姓名");
							break;
						case AdInfoType.DEPARTMENT:
							// INFO 是逗号分隔的部门 id, 显示部门名
							type.setName("部门");
							show = "";
							// For example, INFO "3,,7" looks up dirs 3 and 7, skips the empty
							// piece and shows their names joined by a comma. Ids with no local dir
							// are left out. A non-numeric piece throws and fails the whole load.
							for (String dirid : info.split(",")) {
								BookDir dir = dirid.isEmpty() ? null
										: bookDirDao.getBookDir(person.getCorpid(), bookid, Integer.parseInt(dirid));
								if (dir != null) {
									show = show.isEmpty() ? dir.getName() : show + "," + dir.getName();
								}
							}
							break;
						case AdInfoType.GRADE:
							// seq#id#name
							String[] grade = info.split("#");
							// For "2#15#Manager" the row shows "Manager". Text with fewer than
							// three parts is shown whole.
							show = grade.length > 2 ? grade[2] : info;
							break;
						}
						AdInfoType row = new AdInfoType();
						row.setInfoid(infoid);
						row.setName(type.getName());
						row.setInfo(show);
						// Every row is given the choose style, so the adapter draws them all
						// alike. The real show type stays in types.
						row.setDatashowtype(AdInfoType.CHOSE_ITEM);
						newRows.add(row);
						newTypes.add(type);
						// values keeps the raw server text for the editors, such as the comma list
						// of department ids, while rows hold only what is displayed.
						newValues.add(info);
					}
					handler.obtainMessage(LOADED, new Object[] { newRows, newTypes, newValues }).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(LOAD_FAILED);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tap position picks the same entry from types, values and rows.
		AdInfoType type = types.get(position);
		String value = values.get(position);
		int infoid = type.getInfoid();
		Intent intent;
		// The checks run in order. Department and grade are tested first, then the two hotel-book
		// cases, then the choose editor. Everything left over goes to the text editor.
		if (infoid == AdInfoType.DEPARTMENT) {
			intent = new Intent(this, ChoseDepartmentActivity.class);
			intent.putExtra("isEdit", true);
			intent.putExtra("pid", person.getPid());
			intent.putExtra("bookid", bookid);
			intent.putExtra("dirids", value);
		} else if (infoid == AdInfoType.GRADE) {
			intent = new Intent(this, ChoseGradeActivity.class);
			intent.putExtra("pid", String.valueOf(person.getPid()));
			// The grade editor gets the displayed name, not the raw seq#id#name text.
			intent.putExtra("content", rows.get(position).getInfo());
		} else if (bookid == UIUtils.getInteger(R.integer.hotel_serice) && infoid == AdInfoType.HOTEL_SERICE_SHORTDIAL) {
			// 酒店短号从分机号里选
			intent = new Intent(this, ChoseFJHAvtivity.class);
			intent.putExtra("pid", String.valueOf(person.getPid()));
			intent.putExtra("infoId", String.valueOf(infoid));
		} else if (bookid == UIUtils.getInteger(R.integer.hotel_serice) && infoid == AdInfoType.HOTEL_SERICE_NUM) {
			// 专线号可以有多个
			intent = new Intent(this, EditCorrelactionPhoneNumActivity.class);
			intent.putExtra("pid", person.getPid());
			// The number editor gets the raw, unsplit server value.
			intent.putExtra("unsplitdata", value);
		} else if (type.getDatashowtype() == AdInfoType.CHOSE_ITEM) {
			intent = new Intent(this, SampleChoseAvtivity.class);
			intent.putExtra("isEdit", true);
			intent.putExtra("pid", person.getPid());
			intent.putExtra("activityTitle", type.getName());
			intent.putExtra("infoId", String.valueOf(infoid));
			intent.putExtra("datadefault", type.getDatadefault());
		} else {
			intent = new Intent(this, EditInputDetailActivity.class);
			intent.putExtra("isEdit", true);
			intent.putExtra("pid", person.getPid());
			intent.putExtra("infoId", String.valueOf(infoid));
			intent.putExtra("name", type.getName());
			intent.putExtra("content", value);
		}
		// Every editor receives the row position as well.
		intent.putExtra("position", position);
		startActivityForResult(intent, EDIT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 编辑界面已经保存到服务器, 这里只重新读取, 并让详情界面也重新读取
		if (requestCode == EDIT && data != null) {
			// Any result that carries data counts as a change, whatever the result code. The
			// screen then reloads everything from the server rather than patching one row.
			setResult(RESULT_OK);
			load();
		}
	}
}
