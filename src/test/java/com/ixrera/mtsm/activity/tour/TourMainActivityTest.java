/*
 * Signs in on the MtsServer, opens TourMainActivity and checks that its ViewPager has three tabs,
 * a WebViewFragment first and a NewRecordFragment second, and that the mine button selects tab 2.
 * That tab's list has six rows; tapping the last, 退出, raises an AlertDialog whose positive button
 * signs out. After that the stored user id is empty, the activity finishes, and user 11's
 * androidev field on the server is empty.
 */
package com.ixrera.mtsm.activity.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrera.mtsm.fragment.NewRecordFragment;
import com.ixrera.mtsm.fragment.WebViewFragment;
import com.ixrera.util.SharePreferenceUtil;
import com.yiqiao.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.mtsm.ui.StandIns;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tour screen's three tabs and the Mine tab's logout, which also tells the server (setAndroidEx). */
@RunWith(RobolectricTestRunner.class)
public class TourMainActivityTest {

	@After
	public void stop() {
		StandIns.stop();
	}

	@Test
	public void threeTabsAndTheMineTabLogsOut() throws Exception {
		StandIns.mts();
		SharePreferenceUtil sp = StandIns.signIn();

		final TourMainActivity tour = Robolectric.setupActivity(TourMainActivity.class);
		ViewPager pager = (ViewPager) tour.findViewById(R.id.viewPager);
		FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
		assertEquals(3, tabs.getCount());
		assertTrue(tabs.getItem(0) instanceof WebViewFragment);
		assertTrue(tabs.getItem(1) instanceof NewRecordFragment);
		tour.findViewById(R.id.mine).performClick();
		assertEquals(2, pager.getCurrentItem());

		// The rows come from the view of the fragment at tab 2.
		ListView rows = (ListView) tabs.getItem(2).getView().findViewById(R.id.listView);
		assertEquals(6, rows.getCount());
		assertEquals("我的企业", text(rows, 0));
		assertEquals("退出", text(rows, 5));
		rows.performItemClick(null, 5, 5);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Both conditions are waited for together: the local sign-out and the screen closing.
		StandIns.waitFor(() -> "".equals(sp.getUserId()) && tour.isFinishing());
		// signed out on the server too, though no SIP engine ever started
		assertEquals("", StandIns.mts.first("users", "userid", 11).get("androidev"));
	}

	static String text(ListView rows, int i) {
		// Each row view is built fresh from the adapter and its text read from R.id.text.
		return ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.text)).getText().toString();
	}
}
