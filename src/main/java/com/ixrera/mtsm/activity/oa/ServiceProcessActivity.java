/*
 * Shows and acts on the history of one order, identified by the orderID and pid extras. Workers
 * started with putThread do all server and database work. They report back through a main-thread
 * Handler whose message code decides whether to replace the list, prepend older records, toast,
 * close, or open a dialog. loadData is the single refresh path: it runs at creation, on matching
 * broadcasts, and after forwarding or rating. While the screen is resumed, the application message
 * tag points at this order; the receiver registered in onCreate is unregistered in onDestroy.
 */
package com.ixrera.mtsm.activity.oa;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.MuchInfoDao;
import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.activity.chose.ChosePersonActivity;
import com.ixrera.mtsm.adapter.OrderPingjiaAdapter;
import com.ixrera.mtsm.adapter.OrderReveiverAdapter;
import com.ixrera.mtsm.adapter.ServiceProcessAdapter;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.bean.OrderKpi;
import com.ixrera.mtsm.dao.OrderHistoryDao;
import com.ixrera.mtsm.litebean.OrderHistory;
import com.ixrera.mtsm.litebean.Orders;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.AudioRecordFunc;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.OrderUtils;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm.widget.ComplateOrderDialogFragment;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.yiqiao.app.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * 订单处理界面: 一个订单的往来记录(ohget 同步到本地后显示最新十条, 表头可查看更早的),
 * 可发图片、语音, 给客户打电话, 以及完成、失败、评价、处理人、转发、收藏、删除订单.
 * 打开期间消息标记为 (9, orderID), 这个订单的新消息不再计入未读.
 */
