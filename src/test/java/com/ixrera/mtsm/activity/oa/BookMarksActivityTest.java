package com.ixrera.mtsm.activity.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.MainActivity;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** 个人收藏: an order collected on the order screen is listed in the settings tab and opens again. */
@RunWith(RobolectricTestRunner.class)
public class BookMarksActivityTest {

	@After
	public void stop() throws Exception {
		OrderTestSupport.stop();
	}

	@Test
	public void aCollectedOrderIsListedAndOpens() throws Exception {
		MainActivity main = OrderTestSupport.loginToMain();
		String orderid = OrderTestSupport.incomingOrder("900", "空调不制冷", "三楼会议室");
		ServiceProcessActivity order = OrderTestSupport.openFirstOrder(main);
		order.findViewById(R.id.more).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView().performItemClick(null, 5, 5);
		OrderTestSupport.waitFor(() -> StandIns.mts.first("OrderCollect", "linkid", orderid) != null);

		main.findViewById(R.id.setting).performClick();
		FragmentStatePagerAdapter tabs = (FragmentStatePagerAdapter) ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter();
		// The list of the settings fragment at tab 2; row 1 of it opens 个人收藏.
		ListView rows = (ListView) tabs.getItem(2).getView().findViewById(R.id.listView);
		rows.performItemClick(null, 1, 1);
		BookMarksActivity marks = (BookMarksActivity) OrderTestSupport.follow(main, BookMarksActivity.class);
		final ListView list = (ListView) marks.findViewById(R.id.listview);
		OrderTestSupport.waitFor(() -> list.getCount() == 1);
		assertEquals("个人收藏", ((TextView) marks.findViewById(R.id.actionbar_title)).getText().toString());
		assertTrue(OrderTestSupport.texts(list.getAdapter().getView(0, null, list)).contains("空调不制冷"));
		assertTrue(OrderTestSupport.texts(list.getAdapter().getView(0, null, list)).contains("李四"));

		list.performItemClick(null, 0, 0);
		ServiceProcessActivity again = (ServiceProcessActivity) OrderTestSupport.follow(marks, ServiceProcessActivity.class);
		assertEquals(orderid, again.getIntent().getStringExtra("orderID"));
		// pid 22 is 李四, who sent the order.
		assertEquals("22", again.getIntent().getStringExtra("pid"));
	}
}
