/*
 * Shows the conversation entries of one type, taking the title and type from the launching intent.
 * Loading runs on a worker thread through putThread: huihuaListChange reads the entries from
 * MsgTitleDao and posts them to MyHandler, which swaps them into the adapter's list on the main
 * thread. A tap opens the screen for the entry's kind, clears its unread count and reloads. A long
 * press offers deletion, and a new_order_history broadcast also triggers a reload; finish
 * unregisters that receiver.
 */
package com.ixrera.mtsm.activity.RecordByOrderType;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.app.AutoCallActivity;
import com.ixrera.mts.mobile.persistence.dao.ConfDao;
import com.ixrera.mts.mobile.persistence.dao.MsgTitleDao;
import com.ixrera.mts.mobile.persistence.model.Conf;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.activity.friend.FriendManage;
import com.ixrera.mtsm.activity.oa.ServiceProcessActivity;
import com.ixrera.mtsm.activity.oa.UnifiedCorresponded;
import com.ixrera.mtsm.adapter.NewHuiHuaAdapter;
import com.ixrera.mtsm.litebean.MsgTitle;
import com.ixrera.mtsm.litebean.Orders;
import com.ixrera.mtsm.mvp.meetingchat.MeetingChatView;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.ContactP;
import com.ixrera.mtsm2.mobile.HuiHua;
import com.ixrera.mtsm2.mobile.VoiceMailUI;
import com.ixrera.mtsm2.mobile.oa.OaTaskUI;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.yiqiao.app.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.obvelia.mtsm.ui.MtsmApplication;

