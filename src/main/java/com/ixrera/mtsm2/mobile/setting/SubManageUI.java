/*
 * Activity screen whose swipeable pages manage telephone extensions: the first voice navigation
 * prompt, extension call permissions, do-not-disturb, an alarm, and call counts and fees for the
 * company or for chosen extensions. A tab strip and MyScrollLayout2 are kept in step through
 * setCurPoint, which reloads the prompt each time page 0 is entered and shows the add icon only on
 * pages that take an extension list. Extensions picked in SelectorUI3 come back through
 * onActivityResult into per-page maps keyed by number, and those maps are copied into the lists
 * the Adapter1 instances display. Each OK button validates on the UI thread, shows a loading
 * dialog and starts a Runnable on a new thread. That Runnable calls the IFacade service and posts
 * a message code to handler, which updates views, shows a toast and dismisses the dialog.
 */
package com.ixrera.mtsm2.mobile.setting;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm2.mobile.MyActivity;
import com.ixrera.mtsm2.mobile.contact.ContactSelectorResult;
import com.ixrera.mtsm2.mobile.contact.SelectorUI3;
import com.ixrera.mtsm2.mobile.ui.MyScrollLayout2;
import com.ixrera.mtsm2.mobile.ui.OnViewChangeListener;
import com.ixrera.util.DialogUtil;
import com.yiqiao.app.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.obvelia.net.NetUtil;

/**
 * 分机管理
 * 
 */
