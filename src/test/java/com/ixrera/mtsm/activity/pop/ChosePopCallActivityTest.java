/*
 * Checks that when two pop-up calls exist for user 11, choosing one in ChosePopCallActivity opens
 * WebViewUI with a URL built from that call. Two PopCall rows are inserted on the MtsServer in
 * StandIns.mts, and the last screen is paused and resumed so the calls are asked for. The test
 * then follows into the chooser, picks the row by its phone rather than by position, and follows
 * on to the web page. AddressTestSupport.stop runs after the test.
 */
package com.ixrera.mtsm.activity.pop;

import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.follow;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.followApp;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.start;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ixrera.mtsm.mvp.addresslist.AddressTestSupport;
import com.ixrera.mtsm2.mobile.setting.WebViewUI;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.RobolectricTestRunner;

import standin.mts.MtsServer;

/** Two incoming calls to pop up: the user picks one and gets its order page. */
@RunWith(RobolectricTestRunner.class)
public class ChosePopCallActivityTest {

	@After
	public void stop() {
		AddressTestSupport.stop();
	}

	@Test
	public void aPickedCallOpensItsOrderPage() throws Exception {
		start();
		MtsServer s = StandIns.mts;
		// Both rows share user 11 and SUBNUM 801 and differ only in order id, phone and call time,
		// so the URL alone shows which call was picked.
		s.insert("PopCall", MtsServer.map("userid", 11, "ORDERID", "901", "CALLPHONE", "13500000001", "SUBNUM", "801", "CALLTIME", "2024-05-01 09:00:00"));
		s.insert("PopCall", MtsServer.map("userid", 11, "ORDERID", "902", "CALLPHONE", "13500000002", "SUBNUM", "801", "CALLTIME", "2024-05-01 09:01:00"));
		// every screen asks for calls to pop up when it comes to the front
		AddressTestSupport.last.pause().resume();
		ChosePopCallActivity chose = (ChosePopCallActivity) followApp(ChosePopCallActivity.class);
		final ListView calls = (ListView) chose.findViewById(R.id.listview);
		waitFor(() -> calls.getCount() == 2);
		// The adapter's order is not assumed: the index is 1 if row 1 holds the second phone, else
		// 0, and that index is passed as both position and id.
		int second = "13500000002".equals(((com.ixrera.mtsm.protocol.bean.GetPopCallResult.PopCall) calls.getAdapter().getItem(1)).CALLPHONE) ? 1 : 0;
		calls.performItemClick(null, second, second);
		WebViewUI web = (WebViewUI) follow(chose, WebViewUI.class);
		// The expected URL is the wechat_manage_url string, then user id 11, then the chosen
		// call's phone and order id, e.g. ...11&phone=13500000002&orderId=902.
		assertEquals(AddressTestSupport.string(R.string.wechat_manage_url) + "11&phone=13500000002&orderId=902",
				web.getIntent().getStringExtra("url"));
	}
}
