/*
 * Sends order actions from the mobile client to the server and mirrors them into the local
 * order-history table. Most methods describe one message twice: as a parameter map posted through
 * DataFromSoap.ohAdd, whose JSON reply supplies the message id, and as an OrderHistory row with
 * the same order id, type, sender, receiver and content, stored through LiteOrmDBUtil. Several
 * actions then send a push notification for the order, shifting the target id by the
 * consumer_id_increment resource, and five of the threaded methods end with
 * BroadcastManager.refreshServiceProcess. sychOrdersHistort works the other way, pulling server
 * history into the table and reading message type 100 as completed and 101 as failed, the same
 * type codes that complateOrder and insertOrderFailed post.
 */
package com.ixrera.mtsm.utils;

import com.ixrera.mts.mobile.persistence.dao.PersonDao;
import com.ixrera.mtsm.bean.AD_GROUP;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.ixrera.mtsm.bean.OrderKpi;
import com.ixrera.mtsm.dao.AD_GROUPDao;
import com.ixrera.mtsm.dao.OrderHistoryDao;
import com.ixrera.mtsm.dao.OrdersDao;
import com.ixrera.mtsm.litebean.OrderHistory;
import com.ixrera.mtsm.litebean.Orders;
import com.ixrera.mtsm.protocol.ControlOrder;
import com.ixrera.mtsm.protocol.DataFromSoap;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.litesuits.orm.LiteOrm;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.obvelia.mtsm.ui.MtsmApplication;

/**
 * Holds only static methods and no fields, so no state is shared between calls; each call creates
 * its own DAOs and its own DataFromSoap.
 */
public class OrderUtils {

	/**
	 * Fetches the order's history from the server with ohget and copies each JSON row into the
	 * local table, mapping keys p1 to p10 onto msgID, time, direction, type, sender, receiver,
	 * content, button, sender type and receiver type. It always returns what the local DAO reports
	 * as the latest ten rows, so the caller gets local data whether or not the fetch worked.
	 */
	public static List<OrderHistory> sychOrdersHistort(String orderid) {
		List<OrderHistory> datas = new ArrayList<>();
		OrderHistoryDao dao = new OrderHistoryDao();
		// Any exception here is swallowed: a network failure, a row missing one of the p keys or a
		// non-numeric orderid ends the copy loop at that row, and rows already inserted stay.
		try {
			DataFromSoap dataFromSoap = new DataFromSoap();
			JSONArray msgList = dataFromSoap.ohget(orderid);

			// A null or empty reply writes nothing and leaves the order state untouched.
			if (msgList != null && msgList.length() != 0) {
				OrderHistory history = new OrderHistory();
				OrdersDao ordersDao = new OrdersDao();
				for (int i = 0; i < msgList.length(); i++) {
					JSONObject jsonObject = msgList.getJSONObject(i);
					// Integer.parseInt throws NumberFormatException for a non-numeric orderid,
					// which the catch below swallows before any row is written.
					history.setOrderID(Integer.parseInt(orderid));
					history.setMsgID(jsonObject.getInt("p1"));
					history.sethTime(jsonObject.getString("p2"));
					history.sethDirect(jsonObject.getInt("p3"));
					history.sethType(jsonObject.getInt("p4"));
					history.setSender(jsonObject.getString("p5"));
					history.setReceiver(jsonObject.getString("p6"));
					history.setContent(jsonObject.getString("p7"));
					history.setHbutton(jsonObject.getInt("p8"));
					history.setSendertype(jsonObject.getInt("p9"));
					history.setReceivertype(jsonObject.getInt("p10"));
					// The order state is rewritten for every row, so the last row decides it: rows
					// with p4 values 5, 6 and 100 end with the state set to completed ("已完成"); 101
					// gives failed ("失败"); any other value gives in progress ("进行中").
					switch (jsonObject.getInt("p4")) {
					case 100:
						ordersDao.setOrdersState(orderid, "已完成");
						break;
					case 101:
						ordersDao.setOrdersState(orderid, "失败");
						break;
					default:
						ordersDao.setOrdersState(orderid, "进行中");
						break;

					}
					LiteOrmDBUtil.insert(history);
				}
			}
		} catch (Exception e) {
		}
		// Runs after the try, so the local rows are returned even when the server call or parsing
		// threw.
		datas.addAll(dao.getLastedTenDatas(orderid));
		return datas;
	}

