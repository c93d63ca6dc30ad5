/*
 * Files a call record into an order. An incoming order is first opened once. FileListActivity is
 * then started with the extras a chat's call-record row passes, and it lists 李四's conversation.
 * Two clicks file the record. The test then checks the local OrderHistory table, the match between
 * its message id and the server row, and the second history row of the reopened order screen.
 */
package com.ixrera.mtsm.activity.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.adapter.FileListAdapter;
import com.ixrera.mtsm.dao.OrderHistoryDao;
import com.ixrera.mtsm.litebean.OrderHistory;
import com.ixrera.mtsm.utils.UIUtils;
import com.yiqiao.app.R;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 归档: a call record filed into an order shows in that order's conversation. */
@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {

	@After
	public void stop() throws Exception {
		OrderTestSupport.stop();
	}

	@Test
	public void aFiledCallRecordShowsInTheOrder() throws Exception {
		MainActivity main = OrderTestSupport.loginToMain();
		final String orderid = OrderTestSupport.incomingOrder("900", "空调不制冷", "三楼会议室");
		final ServiceProcessActivity seen = OrderTestSupport.openFirstOrder(main);
		// One history row before filing, so a count of 2 later can only come from the filed
		// record.
		OrderTestSupport.waitFor(() -> OrderTestSupport.history(seen).size() == 1);
		// Closed so that openFirstOrder later builds a fresh order screen, which reads the history
		// again.
		seen.finish();

		// the call-record row of a chat (ChatAdapter) starts it so
		Intent intent = new Intent(UIUtils.getContext(), FileListActivity.class);
		intent.putExtra("title", "归档");
		intent.putExtra("number", "13900000000");
		// 35 seconds; it comes back as 时长: 35秒 in the order's history row.
		intent.putExtra("time", 35);
		intent.putExtra("stime", "2024-05-01 10:00:00");
		intent.putExtra("fpath", "");
		intent.putExtra("mtime", "05-01 10:00");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		final FileListActivity file = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
		ListView list = (ListView) file.findViewById(R.id.new_filelist_list);
		// Only the one conversation, with 李四, is listed.
		assertEquals(1, list.getCount());
		assertTrue(OrderTestSupport.texts(list.getAdapter().getView(0, null, list)).contains("李四"));
		// The first click switches the list to a FileListAdapter. The second click, on its row 0,
		// does the filing.
		list.performItemClick(null, 0, 0);
		assertTrue(list.getAdapter() instanceof FileListAdapter);
		list.performItemClick(null, 0, 0);
		assertTrue(ShadowToast.showedToast("归档成功"));
		// kept in the table the order screen reads, with the server's message id
		OrderTestSupport.waitFor(() -> new OrderHistoryDao().getList(orderid).size() == 2);
		OrderHistory filed = new OrderHistoryDao().getList(orderid).get(1);
		assertEquals(2, filed.gethType());
		// Row 1 on the server is the filed record, and its ID must equal the local msgID.
		Map<String, Object> record = OrderTestSupport.rows("OrderHistory", "orderid", orderid).get(1);
		assertEquals(((Number) record.get("ID")).intValue(), filed.getMsgID());

		final ServiceProcessActivity order = OrderTestSupport.openFirstOrder(main);
		OrderTestSupport.waitFor(() -> OrderTestSupport.history(order).size() == 2);
		List<String> row = OrderTestSupport.history(order).get(1);
		// The row text combines the number, mtime and time extras with a charge of 0.0.
		assertTrue(row.toString(), row.contains("号码: 13900000000\n时间: 05-01 10:00\n时长: 35秒\n计费: 0.0元"));
	}
}
