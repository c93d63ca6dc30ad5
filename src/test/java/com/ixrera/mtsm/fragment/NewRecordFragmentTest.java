/*
 * Tests tab 0 of MainActivity after OrderTestSupport.loginToMain: the order categories with their
 * unread counts, the OrdersListActivity a category opens, and the screen each personal-message
 * conversation opens according to its type. Orders arrive through OrderTestSupport.incomingOrder
 * and messages through BroadcastManager.receiveMsg. Each hop to a started screen goes through
 * OrderTestSupport.follow. A third test places a SIP call from a peer and checks the intent that
 * starts P2PChatUI. OrderTestSupport.stop runs after every test.
 */
package com.ixrera.mtsm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mts.mobile.persistence.dao.MsgTitleDao;
import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.RecordByOrderType.OrdersListActivity;
import com.ixrera.mtsm.activity.oa.OrderTestSupport;
import com.ixrera.mtsm.activity.friend.FriendManage;
import com.ixrera.mtsm.activity.oa.ServiceProcessActivity;
import com.ixrera.mtsm.activity.oa.UnifiedCorresponded;
import com.ixrera.mtsm2.mobile.BroadcastManager;
import com.ixrera.mtsm2.mobile.ChatTestSupport;
import com.ixrera.mtsm2.mobile.HuiHua;
import com.ixrera.mtsm2.mobile.chat.P2PChatUI;
import com.ixrera.mtsm2.mobile.oa.OaTaskUI;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.yiqiao.app.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ObveliaEngine;
import org.obvelia.mtsm.SipTestSupport;
import org.obvelia.mtsm.ui.MtsmApplication;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tab 0: the order categories with their unread counts, and a category's conversations, each opened by
 * its type.
 */
@RunWith(RobolectricTestRunner.class)
public class NewRecordFragmentTest {

	@After
	public void stop() throws Exception {
		OrderTestSupport.stop();
	}

	@Test
	public void aNewOrderIsCountedInItsCategoryAndOpensFromThere() throws Exception {
		MainActivity main = OrderTestSupport.loginToMain();
		FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter();
		// The category list is looked up in the view of the fragment at tab 0.
		final ListView categories = (ListView) tabs.getItem(0).getView().findViewById(R.id.listView1);
		OrderTestSupport.waitFor(() -> categories.getCount() == 2);
		assertEquals("维修", row(categories, 0, R.id.title));
		assertEquals("个人消息", row(categories, 1, R.id.title));
		// Before any order arrives the count view is not visible, which row reads as an empty
		// string.
		assertEquals("", row(categories, 0, R.id.newcount));

		// incomingOrder returns the new order's id, which the order screen must be given at the
		// end.
		String orderid = OrderTestSupport.incomingOrder("900", "空调不制冷", "三楼会议室");
		OrderTestSupport.waitFor(() -> "1".equals(row(categories, 0, R.id.newcount)));
		// and the new-order notification
		List<Notification> shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// Exactly one notification is shown, and its content text is the new order's title.
		assertEquals(1, shown.size());
		assertEquals("空调不制冷", shadowOf(shown.get(0)).getContentText());

		categories.performItemClick(null, 0, 0);
		OrdersListActivity conversations = (OrdersListActivity) OrderTestSupport.follow(main, OrdersListActivity.class);
		final ListView list = (ListView) conversations.findViewById(R.id.listView);
		OrderTestSupport.waitFor(() -> list.getCount() == 1);
		assertTrue(OrderTestSupport.texts(list.getAdapter().getView(0, null, list)).contains("空调不制冷"));
		// Unlike the category tap, this click passes the row's own view.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ServiceProcessActivity order = (ServiceProcessActivity) OrderTestSupport.follow(conversations, ServiceProcessActivity.class);
		assertEquals(orderid, order.getIntent().getStringExtra("orderID"));
		// The pid extra is "22".
		assertEquals("22", order.getIntent().getStringExtra("pid"));
	}

