/*
 * Builds an Android form for adding a person to an address book. It keeps the entered fields as a
 * list of AdInfoType rows and submits them through SOAP calls on a background thread. onCreate
 * sets up a main-thread Handler and seeds a Person from the intent's bookid and the stored corp
 * id. It then builds the list adapter and loads the rows off the UI thread, posting them back to
 * the main thread. Taps and adapter callbacks either edit rows in place or start picker
 * activities, and onActivityResult writes their results back into the row at the returned position
 * and into the Person. save validates the form, creates the person, sends each field, and after a
 * delay opens the detail screen.
 */
package com.ixrera.mtsm.activity.address;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.AdInfoTypeDao;
import com.ixrera.mts.mobile.persistence.model.AdInfoType;
import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.activity.detail.AddCategoryActivity;
import com.ixrera.mtsm.activity.detail.ChoseDepartmentActivity;
import com.ixrera.mtsm.activity.detail.DetailsActivity;
import com.ixrera.mtsm.activity.detail.SampleChoseAvtivity;
import com.ixrera.mtsm.activity.permission.SetPermission;
import com.ixrera.mtsm.adapter.EditDetailAdapter;
import com.ixrera.mtsm.bean.MyList;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.AddressUpdataUtils;
import com.ixrera.mtsm.utils.StringUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.obvelia.mtsm.ui.MtsmApplication;

