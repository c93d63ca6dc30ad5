/*
 * Backs an expandable contact list whose groups and children come from caller-supplied lists of
 * string maps. Each child row shows a name and a phone number, a VIP badge for group type 1, and a
 * call icon. The icon either opens a contact detail screen (adtype 3) or dials the number. Once
 * setOrderID has supplied an order and a user id, each click is also logged through add. That
 * method posts the call to a web service and then a push service on a background thread, and
 * stores a local OrderHistory record.
 */
package com.ixrera.mtsm.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mts.mobile.util.Tools;
import com.ixrera.mtsm.bean.OrderHistory;
import com.ixrera.mtsm.dao.OrderHistoryDao;
import com.ixrera.mtsm.dao.OrdersDao;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm.utils.UIUtils;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.ContactInfoUI;
import com.ixrera.mtsm2.mobile.ContactP;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * These are the keys of the caller's maps. Every child map needs numeric adtype and grouptype
	 * values, and grouptype-1 children also a numeric vipgrade, because getChildView reads them
	 * with Integer.parseInt.
	 */
	private static final String GROUP_TYPE = "grouptype";
	private static final String GROUP_TEXT = "group_text";
	private static final String CHILD_TEXT1 = "child_text1";
	private static final String CHILD_TEXT2 = "child_text2";
	private static final String AD_TYPE = "adtype";
	private static final String AD_PID = "adpid";
	private static final String VIP_GRADE = "vipgrade";
	private static final String VIP_BLAN = "vipbaln";

	List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();

	Context context;
	private String mOrderID;
	private String userID;

	private SharePreferenceUtil sp;

	/**
	 * The lists are stored by reference, so changes the caller makes to them appear after
	 * notifyDataSetChanged.
	 */
	public MyExpandableListAdapter(Context context, List<Map<String, String>> gData, List<List<Map<String, String>>> cData) {
		this.groupData = gData;
		this.childData = cData;
		this.context = context;
		// sp supplies the logged-in user id, which add uses as the sender.
		sp = new SharePreferenceUtil(UIUtils.getContext(), "mtsm_sp");
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return (childData == null || childPosition >= childData.size()) ? null : childData.get(groupPosition).get(childPosition).get(CHILD_TEXT1).toString();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView;
		// The layout is inflated only when no view is recycled; the texts, badge, icon and click
		// listener are all reset below on every bind.
		if (view == null) {
			// 使用布局文件
			view = LayoutInflater.from(context).inflate(R.layout.sl_tongxunlukf, null);

		}
		TextView txname = (TextView) view.findViewById(R.id.tx2);
		final String name = childData.get(groupPosition).get(childPosition).get(CHILD_TEXT1).toString();
		final int nadTpe = Integer.parseInt(childData.get(groupPosition).get(childPosition).get(AD_TYPE).toString());
		final int nGroupID = Integer.parseInt(childData.get(groupPosition).get(childPosition).get(GROUP_TYPE).toString());
		TextView txtvipgrade = (TextView) view.findViewById(R.id.txVipGrade);

		final String spid = childData.get(groupPosition).get(childPosition).get(AD_PID).toString();

		txname.setText(name);
		TextView phone = (TextView) view.findViewById(R.id.tx3);
		final String strphone = childData.get(groupPosition).get(childPosition).get(CHILD_TEXT2).toString();
		phone.setText(childData.get(groupPosition).get(childPosition).get(CHILD_TEXT2).toString());

		ImageView callimage = (ImageView) view.findViewById(R.id.call);

		// Group type 1 shows the VIP badge: grade 3 is 金, 2 is 银, 1 is 普, and any other grade is 关
		// with grade 1's colour. Its call icon appears only when the phone text is non-empty.
		if (nGroupID == 1) {
			int nVipGrade = Integer.parseInt(childData.get(groupPosition).get(childPosition).get(VIP_GRADE).toString());
			txtvipgrade.setVisibility(View.VISIBLE);
			if (nVipGrade == 3) {
				txtvipgrade.setText("金");
				txtvipgrade.setBackgroundColor(Color.parseColor("#E6AC41"));
			} else if (nVipGrade == 2) {
				txtvipgrade.setText("银");
				txtvipgrade.setBackgroundColor(Color.parseColor("#B4B8BB"));

			} else if (nVipGrade == 1) {
				txtvipgrade.setText("普");
				txtvipgrade.setBackgroundColor(Color.parseColor("#FF6D4C"));
			} else {
				txtvipgrade.setText("关");
				txtvipgrade.setBackgroundColor(Color.parseColor("#FF6D4C"));
			}
			// In group 1 the call icon is hidden when there is no phone number and shown
			// otherwise.
			if (strphone.isEmpty()) {
				callimage.setVisibility(View.GONE);
			} else {
				callimage.setVisibility(View.VISIBLE);
				callimage.setImageResource(R.drawable.phone_call);
			}

		} else {
			// Other groups hide the badge and always show the icon; adtype 3 gets the "more" icon
			// because its click opens a detail screen instead of dialing.
			txtvipgrade.setVisibility(View.GONE);
			callimage.setVisibility(View.VISIBLE);
			if (nadTpe == 3) {
				callimage.setImageResource(R.drawable.actionbar_more_icon);
			} else {
				callimage.setImageResource(R.drawable.phone_call);
			}

		}

		// A new listener replaces the old one on each bind, so a recycled view acts on the current
		// child's values captured in the finals above.
		view.findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Adtype 3 hands a ContactP of type 3, with the pid and name, to ContactInfoUI.
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
				// activity.
				if (nadTpe == 3) {
					ContactP cp = new ContactP();
					cp.setType(3);
					cp.setPid(spid);
					cp.setName(name);

					Intent intent = new Intent(context, ContactInfoUI.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("cp", cp);
					context.startActivity(intent);
					// The call is logged only after setOrderID supplied both ids: the
					// detail-screen path logs the pid, and the dial path logs the phone number.
					if (mOrderID != null && userID != null) {
						add(spid);
					}
				} else {
					Tools.call(context, strphone);
					if (mOrderID != null && userID != null) {
						add(strphone);
					}
				}

			}
		});
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return (childData != null && (childData.size() - 1) < groupPosition) || childData.get(groupPosition) == null ? 0 : childData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupData.get(groupPosition).get(GROUP_TEXT).toString();
	}

	@Override
	public int getGroupCount() {
		return groupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// 使用布局文件
			view = LayoutInflater.from(context).inflate(R.layout.member_listview, parent, false);
		}
		TextView title = (TextView) view.findViewById(R.id.content_001);

		title.setText(getGroup(groupPosition).toString());
		ImageView image = (ImageView) view.findViewById(R.id.tubiao);
		// The group icon follows the expanded or collapsed state on every bind.
		if (isExpanded) {
			image.setBackgroundResource(R.drawable.txl_groupdonw);
		} else {
			image.setBackgroundResource(R.drawable.txl_groupup);
		}

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Turns on call logging in getChildView. Both values must be numeric strings, because add
	 * parses the order id with Integer.valueOf and Integer.parseInt and the user id with
	 * Integer.valueOf.
	 */
	public void setOrderID(String OrderID, String UserID) {
		mOrderID = OrderID;
		userID = UserID;
	}

	public void add(final String number) {
		// The content JSON sets t to "0" and leaves c, r and f empty. A JSONException is only
		// printed, and the object keeps whatever keys were already set.
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("t", "0");
			jsonObject.put("c", "");
			jsonObject.put("r", "");
			jsonObject.put("f", "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		final JSONObject json = jsonObject;

		// The network and database work runs off the calling thread; nothing is reported back
		// except the broadcast at the end.
		new Thread() {
			public void run() {
				OrderHistoryDao orderHistoryDao = new OrderHistoryDao();
				try {
					DataFromSoap dataFromSoap = new DataFromSoap();

					LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
					// The request describes direction 0, type 2, and sender and receiver type 1;
					// the same direction and type go into the local record below.
					param.put("mOrderID", Integer.valueOf(mOrderID));
					param.put("hdirect", 0);
					param.put("htype", 2);
					param.put("sender", sp.getUserId());
					param.put("sendertype", 1);
					param.put("receiver", number);
					param.put("receivertype", 1);
					param.put("content", json.toString());

					JSONTokener jsonTokener = dataFromSoap.ohAdd(param);
					JSONObject jsonObject2 = (JSONObject) jsonTokener.nextValue();
					// The service's result value becomes the local record's msgID.
					int result = jsonObject2.getInt("result");
					OrderHistory history = new OrderHistory();
					history.setOrderID(Integer.parseInt(mOrderID));
					history.sethTime(UIUtils.getDate());
					history.sethDirect(0);
					history.sethType(2);
					history.setSender(sp.getUserId());
					history.setReceiver(number);
					history.setContent(json.toString());
					history.setMsgID(result);
					orderHistoryDao.saveOrUpdate(history);
				} catch (Exception e) {
					OrderHistory history = new OrderHistory();
					history.setOrderID(Integer.parseInt(mOrderID));
					history.sethTime(UIUtils.getDate());
					history.sethDirect(0);
					history.sethType(2);
					history.setSender(sp.getUserId());
					history.setReceiver(number);
					history.setContent(json.toString());
					history.setMsgID(0);
					orderHistoryDao.saveOrUpdate(history);
				}

				// 发送推送
				try {
					// The push identifies the order by its id and by the number looked up in
					// OrdersDao, and is addressed to the person list from PersonDao.
					OrdersDao ordersDao = new OrdersDao();
					PersonDao dao = new PersonDao();
					String orderNo = ordersDao.getOrderNo(mOrderID);
					String content = "mOrderID=" + mOrderID + "&orderNo=" + orderNo;
					String sendPersonList = dao.getSendPersonList();
					String serviceNameSpace = "http://www.push-service.example:10080/appservice/services";
					String getWayName = "";
					String URL = "http://www.push-service.example:10080/appservice/services/MtsService";
					DataFromSoap dataFromSoap = new DataFromSoap(serviceNameSpace, getWayName, URL);
					// The sender id is userID minus the consumer_id_increment resource; for
					// example, if that resource were 1000, userID "1005" would be sent as "5".
					dataFromSoap.sendMBMsg((Integer.valueOf(userID) - UIUtils.getInteger(R.integer.consumer_id_increment)) + "", content, "通话", sendPersonList);
				} catch (Exception e) {
					// Push errors are printed and swallowed, so the refresh below still runs.
					System.out.println("发送推送出错");
				}
				// Runs once the logging and push steps have each finished or been caught.
				BroadcastManager.refreshServiceProcess();

			}
		}.start();

	}

}
