/*
 * Shows an expandable tree of address-book directories and people, lets the user tick people, and
 * submits their user ids as the receivers of the order passed in the intent. onCreate builds the
 * list and adapter, then initData shows a progress dialog, reads the preselected persons and order
 * id, and starts a worker thread that loads the user's role directories (non-admins only) and the
 * root rows before handing them to the main thread. Tapping a directory row inserts its children
 * after it or removes its descendants. The ensure button keeps only ticked person rows, maps them
 * to user ids and calls the remote service. Each outcome goes to the handler, which dismisses the
 * dialog and either finishes or shows a toast.
 */
package com.ixrera.mtsm.activity.oa;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixrera.mts.mobile.persistence.dao.BookDirDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.BookDir;
import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mts.mobile.persistence.model.PersonInfo;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.NewChosePersonAdapter;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.dao.New_Address_BeanDao;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.protocol.SetPermissionData;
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

public class SetOrderReceiverActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Created in initData before getIntentData, which needs it to turn the preselected pids into
	 * rows.
	 */
	private New_Address_BeanDao new_Address_BeanDao;
	private ArrayList<Person> list = new ArrayList<Person>();
	private ProgressDialog dialog;

	private ListView listview;
	private NewChosePersonAdapter newChosePersonAdapter;
	/**
	 * Rows in tree order; a directory's children sit directly after it, which the collapse logic
	 * in onItemClick depends on.
	 */
	private List<New_Address_Bean> datas = new ArrayList<New_Address_Bean>();
	private int corpID;

	/**
	 * When true, checkData accepts every row and no role directories are loaded.
	 */
	private boolean admin;

	/**
	 * Built during construction on the main thread, so both messages and posted runnables run
	 * there; every handled case dismisses the shared progress dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case REFRESH:
				dialog.dismiss();
				newChosePersonAdapter.notifyDataSetChanged();
				break;
			case FINISH:
				dialog.dismiss();
				finish();
				break;
			case CHOSER_EMPTY:
				dialog.dismiss();
				UIUtils.makeToakt("请勾选处理人");
				break;
			case SUCCESS:
				dialog.dismiss();
				finish();
				break;
			case FALIED:
				dialog.dismiss();
				UIUtils.makeToakt("上传失败");
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Message codes for the handler; SUCCESS and FINISH both close the screen, while CHOSER_EMPTY
	 * and FALIED leave it open with a toast.
	 */
	private final int REFRESH = 0;
	private final int FINISH = 1;
	private final int CHOSER_EMPTY = 3;
	private final int SUCCESS = 4;
	private final int FALIED = 5;
	/**
	 * Directory ids the user holds roles in, split by book id -1, -4 and 0 as filled in initData;
	 * they stay empty for admins.
	 */
	private ArrayList<Integer> roleData_corp = new ArrayList<Integer>();
	private ArrayList<Integer> roleData_friend = new ArrayList<Integer>();
	private ArrayList<Integer> roleData_regist = new ArrayList<Integer>();
	/**
	 * Scratch list refilled on every checkData call, so its contents are only meaningful during
	 * that call.
	 */
	private ArrayList<Integer> usering_roledata = new ArrayList<Integer>();
	private BookDirDao bookDirDao = new BookDirDao();
	private PersonDao personDao = new PersonDao();
	/**
	 * Read from the intent extras and parsed as an integer in upData.
	 */
	private String orderID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_chose_person);
		// initView must run first because getIntentData and the worker thread use
		// newChosePersonAdapter.
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.new_actionbar_othershow).setOnClickListener(this);
		findViewById(R.id.new_selectcontent_ensure).setOnClickListener(this);
		listview = (ListView) findViewById(R.id.listview);
		newChosePersonAdapter = new NewChosePersonAdapter(datas);
		ChoserPersonShowSelectPhoto show_select_photo = (ChoserPersonShowSelectPhoto) findViewById(R.id.show_select_photo);
		newChosePersonAdapter.setChoserPersonShowSelectPhoto(show_select_photo);
		listview.setAdapter(newChosePersonAdapter);
		listview.setOnItemClickListener(this);
	}

	private void initData() {
		// Stays visible until the REFRESH message posted after the first rows load.
		dialog = new ProgressDialog(this, R.style.Dialog);
		dialog.setMessage("正在加载");
		dialog.setCancelable(false);
		dialog.show();
		new_Address_BeanDao = new New_Address_BeanDao();

		getIntentData();

		admin = MtsmApplication.getInstance().getSpUtil().getADMIN();

		corpID = Integer.parseInt(MtsmApplication.getInstance().getSpUtil()
				.getCorpId());
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!admin) {
					// 查询该用户的所属组以及角色
					SetPermissionData soap = new DataFromSoap();
					JSONArray personRole = soap
							.getPersonRole(Integer.parseInt(MtsmApplication
									.getInstance().getSpUtil().getpId()));
					if (personRole != null) {
						// Entries with other BOOKID values are ignored, and an entry that fails to
						// parse is skipped without stopping the loop.
						for (int j = 0; j < personRole.length(); j++) {
							JSONObject jsonObject;
							try {
								jsonObject = personRole.getJSONObject(j);
								int bookid = jsonObject.getInt("BOOKID");
								int dirid = jsonObject.getInt("DIRID");
								switch (bookid) {
								case -1:
									roleData_corp.add(dirid);
									break;
								case 0:
									roleData_regist.add(dirid);
									break;
								case -4:
									roleData_friend.add(dirid);
									break;

								default:
									break;
								}
							} catch (JSONException e) {
							}
						}
						newChosePersonAdapter.setroleData_corp(roleData_corp);
						newChosePersonAdapter
								.setroleData_friend(roleData_friend);
						newChosePersonAdapter
								.setroleData_regist(roleData_regist);
					}

				}
				// datas is the adapter's backing list; it is refilled on the main thread and the
				// adapter is notified in the same step.
				final ArrayList<New_Address_Bean> firstShow = initFirstShow();
				handler.post(new Runnable() {

					@Override
					public void run() {
						datas.clear();
						datas.addAll(firstShow);
						newChosePersonAdapter.notifyDataSetChanged();
						// REFRESH is what dismisses the loading dialog shown in initData.
						handler.sendEmptyMessage(REFRESH);
					}
				});

			}
		}).start();

	}

	protected void getIntentData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			list.clear();
			list.addAll((ArrayList<Person>) bundle.getSerializable("list"));
			orderID = bundle.getString("orderID");
			// The pids of the persons passed in become the adapter's initial selection.
			ArrayList<String> pids = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				pids.add(String.valueOf(list.get(i).getPid()));
			}

			ArrayList<New_Address_Bean> selectDatas = new_Address_BeanDao
					.getSelectDatas(pids);
			newChosePersonAdapter.setSelectData(selectDatas);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.new_actionbar_othershow:
			this.finish();
			break;
		case R.id.new_selectcontent_ensure:
			dialog.show();
			// Database lookups and the network call run off the main thread; results come back
			// through handler messages.
			new Thread(new Runnable() {

				@Override
				public void run() {
					ArrayList<New_Address_Bean> disposeTransponder = disposeTransponder();
					if (disposeTransponder.isEmpty()) {

						handler.sendEmptyMessage(CHOSER_EMPTY);
					} else {
						upData(disposeTransponder);
					}
				}

			}).start();

			break;

		default:
			break;
		}
	}

	/*
	 * 
	 * 筛选出人员
	 */
	protected ArrayList<New_Address_Bean> disposeTransponder() {
		// Removes every row whose show_type is not 1 from the list the adapter returns; i--
		// re-reads the slot the next element shifted into. For example [dir, person]: i=0 removes
		// dir, i goes to -1 then 0, and the person is checked and kept.
		ArrayList<New_Address_Bean> selectData = newChosePersonAdapter
				.getSelectData();
		for (int i = 0; i < selectData.size(); i++) {
			New_Address_Bean new_Address_Bean = selectData.get(i);
			if (1 != new_Address_Bean.getShow_type()) {
				selectData.remove(new_Address_Bean);
				i--;
			}
		}
		return selectData;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
		final New_Address_Bean data = (New_Address_Bean) newChosePersonAdapter
				.getItem(position);
		// Only directory rows (show_type 0) react to taps; person rows do nothing here.
		int show_type = data.getShow_type();
		switch (show_type) {
		case 0:
			dialog.show();
			final int dirid = data.getA_id();
			final int bookid = data.getBookid();
			// The expanded flag is toggled before the posted task decides whether this is a collapse
			// or an expand.
			data.setDown(!data.isDown());
			handler.post(new Runnable() {

				@Override
				public void run() {
					try {
						// If the next row is a descendant of the tapped directory (its id_index
						// contains ",dirid," and it has the same book), the tap collapses.
						// Otherwise it expands. Any exception in this check is swallowed and the
						// code falls through to expanding.
						New_Address_Bean data = (New_Address_Bean) newChosePersonAdapter
								.getItem(position + 1);
						if (data != null) {
							String id_index = data.getId_index();
							if (id_index.contains("," + String.valueOf(dirid)
									+ ",")
									&& bookid == data.getBookid()) {
								// Scans to the end rather than stopping at the first non-match,
								// removing every later row whose path contains the tapped id. For
								// example, tapping dir 7 removes rows indexed ",1,7," or
								// ",1,7,9,".
								for (int i = position + 1; i < newChosePersonAdapter
										.getCount(); i++) {
									New_Address_Bean b = (New_Address_Bean) newChosePersonAdapter
											.getItem(i);
									String index = b.getId_index();
									if (index.contains("," + String.valueOf(dirid)
											+ ",")
											&& bookid == b.getBookid()) {
										datas.remove(b);
										i--;
										continue;
									}
								}
								newChosePersonAdapter.notifyDataSetChanged();
								handler.sendEmptyMessage(REFRESH);
								return;
							}
						}
					} catch (Exception e) {

					}
					// Here data is the tapped row captured outside, not the next-row variable
					// declared inside the try block.
					final New_Address_Bean b = data;
					List<New_Address_Bean> dataByDirid = getNextLevelData(b);
					if (dataByDirid != null && dataByDirid.size() != 0) {
						// Subdirectories come first, then people, inserted directly after the
						// tapped row.
						datas.addAll(position + 1, dataByDirid);
					}
					newChosePersonAdapter.notifyDataSetChanged();
					handler.sendEmptyMessage(REFRESH);
				}

			});
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on the worker thread, so the dialog text change is pushed to the UI thread.
	 */
	private void upData(ArrayList<New_Address_Bean> disposeTransponder) {
		UIUtils.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog.setMessage("正在提交数据");
				dialog.show();
			}
		});
		try {
			PersonDao personDao = new PersonDao();
			JSONArray recuserid = new JSONArray();
			for (int i = 0; i < disposeTransponder.size(); i++) {
				New_Address_Bean new_Address_Bean = disposeTransponder.get(i);
				// Each person's pid is mapped to a user id; a linear scan over the entries built
				// so far drops duplicates, so two rows with the same user id yield one
				// {"userid":n} entry.
				String userid = personDao.getUserIDByPID(String.valueOf(new_Address_Bean.getA_id()));
				JSONObject o=new JSONObject();
				boolean hased =false;
				if (recuserid.length() != 0) {
					for (int j = 0; j < recuserid.length(); j++) {
						try {
							int k=recuserid.getJSONObject(j).getInt("userid");
							if (Integer.valueOf(userid)==k) {
								hased = true;
								break;
							}
						} catch (Exception e) {
						}
					}
				}
				if (!hased) {
					o.put("userid", Integer.valueOf(userid));
					recuserid.put(o);
				}
			}

				DataFromSoap soap = new DataFromSoap();
				// A result of 0 finishes the screen. Any other value, or any exception while
				// building or sending the request, sends FALIED and keeps the screen open.
				JSONObject result = soap.ohsetmsgrec(Integer.valueOf(orderID), recuserid.toString());
				if (result.getInt("result")==0) {
					handler.sendEmptyMessage(SUCCESS);
				} else {
					handler.sendEmptyMessage(FALIED);
				}
		} catch (Exception e) {
			handler.sendEmptyMessage(FALIED);

		}

	}

	/**
	 * Slots 0, 1 and 2 hold the root directories of books -1, -4 and 0 in that order; the slot of a
	 * book without a root directory is dropped.
	 */
	private ArrayList<New_Address_Bean> initFirstShow() {
		ArrayList<New_Address_Bean> data = new ArrayList<New_Address_Bean>();
		data.add(null);
		data.add(null);
		data.add(null);
		ArrayList<BookDir> firstShow = bookDirDao.getFirstShow(corpID);
		for (int i = 0; i < firstShow.size(); i++) {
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
			if (index != null) {
				String[] strings = index.split(",");
				// split drops trailing empty strings, so ",5," gives ["", "5"] and level 0, while
				// ",5,8," gives level 1.
				new_Address_Bean.setLevel(strings.length - 2);
			}
			switch (dir.getBookid()) {
			case -1:
				// Removing and re-adding at the same index replaces the slot; a later root with
				// the same book overwrites an earlier one, and roots of other books are dropped.
				data.remove(0);
				data.add(0, new_Address_Bean);
				break;
			case 0:
				data.remove(2);
				data.add(2, new_Address_Bean);
				break;
			case -4:
				data.remove(1);
				data.add(1, new_Address_Bean);
				break;

			default:
				break;
			}
		}
		// Drops the slots of books that had no root directory.
		data.removeAll(Collections.singleton(null));
		return data;
	}

	private ArrayList<New_Address_Bean> getNextLevelData(New_Address_Bean b) {
		ArrayList<New_Address_Bean> bufferData = new ArrayList<New_Address_Bean>();
		bufferData.addAll(getNextLevelBookDirData(b.getA_id(), b.getBookid()));
		bufferData.addAll(getNextLevelPersonData(b));
		return bufferData;
	}

	private ArrayList<New_Address_Bean> getNextLevelBookDirData(int dirid,
			int bookid) {
		ArrayList<New_Address_Bean> data = new ArrayList<New_Address_Bean>();

		// Subdirectories pass through checkData, so a non-admin sees only the directories it
		// allows.
		List<BookDir> listSubDir = bookDirDao.listSubDir(corpID, bookid, dirid);
		for (int i = 0; i < listSubDir.size(); i++) {
			BookDir dir = listSubDir.get(i);
			New_Address_Bean new_Address_Bean = new New_Address_Bean();
			new_Address_Bean.setShow_type(0);
			new_Address_Bean.setA_id(dir.getDirid());
			new_Address_Bean.setBookid(dir.getBookid());
			new_Address_Bean.setId_index(dir.getIdindex());
			new_Address_Bean.setParent_id(0);
			new_Address_Bean.setName(dir.getName());
			new_Address_Bean.setCorpid(corpID);
			String index = dir.getIdindex();
			if (index != null) {
				String[] strings = index.split(",");
				new_Address_Bean.setLevel(strings.length - 2);
			}
			boolean checkData = checkData(new_Address_Bean);
			if (checkData) {
				data.add(new_Address_Bean);
			}
		}

		return data;

	}

	private ArrayList<New_Address_Bean> getNextLevelPersonData(New_Address_Bean b) {
		ArrayList<New_Address_Bean> data = new ArrayList<New_Address_Bean>();
		// Persons are not passed through checkData; they show whenever their directory is visible.
		List<PersonInfo> personInfos = personDao.listNewPersonInfo(corpID,
				b.getBookid(), b.getA_id(), 1);
		// For book -2 the first query's result is replaced by a listing for directory 0, so
		// persons there do not depend on the tapped directory.
		if (-2 == b.getBookid()) {
			personInfos=personDao.listNewPersonInfo(corpID, -2, 0, 0);
		}
		for (PersonInfo pi : personInfos) {
			New_Address_Bean new_Address_Bean = new New_Address_Bean();
			new_Address_Bean.setShow_type(1);
			new_Address_Bean.setA_id(pi.getPid());
			new_Address_Bean.setBookid(pi.getBookid());
			new_Address_Bean.setParent_id(b.getA_id());
			new_Address_Bean.setName(pi.getName());
			// Persons inherit the parent's id_index, which lets the collapse in onItemClick match
			// and remove them with their directory.
			new_Address_Bean.setId_index(b.getId_index());
			new_Address_Bean.setCorpid(corpID);
			new_Address_Bean.setPhoneNum(pi.getInfo());
			String index = b.getId_index();
			if (index != null) {
				String[] strings = index.split(",");
				// One deeper than the parent directory: a parent index ",5," gives level 1.
				new_Address_Bean.setLevel(strings.length - 1);
			}
			data.add(new_Address_Bean);
		}
		return data;

	}

	/**
	 * 检查是否是有权限查看的人员 / 部门
	 */
	private boolean checkData(New_Address_Bean new_Address_Bean) {
		if (admin) {
			return true;
		}
		// Rows from books other than -1, 0 and -4 leave this list empty and are rejected below.
		usering_roledata.clear();
		switch (new_Address_Bean.getBookid()) {
		case -1:
			usering_roledata.addAll(roleData_corp);
			break;
		case 0:
			usering_roledata.addAll(roleData_regist);
			break;
		case -4:
			usering_roledata.addAll(roleData_friend);
			break;

		default:
			break;
		}
		int dirID = 0;
		// Directories are checked by their own id, persons by their parent directory.
		switch (new_Address_Bean.getShow_type()) {
		case 0:
			dirID = new_Address_Bean.getA_id();
			break;
		case 1:
			dirID = new_Address_Bean.getParent_id();
			break;

		default:
			break;
		}
		if (usering_roledata == null || usering_roledata.size() == 0) {
			return false;
		} else {
			if (usering_roledata.contains(dirID)) {
				return true;
			} else {
				for (int j = 0; j < usering_roledata.size(); j++) {
					// below a role dir: its id is on the node's own path
					String nodeIndex = new_Address_Bean.getId_index();
					if (nodeIndex != null && nodeIndex.contains("," + String.valueOf(usering_roledata.get(j)) + ",")) {
						return true;
					}
					// Accepts a row that lies on a role directory's path, i.e. an ancestor of it,
					// so the route down to it stays visible. For example, with role dir 9 indexed
					// ",1,4,9,", row 4 passes; this costs one lookup per role directory.
					BookDir bookDir = bookDirDao.getBookDir(corpID,
							new_Address_Bean.getBookid(),
							usering_roledata.get(j));
					if (bookDir != null) {
						String idindex = bookDir.getIdindex();
						if (idindex.contains("," + String.valueOf(dirID) + ",")) {
							return true;
						}
					}
				}
			}
		}
		return false;

	}

}
