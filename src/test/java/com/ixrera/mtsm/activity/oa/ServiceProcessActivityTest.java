/*
 * Exercises the order detail screen, ServiceProcessActivity, against a server seeded through
 * OrderTestSupport. Most tests start from incoming(), which logs in, creates an order, opens it
 * from the main screen and waits for its first history row. Actions are reached through action(),
 * which opens the menu and taps an entry by its label. Each step then waits for
 * OrderTestSupport.history(order) to grow before checking the server's OrderHistory rows, the
 * local LiteOrm Orders row, or the uploaded files that uploaded() reads by reflection. The orderid
 * field carries the created order's id from setup into the assertions.
 */
package com.ixrera.mtsm.activity.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.chose.ChosePersonActivity;
import com.ixrera.mtsm.adapter.NewChosePersonAdapter;
import com.ixrera.mtsm.litebean.Orders;
import com.ixrera.mtsm.mvp.addresslist.AddressTestSupport;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.sun.net.httpserver.HttpServer;
import com.yiqiao.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

import standin.mts.MtsServer;

/**
 * The order screen: accepting an order from a colleague, completing it, rating it, forwarding,
 * failing and deleting it, and sending a picture and a voice message into it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceProcessActivityTest {

	/**
	 * Runs after each test so the login, server and screens of one test do not carry into the
	 * next.
	 */
	@After
	public void stop() throws Exception {
		OrderTestSupport.stop();
	}

	@Test
	public void anAcceptedOrderIsAnsweredAndCompleted() throws Exception {
		final ServiceProcessActivity order = incoming();
		final ListView list = (ListView) order.findViewById(R.id.listView);
		// Each history entry is a list of the texts shown in its row; the first entry is the order
		// itself, with its title, content and an accept button.
		List<String> first = OrderTestSupport.history(order).get(0);
		assertTrue(first.toString(), first.contains("标题:   空调不制冷\n内容:   三楼会议室\n"));
		assertTrue(first.contains("受理"));

		// The agree button is clicked on a row view the adapter builds for position 1; the answer
		// only shows once the server replies, hence the wait for a second entry.
		list.getAdapter().getView(1, null, list).findViewById(R.id.agree).performClick();
		OrderTestSupport.waitFor(() -> OrderTestSupport.history(order).size() == 2);
		assertTrue(OrderTestSupport.history(order).toString(), OrderTestSupport.history(order).get(1).contains("张三已受理订单"));
		List<Map<String, Object>> rows = OrderTestSupport.rows("OrderHistory", "orderid", orderid);
		// Accepting sets hbutton to 1 on the original server row and writes a new row of htype 6.
		assertEquals(1, ((Number) rows.get(0).get("hbutton")).intValue());
		assertEquals(6, ((Number) rows.get(1).get("htype")).intValue());
		// the accepted order no longer offers its buttons
		assertTrue(!OrderTestSupport.history(order).get(0).contains("受理"));

		// Completion opens a DialogFragment tagged "complate" rather than an AlertDialog, so it is
		// found through the fragment manager.
		action(order, "完成订单");
		DialogFragment notify = (DialogFragment) order.getFragmentManager().findFragmentByTag("complate");
		notify.getDialog().findViewById(R.id.butongzhi).performClick();
		OrderTestSupport.waitFor(() -> OrderTestSupport.history(order).size() == 3);
		assertTrue(OrderTestSupport.history(order).toString(), OrderTestSupport.history(order).get(2).contains("订单已由张三完成"));
		// Completion is recorded as htype 100 on the server, and the local Orders row moves to
		// state 已完成.
		assertEquals(100, ((Number) OrderTestSupport.rows("OrderHistory", "orderid", orderid).get(2).get("htype")).intValue());
		assertEquals("已完成", LiteOrmDBUtil.getLiteOrm().queryById(orderid, Orders.class).getState());
	}

	@Test
	public void aRatingIsChosenFromTheCorpsKpis() throws Exception {
		final ServiceProcessActivity order = incoming();
		// Two KPIs are seeded for the test corp. The dialog must list exactly these two, and its
		// child 1 is the 差评 entry that the later check expects.
		StandIns.mts.insert("OrderKpi", MtsServer.map("corpid", OrderTestSupport.CORP, "kpiname", "好评", "kpi", 5));
		StandIns.mts.insert("OrderKpi", MtsServer.map("corpid", OrderTestSupport.CORP, "kpiname", "差评", "kpi", 1));
		action(order, "评价");
		// The rating dialog appears only after the KPIs are fetched; until then the latest
		// AlertDialog is still the menu, so the wait is keyed on the title.
		OrderTestSupport.waitFor(() -> "评价".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog rating = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView kpis = (ListView) shadowOf(rating).getView();
		assertEquals(2, kpis.getCount());
		((CheckBox) kpis.getChildAt(1).findViewById(R.id.checkbox)).performClick();
		rating.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		OrderTestSupport.waitFor(() -> OrderTestSupport.history(order).size() == 2);
		assertTrue(OrderTestSupport.history(order).toString(), OrderTestSupport.history(order).get(1).contains("差评"));
		Map<String, Object> row = OrderTestSupport.rows("OrderHistory", "orderid", orderid).get(1);
		assertEquals(11, ((Number) row.get("htype")).intValue());
		// The stored rating keeps the chosen KPI's name under c and its score, 1, under k.
		assertEquals("{\"c\":\"差评\",\"p\":6,\"k\":1}", row.get("content"));
	}

	@Test
	public void aRefundIsApprovedThroughItsLink() throws Exception {
		// the shop's refund service: answers 0 (accepted) and keeps the decision it was sent
		final List<String> decisions = new ArrayList<String>();
		// Port 0 lets the system choose a free port; the refund link below is built from the port
		// actually bound.
		HttpServer shop = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		shop.createContext("/refund", ex -> {
			decisions.add(ex.getRequestURI().getQuery());
			// A content length of 1 matches the single '0' byte written next.
			ex.sendResponseHeaders(200, 1);
			ex.getResponseBody().write('0');
			ex.close();
		});
		shop.start();
		try {
			MainActivity main = OrderTestSupport.loginToMain();
			orderid = OrderTestSupport.incomingOrder("900", "空调不制冷", "三楼会议室");
			// The link ends in "agree=", so the decision value is appended to it; approval must
			// arrive as "agree=1".
			String refund = new JSONObject().put("p", 0).put("c", "客户申请了退款，订单已经取消。退款金额: 10.00元")
					.put("u", "http://127.0.0.1:" + shop.getAddress().getPort() + "/refund?agree=").toString();
			// An htype 8 entry from another sender is written straight to the server before the
			// order is opened, so it loads as the second history entry.
			StandIns.mts.insert("OrderHistory", MtsServer.map("orderid", orderid, "time", "2024-05-01 09:30:00", "hdirect", 1,
					"htype", 8, "sender", "22", "receiver", "", "content", refund, "hbutton", 0, "sendertype", 1, "receivertype", 1));
			final ServiceProcessActivity order = OrderTestSupport.openFirstOrder(main);
			OrderTestSupport.waitFor(() -> OrderTestSupport.history(order).size() == 2);
			ListView list = (ListView) order.findViewById(R.id.listView);
			// Adapter position 2 builds the refund entry's row.
			View row = list.getAdapter().getView(2, null, list);
			row.findViewById(R.id.agree).performClick();
			// once a decision is sent, the refund no longer offers the other one
			assertEquals(View.GONE, row.findViewById(R.id.disagree).getVisibility());
			OrderTestSupport.waitFor(() -> OrderTestSupport.history(order).size() == 3);
			// Exactly one request must reach the refund service, and it must carry the approval.
			assertEquals(Arrays.asList("agree=1"), decisions);
			assertTrue(OrderTestSupport.history(order).toString(),
					OrderTestSupport.history(order).get(2).contains("退款审批已通过\n退款金额: 10.00元"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			shop.stop(0);
		}
	}

	@Test
	public void anOrderIsForwardedThenFailedThenDeleted() throws Exception {
		// the account an admin of the corp (PERSONLINK DIRID -1), who may pick anyone in the tree
		OrderTestSupport.server().insert("PersonLink", MtsServer.map("ID", 1000, "CORPID", 755800300, "BOOKID", -1, "PID", 21, "DIRID", -1));
		final ServiceProcessActivity order = incoming();
		action(order, "转发");
		// The forward action starts the person chooser for a result, and the test follows it.
		ChosePersonActivity chose = (ChosePersonActivity) AddressTestSupport.followForResult(order, ChosePersonActivity.class);
		final ListView tree = (ListView) chose.findViewById(R.id.chose_content);
		OrderTestSupport.waitFor(() -> tree.getCount() > 0);
		AddressTestSupport.tap(tree, "企业员工");
		AddressTestSupport.tap(tree, "办公室");
		tree.getAdapter().getView(AddressTestSupport.names(tree).indexOf("李四"), null, tree).performClick();
		// Selection settles in the background, so saving waits until the adapter holds exactly one
		// pick.
		OrderTestSupport.waitFor(() -> ((NewChosePersonAdapter) tree.getAdapter()).getSelectData().size() == 1);
		chose.findViewById(R.id.save).performClick();
		// The chooser's result is handed back to the order screen, which then forwards the order.
		AddressTestSupport.result(order, chose);
		OrderTestSupport.waitFor(() -> OrderTestSupport.history(order).size() == 2);
		assertTrue(OrderTestSupport.history(order).toString(), OrderTestSupport.history(order).get(1).contains("订单转发至李四"));
		// 李四 (userid 12) now receives the order's messages
		assertEquals("[{userid=11}, {userid=12}]", OrderTestSupport.rows("OrderRec", "orderid", orderid).get(0).get("recuserid").toString());

		action(order, "订单失败");
		// The failure dialog's own view is the reason field.
		AlertDialog reason = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(reason).getView()).setText("客户不在");
		reason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		OrderTestSupport.waitFor(() -> OrderTestSupport.history(order).size() == 3);
		assertTrue(OrderTestSupport.history(order).toString(), OrderTestSupport.history(order).get(2).contains("订单失败: 客户不在"));
		// A failure is stored as htype 101, and the local Orders row moves to state 失败.
		assertEquals(101, ((Number) OrderTestSupport.rows("OrderHistory", "orderid", orderid).get(2).get("htype")).intValue());
		assertEquals("失败", LiteOrmDBUtil.getLiteOrm().queryById(orderid, Orders.class).getState());

		action(order, "删除订单");
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		OrderTestSupport.waitFor(order::isFinishing);
		// Deleting removes every server history row of the order as well as the local Orders row.
		assertTrue(OrderTestSupport.rows("OrderHistory", "orderid", orderid).isEmpty());
		assertNull(LiteOrmDBUtil.getLiteOrm().queryById(orderid, Orders.class));
	}

	@Test
	public void aPictureAndAVoiceMessageAreSentIntoTheOrder() throws Exception {
		final ServiceProcessActivity order = incoming();
		order.findViewById(R.id.picture).performClick();
		// Taking the request consumes it, and the picture button must ask for ACTION_PICK.
		Intent pick = shadowOf(order).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(order.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		// A real 40 by 30 PNG is written to the cache so the returned Uri points at a readable
		// file.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(order).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Both the server row and the on-screen entry are awaited, because the upload and the list
		// refresh finish separately.
		OrderTestSupport.waitFor(() -> OrderTestSupport.rows("OrderHistory", "orderid", orderid).size() == 2
				&& OrderTestSupport.history(order).size() == 2);
		Map<String, Object> picture = OrderTestSupport.rows("OrderHistory", "orderid", orderid).get(1);
		// A picture entry has htype 4; its content is the file name, which the server keeps under
		// "pic/".
		assertEquals(4, ((Number) picture.get("htype")).intValue());
		assertTrue(uploaded().containsKey("pic/" + picture.get("content")));

		// StandIns.microphone gives the recorder a source; it is cleared in finally so later tests
		// start without one.
		StandIns.microphone();
		try {
			View talk = order.findViewById(R.id.talk);
			long t = SystemClock.uptimeMillis();
			// Down and up share the same downTime and are 2200 ms apart. The real sleep makes the
			// recording last at least that long, so its length t must be 2 seconds or more.
			talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
			Thread.sleep(2200);
			talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2200, MotionEvent.ACTION_UP, 5, 5, 0));
		} finally {
			ShadowAudioRecord.clearSource();
		}
		OrderTestSupport.waitFor(() -> OrderTestSupport.history(order).size() == 3);
		Map<String, Object> voice = OrderTestSupport.rows("OrderHistory", "orderid", orderid).get(2);
		assertEquals(10, ((Number) voice.get("htype")).intValue());
		JSONObject sent = new JSONObject((String) voice.get("content"));
		// A voice entry has htype 10 and JSON content holding its length t in seconds and its file
		// name f, which must have been uploaded under "pic/".
		assertTrue(sent.toString(), sent.getInt("t") >= 2 && uploaded().containsKey("pic/" + sent.getString("f")));
		// The screen shows the length as seconds with an s suffix, e.g. "2s".
		assertTrue(OrderTestSupport.history(order).toString(), OrderTestSupport.history(order).get(2).contains(sent.getInt("t") + "s"));
	}

	@Test
	public void aColleaguesCallRecordIsFiledWithItsCallData() throws Exception {
		MainActivity main = OrderTestSupport.loginToMain();
		orderid = OrderTestSupport.incomingOrder("900", "空调不制冷", "三楼会议室");
		// Call-record content: t is the duration, s the number called and m the time shown; the
		// screen renders these as number, time, length in 秒 and a cost of 0.0元.
		String call = new JSONObject().put("t", "35").put("c", "").put("s", "13900000000").put("r", "").put("f", "")
				.put("m", "05-01 09:30").toString();
		StandIns.mts.insert("OrderHistory", MtsServer.map("orderid", orderid, "time", "2024-05-01 09:30:00", "hdirect", 1,
				"htype", 2, "sender", "22", "receiver", "13900000000", "content", call, "hbutton", 0, "sendertype", 1, "receivertype", 1));
		final ServiceProcessActivity order = OrderTestSupport.openFirstOrder(main);
		OrderTestSupport.waitFor(() -> OrderTestSupport.history(order).size() == 2);
		ListView list = (ListView) order.findViewById(R.id.listView);
		View row = list.getAdapter().getView(2, null, list);
		// The show-more button reveals the archive button used next.
		row.findViewById(R.id.new_process_item_showmore).performClick();
		row.findViewById(R.id.new_item_pigeonhole).performClick();
		// Archiving starts FileListActivity, which is titled 归档.
		FileListActivity file = (FileListActivity) AddressTestSupport.followApp(FileListActivity.class);
		assertEquals("归档", ((TextView) file.getSupportActionBar().getCustomView().findViewById(R.id.new_actionbar_text)).getText().toString());
		ListView users = (ListView) file.findViewById(R.id.new_filelist_list);
		// Row 0 is tapped twice, and the test then waits for a third server row for the order, the
		// filed copy addressed to the called number.
		users.performItemClick(null, 0, 0);
		users.performItemClick(null, 0, 0);
		OrderTestSupport.waitFor(() -> OrderTestSupport.rows("OrderHistory", "orderid", orderid).size() == 3);
		Map<String, Object> filed = OrderTestSupport.rows("OrderHistory", "orderid", orderid).get(2);
		assertEquals("13900000000", filed.get("receiver"));
		// The order is opened again so that its history is reloaded from the server with the filed
		// entry.
		final ServiceProcessActivity again = OrderTestSupport.openFirstOrder(main);
		OrderTestSupport.waitFor(() -> OrderTestSupport.history(again).size() == 3);
		assertTrue(OrderTestSupport.history(again).toString(),
				OrderTestSupport.history(again).get(2).contains("号码: 13900000000\n时间: 05-01 09:30\n时长: 35秒\n计费: 0.0元"));
	}

	/** The files the MTS stand-in received. */
	@SuppressWarnings("unchecked")
	private static Map<String, byte[]> uploaded() throws Exception {
		// The server's private files map is read by reflection, keyed by stored paths such as
		// "pic/" plus a file name.
		Field files = MtsServer.class.getDeclaredField("files");
		files.setAccessible(true);
		return (Map<String, byte[]>) files.get(StandIns.mts);
	}

	/**
	 * Set by incoming() or directly by a test before any history is checked.
	 */
	private String orderid;

	/**
	 * Logs in, creates a type-900 order, opens it from the main screen and returns once its single
	 * history entry shows.
	 */
	private ServiceProcessActivity incoming() throws Exception {
		MainActivity main = OrderTestSupport.loginToMain();
		orderid = OrderTestSupport.incomingOrder("900", "空调不制冷", "三楼会议室");
		final ServiceProcessActivity order = OrderTestSupport.openFirstOrder(main);
		OrderTestSupport.waitFor(() -> OrderTestSupport.history(order).size() == 1);
		return order;
	}

	/** 更多 -> one of the order actions. */
	private static void action(ServiceProcessActivity order, String name) {
		order.findViewById(R.id.more).performClick();
		AlertDialog actions = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView items = actions.getListView();
		// The menu entry is found by its label, and the main looper is idled after the click so
		// the chosen action's dialog or activity is ready when this returns.
		for (int i = 0; i < items.getCount(); i++) {
			if (name.equals(items.getItemAtPosition(i))) {
				items.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// A missing label fails the test instead of silently skipping the action.
		throw new AssertionError("no action " + name);
	}
}
