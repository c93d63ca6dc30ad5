/*
 * Drives the order-recording screen end to end under Robolectric. A submit with no work type must
 * be refused with a toast. The test then follows the type chooser, picks its single row, hands its
 * result back by hand, types a title and content, and submits. Finally it reads the server's
 * tables through OrderTestSupport.rows and StandIns.mts to check the stored order, its first
 * history entry and the message it produced.
 */
package com.ixrera.mtsm.activity.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.setting.CreateNewOrderChoseTypeActicity;
import com.yiqiao.app.R;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 录单: a new order of a chosen work type, its content and its first handler (the recorder). */
@RunWith(RobolectricTestRunner.class)
public class RecordOrdersActivityTest {

	/**
	 * Runs after each test so the login, server and activities set up by one test do not carry
	 * into the next.
	 */
	@After
	public void stop() throws Exception {
		OrderTestSupport.stop();
	}

	@Test
	public void aRecordedOrderIsCreatedOnTheServerForItsType() throws Exception {
		OrderTestSupport.loginToMain();
		RecordOrdersActivity record = Robolectric.buildActivity(RecordOrdersActivity.class,
				new Intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
		// A submit before any type is chosen must only raise the prompt toast; the same screen is
		// used for the rest of the test.
		record.findViewById(R.id.submit).performClick();
		assertTrue(ShadowToast.showedToast("请选择工作项目"));

		record.findViewById(R.id.order_type).performClick();
		// Peeking leaves the request queued; its intent is kept because the chooser's result must
		// later be routed back against it.
		Intent toChose = shadowOf(record).peekNextStartedActivityForResult().intent;
		final CreateNewOrderChoseTypeActicity chose = (CreateNewOrderChoseTypeActicity) OrderTestSupport.follow(record,
				CreateNewOrderChoseTypeActicity.class);
		final ListView types = (ListView) chose.findViewById(R.id.list);
		// The type list fills from the server in the background, so the tap waits until its one
		// row is present.
		OrderTestSupport.waitFor(() -> types.getCount() == 1);
		types.performItemClick(null, 0, 0);
		assertTrue(chose.isFinishing());
		// Robolectric does not pass results between activities by itself, so the chooser's result
		// code and intent are handed to the recorder paired with the original request.
		shadowOf(record).receiveResult(toChose, shadowOf(chose).getResultCode(), shadowOf(chose).getResultIntent());
		assertEquals("维修", ((TextView) record.findViewById(R.id.order_type)).getText().toString());

		((EditText) record.findViewById(R.id.order_title)).setText("灯不亮");
		((EditText) record.findViewById(R.id.order_content)).setText("一楼大厅");
		record.findViewById(R.id.submit).performClick();
		// Submission completes in the background; the screen finishing is the sign that it is
		// done.
		OrderTestSupport.waitFor(() -> record.isFinishing());
		assertTrue(ShadowToast.showedToast("录单成功"));

		// One submit must leave exactly one order of type 900 on the server.
		List<Map<String, Object>> orders = OrderTestSupport.rows("Order", "ordertype", "900");
		assertEquals(1, orders.size());
		String orderid = String.valueOf(orders.get(0).get("orderid"));
		Map<String, Object> first = OrderTestSupport.rows("OrderHistory", "orderid", orderid).get(0);
		// Title and content are stored together as one JSON object keyed by their labels, and the
		// entry is sent by account 21.
		assertEquals("{\"标题\":\"灯不亮\",\"内容\":\"一楼大厅\"}", first.get("content"));
		assertEquals("21", first.get("sender"));
		// The message found by its type number must go to "11," and end with the new order's id
		// and a number made of G plus that id, e.g. order 5 ends "orderId=5&orderNo=G5".
		Map<String, Object> msg = StandIns.mts.first("Msg", "type", 67109891);
		assertEquals("11,", msg.get("receivers"));
		assertTrue(String.valueOf(msg.get("content")).endsWith("orderId=" + orderid + "&orderNo=G" + orderid));
	}
}