	@Test
	public void aTextAnOaTaskAFriendRequestAndANewCustomerOpenTheirScreensFromThePersonalMessages() throws Exception {
		MainActivity main = OrderTestSupport.loginToMain();
		// Four messages with different type codes go in through the broadcast path, each with its
		// own text so its conversation can be found by that text.
		BroadcastManager.receiveMsg(String.valueOf(ChatTestSupport.messageFromColleague(1050625, "13900000000", "", "下午三点开会")));
		BroadcastManager.receiveMsg(String.valueOf(ChatTestSupport.messageFromColleague(67109889, "", "", "请审批报销单")));
		BroadcastManager.receiveMsg(String.valueOf(ChatTestSupport.messageFromColleague(67125313, "0", "", "申请加为友商")));
		BroadcastManager.receiveMsg(String.valueOf(ChatTestSupport.messageFromColleague(67109890, "13700000000", "王先生", "新客户")));
		// The wait is on MsgTitleDao holding four titles for order type "-1" before the personal
		// list is opened, then on the list showing four rows.
		OrderTestSupport.waitFor(() -> new MsgTitleDao().getListDataForSecoundList("-1").size() == 4);
		OrdersListActivity personal = ChatTestSupport.openPersonalMessages(main);
		final ListView list = (ListView) personal.findViewById(R.id.listView);
		OrderTestSupport.waitFor(() -> list.getCount() == 4);
		open(personal, list, "下午三点开会", UnifiedCorresponded.class);
		open(personal, list, "请审批报销单", OaTaskUI.class);
		open(personal, list, "申请加为友商", FriendManage.class);
		int i = 0;
		// The new-customer row is found by ttype 10 rather than by its text.
		while (((HuiHua) list.getAdapter().getItem(i)).getTtype() != 10) {
			i++;
		}
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		OrderTestSupport.follow(personal, WebViewUI.class);
	}

	@Test
	public void anIncomingVoipCallOpensTheCallersChatWithTheCallWindow() throws Exception {
		OrderTestSupport.loginToMain();
		// me is the SIP user name stored at index 0 for the signed-in user.
		String me = MtsmApplication.getSharePreferenceUtil().getSipUserName(0);
		// The peer calls as 13900000000 on StandIns.sip, and an account for me is set up on the
		// same SIP engine.
		ObveliaEngine colleague = SipTestSupport.peer(StandIns.sip, "13900000000");
		SipTestSupport.account(StandIns.sip, me);
		try {
			colleague.call(me, false, "");
			final Intent[] started = { null };
			// A one-element array holds the intent because the lambda can only assign to an
			// effectively final variable; the wait ends on the first activity the application
			// starts.
			OrderTestSupport.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
			assertEquals(P2PChatUI.class.getName(), started[0].getComponent().getClassName());
			assertTrue(started[0].getBooleanExtra("call", false));
			assertEquals("13900000000", started[0].getStringExtra("callInNumber"));
			// The chat opens with tid "22" and call set to true, so the call window shows with it.
			assertEquals("22", started[0].getStringExtra("tid"));
			OrderTestSupport.waitFor(() -> MtsmApplication.getInstance().getOpenChat() != null);
		} finally {
			// halt runs in finally so the peer stops even when an assertion fails.
			colleague.halt();
		}
	}

	/** Taps the conversation that shows text and checks the screen it opens. */
	private static void open(OrdersListActivity personal, ListView list, String text, Class<? extends Activity> type)
			throws Exception {
		int i = 0;
		// Takes the first row whose texts contain the given text.
		while (!OrderTestSupport.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
			i++;
		}
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		OrderTestSupport.follow(personal, type);
	}

	private static String row(ListView list, int position, int id) {
		TextView t = (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
		// A hidden TextView reads as an empty string, whatever text it holds.
		return t.getVisibility() == TextView.VISIBLE ? t.getText().toString() : "";
	}
}