public class OrdersListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private String title = "";
	private String type = "";

	private NewHuiHuaAdapter huihuaAdapter;
	private ListView listView;
	private ArrayList<HuiHua> huihuaDatas;

	private MyHandler mHandler;
	private static final int ADAPTER_REFRESH = 0;
	private static final int ADAPTER_REFRESH_FAILED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avtivity_new_record_listbytype);
		// Created before initData, so any load started there finds a handler; the no-argument
		// Handler binds to the main thread's looper here.
		mHandler = new MyHandler(this);
		huihuaDatas = new ArrayList<HuiHua>();
		getIntentData();
		initView();
		initData();
		registerReceiver();
	}

	/**
	 * Runs before initView so the title view gets the intent's title.
	 */
	private void getIntentData() {
		try {
			Intent intent = getIntent();
			// A missing extra sets these to null, and a null or empty type makes every load return
			// early, leaving the list empty.
			title = intent.getStringExtra("title");
			type = intent.getStringExtra("type");
		} catch (Exception e) {
			UIUtils.makeToakt("获取数据失败");
		}
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
		listView = (ListView) findViewById(R.id.listView);
		huihuaAdapter = new NewHuiHuaAdapter(huihuaDatas);
		listView.setAdapter(huihuaAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

	}

	private void initData() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				huihuaListChange();
			}
		};
		putThread(runnable);
	}

	/**
	 * One DAO instance serves every load, whether it runs on the worker thread or the main thread.
	 */
	MsgTitleDao mtdao = new MsgTitleDao();

	/**
	 * Called from the worker thread and from the main thread; it loads the list and hands it to the
	 * handler, which puts it in the adapter's list and redraws on the main thread.
	 */
	private void huihuaListChange() {
		if (mHandler == null || huihuaAdapter == null || huihuaDatas == null
				|| type == null || type.isEmpty()) {
			return;
		}
		// A fresh list is posted rather than the adapter's own, so the worker thread never
		// modifies the list the adapter draws from.
		ArrayList<HuiHua> datas = new ArrayList<HuiHua>();
		try {
			datas.addAll(mtdao.getListDataForSecoundList(type));
		} catch (Exception e) {
			// A failed query posts an empty list, which empties the shown list.
			datas.clear();
		}
		mHandler.obtainMessage(ADAPTER_REFRESH, datas).sendToTarget();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		HuiHua hh = null;
		// The entry is read through the list view, and its ttype picks which screen opens.
		ListView lv = (ListView) parent;
		hh = (HuiHua) lv.getItemAtPosition(position);
		Bundle bundle;
		switch (hh.getTtype()) {
		case 1:// 私信
		{
			Intent intent = new Intent(this, UnifiedCorresponded.class);
			// Chat screens start with FLAG_ACTIVITY_NEW_TASK, and BroadcastManager is then told
			// which conversation is open.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			bundle = new Bundle();
			bundle.putInt("ttype", hh.getTtype());
			bundle.putString("tid", hh.getTid());
			intent.putExtras(bundle);
			startActivity(intent);
			BroadcastManager.chatUIOpen(hh.getTtype(), hh.getTid());
		}
			break;
		case 2:// 公告
		{
			Intent intent = new Intent(this, UnifiedCorresponded.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			bundle = new Bundle();
			bundle.putInt("ttype", hh.getTtype());
			bundle.putString("tid", hh.getTid());
			intent.putExtras(bundle);
			startActivity(intent);
		}
			break;
		case 3:// 会议聊天
			// Meeting chat opens only if the tid parses as a meeting id and a stored Conf exists;
			// otherwise the method returns before the unread reset and reload at the end.
			try {
				Conf conf = (new ConfDao()).getByMid(Integer.parseInt(hh
						.getTid()));
				if (conf == null) {
					return;
				}
			} catch (Exception e) {
				return;
			}
			Intent intent = new Intent(this, MeetingChatView.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			bundle = new Bundle();
			bundle.putInt("ttype", hh.getTtype());
			bundle.putString("tid", hh.getTid());
			intent.putExtras(bundle);
			startActivity(intent);
			BroadcastManager.chatMeetingUIOpen(hh.getTtype(), hh.getTid());
			break;
		case 4:// 紧急会议
			Intent in = new Intent(this, AutoCallActivity.class);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			bundle = new Bundle();
			bundle.putInt("mid", Integer.parseInt(hh.getTid()));
			in.putExtras(bundle);
			startActivity(in);
			MsgTitleDao mtdao = new MsgTitleDao();
			mtdao.updReaded(4, hh.getTid());
			// Types 4, 6 and 7 mark their entries read and reload at once on this thread, before
			// the shared reload after the switch.
			huihuaListChange();
			break;
		case 6:// 语音邮箱
			Intent ln = new Intent(this, VoiceMailUI.class);
			ln.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(ln);
			MsgTitleDao mtdao_1 = new MsgTitleDao();
			mtdao_1.updReaded(6, "");
			huihuaListChange();
			break;
		case 7:// OA待办
			Intent web = new Intent(this, OaTaskUI.class);
			web.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(web);// 打开Oa列表
			MsgTitleDao mtdao_2 = new MsgTitleDao();
			mtdao_2.updReaded(7, "");
			huihuaListChange();
			break;
		case 8:// 直拨
			// The stored corp id is parsed to int, and the entry's tid becomes the directory id
			// for the web window.
			ContactP cp = new ContactP();
			cp.setCorpid(Integer.parseInt(MtsmApplication.getSharePreferenceUtil()
					.getCorpId()));
			cp.setDirid(Integer.parseInt(hh.getTid()));
			Tools.openDirWebWindow(this, cp);
			break;
		case 9:// 订单
			String orderId = hh.getOrderId();

			// Order entries also reset the order's own unread count, written back with
			// LiteOrmDBUtil.insert, then open the process screen with this list's type.
			Orders queryById = LiteOrmDBUtil.getLiteOrm().queryById(orderId,
					Orders.class);
			if (queryById != null) {
				queryById.setNewCount(0);
				LiteOrmDBUtil.insert(queryById);
			}
			Intent intent1 = new Intent(UIUtils.getContext(),
					ServiceProcessActivity.class);
			intent1.putExtra("orderID", orderId);
			intent1.putExtra("pid", hh.getUserid());
			intent1.putExtra("ordertype", type);
			startActivity(intent1);
			// Order taps broadcast a count change here and again after the switch.
			BroadcastManager.msgCountChang();
			break;

		case 10:// 客户信息
		{
			MsgTitleDao mtdao_9 = new MsgTitleDao();
			mtdao_9.updReaded(10);

			// The customer-info entry marks type 10 read and opens a web page for the current corp
			// id.
			StringBuffer url = new StringBuffer("http://service.example:10080/mtsservice/memberAction!loadMerchantMember.action");
			url.append("?corpId=").append(MtsmApplication.getSharePreferenceUtil().getCorpId());
			Intent i = new Intent(this, WebViewUI.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("url", url.toString());
			i.putExtra("title", "新客户");
			i.putExtra("showTitle", true);
			startActivity(i);
			BroadcastManager.huihuaReload();
		}
			break;
		case 11:
			Intent it_ClientMessg = new Intent(UIUtils.getContext(),
					FriendManage.class);
			it_ClientMessg.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it_ClientMessg);
			break;
		}
		// Unless a case returned early, the entry's MsgTitle row has its newcount zeroed and is
		// written back with insert. The list then reloads on a worker thread, and the count and
		// notification updates are broadcast.
		MsgTitle queryById2 = LiteOrmDBUtil.getLiteOrm()
				.queryById(hh.getId(), MsgTitle.class);
		if (queryById2 != null) {
			queryById2.setNewcount(0);
			LiteOrmDBUtil.insert(queryById2);
		}
		initData();
		BroadcastManager.cancelNewOrderNotifi();
		BroadcastManager.msgCountChang();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any new_order_history broadcast reloads the list from the database.
			if (intent.getAction().equals("new_order_history")) {
				initData();
			}
		}
	};

	private void registerReceiver() {
		try {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("new_order_history");
			// From Android 13 a dynamically registered receiver needs an export flag; the
			// broadcast comes from inside the app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(receiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(receiver, myIntentFilter);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Unregisters before finishing. unregisterReceiver throws for a receiver that was never
	 * registered, for example when registration failed, and the empty catch absorbs that.
	 */
	public void finish() {
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
			}
		}
		super.finish();
	}

	/**
	 * Reads the activity through a weak reference and drops messages once it is gone.
	 */
	private class MyHandler extends Handler {
		private final WeakReference<OrdersListActivity> mActivity;

		public MyHandler(OrdersListActivity activity) {
			mActivity = new WeakReference<OrdersListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			OrdersListActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
				case ADAPTER_REFRESH:
					// Refills huihuaDatas in place, keeping the same list object that was passed
					// to the adapter's constructor.
					if (activity.huihuaAdapter != null) {
						activity.huihuaDatas.clear();
						activity.huihuaDatas.addAll((ArrayList<HuiHua>) msg.obj);
						activity.huihuaAdapter.notifyDataSetChanged();
					}
					break;
				case ADAPTER_REFRESH_FAILED:
					if (activity.huihuaAdapter != null) {
						activity.huihuaDatas.clear();
						activity.huihuaAdapter.notifyDataSetChanged();
						UIUtils.makeToakt("数据解析失败");
					}
					break;
				}
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// position indexes huihuaDatas directly. Order entries (ttype 9) cannot be deleted, and
		// returning true consumes the press either way.
		HuiHua huiHua = huihuaDatas.get(position);
		if (9 != huiHua.getTtype()) {
			// 长按增加 删除 操作
			alertMakeSure("确定删除" + huiHua.getName1() + "吗？", position);
		}
		return true;
	}

	/**
	 * The item is taken when the dialog opens, so confirming acts on the item named in the dialog.
	 */
	public void alertMakeSure(String title, final int position) {
		// The dialog is sized to 300 by 200 pixels through the window's layout params, set before
		// show.
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_TRADITIONAL);
		builder.setTitle(title);
		final HuiHua huiHua = huihuaDatas.get(position);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				removeItem(huiHua);
				huihuaListChange();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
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
	 * 删除与该会话类型和 tid 对应的标题记录
	 */
	private boolean removeItem(HuiHua huiHua) {
		// Deletes every MsgTitle row that matches both the entry's type and its tid, so duplicate
		// rows for one conversation all go. The method always returns true.
		LiteOrm liteOrm = LiteOrmDBUtil.getLiteOrm();
		liteOrm.delete(
				MsgTitle.class,
				new WhereBuilder(MsgTitle.class, " TTYPE=? ", huiHua.getTtype())
						.and().where(" TID=?", huiHua.getTid()));
		return true;
	}
}
