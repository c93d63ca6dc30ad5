package com.ixrera.mtsm2.mobile.contact;

import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.follow;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.start;
import static com.ixrera.mtsm.mvp.addresslist.AddressTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.activity.MainActivity;
import com.ixrera.mtsm.mvp.addresslist.AddressTestSupport;
import com.ixrera.mtsm2.mobile.ContactInfoUI;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's search: a colleague found by name, and their card with the numbers to call. */
@RunWith(RobolectricTestRunner.class)
public class SearchContactUITest {

	@After
	public void stop() {
		AddressTestSupport.stop();
	}

	@Test
	public void findsAColleagueAndShowsTheirNumbers() throws Exception {
		MainActivity main = start();
		main.getSupportActionBar().getCustomView().findViewById(R.id.search).performClick();
		SearchContactUI search = (SearchContactUI) follow(main, SearchContactUI.class);
		((ClearEditText) search.findViewById(R.id.search_et)).setText("张");
		final ListView list = (ListView) search.findViewById(R.id.listView2);
		waitFor(() -> list.getCount() > 0);
		assertEquals("张三", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tx2)).getText().toString());

		list.getAdapter().getView(0, null, list).findViewById(R.id.tx1).performClick();
		ContactInfoUI card = (ContactInfoUI) follow(search, ContactInfoUI.class);
		assertEquals("张三", ((TextView) card.findViewById(R.id.my_name)).getText().toString());
		ListView numbers = (ListView) card.findViewById(R.id.tel_lv);
		assertEquals("13800000000", ((TextView) numbers.getAdapter().getView(0, null, numbers).findViewById(R.id.info)).getText().toString());
	}
}
