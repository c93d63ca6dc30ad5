/*
 * Checks how an order's handlers are listed and changed. The test logs in, creates an order and
 * opens it, then picks the menu entry at position 3, which shows a 处理人 dialog with the current
 * handlers. Confirming that dialog starts SetOrderReceiverActivity, where open() expands the
 * directory tree and a colleague is ticked. Saving must leave the server's OrderRec row listing
 * userids 11 then 12.
 */
package com.ixrera.mtsm.activity.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.adapter.NewChosePersonAdapter;
import com.ixrera.mtsm.bean.New_Address_Bean;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.mts.MtsServer;

/** The handlers of an order: the order screen lists them, the directory tree changes them (ohsetmsgrec). */
@RunWith(RobolectricTestRunner.class)
public class SetOrderReceiverActivityTest {

	/**
	 * Runs after each test so the login, server and screens of one test do not carry into the
	 * next.
	 */
	@After
	public void stop() throws Exception {
		OrderTestSupport.stop();
	}

	@Test
	public void aColleagueIsAddedToTheOrdersHandlers() throws Exception {
		// 张三 may hand orders to the people of 办公室 (his role's directory)
		OrderTestSupport.server().insert("RoleDir", MtsServer.map("CORPID", 755800300, "PID", 21, "BOOKID", -1, "DIRID", 2));
		MainActivity main = OrderTestSupport.loginToMain();
		String orderid = OrderTestSupport.incomingOrder("900", "空调不制冷", "三楼会议室");
		final ServiceProcessActivity order = OrderTestSupport.openFirstOrder(main);
		order.findViewById(R.id.more).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, 3, 3);
		// The handlers dialog appears only after the server answers, so the wait is keyed on its
		// title.
		OrderTestSupport.waitFor(() -> "处理人".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog handlers = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView now = (ListView) shadowOf(handlers).getView();
		// Before the change the only handler is the logged-in user.
		assertEquals(1, now.getCount());
		assertTrue(OrderTestSupport.texts(now.getAdapter().getView(0, null, now)).contains("张三"));
		handlers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		final SetOrderReceiverActivity set = (SetOrderReceiverActivity) OrderTestSupport.follow(order, SetOrderReceiverActivity.class);
		final ListView tree = (ListView) set.findViewById(R.id.listview);
		// The tree starts with three top rows once it has loaded.
		OrderTestSupport.waitFor(() -> tree.getCount() == 3);
		open(tree, "示例科技");
		open(tree, "办公室");
		final NewChosePersonAdapter adapter = (NewChosePersonAdapter) tree.getAdapter();
		// Every row with the colleague's name is clicked; the seed has one.
		for (int i = 0; i < adapter.getCount(); i++) {
			if ("李四".equals(((New_Address_Bean) adapter.getItem(i)).getName())) {
				adapter.getView(i, null, tree).performClick();
			}
		}
		// Two selections are expected, the existing handler plus the new colleague.
		OrderTestSupport.waitFor(() -> adapter.getSelectData().size() == 2);
		set.findViewById(R.id.new_selectcontent_ensure).performClick();
		OrderTestSupport.waitFor(() -> set.isFinishing());
		List<Integer> userids = new ArrayList<Integer>();
		// recuserid is a list of maps, each holding one userid.
		for (Object o : (List<?>) StandIns.mts.first("OrderRec", "orderid", orderid).get("recuserid")) {
			userids.add(((Number) ((Map<?, ?>) o).get("userid")).intValue());
		}
		assertEquals(Arrays.asList(11, 12), userids);
	}

	/** Taps the directory row with this name and waits for its rows to open below it. */
	private static void open(final ListView tree, String name) throws Exception {
		// The row count before the tap shows when the child rows have been added below it.
		final int before = tree.getCount();
		for (int i = 0; i < tree.getCount(); i++) {
			if (name.equals(((New_Address_Bean) tree.getItemAtPosition(i)).getName())) {
				tree.performItemClick(null, i, i);
				// Child rows arrive in the background; the looper is idled afterwards so their
				// views are settled before the next lookup.
				OrderTestSupport.waitFor(() -> tree.getCount() > before);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// An unknown directory name fails the test.
		throw new AssertionError("no directory " + name);
	}
}