	/**
	 * Rates an order. The KPI name becomes the "c" field and picks a "p" code: good ("好评") gives
	 * 5, average ("一般") gives 7, bad ("差评") gives 6, and any other name leaves "p" out. It sends a
	 * push to pid and then posts a type-11 history message with an empty receiver. Anything thrown
	 * before the second try, for example by the user or order-number lookups or by the push call,
	 * reaches the caller.
	 */
	public static void pingJiaOrder(final String orderID, final OrderKpi selectData, String pid) throws Exception {

		OrdersDao ordersDao = new OrdersDao();
		PersonDao dao = new PersonDao();
		DataFromSoap dataFromSoap = new DataFromSoap();
		String sender = dao.getPIDByUser(MtsmApplication.getSharePreferenceUtil().getUserId());

		final String orderNo = ordersDao.getOrderNo(orderID);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("c", selectData.getKpiName());
			if ("好评".equals(selectData.getKpiName())) {
				jsonObject.put("p", 5);
			}
			if ("一般".equals(selectData.getKpiName())) {
				jsonObject.put("p", 7);
			}
			if ("差评".equals(selectData.getKpiName())) {
				jsonObject.put("p", 6);
			}
			jsonObject.put("k", selectData.getKpi());

		} catch (JSONException e) {

		}