public class AddPersonActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ProgressDialog dialog;
	/**
	 * Request codes for startActivityForResult, which onActivityResult dispatches on.
	 * ALBUM_REQUEST_CODE and CROP_REQUEST_CODE below share the same switch, so all these values
	 * must stay distinct.
	 */
	private final int ADD_CATEGORY = 1;// 添加字段
	private final int EDIT_CONTENT = 2;// 编辑内容
	private final int CHOSE_DEPARTMENT = 3;// 选择部门
	private final int SAMPLE_CHOSE = 5;
	private final int OPEN_EGT = 6;
	private final int EDIT_CORRELACTION_PHONENUM = 7;
	private ListView new_egt_addcontent_content;
	private EditDetailAdapter adapter;
	/**
	 * Handler message that dismisses the loading dialog if it is showing and refreshes the list.
	 * Message 1 instead opens the detail screen.
	 */
	private final int REFRESH_LISTVIEW = 100;
	/**
	 * Collects the new person's corp id, bookid, name, department ids and phone number. save reads
	 * it on the worker thread.
	 */
	private Person person;
	/**
	 * Row model shared with the adapter, which is built on this same list. Every insert or removal
	 * here needs notifyDataSetChanged before it shows.
	 */
	private ArrayList<AdInfoType> dataList = new ArrayList<AdInfoType>();
	/**
	 * Set from the permission screen's result. It drives the 0/1 flag sent on create, the check in
	 * checkEGT, and whether setPersonRole runs with selectData.
	 */
	private boolean isOpen = false;
	private String selectData = "";

	/**
	 * Count of hotel service number rows. clickAdd raises it and clickDelete lowers it, and
	 * disposeHotelServiceNum truncates input only while it is above 1.
	 */
	private int hotelServiceNumCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_egt_addcontent_layout);
		// Order matters here. The handler must exist before initData posts to it, and
		// getIntentData must fill person before initView picks the title from its bookid. initView
		// also creates the dialog and adapter that initData uses.
		initHandler();
		getIntentData();
		initView();
		initData();
	}

	private void initHandler() {
		// Created on the UI thread with no looper given, so messages and posted runnables run on
		// the main thread, where views and the adapter list may be touched.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESH_LISTVIEW:
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					adapter.notifyDataSetChanged();
					break;
				// Sent 2000 ms after a successful save. It opens the details for the new pid and
				// closes this form.
				case 1:
					dialog.dismiss();
					Intent intent = new Intent(AddPersonActivity.this, DetailsActivity.class);
					intent.putExtra("personId", String.valueOf(person.getPid()));
					intent.putExtra("bookid", String.valueOf(person.getBookid()));
					AddPersonActivity.this.startActivity(intent);
					finish();
					break;
				default:
					break;
				}
			}

		};
	}

	private Handler handler;

	private void getIntentData() {
		// A missing extra gives -1, which save treats as the case that calls addPerson instead of
		// newPerson.
		int bookid = getIntent().getIntExtra("bookid", -1);
		String corpId = MtsmApplication.getSharePreferenceUtil().getCorpId();
		person = new Person();
		// Integer.parseInt throws NumberFormatException if the stored corp id is null or not
		// numeric.
		person.setCorpid(Integer.parseInt(corpId));
		person.setBookid(bookid);

	}

	private void initData() {
		dialog.show();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// Rows are built in a local list here and handed to the adapter's list on the UI thread.
				final ArrayList<AdInfoType> dataList = new ArrayList<AdInfoType>();
				AdInfoType item = new AdInfoType();
				item.setDatashowtype(1);
				item.setName("姓名");
				item.setInfo("");
				item.setInfoid(-100);
				dataList.add(item);

				AdInfoType item1 = new AdInfoType();
				item1.setDatashowtype(5);
				item1.setName("部门");
				item1.setInfo("");
				item1.setInfoid(-101);
				dataList.add(item1);

				// The -103 row is added only for the two corp book types. gotoChose opens the
				// permission screen for it.
				if (UIUtils.getInteger(R.integer.corp_customer) == person.getBookid()
						|| UIUtils.getInteger(R.integer.corp_inner) == person.getBookid()) {
					AdInfoType item2 = new AdInfoType();
					item2.setDatashowtype(5);
					item2.setName("亿沟通");
					item2.setInfo("未开通");
					item2.setInfoid(-103);
					dataList.add(item2);
				}

				AdInfoTypeDao inter = new AdInfoTypeDao();
				// The default fields for this corp and book follow the fixed rows.
				dataList.addAll(inter.getDefaultInfoType(person.getCorpid(), person.getBookid()));

				AdInfoType item3 = new AdInfoType();
				// Final row of the list. onItemClick treats datashowtype -1 as opening the field
				// picker, and picked fields are inserted before it.
				item3.setDatashowtype(-1);
				dataList.add(item3);

				item = new AdInfoType();
				item.setDatashowtype(-2);
				// Each insert shifts the later rows. Example with the three fixed rows: [name,
				// dept, -103, ..., -1] first becomes [-2, name, dept, ...] and then [-2, name, -2,
				// dept, -103, ..., -1].
				dataList.add(0, item);

				item = new AdInfoType();
				item.setDatashowtype(-2);
				dataList.add(2, item);

				handler.post(new Runnable() {
					@Override
					public void run() {
						// The rows are merged on the main thread, so the adapter's list never
						// changes off the UI thread during the load.
						AddPersonActivity.this.dataList.addAll(dataList);
						adapter.notifyDataSetChanged();
						handler.sendEmptyMessage(REFRESH_LISTVIEW);
					}
				});
			}
		};
		putThread(runnable);
	}

	private void initView() {
		dialog = new ProgressDialog(this, R.style.Dialog);
		dialog.setMessage("加载数据，请稍后...");

		findViewById(R.id.back_button).setOnClickListener(this);
		View save = findViewById(R.id.actionbar_save);
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.actionbar_title);
		// No branch matches any other bookid, so the title keeps the layout's default text.
		if (UIUtils.getInteger(R.integer.corp_inner) == person.getBookid()) {
			title.setText(getString(R.string.add_staff));
		} else if (UIUtils.getInteger(R.integer.corp_customer) == person.getBookid()) {
			title.setText(getString(R.string.add_regist_customer));
		} else if (UIUtils.getInteger(R.integer.friend_corp) == person.getBookid()) {
			title.setText(getString(R.string.add_friendCorp));
		} else if (UIUtils.getInteger(R.integer.hotel_serice) == person.getBookid()) {
			title.setText(getString(R.string.add_hotelService));
		}

		/****** list ********/
		new_egt_addcontent_content = (ListView) findViewById(R.id.new_egt_addcontent_content);
		adapter = new EditDetailAdapter(dataList, person);
		new_egt_addcontent_content.setAdapter(adapter);
		new_egt_addcontent_content.setOnItemClickListener(this);
		adapter.setOnClickSpecialListener(new EditDetailAdapter.OnClickSpecialListener() {

			@Override
			public void clickPgoto() {
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
				// The picked image comes back under ALBUM_REQUEST_CODE and is forwarded to the
				// crop step.
				startActivityForResult(intent, ALBUM_REQUEST_CODE);
			}

			@Override
			public void clickDelete(int position) {
				// The removed row is checked after removal, so the count falls only when a hotel
				// service number row was deleted.
				AdInfoType adInfoType = dataList.remove(position);
				handler.sendEmptyMessage(REFRESH_LISTVIEW);
				if (UIUtils.getInteger(R.integer.hotel_serice) == person.getBookid()) {
					if (UIUtils.getInteger(R.integer.hotel_serice_num) == adInfoType.getInfoid()) {
						hotelServiceNumCount--;
					}
				}
			}

			@Override
			public void clickAdd(int position) {
				AdInfoType item = dataList.get(position);
				// A row whose text is already longer than 5 characters cannot be duplicated.
				// Otherwise a blank copy is inserted directly below it; for example, adding at
				// position 4 puts the clone at 5 and raises the count to 2.
				if (!StringUtils.isEmpty(item.getInfo()) && item.getInfo().length() > 5) {
					UIUtils.makeToakt(UIUtils.getString(R.string.hotelservice_num_lenth_warning));
				} else {
					hotelServiceNumCount++;
					AdInfoType clone = item.clone();
					clone.setName("");
					clone.setInfo("");
					dataList.add(position + 1, clone);
					handler.sendEmptyMessage(REFRESH_LISTVIEW);
				}
			}

			@Override
			public void editName(int position, Editable s) {
				AdInfoType temp = dataList.get(position);
				// The name is kept both in the row and in person, because save sends
				// person.getName().
				temp.setInfo(s.toString());

				person.setName(s.toString());
			}

			@Override
			public void editConten(int position, Editable s) {

				AdInfoType temp = dataList.get(position);
				if (UIUtils.getInteger(R.integer.hotel_serice) == person.getBookid()) {
					if (UIUtils.getInteger(R.integer.hotel_serice_num) == temp.getInfoid()) {
						// The truncation edits the Editable before its text is copied into the
						// row.
						disposeHotelServiceNum(s);
					}
				}
				temp.setInfo(s.toString());
				// A row with infoid -3 also sets person's phone number, which checkEGT requires
				// and save sends.
				if (-3 == temp.getInfoid()) {
					person.setPhonenum(s.toString());

				}

			}
		});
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AdInfoType temp = adapter.getItem(position);
		int datashowtype = temp.getDatashowtype();
		switch (datashowtype) {
		case -1:
			// Builds one map per row, except the -1 row, carrying that row's infoId, so the picker
			// receives the fields already present.
			List<HashMap<String, String>> hasList = new ArrayList<HashMap<String, String>>();
			for (AdInfoType data : dataList) {

				if (-1 != data.getDatashowtype()) {
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("infoId", String.valueOf(data.getInfoid()));
					hasList.add(hashMap);
				}
			}
			MyList myList = new MyList();
			myList.setList(hasList);
			Intent intent = new Intent(AddPersonActivity.this, AddCategoryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", myList);
			bundle.putString("bookid", String.valueOf(person.getBookid()));
			intent.putExtras(bundle);
			startActivityForResult(intent, ADD_CATEGORY);
			break;
		case 5:
			gotoChose(temp, position);
			break;
		default:
			break;
		}
	}

	private void gotoChose(AdInfoType temp, int position) {
		switch (temp.getInfoid()) {
		case -103:
			// Passes the current phone number, department ids and open state, so the permission
			// screen starts from them. Its result returns under OPEN_EGT with the same position.
			Intent intent4 = new Intent(this, SetPermission.class);
			intent4.putExtra("phonenum", person.getPhonenum());
			intent4.putExtra("position", position);
			intent4.putExtra("isOpen", isOpen);
			intent4.putExtra("dirid", person.getDirids());
			intent4.putExtra("bookid", person.getBookid());
			startActivityForResult(intent4, OPEN_EGT);
			break;
		case -101:
			Intent intent2 = new Intent(this, ChoseDepartmentActivity.class);
			intent2.putExtra("position", position);
			intent2.putExtra("bookid", person.getBookid());
			intent2.putExtra("dirids", person.getDirids());
			startActivityForResult(intent2, CHOSE_DEPARTMENT);
			break;
		default:
			Intent intent3 = new Intent(this, SampleChoseAvtivity.class);
			intent3.putExtra("activityTitle", temp.getName());
			intent3.putExtra("position", position);
			intent3.putExtra("infoId", String.valueOf(temp.getInfoid()));
			intent3.putExtra("datadefault", temp.getDatadefault());
			startActivityForResult(intent3, SAMPLE_CHOSE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Nothing happens when no data intent comes back. resultCode is checked only for
		// EDIT_CORRELACTION_PHONENUM.
		if (null != data) {
			switch (requestCode) {
			case ADD_CATEGORY:
				Bundle bundle = data.getExtras();
				MyList list = (MyList) bundle.getSerializable("list");
				List<HashMap<String, String>> result = list.getList();
				AdInfoTypeDao dao = new AdInfoTypeDao();
				for (HashMap<String, String> map : result) {
					String infoId = map.get("infoId");
					// Inserting at size()-1 keeps the -1 picker row last. Each picked infoId is
					// parsed and looked up through the DAO.
					dataList.add(dataList.size() - 1,
							dao.getAdInfoType(person.getCorpid(), Integer.parseInt(infoId), person.getBookid()));
				}
				adapter.notifyDataSetChanged();
				break;
			case EDIT_CONTENT:
				int position = data.getIntExtra("position", -1);
				AdInfoType editTemp = adapter.getItem(position);
				// The name row updates person only and returns without setting the row's info.
				if (-100 == editTemp.getInfoid()) {
					person.setName(data.getStringExtra("result"));
					adapter.notifyDataSetChanged();
					return;
				}
				if (UIUtils.getInteger(R.integer.phone_num) == editTemp.getInfoid()) {
					person.setPhonenum(data.getStringExtra("result"));

				}

				editTemp.setInfo(data.getStringExtra("result"));
				adapter.notifyDataSetChanged();
				break;
			case CHOSE_DEPARTMENT:
				int position2 = data.getIntExtra("position", -1);
				AdInfoType editTemp2 = adapter.getItem(position2);
				editTemp2.setInfo(data.getStringExtra("name"));
				// The department row shows the chosen name, while person keeps the ids that
				// checkData requires.
				person.setDirids(data.getStringExtra("dirId"));
				adapter.notifyDataSetChanged();
				break;
			case SAMPLE_CHOSE:
				int position3 = data.getIntExtra("position", -1);
				AdInfoType editTemp3 = adapter.getItem(position3);
				editTemp3.setInfo(data.getStringExtra("data"));
				adapter.notifyDataSetChanged();
				break;
			case OPEN_EGT:
				int position4 = data.getIntExtra("position", -1);
				AdInfoType updateTemp4 = adapter.getItem(position4);
				// isOpen is overwritten on every result, but selectData is refreshed only when
				// opened. After a later close the old value remains, but save then skips
				// setPersonRole.
				isOpen = data.getBooleanExtra("isOpen", false);
				if (isOpen) {
					selectData = data.getStringExtra("selectData");
					updateTemp4.setInfo("已开通");
					adapter.notifyDataSetChanged();
				} else {
					updateTemp4.setInfo("未开通");
					adapter.notifyDataSetChanged();
				}
				break;
			case EDIT_CORRELACTION_PHONENUM:
				if (RESULT_OK == resultCode) {
					String content = data.getStringExtra("data");
					// Replaces the hotel service number rows with the values from the
					// comma-separated result.
					disposeHotelNum(dataList, content);
					adapter.notifyDataSetChanged();
				}
				break;
			case ALBUM_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			case CROP_REQUEST_CODE:
				try {
					// Reads back the file the crop activity wrote to uritempFile. If opening or
					// decoding fails, the error is printed and the photo is left as it was.
					photo = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(uritempFile));
					adapter.setPhoto(photo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Works only for the hotel service book. It finds the first row whose infoid is -2, removes
	 * the consecutive hotel service number rows after it, and spreads content over that row and
	 * its clones. Example: content "a,b,c" sets the row to a and inserts clones b at i+1 and c at
	 * i+2; empty content clears the row. It returns after the first match.
	 */
	private void disposeHotelNum(ArrayList<AdInfoType> dataList2, String content) {
		if (UIUtils.getInteger(R.integer.hotel_serice) == person.getBookid()) {
			AdInfoType updateTemp2;
			for (int i = 0; i < dataList2.size(); i++) {
				updateTemp2 = dataList2.get(i);
				switch (updateTemp2.getInfoid()) {
				case -2:
					int j = i + 1;
					for (; j < dataList2.size(); j++) {
						if (UIUtils.getInteger(R.integer.hotel_serice_num) == dataList2.get(j).getInfoid()) {
							dataList2.remove(j);
							// Stepping j back keeps it on the row that slid into the removed slot.
							j--;
						} else {
							break;
						}
					}
					if (StringUtils.isEmpty(content)) {
						updateTemp2.setInfo("");
						break;
					} else if (content.contains(",")) {
						String[] split = content.split(",");
						for (int k = 0; k < split.length; k++) {
							String p = split[k];
							if (k == 0) {
								updateTemp2.setInfo(p);
							} else {
								AdInfoType clone = updateTemp2.clone();
								clone.setName("");
								clone.setInfo(p);
								dataList2.add(i + k, clone);
							}

						}
					} else {
						updateTemp2.setInfo(content);
					}
					return;
				default:
					break;
				}

			}
		}
	}

	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 500);
		intent.putExtra("outputY", 500);
		// The crop output goes to small.jpg in external storage. The same uri is kept in a field
		// so the CROP_REQUEST_CODE branch can read it.
		uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "small" + ".jpg");
		intent.putExtra("output", uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	/**
	 * Decoded cropped image, handed to the adapter and uploaded after a successful save. It stays
	 * null when no photo was chosen.
	 */
	private Bitmap photo;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	private static final int ALBUM_REQUEST_CODE = 11;
	private static final int CROP_REQUEST_CODE = 14;
	private Uri uritempFile;

	/**
	 * Requires the name row to have text, and person to hold department ids when a -101 row is
	 * present. It shows a toast and stops at the first failure.
	 */
	private boolean checkData() {
		Iterator<AdInfoType> iterator = dataList.iterator();

		while (iterator.hasNext()) {
			AdInfoType next = iterator.next();
			switch (next.getInfoid()) {
			case -100:
				if (StringUtils.isEmpty(next.getInfo())) {
					UIUtils.makeToakt("姓名不能为空");
					return false;
				}
				break;
			case -101:
				if (StringUtils.isEmpty(person.getDirids())) {
					UIUtils.makeToakt("部门不能为空");
					return false;
				}
			default:
				break;
			}
		}
		return true;
	}

	/**
	 * A phone number is required only when the open flag is set; otherwise the check passes.
	 */
	private boolean checkEGT() {
		if (isOpen) {
			if (StringUtils.isEmpty(person.getPhonenum()))
				return false;
			else
				return true;
		}
		return true;

	}

	private void save() {
		if (checkData() && checkEGT()) {
			// Made non-cancelable so the user cannot leave mid-save. It is dismissed by message 1
			// or by the error branches below.
			dialog.setCancelable(false);
			dialog.show();
			Runnable runnable = new Runnable() {
				@Override
				public void run() {

					DataFromSoap soapimp = new DataFromSoap();

					// A positive result is the new person id. The codes -1, -2, -3, -4 and -666
					// each show a toast.
					Integer result = -2;
					switch (person.getBookid()) {
					case -1:
						result = soapimp.addPerson(person.getName(), person.getDirids(), person.getPhonenum(), isOpen ? 1 : 0);
						break;
					default:
						result = soapimp.newPerson(person.getName(), person.getBookid(), person.getDirids(), person.getPhonenum(),
								isOpen ? 1 : 0);
						break;
					}
					if (result > 0) {
						person.setPid(result);

						for (int i = 0; i < dataList.size(); i++) {
							AdInfoType adInfoType = dataList.get(i);
							// Only rows with an infoid above -100 and some text are sent, so the
							// local name, department and -103 rows are left out.
							if (-100 < adInfoType.getInfoid() && (!StringUtils.isEmpty(adInfoType.getInfo()))) {
								String info = adInfoType.getInfo();
								if (UIUtils.getInteger(R.integer.hotel_serice) == person.getBookid()) {
									if (UIUtils.getInteger(R.integer.hotel_serice_num) == adInfoType.getInfoid()) {
										info = "";
										// join the following hotel service numbers into one comma-separated value
										for (int j = i; j < dataList.size(); j++) {
											AdInfoType numData = dataList.get(j);
											if (UIUtils.getInteger(R.integer.hotel_serice_num) == numData.getInfoid()) {
												info = info.concat(numData.getInfo() + ",");
												i = j;
											} else {
												break;
											}
										}

										if (!StringUtils.isEmpty(info) && info.endsWith(",")) {
											info = info.substring(0, info.length() - 1);
										}
									}
								}
								soapimp.SetPersonInfo(result, adInfoType.getInfoid(), info);
							}
						}

						if (isOpen) {
							soapimp.setPersonRole(result, selectData);
						}

						AddressUpdataUtils.upNewPersonData(String.valueOf(result));
						soapimp.uploadFace(String.valueOf(person.getPid()), photo);
						// The delay comes before message 1 opens the details screen.
						handler.sendEmptyMessageDelayed(1, 2000);
					}
					if (-1 == result) {
						dialog.dismiss();
						UIUtils.makeToakt("有重名人员");
					}
					if (-2 == result) {
						dialog.dismiss();
						UIUtils.makeToakt("帐号注册失败");
					}
					if (-3 == result) {
						dialog.dismiss();
						UIUtils.makeToakt("工号注册失败");
					}
					if (-4 == result) {
						dialog.dismiss();
						UIUtils.makeToakt("电话号码冲突");
					}
					if (-666 == result) {
						dialog.dismiss();
						UIUtils.makeToakt("此手机已开通亿沟通");
					}
				}
			};

			putThread(runnable);
		}
	}

	/**
	 * Once more than one number row exists, each number is capped at 5 characters. Example: typing
	 * 123456 leaves 12345.
	 */
	private void disposeHotelServiceNum(Editable s) {
		if (hotelServiceNumCount > 1 && s.length() > 5) {
			s.delete(5, s.length());
		}
	}
}