public class ServiceProcessActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Handler message codes, a separate number space from the request codes below, so equal values
	 * such as 1 do not clash.
	 */
	private static final int REFRESH = 0, EARLIER = 1, TOAST = 2, FINISH = 3, KPI = 4, RECEIVERS = 5;
	private static final int PICK_PICTURE = 1, CHOSE_PERSON = 2;

	/**
	 * Kept as a string for intents and database queries, and parsed with Integer.parseInt for the
	 * call-out and receiver queries.
	 */
	private String orderID;
	/** 订单的客户/发起人 */
	private String pid;
	/**
	 * Filled by the first loadData worker from the logged-in user id and reused afterwards;
	 * favourites and completion pass it on.
	 */
	private String myPid;

	private ListView listView;
	private TextView earlier;
	/**
	 * Backing list of the adapter; it is changed only in handleMessage on the main thread.
	 */
	private final List<OrderHistory> datas = new ArrayList<OrderHistory>();
	private ServiceProcessAdapter adapter;

	private AudioRecordFunc audio;
	/**
	 * Time the current press began, used to measure the recording length in whole seconds.
	 */
	private long recordStart;
	/**
	 * Every recording overwrites this same file in the orders temp folder.
	 */
	private final String voicePath = Tools.tempFolderInOrders() + "order_voice.voc";

	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Replaces the list with the synced latest records and scrolls to the end; the header
			// view shifts positions by one, so datas.size() is the last record's row.
			case REFRESH:
				datas.clear();
				datas.addAll((List<OrderHistory>) msg.obj);
				adapter.notifyDataSetChanged();
				listView.setSelection(datas.size());
				break;
			// Older records go in front of the current ones; an empty batch only shows the
			// no-more-records toast.
			case EARLIER:
				List<OrderHistory> older = (List<OrderHistory>) msg.obj;
				if (older.isEmpty()) {
					UIUtils.makeToakt("没有更早的记录了");
				}
				datas.addAll(0, older);
				adapter.notifyDataSetChanged();
				break;
			case TOAST:
				UIUtils.makeToakt((String) msg.obj);
				break;
			case FINISH:
				UIUtils.makeToakt((String) msg.obj);
				finish();
				break;
			case KPI:
				showPingjia((ArrayList<OrderKpi>) msg.obj);
				break;
			case RECEIVERS:
				showReceivers((ArrayList<Person>) msg.obj);
				break;
			}
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 本订单有新的记录(自己发的, 或推送来的)时重新同步
			String orderid = intent.getStringExtra("orderid");
			// Any REFRSH_SERVICEPROCESS broadcast reloads; a NEW_ORDER_HISTORY broadcast reloads
			// only when its orderid is missing, empty or equal to this order's id.
			if (BroadcastManager.REFRSH_SERVICEPROCESS.equals(intent.getAction()) || orderid == null
					|| orderid.isEmpty() || orderid.equals(orderID)) {
				loadData();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_process);
		Intent intent = getIntent();
		orderID = intent.getStringExtra("orderID");
		pid = intent.getStringExtra("pid");
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastManager.REFRSH_SERVICEPROCESS);
		filter.addAction(BroadcastManager.NEW_ORDER_HISTORY);
		// 从 Android 13 起动态注册要声明是否导出; 这些广播都来自本应用
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
		// The receiver is registered before the first load, so a record that arrives meanwhile
		// still triggers a reload.
		loadData();
	}

	private void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);
		findViewById(R.id.picture).setOnClickListener(this);
		findViewById(R.id.call).setOnClickListener(this);
		findViewById(R.id.talk).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				talk(event);
				return false;
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		// The title comes from the locally stored order; with no row or a blank title it falls
		// back to the word for order plus the id.
		Orders order = LiteOrmDBUtil.getLiteOrm().queryById(orderID, Orders.class);
		title.setText(order != null && order.getTitle() != null && !order.getTitle().isEmpty() ? order.getTitle()
				: "订单" + orderID);
		listView = (ListView) findViewById(R.id.listView);
		earlier = (TextView) UIUtils.inflateView(R.layout.process_earlier);
		earlier.setOnClickListener(this);
		// The header takes list position 0, so records start at position 1.
		listView.addHeaderView(earlier);
		adapter = new ServiceProcessAdapter(datas, this);
		listView.setAdapter(adapter);
	}

	/** 从服务器同步这个订单的记录, 显示最新的十条 */
	private void loadData() {
		putThread(new Runnable() {
			@Override
			public void run() {
				if (myPid == null) {
					myPid = new PersonDao().getPIDByUser(MtsmApplication.getSharePreferenceUtil().getUserId());
				}
				// sychOrdersHistort syncs and returns the records to show; the handler replaces
				// datas with them.
				handler.obtainMessage(REFRESH, OrderUtils.sychOrdersHistort(orderID)).sendToTarget();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set in onResume and cleared in onPause, so the tag holds only while this screen is in
		// the foreground.
		MtsmApplication.getInstance().setMessageTag(9, orderID);
	}

	@Override
	protected void onPause() {
		MtsmApplication.getInstance().clearMessageTag();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops any playing voice and drops the receiver registered in onCreate.
		adapter.stopVoice();
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.more:
			showActions();
			break;
		case R.id.process_earlier:
			// The oldest shown record's msgID is the cut-off handed to the DAO; with an empty list
			// Integer.MAX_VALUE is passed, so the cut-off excludes no record.
			final int first = datas.isEmpty() ? Integer.MAX_VALUE : datas.get(0).getMsgID();
			putThread(new Runnable() {
				@Override
				public void run() {
					handler.obtainMessage(EARLIER, new OrderHistoryDao().getTenDatasByOrderID(orderID, first)).sendToTarget();
				}
			});
			break;
		case R.id.picture:
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_PICTURE);
			break;
		case R.id.call:
			callCustomer();
			break;
		}
	}

	/** 客户的电话号码(通讯录里的号码), 没有时为 "" */
	private String customerNumber() {
		// Looked up by the customer's pid; null becomes empty so callers can test isEmpty.
		String number = new MuchInfoDao().getNumberByPid(pid);
		return number == null ? "" : number;
	}

	/** 通过服务器回拨客户, 通话记录归到这个订单 */
	private void callCustomer() {
		final String number = customerNumber();
		if (number.isEmpty()) {
			UIUtils.makeToakt("没有客户的电话号码");
			return;
		}
		putThread(new Runnable() {
			@Override
			public void run() {
				// The server places the call; parseInt throws if orderID is not numeric.
				boolean ok = new DataFromSoap().Callout(number, Integer.parseInt(orderID));
				handler.obtainMessage(TOAST, ok ? "正在呼叫" + number : "呼叫失败").sendToTarget();
			}
		});
	}

	/** 按住说话, 松开后不少于 2 秒的录音作为语音记录上传 */
	private void talk(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			audio = AudioRecordFunc.getInstance();
			recordStart = System.currentTimeMillis();
			audio.startRecordAndFile(voicePath, false);
		} else if (event.getAction() == MotionEvent.ACTION_UP && audio != null) {
			// audio is cleared after stopping, so an UP event with no DOWN before it does nothing.
			audio.stopRecordAndFile();
			audio = null;
			// Integer division truncates: a 1.9 s press gives 1 and is rejected, a 2.4 s press
			// gives 2 and is uploaded.
			final int seconds = (int) ((System.currentTimeMillis() - recordStart) / 1000);
			if (seconds < 2 || !new File(voicePath).exists()) {
				UIUtils.makeToakt("请按住说话");
				return;
			}
			putThread(new Runnable() {
				@Override
				public void run() {
					String result = new DataFromSoap().uploadOrderVoice(orderID, pid, voicePath, "[语音]", seconds);
					// Only a null result is reported; a successful upload shows no toast.
					if (result == null) {
						handler.obtainMessage(TOAST, "上传失败").sendToTarget();
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or empty results from both pickers end here.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case PICK_PICTURE:
			final Uri uri = data.getData();
			putThread(new Runnable() {
				@Override
				public void run() {
					// Any failure opening or decoding the stream leaves bitmap null and ends in
					// the upload-failed toast.
					Bitmap bitmap = null;
					try {
						InputStream in = getContentResolver().openInputStream(uri);
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} catch (Exception e) {
					}
					if (bitmap == null || !new DataFromSoap().uploadOrderPhoto(orderID, pid, bitmap, "[图片]")) {
						handler.obtainMessage(TOAST, "上传失败").sendToTarget();
					}
				}
			});
			break;
		case CHOSE_PERSON:
			@SuppressWarnings("unchecked")
			final ArrayList<New_Address_Bean> chosen = (ArrayList<New_Address_Bean>) data.getSerializableExtra("data");
			// Choosing nobody forwards nothing.
			if (chosen == null || chosen.isEmpty()) {
				return;
			}
			putThread(new Runnable() {
				@Override
				public void run() {
					try {
						// loadData runs only if forwarding did not throw.
						OrderUtils.zhuanfaOrder(orderID, chosen, pid);
						loadData();
					} catch (Exception e) {
						handler.obtainMessage(TOAST, "转发失败").sendToTarget();
					}
				}
			});
			break;
		}
	}

	private void showActions() {
		// The switch below matches these positions, so the array order and the case numbers must
		// change together.
		final String[] actions = { "完成订单", "订单失败", "评价", "处理人", "转发", "收藏", "删除订单" };
		new AlertDialog.Builder(this).setItems(actions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					complete();
					break;
				case 1:
					fail();
					break;
				case 2:
					putThread(new Runnable() {
						@Override
						public void run() {
							// Rating items are fetched fresh each time; if there are none, the
							// dialog does not open.
							ArrayList<OrderKpi> kpis = new DataFromSoap().getOrderkpi();
							if (kpis == null || kpis.isEmpty()) {
								handler.obtainMessage(TOAST, "没有评价项目").sendToTarget();
							} else {
								handler.obtainMessage(KPI, kpis).sendToTarget();
							}
						}
					});
					break;
				case 3:
					loadReceivers();
					break;
				case 4:
					Intent intent = new Intent(ServiceProcessActivity.this, ChosePersonActivity.class);
					intent.putExtra("what", "transpondOrder");
					startActivityForResult(intent, CHOSE_PERSON);
					break;
				case 5:
					// Called directly on the main thread with the user's and the customer's person
					// ids and an empty last argument.
					OrderUtils.AddBookMarks(myPid, pid, orderID, "");
					UIUtils.makeToakt("已收藏");
					break;
				case 6:
					delete();
					break;
				}
			}
		}).show();
	}

	/** 完成订单, 再按所选方式通知客户 */
	private void complete() {
		// Each of the three notify choices completes the order first. SMS then opens the messaging
		// app addressed to the customer number, and phone goes through callCustomer, which toasts
		// if no number is known.
		ComplateOrderDialogFragment dialog = new ComplateOrderDialogFragment();
		dialog.setTongzhiClickListener(new ComplateOrderDialogFragment.TongzhiClickListener() {
			@Override
			public void butongzhi() {
				complateOrder();
			}

			@Override
			public void sms_tongzhi() {
				complateOrder();
				Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + customerNumber()));
				sms.putExtra("sms_body", "您的订单已完成");
				startActivity(sms);
			}

			@Override
			public void tel_tongzhi() {
				complateOrder();
				callCustomer();
			}
		});
		dialog.show(getFragmentManager(), "complate");
	}

	/**
	 * The note names the logged-in user as the one who completed the order.
	 */
	private void complateOrder() {
		OrderUtils.complateOrder(myPid, pid, orderID,
				"订单已由" + MtsmApplication.getSharePreferenceUtil().getUserName() + "完成");
	}

	/** 填写原因后把订单记为失败 */
	private void fail() {
		final EditText reason = new EditText(this);
		reason.setHint("失败原因");
		new AlertDialog.Builder(this).setTitle("订单失败").setView(reason)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The reason gets a fixed prefix and may be empty.
						OrderUtils.insertOrderFailed(orderID, "订单失败: " + reason.getText().toString());
					}
				}).setNegativeButton("取消", null).show();
	}

	private void showPingjia(ArrayList<OrderKpi> kpis) {
		final OrderPingjiaAdapter pingjia = new OrderPingjiaAdapter(kpis);
		ListView list = new ListView(this);
		list.setAdapter(pingjia);
		new AlertDialog.Builder(this).setTitle("评价").setView(list)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getSelect gives null when nothing is chosen; the dialog still closes
						// after the toast.
						final OrderKpi select = pingjia.getSelect();
						if (select == null) {
							UIUtils.makeToakt("请选择评价");
							return;
						}
						putThread(new Runnable() {
							@Override
							public void run() {
								try {
									OrderUtils.pingJiaOrder(orderID, select, pid);
									loadData();
								} catch (Exception e) {
									handler.obtainMessage(TOAST, "评价失败").sendToTarget();
								}
							}
						});
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 订单现在的处理人(ohgetmsgrec 的 userid 对应的人员) */
	private void loadReceivers() {
		putThread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Person> persons = new ArrayList<Person>();
				try {
					JSONArray rec = new DataFromSoap().ohgetmsgrec(Integer.parseInt(orderID));
					PersonDao personDao = new PersonDao();
					// A null rec counts as no receivers, and user ids with no local person are
					// skipped, so the list can be shorter than the server's.
					for (int i = 0; rec != null && i < rec.length(); i++) {
						Person p = personDao.getPersonByUserID(rec.getJSONObject(i).getString("userid"));
						if (p != null) {
							persons.add(p);
						}
					}
				} catch (Exception e) {
					// A parse or lookup failure stops with a toast and opens no dialog.
					handler.obtainMessage(TOAST, "获取处理人失败").sendToTarget();
					return;
				}
				handler.obtainMessage(RECEIVERS, persons).sendToTarget();
			}
		});
	}

	private void showReceivers(final ArrayList<Person> persons) {
		ListView list = new ListView(this);
		list.setAdapter(new OrderReveiverAdapter(persons));
		new AlertDialog.Builder(this).setTitle("处理人").setView(list)
				.setPositiveButton("设置处理人", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ServiceProcessActivity.this, SetOrderReceiverActivity.class);
						// Hands the current receivers and the order id to
						// SetOrderReceiverActivity.
						intent.putExtra("list", persons);
						intent.putExtra("orderID", orderID);
						startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void delete() {
		new AlertDialog.Builder(this).setTitle("确定删除这个订单吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						putThread(new Runnable() {
							@Override
							public void run() {
								// FINISH shows the toast and then closes the screen, only when
								// deleteOrder returns true.
								if (OrderUtils.deleteOrder(orderID)) {
									handler.obtainMessage(FINISH, "已删除").sendToTarget();
								} else {
									handler.obtainMessage(TOAST, "删除失败").sendToTarget();
								}
							}
						});
					}
				}).setNegativeButton("取消", null).show();
	}
}
