/*
 * Lists one person's orders from the local LiteOrm store. An incoming order from pid 22 must first
 * be synced locally. OrderListActivity for pid 22 and type 900 then shows that order. A click
 * opens ServiceProcessActivity with the order id, pid and useID extras. A long press followed by
 * the dialog's positive button removes the order from both the list and the store.
 */
package com.ixrera.mtsm.activity.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ixrera.mtsm.litebean.Orders;
import com.ixrera.mtsm.utils.LiteOrmDBUtil;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** One person's orders: they open on the order screen, and a long press deletes one here. */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

	@After
	public void stop() throws Exception {
		OrderTestSupport.stop();
	}

	@Test
	public void aPersonsOrdersOpenAndOneIsDeleted() throws Exception {
		OrderTestSupport.loginToMain();
		final String orderid = OrderTestSupport.incomingOrder("900", "空调不制冷", "三楼会议室");
		// The list is read from the local store when the screen starts, so the order has to be
		// saved there first.
		OrderTestSupport.waitFor(() -> LiteOrmDBUtil.getLiteOrm().queryById(orderid, Orders.class) != null);
		Intent intent = new Intent(UIUtils.getContext(), OrderListActivity.class);
		intent.putExtra("pid", "22");
		intent.putExtra("ordertype", "900");
		OrderListActivity orders = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
		ListView list = (ListView) orders.findViewById(R.id.listView);
		assertEquals(1, list.getCount());
		// The row prefixes G to the id, matching the orderNo in the incoming message.
		assertTrue(OrderTestSupport.texts(list.getAdapter().getView(0, null, list)).contains("订单号：G" + orderid));

		list.performItemClick(null, 0, 0);
		ServiceProcessActivity order = (ServiceProcessActivity) OrderTestSupport.follow(orders, ServiceProcessActivity.class);
		assertEquals(orderid, order.getIntent().getStringExtra("orderID"));
		assertEquals("22", order.getIntent().getStringExtra("pid"));
		assertTrue(order.getIntent().getBooleanExtra("useID", false));

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so the delete is finished before both checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertNull(LiteOrmDBUtil.getLiteOrm().queryById(orderid, Orders.class));
	}
}
