package com.ixrera.mtsm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.activity.RecordByOrderType.OrdersListActivity;
import com.ixrera.mtsm.activity.oa.OrderTestSupport;
import com.ixrera.mtsm.activity.oa.ServiceProcessActivity;
import com.yiqiao.app.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tab 0: the order categories with their unread counts, and a category's conversations. */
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
		final ListView categories = (ListView) tabs.getItem(0).getView().findViewById(R.id.listView1);
		OrderTestSupport.waitFor(() -> categories.getCount() == 2);
		assertEquals("维修", row(categories, 0, R.id.title));
		assertEquals("个人消息", row(categories, 1, R.id.title));
		assertEquals("", row(categories, 0, R.id.newcount));

		String orderid = OrderTestSupport.incomingOrder("900", "空调不制冷", "三楼会议室");
		OrderTestSupport.waitFor(() -> "1".equals(row(categories, 0, R.id.newcount)));
		// and the new-order notification
		List<Notification> shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("空调不制冷", shadowOf(shown.get(0)).getContentText());

		categories.performItemClick(null, 0, 0);
		OrdersListActivity conversations = (OrdersListActivity) OrderTestSupport.follow(main, OrdersListActivity.class);
		final ListView list = (ListView) conversations.findViewById(R.id.listView);
		OrderTestSupport.waitFor(() -> list.getCount() == 1);
		assertTrue(OrderTestSupport.texts(list.getAdapter().getView(0, null, list)).contains("空调不制冷"));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ServiceProcessActivity order = (ServiceProcessActivity) OrderTestSupport.follow(conversations, ServiceProcessActivity.class);
		assertEquals(orderid, order.getIntent().getStringExtra("orderID"));
		assertEquals("22", order.getIntent().getStringExtra("pid"));
	}

	private static String row(ListView list, int position, int id) {
		TextView t = (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
		return t.getVisibility() == TextView.VISIBLE ? t.getText().toString() : "";
	}
}