		// The push payload is a query string; orderID "42" with order number "A7" gives
		// "orderId=42&orderNo=A7".
		final String content = "orderId=" + orderID + "&orderNo=" + orderNo;
		//发送推送消息
		dataFromSoap.sendMBMsgForNew(pid, "评价:" + selectData.getKpiName(), content);
		// A LinkedHashMap keeps the keys in the order they are put, and that is the order ohAdd
		// receives them in.
		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		// Integer.valueOf throws for a non-numeric orderID, and this line sits outside both try
		// blocks, so the exception reaches the caller.
		param.put("orderid", Integer.valueOf(orderID));
		param.put("hdirect", 0);
		param.put("htype", 11);
		param.put("sender", sender);
		param.put("sendertype", 1);
		param.put("receiver", "");
		param.put("receivertype", 1);
		param.put("content", jsonObject.toString());
		param.put("hbutton", 0);
		try {
			OrderHistory history = new OrderHistory();
			history.setOrderID(Integer.parseInt(orderID));
			history.sethTime(UIUtils.getDate());
			history.sethDirect(0);
			history.sethType(11);
			history.setSendertype(1);
			history.setReceivertype(1);
			history.setSender(sender);
			history.setReceiver("");
			history.setContent(jsonObject.toString());
			history.setHbutton(0);
			history.setPushMsg("评价:" + selectData.getKpiName());
			// The server reply is read as one JSON object, and its integer "result" becomes the
			// local message id. A reply that is not an object throws ClassCastException, which the
			// catch below takes.
			JSONTokener jsonTokener = dataFromSoap.ohAdd(param);
			history.setMsgID(((JSONObject) (jsonTokener.nextValue())).getInt("result"));
			LiteOrmDBUtil.insert(history);
		} catch (Exception e) {
			OrderHistory history = new OrderHistory();
			history.setOrderID(Integer.parseInt(orderID));
			history.sethTime(UIUtils.getDate());
			history.sethDirect(0);
			history.sethType(11);
			history.setSendertype(1);
			history.setReceivertype(1);
			history.setSender(sender);
			history.setReceiver("");
			history.setContent(jsonObject.toString());
			history.setMsgID(0);
			history.setHbutton(0);
			history.setPushMsg("评价:" + selectData.getKpiName());
		}
	}

	// 订单转发
	public static void zhuanfaOrder(final String orderID, ArrayList<New_Address_Bean> selectData, String sendPid)
			throws Exception {

		// Forwards an order to the selected contacts and groups. It collects every receiver pid
		// into a JSON array, registers each receiver with ohaddmsgrec, and builds the text "订单转发至"
		// ("order forwarded to") followed by the names, for example "订单转发至A,B" for entries A and
		// B. It then pushes to sendPid and posts a type-7 history message whose receiver is that
		// array.
		String content = "订单转发至";

		OrdersDao ordersDao = new OrdersDao();
		PersonDao dao = new PersonDao();
		AD_GROUPDao ad_GROUPDao = new AD_GROUPDao();
		DataFromSoap dataFromSoap = new DataFromSoap();
		String sender = dao.getPIDByUser(MtsmApplication.getSharePreferenceUtil().getUserId());

		final String orderNo = ordersDao.getOrderNo(orderID);
		JSONArray receiver = new JSONArray();
		for (int i = 0; i < selectData.size(); i++) {
			New_Address_Bean data = selectData.get(i);
			// A bookid of -10 marks a group entry: its a_id is a group id, and the group's users
			// JSON is expanded into one receiver per member pid. Any other entry's a_id is used
			// directly as a pid.
			if (-10 == data.getBookid()) {
				AD_GROUP g = ad_GROUPDao.getDataByGID(String.valueOf(data.getA_id()));
				String users = g.getUsers();
				// A parse or lookup failure inside a group stops only that group's remaining
				// members. The group's name is still added to the text below.
				try {
					JSONArray jsonArray = new JSONArray(users);
					for (int j = 0; j < jsonArray.length(); j++) {

						JSONObject o = (JSONObject) jsonArray.get(j);
						String pid = o.getString("pid");
						JSONObject re = new JSONObject();
						re.put("pid", pid);
						receiver.put(re);
						String userid = dao.getUserIDByPID(pid);
						dataFromSoap.ohaddmsgrec(Integer.parseInt(orderID), userid);

					}
				} catch (Exception e) {

				}

			} else {
				JSONObject re = new JSONObject();
				re.put("pid", data.getA_id());
				receiver.put(re);
				String userid = dao.getUserIDByPID(String.valueOf(data.getA_id()));
				dataFromSoap.ohaddmsgrec(Integer.parseInt(orderID), userid);
			}

			// Only the last entry is appended without a trailing comma, so the text never ends
			// with a separator.
			if (i == (selectData.size() - 1)) {
				content = content.concat(data.getName());
			} else {
				content = content.concat(data.getName() + ",");
			}

		}
		// When consumer_id_increment is less than sendPid, the push goes to sendPid minus the
		// increment; otherwise sendPid is used unchanged. With an increment of 1000, sendPid 1005
		// pushes to "5", while 1000 or below stays as given. This test is strict "<", so at
		// equality no subtraction happens, unlike the ">" test used by the later methods.
		final String userID = UIUtils.getInteger(R.integer.consumer_id_increment) < Integer.valueOf(sendPid)
				? String.valueOf(
						Integer.valueOf(sendPid) - UIUtils.getInteger(R.integer.consumer_id_increment))
				: sendPid;

		final String content1 = "orderId=" + orderID + "&orderNo=" + orderNo;
		//发送推送消息
		dataFromSoap.sendMBMsgForNew(userID, "订单转发", content1);
		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		JSONObject jsonObject = new JSONObject();
		try {
			// Code 3 in "p" is the only field besides the text that this type-7 content carries.
			jsonObject.put("c", content);
			jsonObject.put("p", 3);

		} catch (JSONException e) {
			e.printStackTrace();

		}

		param.put("orderid", Integer.valueOf(orderID));
		param.put("hdirect", 0);
		param.put("htype", 7);
		param.put("sender", sender);
		param.put("sendertype", 1);
		param.put("receiver", receiver.toString());
		param.put("receivertype", 1);
		param.put("content", jsonObject.toString());
		param.put("hbutton", 0);

		try {
			OrderHistory history = new OrderHistory();
			history.setOrderID(Integer.parseInt(orderID));
			history.sethTime(UIUtils.getDate());
			history.sethDirect(0);
			history.sethType(7);
			history.setSendertype(1);
			history.setReceivertype(1);
			history.setSender(sender);
			history.setReceiver(receiver.toString());
			history.setContent(jsonObject.toString());
			history.setHbutton(0);
			history.setPushMsg("订单转发");
			JSONTokener jsonTokener = dataFromSoap.ohAdd(param);
			JSONObject jsonObject1 = (JSONObject) jsonTokener.nextValue();
			history.setMsgID(jsonObject1.getInt("result"));
			LiteOrmDBUtil.insert(history);
		} catch (Exception e) {
			OrderHistory history = new OrderHistory();
			history.setOrderID(Integer.parseInt(orderID));
			history.sethTime(UIUtils.getDate());
			history.sethDirect(0);
			history.sethType(7);
			history.setSendertype(1);
			history.setReceivertype(1);
			history.setPushMsg("订单转发");
			history.setSender(sender);
			history.setReceiver(receiver.toString());
			history.setContent(jsonObject.toString());
			history.setMsgID(0);
			history.setHbutton(0);
		}
	}

	// 插入两条消息
	public static void insertOrderRight(final OrderHistory orderHistory, final String content) {
		// Answers a message on its own thread. The field initialisers of this anonymous Thread run
		// on the calling thread when it is constructed, so the user-id and sender lookups happen
		// before start(), while the server calls, the push and the inserts run on the new thread.
		// The reply goes back to whoever sent orderHistory.
		new Thread() {
			OrdersDao ordersDao = new OrdersDao();
			PersonDao personDao = new PersonDao();
			String orderID = String.valueOf(orderHistory.getOrderID());
			String msgID = String.valueOf(orderHistory.getMsgID());
			String userID = ordersDao.getUserID(orderID);
			String sender = personDao.getPIDByUser(MtsmApplication.getSharePreferenceUtil().getUserId());
			String receiver = orderHistory.getSender();
			private String jsonContent;

			public void run() {
				DataFromSoap dataFromSoap = new DataFromSoap();
				JSONObject jsonObject = new JSONObject();
				try {
					// Text containing "退回" (returned) or "未通过" (not passed) gets code "4", and
					// anything else gets "2"; for example, "审核未通过" yields "4".
					if (content.contains("退回") || content.contains("未通过")) {
						jsonObject.put("p", "4");
					} else {
						jsonObject.put("p", "2");
					}
					jsonObject.put("c", content);
					jsonContent = jsonObject.toString();

				} catch (JSONException e) {

				}
				try {

					LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
					param.put("orderid", Integer.valueOf(orderID));
					param.put("hdirect", 0);
					param.put("htype", 6);
					param.put("sender", sender);
					param.put("sendertype", 1);
					param.put("receiver", receiver);
					param.put("receivertype", 1);
					param.put("content", jsonContent);

					JSONTokener jsonTokener = dataFromSoap.ohAdd(param);
					// ohmodbutton sets the answered message's button value to 1 on the server. It
					// runs after the reply is posted, so if ohAdd throws, the original message's
					// button stays as it was.
					dataFromSoap.ohmodbutton(Integer.valueOf(msgID), 1);
					// the local copy of the answered message follows, so its buttons are not offered again
					orderHistory.setHbutton(1);
					int result = ((JSONObject) (jsonTokener.nextValue())).getInt("result");
					OrderHistory history = new OrderHistory();
					history.setOrderID(Integer.parseInt(orderID));
					history.sethTime(UIUtils.getDate());
					history.sethDirect(0);
					history.sethType(6);
					history.setSender(sender);
					history.setReceiver(receiver);
					history.setContent(jsonContent);
					history.setMsgID(result);
					history.setSendertype(1);
					history.setReceivertype(1);
					history.setPushMsg("订单处理");
					LiteOrmDBUtil.insert(history);
				} catch (Exception e) {
					OrderHistory history = new OrderHistory();
					history.setOrderID(Integer.parseInt(orderID));
					history.sethTime(UIUtils.getDate());
					history.sethDirect(0);
					history.sethType(6);
					history.setSender(sender);
					history.setReceiver(receiver);
					history.setContent(jsonContent);
					history.setMsgID(0);
					history.setSendertype(1);
					history.setReceivertype(1);
					history.setPushMsg("订单处理");
				}
				try {
					final String orderNo = ordersDao.getOrderNo(orderID);
					final String content = "orderId=" + orderID + "&orderNo=" + orderNo;
					final String sendPersonList = personDao.getSendPersonList();
					// When the increment is greater than the order's userID, the push is sent
					// through the five-argument sendMBMsg with "900" and the id unchanged.
					// Otherwise the id minus the increment goes to the four-argument form. With an
					// increment of 1000, userID 7 takes the first branch and userID 1007 sends to
					// "7". A non-numeric userID throws here and only the push is skipped.
					if (UIUtils.getInteger(R.integer.consumer_id_increment) > Integer.valueOf(userID)) {
						//发送推送消息
						dataFromSoap.sendMBMsg("900", userID, content, "订单处理", sendPersonList);
					} else {
						//发送推送消息
						dataFromSoap.sendMBMsg(
								String.valueOf(Integer.valueOf(userID)
										- UIUtils.getInteger(R.integer.consumer_id_increment)),
								content, "订单处理", sendPersonList);
					}
				} catch (Exception e) {
					System.out.println("发送推送出错");
				}

				// Stores the answered message last. If ohAdd or ohmodbutton threw, setHbutton(1)
				// never ran, so the message is stored with the button value it came in with.
				LiteOrmDBUtil.insert(orderHistory);
				// Runs after the inserts, so a listener that reloads on this broadcast sees the
				// new rows.
				BroadcastManager.refreshServiceProcess();
			}
		}.start();

	}

	/**
	 * Marks an order failed on a background thread. It posts a type-101 message with code "4" and
	 * an empty receiver, and it sets the local state only after the server accepted the message
	 * and the row was stored. Type 101 is the code sychOrdersHistort maps to failed, so a later
	 * sync keeps this state. As in insertOrderRight, the userID and sender lookups run on the
	 * calling thread.
	 */
	public static void insertOrderFailed(final String orderID, final String content) {
		new Thread() {
			OrdersDao ordersDao = new OrdersDao();
			PersonDao personDao = new PersonDao();
			String userID = ordersDao.getUserID(orderID);
			String sender = personDao.getPIDByUser(MtsmApplication.getSharePreferenceUtil().getUserId());
			// Used for both the server parameter and the local row, so the two always carry the
			// same type.
			int hType = 101;
			private String jsonContent;

			public void run() {
				DataFromSoap dataFromSoap = new DataFromSoap();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("p", "4");
					jsonObject.put("c", content);
					jsonContent = jsonObject.toString();

				} catch (JSONException e) {

				}
				try {

					LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
					param.put("orderid", Integer.valueOf(orderID));
					param.put("hdirect", 0);
					param.put("htype", hType);
					param.put("sender", sender);
					param.put("sendertype", 1);
					param.put("receiver", "");
					param.put("receivertype", 1);
					param.put("content", jsonContent);

					JSONTokener jsonTokener = dataFromSoap.ohAdd(param);
					int result = ((JSONObject) (jsonTokener.nextValue())).getInt("result");
					OrderHistory history = new OrderHistory();
					history.setOrderID(Integer.parseInt(orderID));
					history.sethTime(UIUtils.getDate());
					history.sethDirect(0);
					history.sethType(hType);
					history.setSender(sender);
					history.setReceiver("");
					history.setContent(jsonContent);
					history.setMsgID(result);
					history.setSendertype(1);
					history.setReceivertype(1);
					history.setPushMsg("订单失败");
					LiteOrmDBUtil.insert(history);
					// the next sync starts after this row, so the failed state is set here
					ordersDao.setOrdersState(orderID, "失败");
				} catch (Exception e) {
					OrderHistory history = new OrderHistory();
					history.setOrderID(Integer.parseInt(orderID));
					history.sethTime(UIUtils.getDate());
					history.sethDirect(0);
					history.sethType(hType);
					history.setSender(sender);
					history.setReceiver("");
					history.setContent(jsonContent);
					history.setMsgID(0);
					history.setSendertype(1);
					history.setReceivertype(1);
					history.setPushMsg("订单失败");
				}
				try {
					final String orderNo = ordersDao.getOrderNo(orderID);
					final String content = "orderId=" + orderID + "&orderNo=" + orderNo;
					final String sendPersonList = personDao.getSendPersonList();
					// Same id shift as the other pushes: "900" plus the raw userID below the
					// increment, and userID minus the increment at or above it.
					if (UIUtils.getInteger(R.integer.consumer_id_increment) > Integer.valueOf(userID)) {

						dataFromSoap.sendMBMsg("900", userID, content, "订单失败", sendPersonList);
					} else {

						dataFromSoap.sendMBMsg(
								String.valueOf(Integer.valueOf(userID)
										- UIUtils.getInteger(R.integer.consumer_id_increment)),
								content, "订单失败", sendPersonList);
					}
				} catch (Exception e) {
					System.out.println("发送推送出错");
				}

				BroadcastManager.refreshServiceProcess();
			}
		}.start();

	}

	/**
	 * Deletes on the server first, through the ControlOrder interface that DataFromSoap
	 * implements. The local rows are removed and huihuaReload is broadcast only when the server
	 * returns true; on false the local data stays as it was. A non-numeric orderID throws
	 * NumberFormatException to the caller before any server call.
	 */
	public static boolean deleteOrder(String orderID) {

		ControlOrder controlOrder = new DataFromSoap();
		boolean result = controlOrder.deleteOrder(Integer.parseInt(orderID));
		if (result) {
			OrdersDao ordersDao = new OrdersDao();
			ordersDao.deleteByOrderID(orderID);
			BroadcastManager.huihuaReload();
		}
		return result;
	}

	// 插入图片
	public static void insertOrderRightPicture(final OrderHistory orderHistory) {
		// Sends an image message on a background thread. The content of orderHistory, its image
		// reference, is posted unchanged as a type-4 message to the sender of that history entry,
		// with "[图片]" ("[picture]") as the push text. The lookups in the field initialisers run on
		// the calling thread.
		new Thread() {
			OrdersDao ordersDao = new OrdersDao();
			PersonDao personDao = new PersonDao();
			String orderID = String.valueOf(orderHistory.getOrderID());
			String receiver = orderHistory.getSender();
			String content = orderHistory.getContent();
			String userID = ordersDao.getUserID(orderID);
			String sender = personDao.getPIDByUser(MtsmApplication.getSharePreferenceUtil().getUserId());

			public void run() {
				DataFromSoap dataFromSoap = new DataFromSoap();

				try {
					LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
					param.put("orderid", Integer.valueOf(orderID));
					param.put("hdirect", 0);
					param.put("htype", 4);
					param.put("sender", sender);
					param.put("sendertype", 1);
					param.put("receiver", receiver);
					param.put("receivertype", 1);
					param.put("content", content);

					JSONTokener jsonTokener = dataFromSoap.ohAdd(param);
					// The server's "result" becomes the local message id, the same id
					// sychOrdersHistort later reads as p1.
					int result = ((JSONObject) (jsonTokener.nextValue())).getInt("result");
					OrderHistory history = new OrderHistory();
					history.setOrderID(Integer.parseInt(orderID));
					history.sethTime(UIUtils.getDate());
					history.sethDirect(0);
					history.sethType(4);
					history.setSender(sender);
					history.setReceiver(receiver);
					history.setContent(content);
					history.setMsgID(result);
					history.setSendertype(1);
					history.setReceivertype(1);
					history.setPushMsg("[图片]");
					LiteOrmDBUtil.insert(history);
				} catch (Exception e) {
					OrderHistory history = new OrderHistory();
					history.setOrderID(Integer.parseInt(orderID));
					history.sethTime(UIUtils.getDate());
					history.sethDirect(0);
					history.sethType(4);
					history.setSender(sender);
					history.setReceiver(receiver);
					history.setContent(content);
					history.setMsgID(0);
					history.setSendertype(1);
					history.setReceivertype(1);
					history.setPushMsg("[图片]");
				}

				try {
					final String orderNo = ordersDao.getOrderNo(orderID);
					final String content = "orderId=" + orderID + "&orderNo=" + orderNo;
					final String sendPersonList = personDao.getSendPersonList();
					if (UIUtils.getInteger(R.integer.consumer_id_increment) > Integer.valueOf(userID)) {

						dataFromSoap.sendMBMsg("900", userID, content, "[图片]", sendPersonList);
					} else {

						dataFromSoap.sendMBMsg(
								String.valueOf(Integer.valueOf(userID)
										- UIUtils.getInteger(R.integer.consumer_id_increment)),
								content, "[图片]", sendPersonList);
					}
				} catch (Exception e) {
					System.out.println("发送推送出错");
				}

				BroadcastManager.refreshServiceProcess();
			}
		}.start();

	}

	// 插入语音
	public static void insertOrderRightVoice(final OrderHistory orderHistory) {
		// Same flow as insertOrderRightPicture, but for voice: message type 10 and push text
		// "[语音]" ("[voice]"). The content of orderHistory is posted as given.
		new Thread() {
			OrdersDao ordersDao = new OrdersDao();
			PersonDao personDao = new PersonDao();
			String orderID = String.valueOf(orderHistory.getOrderID());
			String receiver = orderHistory.getSender();
			String content = orderHistory.getContent();
			String userID = ordersDao.getUserID(orderID);
			String sender = personDao.getPIDByUser(MtsmApplication.getSharePreferenceUtil().getUserId());

			public void run() {
				DataFromSoap dataFromSoap = new DataFromSoap();

				try {
					LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
					param.put("orderid", Integer.valueOf(orderID));
					param.put("hdirect", 0);
					param.put("htype", 10);
					param.put("sender", sender);
					param.put("sendertype", 1);
					param.put("receiver", receiver);
					param.put("receivertype", 1);
					param.put("content", content);

					JSONTokener jsonTokener = dataFromSoap.ohAdd(param);
					int result = ((JSONObject) (jsonTokener.nextValue())).getInt("result");
					OrderHistory history = new OrderHistory();
					history.setOrderID(Integer.parseInt(orderID));
					history.sethTime(UIUtils.getDate());
					history.sethDirect(0);
					history.sethType(10);
					history.setSender(sender);
					history.setReceiver(receiver);
					history.setContent(content);
					history.setMsgID(result);
					history.setSendertype(1);
					history.setReceivertype(1);
					history.setPushMsg("[语音]");
					LiteOrmDBUtil.insert(history);
				} catch (Exception e) {
					OrderHistory history = new OrderHistory();
					history.setOrderID(Integer.parseInt(orderID));
					history.sethTime(UIUtils.getDate());
					history.sethDirect(0);
					history.sethType(10);
					history.setSender(sender);
					history.setReceiver(receiver);
					history.setContent(content);
					history.setMsgID(0);
					history.setSendertype(1);
					history.setReceivertype(1);
					history.setPushMsg("[语音]");
				}

				try {
					final String orderNo = ordersDao.getOrderNo(orderID);
					final String content = "orderId=" + orderID + "&orderNo=" + orderNo;
					final String sendPersonList = personDao.getSendPersonList();
					if (UIUtils.getInteger(R.integer.consumer_id_increment) > Integer.valueOf(userID)) {

						dataFromSoap.sendMBMsg("900", userID, content, "[语音]", sendPersonList);
					} else {

						dataFromSoap.sendMBMsg(
								String.valueOf(Integer.valueOf(userID)
										- UIUtils.getInteger(R.integer.consumer_id_increment)),
								content, "[语音]", sendPersonList);
					}
				} catch (Exception e) {
					System.out.println("发送推送出错");
				}

				BroadcastManager.refreshServiceProcess();
			}
		}.start();

	}

	/**
	 * Completes an order on a background thread. It posts a type-100 message with code "1" and an
	 * empty receiver; type 100 is the code sychOrdersHistort maps to completed. Unlike the other
	 * methods, the caller supplies the sender and the push target pid, and no lookup runs in the
	 * initialisers apart from creating the DAO.
	 */
	public static void complateOrder(final String sender, String pid, final String orderID, final String content) {
		new Thread() {
			OrdersDao ordersDao = new OrdersDao();
			String userID = pid;
			private String jsonContent;
			private int htype = 100;

			public void run() {
				DataFromSoap dataFromSoap = new DataFromSoap();

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("p", "1");
					jsonObject.put("c", content);
					jsonContent = jsonObject.toString();

				} catch (JSONException e) {

				}

				try {

					LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
					param.put("orderid", Integer.valueOf(orderID));
					param.put("hdirect", 0);
					param.put("htype", htype);
					param.put("sender", sender);
					param.put("sendertype", 1);
					param.put("receiver", "");
					param.put("receivertype", 1);
					param.put("content", jsonContent);
					// The reply of ohAdd is not read, so the record built below keeps msgID 0 even
					// when the server accepts the message.
					dataFromSoap.ohAdd(param);
					OrderHistory history = new OrderHistory();
					history.setOrderID(Integer.parseInt(orderID));
					history.sethTime(UIUtils.getDate());
					history.sethDirect(0);
					history.sethType(htype);
					history.setSender(sender);
					history.setReceiver("");
					history.setContent(jsonContent);
					history.setMsgID(0);
					history.setSendertype(1);
					history.setReceivertype(1);
					history.setPushMsg("订单完成");

				} catch (Exception e) {
					OrderHistory history = new OrderHistory();
					history.setOrderID(Integer.parseInt(orderID));
					history.sethTime(UIUtils.getDate());
					history.sethDirect(0);
					history.sethType(htype);
					history.setSender(sender);
					history.setReceiver("");
					history.setContent(jsonContent);
					history.setMsgID(0);
					history.setSendertype(1);
					history.setReceivertype(1);
					history.setPushMsg("订单完成");
				}

				try {
					final String orderNo = ordersDao.getOrderNo(orderID);
					final String content = "orderId=" + orderID + "&orderNo=" + orderNo;
					PersonDao personDao = new PersonDao();
					final String sendPersonList = personDao.getSendPersonList();

					// Push target rule as elsewhere: "900" plus pid below the increment, and pid
					// minus the increment otherwise. A non-numeric pid throws here and only the
					// push is skipped.
					if (UIUtils.getInteger(R.integer.consumer_id_increment) > Integer.valueOf(userID)) {
						dataFromSoap.sendMBMsg("900", userID, content, "订单完成", sendPersonList);
					} else {
						dataFromSoap.sendMBMsg(
								String.valueOf(Integer.valueOf(userID)
										- UIUtils.getInteger(R.integer.consumer_id_increment)),
								content, "订单完成", sendPersonList);
					}

				} catch (Exception e) {
					System.out.println("发送推送出错");
				}

				BroadcastManager.refreshServiceProcess();

			}

		}.start();

	}

	/**
	 * 插入即将上传的语音的数据库
	 *
	 * @param orderHistory
	 */
	public static OrderHistory insertOrderRightVoiceUnUpload(final OrderHistory orderHistory) {
		// Synchronous upload half of the voice flow. It posts a type-10 message and, when the
		// server replies, stores the row with msgState 2 and returns it. When ohAdd or parsing
		// fails, it returns a record with msgID 0 and no msgState set, and only the success path
		// stores it locally. The push is left to insertOrderRightVoiceSendMBMsg.
		PersonDao personDao = new PersonDao();
		String orderID = String.valueOf(orderHistory.getOrderID());
		String receiver = orderHistory.getSender();
		String content = orderHistory.getContent();
		String sender = personDao.getPIDByUser(MtsmApplication.getSharePreferenceUtil().getUserId());

		OrderHistory history = new OrderHistory();
		DataFromSoap dataFromSoap = new DataFromSoap();

		try {
			LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
			param.put("orderid", Integer.valueOf(orderID));
			param.put("hdirect", 0);
			param.put("htype", 10);
			param.put("sender", sender);
			param.put("sendertype", 1);
			param.put("receiver", receiver);
			param.put("receivertype", 1);
			param.put("content", content);

			JSONTokener jsonTokener = dataFromSoap.ohAdd(param);
			int result = ((JSONObject) (jsonTokener.nextValue())).getInt("result");
			history.setOrderID(Integer.parseInt(orderID));
			history.sethTime(UIUtils.getDate());
			history.sethDirect(0);
			history.sethType(10);
			history.setSender(sender);
			history.setReceiver(receiver);
			history.setContent(content);
			history.setMsgID(result);
			history.setSendertype(1);
			history.setReceivertype(1);
			history.setPushMsg("[语音]");
			history.setMsgState(2);
			LiteOrmDBUtil.insert(history);
		} catch (Exception e) {
			history.setOrderID(Integer.parseInt(orderID));
			history.sethTime(UIUtils.getDate());
			history.sethDirect(0);
			history.sethType(10);
			history.setSender(sender);
			history.setReceiver(receiver);
			history.setContent(content);
			history.setMsgID(0);
			history.setSendertype(1);
			history.setReceivertype(1);
			history.setPushMsg("[语音]");
		}
		return history;
	}

	/**
	 * 功能：发语音推送消息
	 */
	public static void insertOrderRightVoiceSendMBMsg(OrderHistory orderHistory) {
		// Push half of the voice flow, run on the calling thread. The userID lookup sits outside
		// the try, so its failures reach the caller, while errors in the order-number lookup or
		// the push are only printed. The id shift is the same as in the threaded methods.
		OrdersDao ordersDao = new OrdersDao();
		PersonDao personDao = new PersonDao();
		String orderID = String.valueOf(orderHistory.getOrderID());
		String userID = ordersDao.getUserID(orderID);
		DataFromSoap dataFromSoap = new DataFromSoap();

		try {
			final String orderNo = ordersDao.getOrderNo(orderID);
			final String content = "orderId=" + orderID + "&orderNo=" + orderNo;
			final String sendPersonList = personDao.getSendPersonList();
			if (UIUtils.getInteger(R.integer.consumer_id_increment) > Integer.valueOf(userID)) {

				dataFromSoap.sendMBMsg("900", userID, content, "[语音]", sendPersonList);
			} else {

				dataFromSoap.sendMBMsg(
						String.valueOf(Integer.valueOf(userID)
								- UIUtils.getInteger(R.integer.consumer_id_increment)),
						content, "[语音]", sendPersonList);
			}
		} catch (Exception e) {
			System.out.println("发送推送出错");
		}

	}

	/**
	 * 功能：服务器添加收藏
	 */
	public static void AddBookMarks(final String sender, String pid, final String orderID, final String content) {
		// Bookmarks an order on the server from a background thread. Of the arguments, only
		// orderID is read; the title comes from the local Orders row.
		new Thread() {
			public void run() {
				LiteOrm liteOrm = LiteOrmDBUtil.getLiteOrm();
				Orders order = liteOrm.queryById(orderID, Orders.class);
				DataFromSoap dataFromSoap = new DataFromSoap();
				String title = null;
				if (order != null) {
					title = order.getTitle();
				}
				// Falls back to the order id when there is no local order or its title is null or
				// empty; a missing order "42" is bookmarked with the title "42".
				if (title == null || title.equals("")) {
					title = orderID;
				}
				// Integer.parseInt runs inside the thread, so a non-numeric orderID throws there
				// rather than at the caller.
				dataFromSoap.ohaddcollect(Integer.parseInt(orderID), "", title);
			};
		}.start();
	}
}
