/*
 * Adds a customer to the server's book 0 before login, then drives the main screen's search from
 * the action bar. Typing a character lists matching people, a click on a row opens ContactInfoUI,
 * and the card's number list is read. The same search screen is reused for the second query, so
 * the wait checks that the first row shows the customer and not the earlier result.
 */
package com.ixrera.mtsm2.mobile.contact;

import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.follow;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.start;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.mvp.addresslist.AddressTestSupport;
import com.ixrera.mtsm2.mobile.ContactInfoUI;
import com.yiqiao.app.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.mts.MtsServer;

/** The main screen's search: a colleague or a customer found by name, and their card with the numbers to call. */
@RunWith(RobolectricTestRunner.class)
public class SearchContactUITest {

	@After
	public void stop() {
		AddressTestSupport.stop();
	}

	@Test
	public void findsAColleagueAndACustomerAndShowsTheirNumbers() throws Exception {
		// a customer (book 0) in the 客户 root, with a number in the customer book's 电话号码
		MtsServer s = AddressTestSupport.server();
		// The customer gets user id 0, so it is a book entry rather than an app user, and a pinyin
		// spelling the search can match.
		s.insert("Person", MtsServer.map("CORPID", 755800300, "BOOKID", 0, "PID", 24, "NAME", "钱七", "USERID", 0,
				"PINYIN", "qianqi", "PINYINUPPER", "QQ", "ISMSPERSON", 0));
		s.insert("PersonLink", MtsServer.map("CORPID", 755800300, "BOOKID", 0, "PID", 24, "DIRID", 1));
		s.insert("MuchInfo", MtsServer.map("CORPID", 755800300, "BOOKID", 0, "PID", 24, "INFOID", -3, "INFO", "13900000000", "BTNTYPE", 1));
		// start logs in after the inserts, so the customer is part of the download.
		MainActivity main = start();
		main.getSupportActionBar().getCustomView().findViewById(R.id.search).performClick();
		SearchContactUI search = (SearchContactUI) follow(main, SearchContactUI.class);
		((ClearEditText) search.findViewById(R.id.search_et)).setText("张");
		final ListView list = (ListView) search.findViewById(R.id.listView2);
		waitFor(() -> list.getCount() > 0);
		// Row views are built fresh from the adapter to read the name in tx2.
		assertEquals("张三", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tx2)).getText().toString());

		// Clicking the row's tx1 view opens the card, and follow returns the started
		// ContactInfoUI.
		list.getAdapter().getView(0, null, list).findViewById(R.id.tx1).performClick();
		ContactInfoUI card = (ContactInfoUI) follow(search, ContactInfoUI.class);
		assertEquals("张三", ((TextView) card.findViewById(R.id.my_name)).getText().toString());
		ListView numbers = (ListView) card.findViewById(R.id.tel_lv);
		assertEquals("13800000000", ((TextView) numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.info)).getText().toString());

		((ClearEditText) search.findViewById(R.id.search_et)).setText("钱");
		// Until the new search lands the list still holds the previous match, so a non-zero count
		// alone is not enough.
		waitFor(() -> list.getCount() > 0 && "钱七".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tx2)).getText().toString()));
		list.getAdapter().getView(0, null, list).findViewById(R.id.tx1).performClick();
		card = (ContactInfoUI) follow(search, ContactInfoUI.class);
		assertEquals("钱七", ((TextView) card.findViewById(R.id.my_name)).getText().toString());
		numbers = (ListView) card.findViewById(R.id.tel_lv);
		List<String> shown = new ArrayList<String>();
		// Each number row is read as label and value joined by a space, so the check does not
		// depend on row order.
		for (int i = 0; i < numbers.getCount(); i++) {
			View row = numbers.getAdapter().getView(i, null, numbers);
			shown.add(((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.info)).getText());
		}
		assertTrue(shown.toString(), shown.contains("电话号码 13900000000"));
	}
}
