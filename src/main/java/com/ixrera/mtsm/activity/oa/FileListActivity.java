/*
 * Lets the user pick a person from a two-level list and then one of that person's orders, and
 * records a history entry for that order addressed to the number extra. The screen starts with
 * MyBaseFileListAdapter listing user IDs from OrdersDao. Tapping one hands the ID to
 * FileListAdapter and swaps it into the same ListView, so the next tap counts as an order pick. An
 * order pick builds a JSON content object from the intent extras. A background thread then posts a
 * history entry over SOAP, stores an OrderHistory row locally whether or not the post succeeded,
 * and sends a push message, while the UI thread shows a toast and finishes without waiting for it.
 */
package com.ixrera.mtsm.activity.oa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.persistence.model.Person;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.activity.BaseActivity;
import com.ixrera.mtsm.adapter.FileListAdapter;
import com.ixrera.mtsm.dao.OrdersDao;
import com.ixrera.mtsm.litebean.OrderHistory;
import com.ixrera.mtsm.litebean.Orders;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FileListActivity extends BaseActivity implements View.OnClickListener{
	private String number;//用户编号
	private SharePreferenceUtil sp;//偏好设置文件
	private OrdersDao ordersDao;
	private PersonDao personDao;
	private String mtime;
	private int time;
	private String fpath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These BaseActivity fields and titleText are set before super.onCreate, so they already
		// hold their values when the base class's onCreate runs.
		actionBar = true;
		show = true;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		titleText = bundle.getString("title");
		number = bundle.getString("number");
		// getInt yields 0 when the time extra is absent; time, mtime and fpath later fill the t, m
		// and r keys of the history content.
		time = bundle.getInt("time");
		mtime = bundle.getString("mtime");
		fpath = bundle.getString("fpath");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_filelist_activity);
		ordersDao = new OrdersDao();
		personDao = new PersonDao();
		sp = new SharePreferenceUtil(FileListActivity.this, "mtsm_sp");
		// initView must come after ordersDao and personDao are assigned, because
		// MyBaseFileListAdapter reads ordersDao in its constructor and personDao in getView.
		initView();
	}

	private void initView() {
		ListView listView = (ListView) findViewById(R.id.new_filelist_list);
		FileListAdapter fileListAdapter = new FileListAdapter();//订单适配器
		MyBaseFileListAdapter myBaseFileListAdapter = new MyBaseFileListAdapter();
		listView.setAdapter(myBaseFileListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private String userID;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter in place tells which level was tapped: FileListAdapter means an
				// order was picked, otherwise a user ID from the first list was picked.
				if (listView.getAdapter() instanceof FileListAdapter) {
					Orders orders = (Orders) fileListAdapter.getItem(position);
					final int orderID = orders.getOrderID();
					userID = String.valueOf(orders.getUserID());
					// User IDs above the consumer_id_increment resource carry an offset that is
					// removed for the push target; if the increment were 1000, user 1042 becomes
					// 42, while 1000 itself stays 1000 because the test is strictly greater.
					if (Integer.valueOf(orders.getUserID()) - UIUtils.getInteger(R.integer.consumer_id_increment) > 0) {
						userID = String.valueOf(Integer.valueOf(orders.getUserID())-UIUtils.getInteger(R.integer.consumer_id_increment));
					}
					// Content keys c and f are always empty, and r falls back to an empty string
					// when no fpath extra was passed.
					final JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("t", String.valueOf(time));
						jsonObject.put("c", "");
						jsonObject.put("s", number);
						jsonObject.put("r", fpath == null ? "" : fpath);
						jsonObject.put("f", "");
						jsonObject.put("m", mtime);
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					// Network and database work run off the UI thread; the thread reads the
					// orderID, jsonObject and userID captured at click time.
					new Thread(){
						public void run() {
							try {
								DataFromSoap dataFromSoap = new DataFromSoap();
								LinkedHashMap<String, Object> param = new LinkedHashMap<>();
								param.put("orderid", orderID);//订单号
								param.put("hdirect", 0);
								param.put("htype", 2);
								param.put("sender", personDao.getPIDByUser(sp.getUserId()));//发送人
								param.put("sendertype", 1);
								param.put("receiver", number);//接收人
								param.put("receivertype", 1);
								param.put("content", jsonObject.toString());
								JSONTokener jsonTokener = dataFromSoap.ohAdd(param);
								// A reply that is not a JSON object, or that lacks an integer
								// result, throws here and lands in the catch below, which stores
								// the same row with msgID 0.
								JSONObject nextValue = (JSONObject) jsonTokener.nextValue();
								int result = nextValue.getInt("result");
								//保存订单历史记录
								// (into litebean.OrderHistory, the table the order screen reads)
								OrderHistory orderHistory = new OrderHistory();
								orderHistory.setOrderID(orderID);
								orderHistory.sethTime(UIUtils.getDate());
								orderHistory.sethDirect(0);
								orderHistory.sethType(2);
								orderHistory.setSender(personDao.getPIDByUser(sp.getUserId()));
								orderHistory.setReceiver(number);
								orderHistory.setContent(jsonObject.toString());
								// The server's result value becomes the message ID of the local
								// row.
								orderHistory.setMsgID(result);
								orderHistory.setPushMsg("\u5f52\u6863");
								orderHistory.setSendertype(1);
								orderHistory.setReceivertype(1);
								LiteOrmDBUtil.insert(orderHistory);
							} catch (Exception e) {
								//上传失败时仍保存订单历史记录
								OrderHistory orderHistory = new OrderHistory();
								orderHistory.setOrderID(orderID);
								orderHistory.sethTime(UIUtils.getDate());
								orderHistory.sethDirect(0);
								orderHistory.sethType(2);
								orderHistory.setSender(personDao.getPIDByUser(sp.getUserId()));
								orderHistory.setReceiver(number);
								orderHistory.setContent(jsonObject.toString());
								// msgID 0 takes the place of the server result that was not
								// obtained.
								orderHistory.setMsgID(0);
								orderHistory.setPushMsg("\u5f52\u6863");
								orderHistory.setSendertype(1);
								orderHistory.setReceivertype(1);
								LiteOrmDBUtil.insert(orderHistory);
							}
							// The push is attempted after the history step whatever its outcome;
							// its own failures are only printed.
							try {
								//发送推送消息
								OrdersDao ordersDao = new OrdersDao();
								PersonDao personDao = new PersonDao();
								String orderNo = ordersDao.getOrderNo(String.valueOf(orderID));
								String msg = "orderId="+orderID+"&orderNo="+orderNo;
								String personList = personDao.getSendPersonList();
								// Namespace and endpoint are both built from the server IP stored
								// in preferences and the port from Tools.casePort, with MtsService
								// appended for the endpoint; the method name is left empty.
								String serviceNameSpace = "http://" + sp.getserverIp() + ":"
										+ Tools.casePort("") + "/appservice/services";
								String methodName = "";
								String URL = "http://" + sp.getserverIp() + ":"
										+ Tools.casePort("") + "/appservice/services/MtsService";
								DataFromSoap dataFromSoap = new DataFromSoap(serviceNameSpace, methodName, URL);
								// userID is the offset-adjusted ID computed in the click handler.
								dataFromSoap.sendMBMsg(userID, msg, "\u5f52\u6863", personList);
							} catch (Exception e2) {
								System.out.println("\u53d1\u9001\u63a8\u9001\u51fa\u9519");
							}
						}
					}.start();
					// The toast and finish run as soon as the thread starts, so the toast appears
					// even if the upload and push later fail.
					UIUtils.makeToakt("\u5f52\u6863\u6210\u529f");
					finish();
				} else {
					String str = (String) myBaseFileListAdapter.getItem(position);
					// FileListAdapter gets the chosen user ID and replaces the user list in the
					// same ListView, which sends the next tap into the order branch above.
					fileListAdapter.setUserID(str);
					listView.setAdapter(fileListAdapter);
					fileListAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * View holder kept in each row's tag, so recycled rows skip the findViewById lookups.
	 */
	class Holder {
		public CheckBox new_filelist_check;
		public ImageView new_filelist_show;
		public TextView new_filelist_name;
		public TextView new_filelist_listnumb;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * 基础适配器
	 *
	 */
	private class MyBaseFileListAdapter extends BaseAdapter {
		/**
		 * User IDs are loaded once from OrdersDao when the adapter is built; later DAO changes do
		 * not reach this list.
		 */
		private List<String> list;
		public MyBaseFileListAdapter() {
			list = ordersDao.getUserID();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row IDs are not used; the click handler works from position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			String pid = list.get(position);
			if (convertView == null) {
				holder = new Holder();
				convertView = UIUtils.inflateView(R.layout.new_filelist_item);
				holder.new_filelist_check = (CheckBox) convertView.findViewById(R.id.new_filelist_check);
				holder.new_filelist_show = (ImageView) convertView.findViewById(R.id.new_filelist_show);
				holder.new_filelist_name = (TextView) convertView.findViewById(R.id.new_filelist_name);
				holder.new_filelist_listnumb = (TextView) convertView.findViewById(R.id.new_filelist_listnumb);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			try {
				// IDs below the increment are staff PIDs, shown with their name and corporate
				// photo; the rest are customers whose photo is looked up by the ID minus the
				// increment, e.g. 1042 gives 42 if the increment were 1000.
				if (UIUtils.getInteger(R.integer.consumer_id_increment) > Integer.parseInt(pid)) {
					Person person = personDao.getPersonByPID(pid);
					holder.new_filelist_check.setVisibility(View.GONE);
					holder.new_filelist_name.setText(person.getName());
					holder.new_filelist_listnumb.setText("");
					UIUtils.showCorpPhoto(String.valueOf(person.getCorpid()), pid, holder.new_filelist_show);//显示员工头像
				} else {
					holder.new_filelist_name.setText(personDao.getPersonNameByPid(pid));
					String tID = String.valueOf(Integer.parseInt(pid)-UIUtils.getInteger(R.integer.consumer_id_increment));
					holder.new_filelist_check.setVisibility(View.GONE);
					holder.new_filelist_listnumb.setText("");
					UIUtils.showCustomerPhoto(tID, holder.new_filelist_show);//显示客户头像
				}
			} catch (Exception e) {
				// A non-numeric pid or a failed lookup leaves the row with empty texts instead of
				// breaking the list.
				holder.new_filelist_check.setVisibility(View.GONE);
				holder.new_filelist_name.setText("");
				holder.new_filelist_listnumb.setText("");
			}
			return convertView;
		}

	}
}