public class SubManageUI extends MyActivity implements OnViewChangeListener,
		OnClickListener {

	/**
	 * Set to this activity in onCreate; the worker Runnables pass it to the network check and the
	 * adapters use it to inflate rows.
	 */
	private Context context;

	/**
	 * Codes 100 to 107 are the Message.what values the worker threads post to handler; every
	 * handled case dismisses loadingDialog, so a new code needs its own dismiss.
	 */
	private final int NO_NET = 100;// 无网络链接

	private final int IVR_LOAD_SUCCESS = 101;// 语音导航请求成功

	private final int SUCCESS = 102;// 请求发送成功

	private final int FALSE = 103;// 请求发送失败

	private final int NO_SUBCLASS = 104;// 未选择分机呼出权限

	/**
	 * TJ_CORP_SUCCESS carries "cnt" and "fee" in its Bundle for the company views qyjfCnt and
	 * qyjfFee; TJ_FJ_SUCCESS carries the same keys for fjjfCnt and fjjfFee.
	 */
	private final int TJ_CORP_SUCCESS = 105;// 统计成功

	private final int TJ_FJ_SUCCESS = 106;// 统计成功
	
	private final int NO_RADIOMIANDARAO = 107;//请选择免打扰选项
	
	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there even though every message
	 * is sent from a worker thread.
	 */
	private Handler handler;

	private MyScrollLayout2 mScrollLayout;

	/**
	 * One tab strip entry per page of mScrollLayout; the selected entry is disabled and all others
	 * are enabled.
	 */
	private LinearLayout[] mImageViews;

	private int mViewCount;

	/**
	 * Index of the current page; besides the highlight it decides which selector request code the
	 * add icon uses.
	 */
	private int mCurSel;

	private TextView yuyindaohang, fenjiquanxian, naozhong, qiyejifei,
			fenjijifei, miandarao;

	/**
	 * Visible on pages 1, 2, 3 and the last page; hidden on pages 0 and 4, which take no extension
	 * list.
	 */
	private ImageView add;

	// 语音导航
	private EditText ivr_content;// 导航内容输入框

	// 分机权限
	private RadioGroup subPermission;// 分机呼出权限

	// 免打扰
	private RadioGroup miandaraoRg;
	// 闹钟
	private Button btnSetDate, btnSetTime;
	// 企业计费
	private Button btnSetDate21, btnSetDate22;
	// 分机计费
	private Button btnSetDate31, btnSetDate32;
	// 统计
	private TextView qyjfCnt, qyjfFee, fjjfCnt, fjjfFee;

	private TextView qxCnt, nzCnt, jfCnt, mdrCnt;

	private ListView qxLv, nzLv, jfLv, mdrLv;

	/**
	 * Request codes for SelectorUI3; onActivityResult uses them to decide which map receives the
	 * returned contacts.
	 */
	private final int SELECTOR_FOR_QUANXIAN = 201;

	private final int SELECTOR_FOR_NAOZHONG = 202;

	private final int SELECTOR_FOR_JIFEI = 203;

	private final int SELECTOR_FOR_MIANDARAO = 204;

	/**
	 * Backing lists of the four adapters; they are only rebuilt from the matching maps by the
	 * adapter*DataSetChanged methods.
	 */
	private ArrayList<ContactSelectorResult> qxlist = new ArrayList<ContactSelectorResult>();// 权限

	private ArrayList<ContactSelectorResult> nzlist = new ArrayList<ContactSelectorResult>();// 闹钟

	private ArrayList<ContactSelectorResult> jflist = new ArrayList<ContactSelectorResult>();// 计费

	private ArrayList<ContactSelectorResult> mdrlist = new ArrayList<ContactSelectorResult>();

	/**
	 * Keyed by telephone number, so picking a number already present replaces its entry and each
	 * extension appears once; the submit Runnables read these maps, not the lists.
	 */
	private Map<String, ContactSelectorResult> qxMap = new HashMap<String, ContactSelectorResult>();// 权限

	private Map<String, ContactSelectorResult> nzMap = new HashMap<String, ContactSelectorResult>();// 闹钟

	private Map<String, ContactSelectorResult> jfMap = new HashMap<String, ContactSelectorResult>();// 计费

	private Map<String, ContactSelectorResult> mdrMap = new HashMap<String, ContactSelectorResult>();// 免打扰

	/**
	 * Built with types 1 to 4 for qx, nz, jf and mdr; the type decides which map a row's delete
	 * button removes from.
	 */
	private Adapter1 qxAdapter, nzAdapter, jfAdapter, mdrAdapter;

	/**
	 * Replaced by a new dialog each time a request starts; handler dismisses whichever dialog this
	 * field holds at that moment.
	 */
	private Dialog loadingDialog;

	/**
	 * All the date and time listeners write into this one Calendar. Each picker therefore opens at
	 * whatever was last chosen on any page. addTimerAlm takes its date from the alarm date
	 * button text and only its time from this Calendar.
	 */
	Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
	/**
	 * Set only by the alarm listeners d and t and checked together by btn_ok3; nothing resets them
	 * after a submit.
	 */
	boolean dateSet = false;
	boolean timeSet = false;
	/**
	 * Alarm date listener: writes year, month and day into the shared Calendar and shows them on
	 * btnSetDate.
	 */
	DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			dateSet = true;
			updateSetDate();
		}
	};
	/**
	 * Alarm time listener: writes only hour and minute, leaving the date fields of the shared
	 * Calendar as any date picker last set them.
	 */
	TimePickerDialog.OnTimeSetListener t = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			dateAndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
			dateAndTime.set(Calendar.MINUTE, minute);

			timeSet = true;
			updateSetTime();
		}
	};

	private void updateSetDate() {
		// The alarm request sends this text as its date, so the button text must keep the
		// yyyy-MM-dd form.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		btnSetDate.setText(format.format(dateAndTime.getTime()));
	}

	/**
	 * The button shows 24-hour "HH:mm", e.g. 9:05 shows "09:05", while addTimerAlm sends the same
	 * time as "0905".
	 */
	private void updateSetTime() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		btnSetTime.setText(format.format(dateAndTime.getTime()));
	}

	// 企业计费
	boolean date21Set = false;
	/**
	 * Both must be true before btn_ok4 starts tjCorpFee.
	 */
	boolean date22Set = false;
	/**
	 * Start date of the company range; the text it puts on btnSetDate21 is the start sent by
	 * tjCorpFee.
	 */
	DatePickerDialog.OnDateSetListener d21 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			date21Set = true;
			updateSetDate21();
		}
	};

	/**
	 * End date of the company range; the text on btnSetDate22 is the end sent by tjCorpFee.
	 */
	DatePickerDialog.OnDateSetListener d22 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			date22Set = true;
			updateSetDate22();
		}
	};

	/**
	 * tjCorpFee reads the button texts as its range, so they must stay in yyyy-MM-dd form, e.g.
	 * "2015-03-07".
	 */
	private void updateSetDate21() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		btnSetDate21.setText(format.format(dateAndTime.getTime()));
	}

	private void updateSetDate22() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		btnSetDate22.setText(format.format(dateAndTime.getTime()));
	}

	// 分机计费
	boolean date31Set = false;
	/**
	 * Both must be true, and jfMap non-empty, before btn_ok5 starts tjFjFee.
	 */
	boolean date32Set = false;
	/**
	 * Start date of the extension billing range, read back from btnSetDate31 by tjFjFee.
	 */
	DatePickerDialog.OnDateSetListener d31 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			date31Set = true;
			updateSetDate31();
		}
	};

	/**
	 * End date of the extension billing range, read back from btnSetDate32 by tjFjFee.
	 */
	DatePickerDialog.OnDateSetListener d32 = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			date32Set = true;
			updateSetDate32();
		}
	};

	/**
	 * tjFjFee sends these button texts as its range, so the yyyy-MM-dd form must be kept.
	 */
	private void updateSetDate31() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		btnSetDate31.setText(format.format(dateAndTime.getTime()));
	}

	private void updateSetDate32() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		btnSetDate32.setText(format.format(dateAndTime.getTime()));
	}

	/**
	 * Order matters: handler and every view field are set before loadingDialog is shown and
	 * loadIvr starts, because loadIvr's result is applied to ivr_content and dismisses that
	 * dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sl_shezhi_submanage);

		context = this;

		// Each case runs on the UI thread, shows the result to the user and dismisses the current
		// loading dialog.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NO_NET:
					Toast.makeText(SubManageUI.this, "无网络链接。",
							Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					break;
				case IVR_LOAD_SUCCESS:
					// loadIvr never puts null here, so the field is at worst emptied.
					String content = msg.getData().getString("ivr");
					ivr_content.setText(content);
					// Focus is cleared before closeInputMethod so loading the text does not leave
					// the keyboard up.
					ivr_content.clearFocus();
					loadingDialog.dismiss();
					closeInputMethod();
					break;
				case SUCCESS:
					Toast.makeText(SubManageUI.this, "请求发送成功。",
							Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					break;
				case FALSE:
					Toast.makeText(SubManageUI.this, "请求发送失败。",
							Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					break;
				case NO_SUBCLASS:
					Toast.makeText(SubManageUI.this, "请选择分机呼出权限。",
							Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					break;
				case TJ_CORP_SUCCESS:
					Bundle data = msg.getData();
					int cnt = data.getInt("cnt");
					double fee = data.getDouble("fee");
					// Formats with grouping and two decimals, e.g. a fee of 12345.5 shows
					// "￥12,345.50" and 0 shows "￥0.00".
					DecimalFormat df = new DecimalFormat("￥###,##0.00");
					qyjfCnt.setText(String.valueOf(cnt));
					qyjfFee.setText(df.format(fee));

					Toast.makeText(SubManageUI.this, "统计完成。",
							Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					break;
				case TJ_FJ_SUCCESS:
					Bundle data1 = msg.getData();
					int cnt1 = data1.getInt("cnt");
					double fee1 = data1.getDouble("fee");
					DecimalFormat df1 = new DecimalFormat("￥###,##0.00");
					fjjfCnt.setText(String.valueOf(cnt1));
					fjjfFee.setText(df1.format(fee1));

					Toast.makeText(SubManageUI.this, "统计完成。",
							Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					break;
				case NO_RADIOMIANDARAO:
					Toast.makeText(SubManageUI.this, "请选择免打扰开关。",
							Toast.LENGTH_LONG).show();
					loadingDialog.dismiss();
					break;
				}
			}
		};

		this.subPermission = (RadioGroup) this.findViewById(R.id.sub_permission);
		this.miandaraoRg = (RadioGroup)this.findViewById(R.id.mdrgroup);

		mScrollLayout = (MyScrollLayout2) findViewById(R.id.ScrollLayout);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lllayout);
		// Page count comes from the scroll layout; the tab strip is read with getChildAt for each
		// of these indices, so it needs at least as many children.
		mViewCount = mScrollLayout.getChildCount();
		mImageViews = new LinearLayout[mViewCount];

		for (int i = 0; i < mViewCount; i++) {
			mImageViews[i] = (LinearLayout) linearLayout.getChildAt(i);
			mImageViews[i].setEnabled(true);
			mImageViews[i].setVisibility(View.VISIBLE);
			mImageViews[i].setOnClickListener(mImageViewsClick);
			// The tag holds the page index that mImageViewsClick reads back.
			mImageViews[i].setTag(i);
		}

		// Starts on page 0; disabling its tab marks it as selected, matching setCurPoint's rule.
		mCurSel = 0;
		mImageViews[mCurSel].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);

		yuyindaohang = (TextView) findViewById(R.id.yuyindaohang);
		fenjiquanxian = (TextView) findViewById(R.id.fenjiquanxian);
		miandarao = (TextView) findViewById(R.id.miandarao);
		naozhong = (TextView) findViewById(R.id.naozhong);
		qiyejifei = (TextView) findViewById(R.id.qiyejifei);
		fenjijifei = (TextView) findViewById(R.id.fenjijifei);
		add = (ImageView) findViewById(R.id.add);
		// Hidden because page 0 is the voice navigation page, which has no extension list.
		add.setVisibility(View.GONE);
		add.setOnClickListener(this);

		qxCnt = (TextView) findViewById(R.id.countquanxian);
		nzCnt = (TextView) findViewById(R.id.countnaozhong);
		jfCnt = (TextView) findViewById(R.id.countjifei);
		mdrCnt = (TextView) findViewById(R.id.countmiandarao);

		findViewById(R.id.btn_ok1).setOnClickListener(this);
		findViewById(R.id.btn_ok2).setOnClickListener(this);
		findViewById(R.id.btn_ok3).setOnClickListener(this);
		findViewById(R.id.btn_ok4).setOnClickListener(this);
		findViewById(R.id.btn_ok5).setOnClickListener(this);
		
		findViewById(R.id.miandarao_ok).setOnClickListener(this);

		findViewById(R.id.btn_cancel1).setOnClickListener(this);
		findViewById(R.id.btn_cancel2).setOnClickListener(this);
		findViewById(R.id.btn_cancel3).setOnClickListener(this);
		findViewById(R.id.btn_cancel4).setOnClickListener(this);
		findViewById(R.id.btn_cancel5).setOnClickListener(this);
		
		findViewById(R.id.miandarao_cancel).setOnClickListener(this);

		btnSetDate = (Button) findViewById(R.id.setDate);
		btnSetDate.setOnClickListener(this);
		btnSetTime = (Button) findViewById(R.id.setTime);
		btnSetTime.setOnClickListener(this);

		btnSetDate21 = (Button) findViewById(R.id.setDate21);
		btnSetDate21.setOnClickListener(this);
		btnSetDate22 = (Button) findViewById(R.id.setDate22);
		btnSetDate22.setOnClickListener(this);

		btnSetDate31 = (Button) findViewById(R.id.setDate31);
		btnSetDate31.setOnClickListener(this);
		btnSetDate32 = (Button) findViewById(R.id.setDate32);
		btnSetDate32.setOnClickListener(this);

		qyjfCnt = (TextView) findViewById(R.id.qyjfCnt);
		qyjfFee = (TextView) findViewById(R.id.qyjfFee);
		fjjfCnt = (TextView) findViewById(R.id.fjjfCnt);
		fjjfFee = (TextView) findViewById(R.id.fjjfFee);

		qxLv = (ListView) findViewById(R.id.listviewquanxian);
		nzLv = (ListView) findViewById(R.id.listviewnaozhong);
		jfLv = (ListView) findViewById(R.id.listviewjifei);
		mdrLv = (ListView) findViewById(R.id.listviewmiandarao);

		// The adapters hold the same list objects as the activity fields, so clearing and
		// refilling a field list and calling notifyDataSetChanged redraws its ListView.
		qxAdapter = new Adapter1(context, qxlist,1);
		qxLv.setAdapter(qxAdapter);
		nzAdapter = new Adapter1(context, nzlist,2);
		nzLv.setAdapter(nzAdapter);
		jfAdapter = new Adapter1(context, jflist,3);
		jfLv.setAdapter(jfAdapter);
		mdrAdapter = new Adapter1(context, mdrlist,4);
		mdrLv.setAdapter(mdrAdapter);

		// 语音导航
		this.ivr_content = (EditText) findViewById(R.id.ivr_content);

		findViewById(R.id.back).setOnClickListener(this);

		// Shown before loadIvr starts; the IVR_LOAD_SUCCESS or NO_NET case dismisses it.
		loadingDialog = DialogUtil.getLoadingDialog(this, "数据读取中...");
		loadingDialog.show();

		new Thread(this.loadIvr).start();
	}

	@Override
	public void OnViewChange(int view) {
		setCurPoint(view);
	}

	/**
	 * Moves the selection to index, recolours the six labels, sets add icon visibility and, for
	 * page 0, reloads the voice navigation text.
	 */
	private void setCurPoint(int index) {

		// Out-of-range indices and the current page are ignored, e.g. tapping tab 0 while on page
		// 0 does not start another loadIvr.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}

		mImageViews[mCurSel].setEnabled(true);
		mImageViews[index].setEnabled(false);
		mCurSel = index;

		// The selected label gets 0xff557081 and the rest 0xff5C5C5C; entering page 0 always
		// fetches the prompt again, so unsaved edits there are replaced.
		if (index == 0) {
			yuyindaohang.setTextColor(0xff557081);
			fenjiquanxian.setTextColor(0xff5C5C5C);
			miandarao.setTextColor(0xff5C5C5C);
			naozhong.setTextColor(0xff5C5C5C);
			qiyejifei.setTextColor(0xff5C5C5C);
			fenjijifei.setTextColor(0xff5C5C5C);
			add.setVisibility(View.GONE);

			loadingDialog = DialogUtil.getLoadingDialog(this, "数据读取中...");
			loadingDialog.show();

			new Thread(this.loadIvr).start();

		} else if (index == 1) {
			yuyindaohang.setTextColor(0xff5C5C5C);
			fenjiquanxian.setTextColor(0xff557081);
			miandarao.setTextColor(0xff5C5C5C);
			naozhong.setTextColor(0xff5C5C5C);
			qiyejifei.setTextColor(0xff5C5C5C);
			fenjijifei.setTextColor(0xff5C5C5C);
			add.setVisibility(View.VISIBLE);
		} else if (index == 2) {
			yuyindaohang.setTextColor(0xff5C5C5C);
			fenjiquanxian.setTextColor(0xff5C5C5C);
			miandarao.setTextColor(0xff557081);
			naozhong.setTextColor(0xff5C5C5C);
			qiyejifei.setTextColor(0xff5C5C5C);
			fenjijifei.setTextColor(0xff5C5C5C);
			add.setVisibility(View.VISIBLE);
		} else if (index == 3) {
			yuyindaohang.setTextColor(0xff5C5C5C);
			fenjiquanxian.setTextColor(0xff5C5C5C);
			miandarao.setTextColor(0xff5C5C5C);
			naozhong.setTextColor(0xff557081);
			qiyejifei.setTextColor(0xff5C5C5C);
			fenjijifei.setTextColor(0xff5C5C5C);
			add.setVisibility(View.VISIBLE);
		} else if (index == 4) {
			yuyindaohang.setTextColor(0xff5C5C5C);
			fenjiquanxian.setTextColor(0xff5C5C5C);
			miandarao.setTextColor(0xff5C5C5C);
			naozhong.setTextColor(0xff5C5C5C);
			qiyejifei.setTextColor(0xff557081);
			fenjijifei.setTextColor(0xff5C5C5C);
			add.setVisibility(View.GONE);
		} else {
			yuyindaohang.setTextColor(0xff5C5C5C);
			fenjiquanxian.setTextColor(0xff5C5C5C);
			miandarao.setTextColor(0xff5C5C5C);
			naozhong.setTextColor(0xff5C5C5C);
			qiyejifei.setTextColor(0xff5C5C5C);
			fenjijifei.setTextColor(0xff557081);
			add.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Tab tap: setCurPoint runs before snapToScreen, so if mScrollLayout then reports the same
	 * page through OnViewChange, setCurPoint returns early because mCurSel already equals it.
	 */
	private OnClickListener mImageViewsClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = (Integer) v.getTag();
			setCurPoint(pos);
			mScrollLayout.snapToScreen(pos);
			closeInputMethod();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled selections change nothing; only RESULT_OK with a "datas" list adds entries.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECTOR_FOR_QUANXIAN:
				// Each element of the returned list is cast to ContactSelectorResult and stored
				// under its number, so a number picked again replaces the earlier entry; a null
				// list is ignored.
				ArrayList al = data.getCharSequenceArrayListExtra("datas");

				if (al != null) {
					for (int i = 0; i < al.size(); i++) {
						ContactSelectorResult csr = (ContactSelectorResult) al.get(i);

						qxMap.put(csr.getTel(), csr);
					}
					this.adapterQxDataSetChanged();
				}
				break;
			case SELECTOR_FOR_NAOZHONG:
				ArrayList al1 = data.getCharSequenceArrayListExtra("datas");

				if (al1 != null) {
					for (int i = 0; i < al1.size(); i++) {
						ContactSelectorResult csr = (ContactSelectorResult) al1.get(i);

						nzMap.put(csr.getTel(), csr);
					}
					this.adapterNzDataSetChanged();
				}
				break;
			case SELECTOR_FOR_JIFEI:
				ArrayList al2 = data.getCharSequenceArrayListExtra("datas");

				if (al2 != null) {
					for (int i = 0; i < al2.size(); i++) {
						ContactSelectorResult csr = (ContactSelectorResult) al2.get(i);

						jfMap.put(csr.getTel(), csr);
					}
					this.adapterJfDataSetChanged();
				}
				break;
			case SELECTOR_FOR_MIANDARAO:
				ArrayList al3 = data.getCharSequenceArrayListExtra("datas");

				if (al3 != null) {
					for (int i = 0; i < al3.size(); i++) {
						ContactSelectorResult csr = (ContactSelectorResult) al3.get(i);

						mdrMap.put(csr.getTel(), csr);
					}
					this.adapterMdrDataSetChanged();
				}
				break;
			}

		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 闹钟日期时间选择
		case R.id.setDate:
			// Each picker opens at the shared Calendar's current value, i.e. whatever date or time
			// was last picked on any page.
			new DatePickerDialog(this, d, dateAndTime.get(Calendar.YEAR),
					dateAndTime.get(Calendar.MONTH), dateAndTime
							.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.setTime:
			new TimePickerDialog(this, t,
					dateAndTime.get(Calendar.HOUR_OF_DAY), dateAndTime
							.get(Calendar.MINUTE), true).show();
			break;
		// 企业计费时间选择
		case R.id.setDate21:
			new DatePickerDialog(this, d21, dateAndTime.get(Calendar.YEAR),
					dateAndTime.get(Calendar.MONTH), dateAndTime
							.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.setDate22:
			new DatePickerDialog(this, d22, dateAndTime.get(Calendar.YEAR),
					dateAndTime.get(Calendar.MONTH), dateAndTime
							.get(Calendar.DAY_OF_MONTH)).show();
			break;
		// 分机计费
		case R.id.setDate31:
			new DatePickerDialog(this, d31, dateAndTime.get(Calendar.YEAR),
					dateAndTime.get(Calendar.MONTH), dateAndTime
							.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.setDate32:
			new DatePickerDialog(this, d32, dateAndTime.get(Calendar.YEAR),
					dateAndTime.get(Calendar.MONTH), dateAndTime
							.get(Calendar.DAY_OF_MONTH)).show();
			break;

		// 返回
		case R.id.back:
			finish();
			break;
		case R.id.add:

			// mCurSel picks the request code; page 4 has no branch because its add icon is hidden.
			Intent intent = new Intent(context, SelectorUI3.class);
			if (mCurSel == 1) {
				this.startActivityForResult(intent, SELECTOR_FOR_QUANXIAN);
			} else if (mCurSel == 2) {
				this.startActivityForResult(intent, SELECTOR_FOR_MIANDARAO);
			} else if (mCurSel == 3) {
				this.startActivityForResult(intent, SELECTOR_FOR_NAOZHONG);
			} else if (mCurSel == 5) {
				this.startActivityForResult(intent, SELECTOR_FOR_JIFEI);
			}
			break;
		// No check on the prompt text; whatever is in ivr_content, even empty, is sent.
		case R.id.btn_ok1:

			loadingDialog = DialogUtil.getLoadingDialog(this, "正在提交...");
			loadingDialog.show();

			new Thread(this.subIvr).start();

			break;
		// Every cancel button, like back, closes the whole activity rather than clearing its page.
		case R.id.btn_cancel1:
			finish();
			break;
		// 分机权限
		case R.id.btn_ok2:

			// Checked on the UI thread so the user gets a toast instead of a dialog and a thread;
			// updSubsClass checks the radio group again.
			if (this.qxMap.isEmpty()) {
				Toast.makeText(this, "请选择分机。", Toast.LENGTH_LONG).show();
				break;
			}
			if(this.subPermission.getCheckedRadioButtonId()==-1){
				Toast.makeText(this, "请选择分机权限。", Toast.LENGTH_LONG).show();
				break;
			}
			loadingDialog = DialogUtil.getLoadingDialog(this, "正在提交...");
			loadingDialog.show();

			new Thread(this.updSubsClass).start();
			break;
		case R.id.btn_cancel2:
			finish();
			break;
		// 闹钟
		case R.id.btn_ok3:

			if (this.nzMap.isEmpty()) {
				Toast.makeText(this, "请选择分机。", Toast.LENGTH_LONG).show();
				break;
			}
			// Both flags are needed because the alarm is sent as a separate date, taken from the
			// date button, and time, taken from dateAndTime.
			if (!dateSet || !timeSet) {
				Toast.makeText(this, "请选择日期时间。", Toast.LENGTH_LONG).show();
				break;
			}
			loadingDialog = DialogUtil.getLoadingDialog(this, "正在提交...");
			loadingDialog.show();

			new Thread(this.addTimerAlm).start();
			break;
		case R.id.btn_cancel3:
			finish();
			break;
		case R.id.miandarao_ok:
			if (this.mdrMap.isEmpty()) {
				Toast.makeText(this, "请选择分机。", Toast.LENGTH_LONG).show();
				break;
			}
			if(this.miandaraoRg.getCheckedRadioButtonId()==-1){
				Toast.makeText(this, "请选择开启或关闭。", Toast.LENGTH_LONG).show();
				break;
			}
			loadingDialog = DialogUtil.getLoadingDialog(this, "正在提交...");
			loadingDialog.show();
			
			new Thread(this.updSubsMdr).start();
			break;
		case R.id.miandarao_cancel:
			finish();
			break;
		// 企业计费
		case R.id.btn_ok4:

			// Company totals need no extensions, only both range dates.
			if (this.date21Set && this.date22Set) {
				loadingDialog = DialogUtil.getLoadingDialog(this, "正在提交...");
				loadingDialog.show();

				new Thread(this.tjCorpFee).start();
			} else {
				Toast.makeText(this, "请选择日期时间。", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_cancel4:
			finish();
			break;
		// 分机计费
		case R.id.btn_ok5:

			if (this.jfMap.isEmpty()) {
				Toast.makeText(this, "请选择分机。", Toast.LENGTH_LONG).show();
				break;
			}
			if (this.date31Set && this.date32Set) {
				loadingDialog = DialogUtil.getLoadingDialog(this, "正在提交...");
				loadingDialog.show();

				new Thread(this.tjFjFee).start();
			} else {
				Toast.makeText(this, "请选择日期时间。", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btn_cancel5:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the current ivr_content text through updFirstIvr and posts SUCCESS or FALSE by its
	 * result; NO_NET if there is no connection.
	 */
	private Runnable subIvr = new Runnable() {
		@Override
		public void run() {

			if (!NetUtil.isNetConnected(context)) {
				SubManageUI.this.handler.sendEmptyMessage(NO_NET);
				return;
			}

			com.ixrera.mts.iface.IFacade service = new com.ixrera.mts.iface.FacadeImpl();
			boolean succ = service.updFirstIvr(ivr_content.getText()
					.toString());
			if (succ) {
				SubManageUI.this.handler.sendEmptyMessage(SUCCESS);
			} else {
				SubManageUI.this.handler.sendEmptyMessage(FALSE);
			}
		}
	};

	/**
	 * Sends every number in qxMap with one permission code chosen from the radio group, posting
	 * NO_NET, NO_SUBCLASS, SUCCESS or FALSE.
	 */
	private Runnable updSubsClass = new Runnable() {
		@Override
		public void run() {

			if (!NetUtil.isNetConnected(context)) {
				SubManageUI.this.handler.sendEmptyMessage(NO_NET);
				return;
			}

			// Each key gets a leading comma, e.g. numbers 801 and 802 give ",801,802", in HashMap
			// iteration order.
			String subs = "";
			for (Object key : qxMap.keySet()) {
				subs += "," + key;
			}
			// An empty map ends the thread without posting any message.
			if (subs.equals("")) {
				return;
			}
			
			if(SubManageUI.this.subPermission.getCheckedRadioButtonId()==-1){
				SubManageUI.this.handler.sendEmptyMessage(NO_SUBCLASS);
				return;
			}
			// Each of the four radio buttons maps to one fixed code; if the checked id matches
			// none, 0 is sent.
			int subClass = 0;
			switch(SubManageUI.this.subPermission.getCheckedRadioButtonId()){
			case R.id.sub_neixian:
				subClass=1000;
				break;
			case R.id.sub_shihua:
				subClass=1001;
				break;
			case R.id.sub_guonei:
				subClass=1002;
				break;
			case R.id.sub_guoji:
				subClass=1003;
				break;
			}
			
			com.ixrera.mts.iface.IFacade service = new com.ixrera.mts.iface.FacadeImpl();
			System.out.println(subs);
			System.out.println(subClass);
			boolean succ = service.updSubnumberClass(subs, subClass);
			if (succ) {
				SubManageUI.this.handler.sendEmptyMessage(SUCCESS);
			} else {
				SubManageUI.this.handler.sendEmptyMessage(FALSE);
			}
		}
	};
	
	/**
	 * Sends every number in mdrMap with a do-not-disturb flag: mdron gives true, mdroff false.
	 */
	private Runnable updSubsMdr = new Runnable() {
		@Override
		public void run() {

			if (!NetUtil.isNetConnected(context)) {
				SubManageUI.this.handler.sendEmptyMessage(NO_NET);
				return;
			}

			String subs = "";
			for (Object key : mdrMap.keySet()) {
				subs += "," + key;
			}
			if (subs.equals("")) {
				return;
			}

			if(SubManageUI.this.miandaraoRg.getCheckedRadioButtonId()==-1){
				SubManageUI.this.handler.sendEmptyMessage(NO_RADIOMIANDARAO);
				return;
			}
			
			// Starts false, so a checked id that is neither mdron nor mdroff sends false.
			boolean mdr = false;
			switch(SubManageUI.this.miandaraoRg.getCheckedRadioButtonId()){
			case R.id.mdron:
				mdr=true;
				break;
			case R.id.mdroff:
				mdr=false;
				break;
			}
			
			com.ixrera.mts.iface.IFacade service = new com.ixrera.mts.iface.FacadeImpl();
			System.out.println(subs);
			boolean succ = service.updSubnumberMiandarao(subs,mdr);
			if (succ) {
				SubManageUI.this.handler.sendEmptyMessage(SUCCESS);
			} else {
				SubManageUI.this.handler.sendEmptyMessage(FALSE);
			}
		}
	};

	/**
	 * Fetches the first voice navigation prompt and posts it under "ivr" with IVR_LOAD_SUCCESS
	 * whenever a connection exists.
	 */
	private Runnable loadIvr = new Runnable() {
		@Override
		public void run() {

			if (!NetUtil.isNetConnected(context)) {
				SubManageUI.this.handler.sendEmptyMessage(NO_NET);
				return;
			}

			com.ixrera.mts.iface.IFacade service = new com.ixrera.mts.iface.FacadeImpl();
			String content = service.getFirstIvrContent();

			// A null reply becomes "", so the handler can always call setText.
			if (content == null) {
				content = "";
			}

			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("ivr", content);
			msg.setData(bundle);
			msg.what = IVR_LOAD_SUCCESS;
			SubManageUI.this.handler.sendMessage(msg);
		}
	};

	/**
	 * Sends the numbers in nzMap with a date and a time for the alarm.
	 */
	private Runnable addTimerAlm = new Runnable() {
		@Override
		public void run() {

			if (!NetUtil.isNetConnected(context)) {
				SubManageUI.this.handler.sendEmptyMessage(NO_NET);
				return;
			}

			String subs = "";
			for (Object key : nzMap.keySet()) {
				subs += "," + key;
			}
			if (subs.equals("")) {
				return;
			}

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat timeFormat = new SimpleDateFormat("HHmm");
			// The date is the yyyy-MM-dd button text, while the time comes from the shared
			// Calendar as "HHmm", e.g. 14:30 gives "1430".
			String date = btnSetDate.getText().toString();
			String time = timeFormat.format(dateAndTime.getTime());

			com.ixrera.mts.iface.IFacade service = new com.ixrera.mts.iface.FacadeImpl();
			boolean succ = service.addTimerAlm(subs, date, time);
			if (succ) {
				SubManageUI.this.handler.sendEmptyMessage(SUCCESS);
			} else {
				SubManageUI.this.handler.sendEmptyMessage(FALSE);
			}
		}
	};

	/**
	 * Requests company call count and fee for the range shown on btnSetDate21 and btnSetDate22,
	 * posting TJ_CORP_SUCCESS with the values or FALSE on a null map.
	 */
	private Runnable tjCorpFee = new Runnable() {
		@Override
		public void run() {

			if (!NetUtil.isNetConnected(context)) {
				SubManageUI.this.handler.sendEmptyMessage(NO_NET);
				return;
			}

			String start = btnSetDate21.getText().toString();
			String end = btnSetDate22.getText().toString();

			System.out.println(start);

			com.ixrera.mts.iface.IFacade service = new com.ixrera.mts.iface.FacadeImpl();
			// The returned map must hold an Integer under "cnt" and a Double under "fee"; the
			// casts unbox them into the Bundle.
			Map map = service.tjCorpFee(start, end);

			if (map != null) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("cnt", (Integer) map.get("cnt"));
				bundle.putDouble("fee", (Double) map.get("fee"));
				msg.setData(bundle);
				msg.what = TJ_CORP_SUCCESS;
				SubManageUI.this.handler.sendMessage(msg);
			} else {
				SubManageUI.this.handler.sendEmptyMessage(FALSE);
			}

		}
	};

	/**
	 * Same as tjCorpFee but limited to the numbers in jfMap, using the dates on btnSetDate31 and
	 * btnSetDate32 and posting TJ_FJ_SUCCESS.
	 */
	private Runnable tjFjFee = new Runnable() {
		@Override
		public void run() {

			if (!NetUtil.isNetConnected(context)) {
				SubManageUI.this.handler.sendEmptyMessage(NO_NET);
				return;
			}

			String subs = "";
			// Numbers are joined as in updSubsClass, e.g. ",801,802"; an empty map ends the thread
			// silently.
			for (Object key : jfMap.keySet()) {
				subs += "," + key;
			}
			if (subs.equals("")) {
				return;
			}

			String start = btnSetDate31.getText().toString();
			String end = btnSetDate32.getText().toString();

			System.out.println(start);

			com.ixrera.mts.iface.IFacade service = new com.ixrera.mts.iface.FacadeImpl();
			Map map = service.tjFjFee(subs, start, end);

			if (map != null) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("cnt", (Integer) map.get("cnt"));
				bundle.putDouble("fee", (Double) map.get("fee"));
				msg.setData(bundle);
				msg.what = TJ_FJ_SUCCESS;
				SubManageUI.this.handler.sendMessage(msg);
			} else {
				SubManageUI.this.handler.sendEmptyMessage(FALSE);
			}

		}
	};

	/**
	 * Hides the soft keyboard after the prompt loads and on every tab tap.
	 */
	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		boolean isOpen = imm.isActive();
		View focus = this.getCurrentFocus();

		// nothing may hold focus, e.g. right after clearFocus()
		if (isOpen && focus != null) {
			imm.hideSoftInputFromWindow(
					focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Rebuilds qxlist from qxMap's values, so row order follows HashMap iteration and can change
	 * after any add or delete; the count label shows e.g. "3记录" for three entries.
	 */
	private void adapterQxDataSetChanged() {
		this.qxlist.clear();

		for (Object key : qxMap.keySet()) {
			qxlist.add(qxMap.get(key));
		}

		qxAdapter.notifyDataSetChanged();
		this.qxCnt.setText(this.qxlist.size() + "记录");
	}

	/**
	 * Same rebuild for the alarm page: nzlist from nzMap, then the nzCnt label.
	 */
	private void adapterNzDataSetChanged() {
		this.nzlist.clear();

		for (Object key : nzMap.keySet()) {
			nzlist.add(nzMap.get(key));
		}

		nzAdapter.notifyDataSetChanged();
		this.nzCnt.setText(this.nzlist.size() + "记录");
	}

	/**
	 * Same rebuild for the extension billing page: jflist from jfMap, then the jfCnt label.
	 */
	private void adapterJfDataSetChanged() {
		this.jflist.clear();

		for (Object key : jfMap.keySet()) {
			jflist.add(jfMap.get(key));
		}

		jfAdapter.notifyDataSetChanged();
		this.jfCnt.setText(this.jflist.size() + "记录");
	}

	/**
	 * Same rebuild for the do-not-disturb page: mdrlist from mdrMap, then the mdrCnt label.
	 */
	private void adapterMdrDataSetChanged() {
		this.mdrlist.clear();

		for (Object key : mdrMap.keySet()) {
			mdrlist.add(mdrMap.get(key));
		}

		mdrAdapter.notifyDataSetChanged();
		this.mdrCnt.setText(this.mdrlist.size() + "记录");
	}

	/** 分机ListView适配器 */
	private class Adapter1 extends BaseAdapter {

		/**
		 * Shares the list object passed in, so the activity's rebuilds show up after
		 * notifyDataSetChanged without handing the adapter a new list.
		 */
		private ArrayList<ContactSelectorResult> list = new ArrayList<ContactSelectorResult>();
		/**
		 * 1 to 4, naming the map a delete removes from: qx, nz, jf or mdr.
		 */
		private int type;
		private Context context;

		public Adapter1(Context context,
				ArrayList<ContactSelectorResult> list,int type) {

			this.type = type;
			this.context = context;

			// With a null list the adapter keeps its own empty list, which no rebuild method ever
			// fills.
			if (list == null) {
				this.list = new ArrayList<ContactSelectorResult>();
			} else {
				this.list = list;
			}
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled: a new view is inflated and its child views cached in a Holder tag
		 * only when no view is passed in.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {

			final ContactSelectorResult csr = this.list.get(position);

			Holder h = null;

			if (view == null) {

				h = new Holder();
				view = LayoutInflater.from(context).inflate(
						R.layout.sl_meetingmanage_member_item, parent, false);
				h.name = (TextView) view.findViewById(R.id.name);
				h.tx = (ImageView) view.findViewById(R.id.tx);
				h.tel = (TextView) view.findViewById(R.id.tel);
				h.del = (TextView) view.findViewById(R.id.del);
				h.telno_state = (TextView) view.findViewById(R.id.telno_state);
				h.layout = (RelativeLayout) view
						.findViewById(R.id.callback_layout);

				view.setTag(h);

			} else {

				h = (Holder) view.getTag();
			}

			// Reset on every bind because a recycled view keeps whatever visibility it had.
			h.telno_state.setVisibility(View.GONE);
			h.layout.setVisibility(View.GONE);

			h.name.setText(csr.getName());
			h.tel.setText(csr.getTel());
			h.del.setVisibility(View.VISIBLE);

			// Passes the row's image view and the contact's number to Tools.face.
			Tools.face(context, h.tx, csr.getTel());

			// A new listener per bind captures this row's csr, so a recycled view deletes the
			// entry it now shows; removal from the map then triggers a rebuild of the list and
			// count.
			h.del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (type == 1) {
						qxMap.remove(csr.getTel());
						adapterQxDataSetChanged();
					} else if (type == 2) {
						nzMap.remove(csr.getTel());
						adapterNzDataSetChanged();
					}else if (type == 3) {
						jfMap.remove(csr.getTel());
						adapterJfDataSetChanged();
					} else if (type == 4) {
						mdrMap.remove(csr.getTel());
						adapterMdrDataSetChanged();
					}
				}
			});

			return view;
		}

		/**
		 * Caches the row's child views so findViewById runs only when a row is inflated.
		 */
		class Holder {
			TextView name, tel, del, telno_state;
			ImageView tx;
			RelativeLayout layout;
		}
	}
}
